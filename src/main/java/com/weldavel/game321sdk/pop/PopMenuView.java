/*
 * Builds a horizontal floating menu strip and handles its button clicks: bind account, recharge,
 * fan page, Bahamut page, support forum and hiding the floating window. setConfig clears the view,
 * has addButton inflate one row of buttons, then adds a stretching end piece after the row or
 * before it, depending on the mode. User info, account type, the recharge callback and the bind
 * button are static, so every instance and the static helpers share them. setRechargeUserInfo
 * should run before recharge or forum use, or those fields stay empty strings.
 */
package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.SPTools;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.Util;
import com.weldavel.game321sdk.view.RechargeDialog;

/**
 * Pop窗口
 * 
 */
public class PopMenuView extends LinearLayout implements View.OnClickListener {
	public static final String TAG="PopMenuView";
	

	public static final int TYPE_MENU_BING = 0x001;
	public static final int TYPE_MENU_TOPUP = 0x002;
	public static final int TYPE_MENU_COMMENT = 0x003;
	public static final int TYPE_MENU_BBS = 0x004;

	public static final int MODE_MENU_LEFT = 0x001;
	public static final int MODE_MENU_RIGHT = 0x002;
	public Context mContext;
	/**
	 * Defaults to left mode until setConfig stores a new value.
	 */
	public int menuMode = PopMenuView.MODE_MENU_LEFT;

	/**
	 * Static so that the static updatePopViewUI can reach it. Each addButton call overwrites it,
	 * so it points at the most recently built menu until onDestroy clears it.
	 */
	static Button bindBtn;
	Button rechargeBtn;
	Button bbsBtn;
	Button bahamutBtn;
	Button forumBtn;
	Button hideBtn;

	/**
	 * These start as empty strings, so the recharge dialog and forum URL receive "" until
	 * setRechargeUserInfo fills them.
	 */
	public static String mUserid = "";
	public static String mUsertype = "";

	public static String mUSid = "";
	public static String mCharacterName = "";

	/**
	 * Only the exact value "0" shows the bind button, both when addButton builds the row and in
	 * updatePopViewUI.
	 */
	public static String mAccountType = "0";

	/**
	 * Shared by all instances; when null, the recharge dialog still opens but no one is notified.
	 */
	private static NGamesMenuCallBack mNGamesMenuCallBack = null;

	public PopMenuView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public void onClick(View v) {
		// Each branch matches by View identity, and the bind check reads the static field, which
		// refers to the button of the most recently built menu.
		if (v.equals(PopMenuView.bindBtn)) {
			mContext.startActivity(new Intent(mContext,
					SelectBindActivity.class));
			
		}else if (v.equals(rechargeBtn)) {
			showRechargeDialog();
		}
		 else if (v.equals(bbsBtn)) {
			 showFacebookFans(mContext);
		}
		 else if (v.equals(bahamutBtn)) {
			 showBahamut(mContext);
		} else if (v.equals(forumBtn)) {
			showforum(mContext);
		}else if(v.equals(hideBtn)){
			// Hiding needs confirmation: only the positive button removes the floating view, while
			// cancel just dismisses the dialog.
			new AlertDialog.Builder(mContext)
			.setMessage(getResources().getString(R.string.com_weldavel_hide_pop))
			.setPositiveButton(
					getResources().getString(R.string.com_weldavel_confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							// 完全隐藏悬浮窗
							PopWindowManager.removePopView(mContext);
						}
					})
			.setNegativeButton(
					getResources().getString(R.string.com_weldavel_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
	}
	
	public void showRechargeDialog(){
		String appid = NGameDefinition.getNGameAppID(mContext);
		// mContext is cast to Activity, so this view must be created with an Activity context or
		// the cast throws ClassCastException.
		RechargeDialog rechargeDialog =  RechargeDialog.recharge((Activity) mContext, appid, PopMenuView.mUserid, PopMenuView.mUSid,
				PopMenuView.mCharacterName, PopMenuView.mUsertype);
		// The callback gets the dialog only after RechargeDialog.recharge has returned it.
		if(mNGamesMenuCallBack!=null){
			mNGamesMenuCallBack.onRechargeMenuShow(rechargeDialog);
		}
	}
	
	/**
	 * 显示充值界面
	 */
	public static void showRechargeDialog(Activity activity){
		String appid = NGameDefinition.getNGameAppID(activity);
		RechargeDialog rechargeDialog =  RechargeDialog.recharge(activity, appid, PopMenuView.mUserid, PopMenuView.mUSid,
				PopMenuView.mCharacterName, PopMenuView.mUsertype);
		if(mNGamesMenuCallBack!=null){
			mNGamesMenuCallBack.onRechargeMenuShow(rechargeDialog);
		}
	}
	
	public static void showFacebookFans(Context mContext){
		 String facebookFans = NGameDefinition
					.getNGameFacebookFans(mContext);
			// A null or empty configured URL only logs a message and starts no activity.
			if (!TextUtils.isEmpty(facebookFans)) {
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(facebookFans));
				mContext.startActivity(facebookIntent);
			} else {
				LogUtil.d(TAG, "配置文件中未设置粉丝页。");
			}
	}
	
	public static void showBahamut(Context mContext){
		 String bahamut = NGameDefinition
					.getNGameBahamut(mContext);
			if (!TextUtils.isEmpty(bahamut)) {
				Intent bahamutIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(bahamut));
				mContext.startActivity(bahamutIntent);
			} else {
				LogUtil.d(TAG, "配置文件中未设置巴哈姆特。");
			}
	}
	
