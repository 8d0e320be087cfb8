/*
 * Builds a vertical list of three account buttons in code. A click posts a bind request to the
 * publisher's server with the current service token and the button's type. A successful reply is
 * parsed as the new user, handed to NGamesAgent.onLogin with message type 3, and the screen
 * closes. Any failure, including a reply that isn't JSON, is shown as a long toast.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.BaseTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the game account to an NGames, Facebook or Google account (types 1-3).
 */
public class SelectBindActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int[] words = {R.string.com_weldavel_account_ngames, R.string.com_weldavel_account_facebook,
				R.string.com_weldavel_account_google};
		// Type runs from 1 to 3, so it indexes words at type - 1, and it is stored as the button's
		// tag, which onClick sends as the bind type.
		for (int type = 1; type <= 3; type++) {
			Button button = new Button(this);
			button.setText(words[type - 1]);
			button.setCompoundDrawablesWithIntrinsicBounds(BaseTools.getAccountIcon(type), 0, 0, 0);
			button.setTag(type);
			button.setOnClickListener(this);
			layout.addView(button);
		}
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// Reads NGamesAgent.userInfo directly, so a user must already be logged in before any
		// button is clicked.
		dataMap.put("token", NGamesAgent.userInfo.getServiceToken());
		dataMap.put("type", String.valueOf(v.getTag()));

		NetWork netWork = new NetWork();
		netWork.asyncHttp(NGameDefinition.getMethodUrl(this, "bind"),
				NGameDefinition.getRequestParams(this, dataMap));
		netWork.setNetCallBack(new NetCallBack() {

			@Override
			public void onResult(int resultCode, String msg, String result) {
				try {
					if (resultCode == 0) {
						NGamesAgent.onLogin(new UserInfo(3, new JSONObject(result)));
						finish();
						return;
					}
				} catch (JSONException e) {
					msg = e.getMessage();
				}
				Toast.makeText(SelectBindActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
