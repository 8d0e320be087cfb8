package com.weldavel.game321sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The recharge page's web view, declared in com_weldavel_dialog_recharge.
 */
public class TopupWebView extends WebView {

	public TopupWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