	/**
	 * 进入首选论坛页面
	 */
	public static void showforum(Context mContext) {	
		StringBuffer urlBuf = new StringBuffer();
		// The language goes in the query string, while everything after "#" sits in the URL
		// fragment, which browsers don't send to the server.
		urlBuf.append("https://www.support.example/case/index");
		
    	//语言
    	urlBuf.append("?lang=").append(NGameDefinition.getNGameLang(mContext));
    	//SDKAPPID
    	urlBuf.append("#gid=").append(NGameDefinition.getNGameAppID(mContext));
    	//UID
    	urlBuf.append("&uid=").append(PopMenuView.mUserid);
    	//角色名
    	urlBuf.append("&rolename=").append(Util.toURLEncoded(PopMenuView.mCharacterName));
    	//sid
    	urlBuf.append("&sid=").append(PopMenuView.mUSid);
    	
		// The token is added only after NGamesAgent.userInfo has been set, so before login the URL
		// has no token parameter.
		if (NGamesAgent.userInfo != null) {
			urlBuf.append("&token=").append(NGamesAgent.userInfo.getServiceToken());
		}
		String support_url = urlBuf.toString();		
		if (!TextUtils.isEmpty(support_url)) {
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(support_url));
			mContext.startActivity(facebookIntent);
		} else {
			LogUtil.d(TAG, "配置文件中未设置论坛。");
		}
	}

	/**
	 * 按照menuMode 重置
	 */
	public void setConfig(int menuMode) {
		// Clears any earlier row and end piece so that repeated setConfig calls don't stack
		// copies.
		removeAllViews();

		this.menuMode = menuMode;

		// The button row is added before the end piece so the index 0 insert below can put the end
		// piece ahead of it.
		addButton();

		// Left mode appends the end piece after the buttons with the right-side background, while
		// the other mode inserts it at index 0 with the left-side background.
		if (menuMode == MODE_MENU_LEFT) {
			LinearLayout ll_last = new LinearLayout(mContext);
			// Weight 1 matches the button row, so the end piece and the row share the spare width.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1);

			ll_last.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_right_normal);
			addView(ll_last, params);

		} else {

			LinearLayout ll_last = new LinearLayout(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1);

			ll_last.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_left_normal);
			addView(ll_last, 0, params);
		}

	}

	/**
	 * Each call inflates a fresh row and reads the show flags from SPTools again, so a rebuilt
	 * menu reflects the current settings.
	 */
	public void addButton() {
		// 按钮
		LinearLayout ll_button = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.com_weldavel_pop_menu_item, null);// 将布局xml转化为对象
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 1);
		// 绑定
		PopMenuView.bindBtn = (Button) ll_button
				.findViewById(R.id.pop_menu_bind_btn);
		// Overwrites the static reference, so updatePopViewUI afterwards affects only this new
		// button.
		PopMenuView.bindBtn.setOnClickListener(this);
		if ("0".equals(PopMenuView.mAccountType)) {
			// 显示绑定按钮的情况：账号类型为0。
			PopMenuView.bindBtn.setVisibility(View.VISIBLE);
		} else {
			PopMenuView.bindBtn.setVisibility(View.GONE);
		}

		// 充值
		rechargeBtn = (Button) ll_button
				.findViewById(R.id.pop_menu_recharge_btn);
		rechargeBtn.setOnClickListener(this);
		if (SPTools.getInstance(mContext).isShowRecharge()) {
			rechargeBtn.setVisibility(View.VISIBLE);
		} else {
			rechargeBtn.setVisibility(View.GONE);
		}
		
		// 粉丝页
		bbsBtn = (Button) ll_button.findViewById(R.id.pop_menu_bbs_btn);
		bbsBtn.setOnClickListener(this);
		if(SPTools.getInstance(mContext).isShowFacebook()){
			bbsBtn.setVisibility(View.VISIBLE);	
		} else{
			bbsBtn.setVisibility(View.GONE);
		}
		
		// 巴哈姆特互動論壇
		bahamutBtn = (Button)ll_button.findViewById(R.id.pop_menu_bahamut_btn);
		bahamutBtn.setOnClickListener(this);
		if(SPTools.getInstance(mContext).isShowBahamut()){
			bahamutBtn.setVisibility(View.VISIBLE);
		} else{
			bahamutBtn.setVisibility(View.GONE);
		}
		
		// 论坛
		forumBtn = (Button)ll_button.findViewById(R.id.pop_menu_forum_btn);
		forumBtn.setOnClickListener(this);
		if(SPTools.getInstance(mContext).isShowForum()){
			forumBtn.setVisibility(View.VISIBLE);	
		}else{
			forumBtn.setVisibility(View.GONE);			
		}
		
		//完全隐藏悬浮窗
		hideBtn = (Button) ll_button.findViewById(R.id.pop_menu_hide_btn);
		// The hide button has no visibility flag and stays visible.
		hideBtn.setOnClickListener(this);


		// 添加 ，放在menuMode处理的上下
		addView(ll_button, params);
	}

	public interface NGamesMenuCallBack {

		void onRechargeMenuShow(RechargeDialog rechargeDialog);

	}

	public void onDestroy() {
		// Clears the shared callback and bind button, which also affects every other instance.
		mNGamesMenuCallBack = null;
		bindBtn = null;
	}

	/**
	 * 传入所需用户信息
	 */
	public static void setRechargeUserInfo(String userid, String userType,
			String sid, String characterName) {

		// Overwrites the shared fields used by every later recharge dialog and forum URL,
		// including ones opened from other instances.
		PopMenuView.mUserid = userid;
		PopMenuView.mUsertype = userType;

		PopMenuView.mUSid = sid;
		PopMenuView.mCharacterName = characterName;
	}

	public static void updatePopViewUI() {
		// bindBtn is null until addButton has run at least once, and again after onDestroy.
		if (bindBtn != null) {
			// Null, empty or any value other than "0" hides the button.
			if (!TextUtils.isEmpty(PopMenuView.mAccountType)
					&& "0".equals(PopMenuView.mAccountType)) {
				bindBtn.setVisibility(View.VISIBLE);
			} else {
				bindBtn.setVisibility(View.GONE);
			}
		}
	}

	public static void setNGamesMenuCallBack(
			NGamesMenuCallBack nGamesMenuCallBack) {
		// Replaces any earlier callback; passing null turns notification off.
		mNGamesMenuCallBack = nGamesMenuCallBack;
	}

}
