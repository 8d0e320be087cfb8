/*
 * Shows a full-screen dialog holding a web view for a payment page. recharge builds the dialog,
 * and setData composes the page URL from user and session values plus stored settings. showDialog
 * then shows the dialog, which runs onCreate: it wires the views and creates the loading spinner,
 * and setWebView loads the URL. The web view stays hidden behind the spinner until the first page
 * finishes loading, and only then appear the page and the close button. Cancelling the spinner,
 * the close button, or the page calling Android.finish() from JavaScript all end in dismiss, which
 * also closes the spinner.
 */
package com.weldavel.game321sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.Util;

public class RechargeDialog extends Dialog {
	private Activity mActivity;
	/**
	 * Public and not written anywhere in this class.
	 */
	public String current_url = "";
	private TopupWebView mWebView;
	private Button closeBtn;

	private LayoutInflater mLayInf;
	private View mDialogView;
	private String murl;

	private ProgressDialog spinner;
	private RelativeLayout title;
	private String titlebar;
	private TextView tv_topbar_title;
	private Button btn_topbar_back;
	/**
	 * Base of the page URL; setData appends the query parameters to it.
	 */
	private static final String URL_HOST = "https://www.pay-portal.example/charge/mobile?";

	private ProgressBar probar_loading;

	public RechargeDialog(Activity _activity) {
		// The view is inflated here but attached only in showDialog, so onCreate can look up its
		// children before the content is set.
		super(_activity, R.style.com_weldavel_style_recharge_dialog);
		this.mActivity = _activity;
		this.mLayInf = LayoutInflater.from(_activity);
		this.mDialogView = this.mLayInf.inflate(
				R.layout.com_weldavel_dialog_recharge, null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = (RelativeLayout) mDialogView.findViewById(R.id.rl_topbar);
		tv_topbar_title = (TextView) mDialogView
				.findViewById(R.id.tv_topbar_title);
		mWebView = (TopupWebView) mDialogView
				.findViewById(R.id.recharge_web_view);
		btn_topbar_back = (Button) mDialogView
				.findViewById(R.id.btn_topbar_back);
		closeBtn = (Button) mDialogView.findViewById(R.id.btn_topbar_close);
		probar_loading = (ProgressBar) mDialogView
				.findViewById(R.id.probar_loading);
		titlebar = NGameDefinition.getPayTitleBar(mActivity);
		// The top bar and progress bar are made visible only when the stored setting is the exact
		// string "true".
		if (titlebar.equals("true")) {
			title.setVisibility(View.VISIBLE);
			probar_loading.setVisibility(View.VISIBLE);
		}

		closeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		btn_topbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});

		// Stays hidden until onPageFinished runs while the spinner is still up.
		closeBtn.setVisibility(View.INVISIBLE);
		this.setCanceledOnTouchOutside(false);
		// The spinner exists only after onCreate, which runs during the first show(), so
		// showDialog must call show() before spinner.show().
		spinner = new ProgressDialog(getContext());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setCanceledOnTouchOutside(false);
		spinner.setMessage(getContext().getString(
				R.string.com_weldavel_recharge_dialog_loading));
		spinner.setOnCancelListener(new OnCancelListener() {
			// Cancelling the loading spinner closes the whole dialog.
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
		setWebView();

	}

	/**
	 * Needs murl set by setData first, since the URL is loaded here during onCreate.
	 */
	private void setWebView() {
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Page scripts reach AndroidFinish under the name Android, so Android.finish() closes the
		// dialog.
		mWebView.addJavascriptInterface(new AndroidFinish(), "Android");
		mWebView.requestFocus();
		mWebView.clearCache(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// This later call overrides the earlier true, so built-in zoom controls end up off.
		webSettings.setBuiltInZoomControls(false);
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tv_topbar_title.setText(title);
				// Title changes come with navigation, so the back button's visibility is refreshed
				// at the same moment.
				setBackView();
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.d("progress", "newProgress = " + newProgress);
				// At 100 the bar is not updated; onPageFinished hides it instead.
				if (newProgress != 100) {
					probar_loading.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(new DialogWebViewClient());
		mWebView.loadUrl(murl);
		mWebView.setVisibility(View.INVISIBLE);
	}

	public class AndroidFinish {
		@JavascriptInterface
		public void finish() {
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		if (spinner.isShowing()) {
			spinner.dismiss();
		}
		super.dismiss();
	}

	private class DialogWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("RechargeDialog", "shouldOverrideUrlLoading()  url = "
					+ url);
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));
				mActivity.startActivity(intent);
			} else if (url.startsWith("sms")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse(url));
				mActivity.startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			}
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			probar_loading.setVisibility(View.VISIBLE);
			LogUtil.d("RechargeDialog", "onPageStarted()  url = " + url);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			probar_loading.setVisibility(View.GONE);
			LogUtil.d("RechargeDialog", "onPageFinished()  url = " + url);
			// The spinner is still showing only after the first page, so the reveal of the page
			// and close button happens once.
			if (spinner.isShowing()) {
				mWebView.setVisibility(View.VISIBLE);
				closeBtn.setVisibility(View.VISIBLE);
				spinner.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			probar_loading.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			probar_loading.setVisibility(View.GONE);
			// Refuses the page on any certificate error instead of proceeding.
			handler.cancel();
		}
	}

	/**
	 * Example: with app_id empty, user_id "7" and the MyCard setting "true", the URL is URL_HOST +
	 * "app_id=<stored id>&userid=7&sid=…&username=…&user_type=…&lang=<stored lang>&way=mycard".
	 * Values are appended as given, without encoding.
	 */
	public void setData(Activity _activity, String app_id, String user_id,
			String sid, String username, String user_type) {
		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append(URL_HOST).append("app_id=");

		if (TextUtils.isEmpty(app_id)) {
			urlBuf.append(NGameDefinition.getNGameAppID(mActivity));
		} else {
			urlBuf.append(app_id);
		}

		urlBuf.append("&userid=").append(user_id);
		urlBuf.append("&sid=").append(sid);
		urlBuf.append("&username=").append(username);
		urlBuf.append("&user_type=").append(user_type);
		urlBuf.append("&lang=").append(NGameDefinition.getNGameLang(mActivity));

		if (NGameDefinition.getNGameMyCard(_activity).equals("true")) {
			urlBuf.append("&way=").append("mycard");
		}

		murl = urlBuf.toString();

		// the session id is masked in the log output
		LogUtil.d("RechargeDialog", "murl = "
				+ (TextUtils.isEmpty(sid) ? murl : murl.replace(sid, "***")));
	}

	/**
	 * Sizes the dialog to the full width and height of the activity, then shows the spinner over
	 * it.
	 */
	public void showDialog() {
		setContentView(mDialogView);
		Util.setDialogWidth(mActivity, this, 1.0, 1.0);
		show();
		spinner.show();
	}

	public void setBackView() {
		if (mWebView.canGoBack()) {
			btn_topbar_back.setVisibility(View.VISIBLE);
		} else {
			btn_topbar_back.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onBackKey = false;
		// Back first steps through the page history and closes the dialog through the default
		// handling only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			onBackKey = true;
		} else {
			onBackKey = super.onKeyDown(keyCode, event);
		}
		return onBackKey;
	}

	/**
	 * Returns the dialog already shown, so the caller can keep it to dismiss it later.
	 */
	public static RechargeDialog recharge(Activity activity, String app_id,
			String user_id, String sid, String username, String user_type) {
		RechargeDialog rechargeDialog = new RechargeDialog(activity);
		rechargeDialog.setData(activity, app_id, user_id, sid, username, user_type);
		rechargeDialog.showDialog();

		return rechargeDialog;
	}
}
