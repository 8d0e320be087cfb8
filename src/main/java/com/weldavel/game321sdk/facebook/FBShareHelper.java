/*
 * Wraps the Facebook Android SDK for a host Activity: login, link and photo sharing, app invites,
 * game requests, a page fan-count query, and storing invited recipients on a game server. Each
 * public entry point records a PendingAction and then either acts at once or starts a login. After
 * the SDK reports the login result through onActivityResult and the shared CallbackManager,
 * loginCallback resumes the recorded action. onCreate must run before any share or login call,
 * because it initializes the SDK, creates loginManager and callbackManager, and registers the
 * share dialog and photo receiver. mActivity, mInvitationCallBack and the invite fields are
 * static, so the most recently constructed instance's values are shared by every instance and by
 * the static methods.
 */
package com.weldavel.game321sdk.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookBroadcastReceiver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.LogUtil;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.NGamesAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ****************************************************************************
 * @Title: com.weldavel.game321sdk.facebook.FBShareHelper.java
 * @Description: 分享Facebook的工具类 
 *****************************************************************************
 */
public class FBShareHelper {

	public static final String TAG = "FBShareHelper";
	/**
	 * Overwritten by every constructor and read by the static methods, so all instances act on the
	 * last Activity passed in.
	 */
	private static Activity mActivity;
	private static final String PERMISSION_PROFILE = "public_profile";
	private static final String PERMISSION_PUBLISH = "publish_actions";
	/**
	 * Read permissions requested by onClickLogin; the PERMISSION_PROFILE entry is what
	 * hasProfilePermission later checks for.
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>() {
		{
			add(PERMISSION_PROFILE);
			add("email");
		}
	};
	/**
	 * Null until onCreate runs; login, share, app invite and game request callbacks are all
	 * registered on it, and none fire unless onActivityResult forwards results here.
	 */
	private static CallbackManager callbackManager;
	/**
	 * Created in onCreate and stopped in onDestroy; its token-change hook only logs.
	 */
	AccessTokenTracker accessTokenTracker;

	public static LoginManager loginManager;

	ShareDialog shareDialog;
	// facebook 弹出ProgressDialog
	ProgressDialog shareProgressDialog = null;

	/**
	 * Per instance, unlike the static mInvitationCallBack.
	 */
	public ShareCallBack mShareCallBack = null;

	public static InvitationCallBack mInvitationCallBack = null;

	SharePhotoBroadcastReceiver mSharePhotoBroadcastReceiver = null;

	/**
	 * Static so that the static performInvitation1 can read them after the login started by
	 * SendFaceBookInvute completes.
	 */
	private static String Title;
	private static String Message;

	/**
	 * Kept in fields because performShare may run only later, once an asynchronous login succeeds.
	 */
	private String share_contentTitle = "";
	private String share_contentDescription = "";
	private String share_contentURL = "";
	private String share_imageURL = "";
	/**
	 * Filled by invitationApp and read by performInvitation.
	 */
	String invitation_applinkurl = "";
	String invitation_previewimageurl = "";
	private static AlertDialog.Builder event_description_dialog;

	/**
	 * shareProgressDialog is always null for a new instance, so the progress dialog is built here
	 * every time; the invitation callback set here replaces the one used by all instances.
	 */
	public FBShareHelper(Activity activity, ShareCallBack shareCallBack, InvitationCallBack invitationCallBack) {
		mActivity = activity;
		this.setShareCallBack(shareCallBack);
		this.setInvitationCallBack(invitationCallBack);
		if (shareProgressDialog == null) {
			initShareDialog(mActivity);
		}
	}

	/**
	 * Bitmap held from shareFacebookPhotos until recycleSharePhotos frees it after a failure, a
	 * cancelled or failed login, or an app-call broadcast.
	 */
	Bitmap share_photos = null;

	/**
	 * sdkInitialize comes first because the canShow checks, LoginManager and ShareDialog below all
	 * depend on an initialized SDK.
	 */
	public void onCreate() {
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
		// Cached results are passed to performPublish as allowNoToken: when the native dialog can
		// show, a profile-only token is enough to share.
		canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
		canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
		canPresentAppInviteDialog = AppInviteDialog.canShow();

		LogUtil.d(TAG, "canPresentShareDialog :" + canPresentShareDialog + ";canPresentShareDialogWithPhotos :"
				+ canPresentShareDialogWithPhotos + ";canPresentAppInviteDialog :" + canPresentAppInviteDialog);

		loginManager = LoginManager.getInstance();
		callbackManager = CallbackManager.Factory.create();
		loginManager.registerCallback(callbackManager, loginCallback);

		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				LogUtil.d(TAG, "onCurrentAccessTokenChanged");
			}
		};

		initFacebookShare();
		// Registered on mActivity; onDestroy unregisters it.
		registerSharePhotoBroadcastReceiver();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Requires onCreate first, since accessTokenTracker is created there and would otherwise throw
	 * NullPointerException.
	 */
	public void onDestroy() {
		accessTokenTracker.stopTracking();
		shareProgressDialog = null;
		pendingAction = PendingAction.NONE;
		mInvitationCallBack = null;
		mShareCallBack = null;
		loginCallback = null;
		shareCallback = null;
		if (mSharePhotoBroadcastReceiver != null && mActivity != null) {
			LogUtil.d(TAG, "摧毁监听事件!");
			mActivity.unregisterReceiver(mSharePhotoBroadcastReceiver);
			mSharePhotoBroadcastReceiver = null;
		}
	}

	public void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * The host Activity must forward every result here; callbackManager dispatches it to whichever
	 * registered callback owns the request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Must run after callbackManager exists, which onCreate guarantees by calling it after
	 * creating the manager.
	 */
	public void initFacebookShare() {
		shareDialog = new ShareDialog(mActivity);
		shareDialog.registerCallback(callbackManager, shareCallback);

	}
	/**
	 * SHARE, SHARE_PHOTOS and INVITATION are dispatched by handlePendingAction; INVITATION1 and
	 * INVITATION2 fall to its default branch and are acted on only in loginCallback.onSuccess.
	 */
	public enum PendingAction {
		NONE, SHARE, SHARE_PHOTOS, INVITATION, INVITATION1, INVITATION2
	}

	public void shareSuccess() {
		if (mShareCallBack != null) {
			mShareCallBack.onSuccess();
		}
	}

	/**
	 * Notifies the caller, closes the progress dialog and frees the bitmap, so the error, decode
	 * and missing-file paths all end in the same state.
	 */
	public void shareFailure() {
		if (mShareCallBack != null) {
			mShareCallBack.onFailure();
		}

		if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
			shareProgressDialog.dismiss();
		}

		this.recycleSharePhotos();
	}

	/**
	 * Setting the field to null after recycling means a later performSharePhotos sees no photo and
	 * reports failure.
	 */
	public void recycleSharePhotos() {
		if (share_photos != null && !share_photos.isRecycled()) {
			share_photos.recycle();
			share_photos = null;
			LogUtil.d(TAG, "图片已经回收");
		}
	}

	/**
	 * Login and dialogs use mActivity, not the activity argument.
	 */
	public void shareFacebook(Activity activity, String contentTitle, String contentDescription, String contentURL, String imageURL) {
		share_contentTitle = contentTitle;
		share_contentDescription = contentDescription;
		share_contentURL = contentURL;
		share_imageURL = imageURL;
		pendingAction = PendingAction.SHARE;
		// Example: native app installed and the user logged in with public_profile only, so
		// allowNoToken is true and the share runs at once; without the app the same token triggers
		// a publish-permission login.
		performPublish(canPresentShareDialog);
	}

	/**
	 * The login result arrives later through onActivityResult, so Title and Message are already
	 * set when performInvitation1 reads them.
	 */
	public void SendFaceBookInvute(Activity activity, String Title, String Message) {
		pendingAction = PendingAction.INVITATION1;
		onClickLogin();
		FBShareHelper.Title = Title;
		FBShareHelper.Message = Message;
	}

	/**
	 * After login, loginCallback sees INVITATION2 and calls getFanCount.
	 */
	public void getFaceBookFanCount() {
		pendingAction = PendingAction.INVITATION2;
		onClickLogin();

	}

	private boolean hasProfilePermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains(PERMISSION_PROFILE);
	}

	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains(PERMISSION_PUBLISH);
	}

	/**
	 * Always requests read permissions, even with a current token; the result goes to
	 * loginCallback.
	 */
	public static void onClickLogin() {
		loginManager.logInWithReadPermissions(mActivity, PERMISSIONS);
	}

	private PendingAction pendingAction = PendingAction.NONE;
	private boolean canPresentShareDialog = false;
	private boolean canPresentShareDialogWithPhotos = false;
	private static boolean canPresentAppInviteDialog = false;

	/**
	 * Four outcomes: token with publish permission runs the action; token with profile permission
	 * runs it if allowNoToken; any other token asks for publish permission; no token starts a read
	 * login. Both login branches come back here through loginCallback.onSuccess.
	 */
	public void performPublish(boolean allowNoToken) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			if (hasPublishPermission()) {
				// 有权限分享
				handlePendingAction();
				LogUtil.d(TAG, "存在分享权限");
			} else if (allowNoToken && hasProfilePermission()) {
				// 有分享的客户端，所以不需要登录
				handlePendingAction();
				LogUtil.d(TAG, "存在客户端，并且有基本权限");
			} else {
				// 没有登录 或 没有权限
				loginManager.logInWithPublishPermissions(mActivity, Arrays.asList(PERMISSION_PUBLISH));
				LogUtil.d(TAG, "不存在分享权限");
			}
		} else {
			// 没有登录
			LogUtil.d(TAG, "本地Token为空，需要登录");
			onClickLogin();
		}
	}

	/**
	 * pendingAction is cleared before dispatch so that performShare or performSharePhotos can set
	 * it again when they lack permission without the reset wiping it out.
	 */
	private synchronized void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;
		switch (previouslyPendingAction) {
		case SHARE:
			performShare();
			break;
		case SHARE_PHOTOS:
			performSharePhotos();
			break;
		case INVITATION:
			performInvitation();
			break;
		default:
			break;
		}
	}

	public void performShare() {
		// 分享链接
		ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder().setContentTitle(share_contentTitle)
				.setContentDescription(share_contentDescription).setContentUrl(Uri.parse(share_contentURL));
		// The image is optional; a null or empty URL leaves it out.
		if (!TextUtils.isEmpty(share_imageURL)) {
			linkContentBuilder.setImageUrl(Uri.parse(share_imageURL));
		}

		ShareLinkContent linkContent = linkContentBuilder.build();
		Profile profile = Profile.getCurrentProfile();
		if (canPresentShareDialog) {
			// 有分享的客户端，使用客户端分享
			shareDialog.show(linkContent);
		} else if (profile != null && hasPublishPermission()) {
			// 没有客户端，显示Dialog，并且用户已经登录，有分享权限
			// 必须要有登录的用户才能分享，否则无法分享
			if (shareProgressDialog != null && !mActivity.isFinishing()) {
				shareProgressDialog.show();
			}
			// Posts with no UI; the progress dialog is closed by shareCallback on success or
			// cancel, or by shareFailure on error.
			ShareApi.share(linkContent, shareCallback);
			LogUtil.d(TAG, "没有客户端，通过Dialog分享");
		} else {
			// Re-arms SHARE so the next successful login retries the share through performPublish.
			pendingAction = PendingAction.SHARE;
			LogUtil.d(TAG, "没有权限");
		}
	}

	public void performSharePhotos() {
		// A null bitmap here comes from a failed decode or from recycling after a cancelled login,
		// and is reported as a failure.
		if (share_photos == null) {
			shareFailure();
		} else {
			SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(share_photos).build();
			ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
			photos.add(sharePhoto);
			SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().setPhotos(photos).build();

			if (canPresentShareDialogWithPhotos) {
				shareDialog.show(sharePhotoContent);
			} else if (hasPublishPermission()) {
				if (shareProgressDialog != null && !mActivity.isFinishing()) {
					shareProgressDialog.show();
				}
				ShareApi.share(sharePhotoContent, shareCallback);
			} else {
				pendingAction = PendingAction.SHARE_PHOTOS;
			}
		}
	}

	/**
	 * Without the app invite dialog, failure is reported at once; a cancel inside the dialog
	 * reports nothing to mInvitationCallBack.
	 */
	private void performInvitation() {
		if (canPresentAppInviteDialog) {
			AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(invitation_applinkurl)
					.setPreviewImageUrl(invitation_previewimageurl).build();

			AppInviteDialog mAppInviteDialog = new AppInviteDialog(mActivity);
			mAppInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					LogUtil.d(TAG, "onSuccess : " + result.getData().toString());
					if (mInvitationCallBack != null) {
						mInvitationCallBack.onSuccess();
					}
				}

				@Override
				public void onError(FacebookException error) {
					LogUtil.d(TAG, "onError :" + error.toString());
					if (mInvitationCallBack != null) {
						mInvitationCallBack.onFailure();
					}
				}

				@Override
				public void onCancel() {
					LogUtil.d(TAG, "onCancel");
				}
			});
			AppInviteDialog.show(mActivity, content);
		} else {
			if (mInvitationCallBack != null) {
				mInvitationCallBack.onFailure();
			}
		}
	}

	/**
	 * Sends the service token and the three arguments under keys "k", "m" and "v" to the "rs"
	 * method URL; the response is only logged.
	 */
	public static void setInvite(String k, String m, String v) {
		String url = NGameDefinition.getMethodUrl(mActivity, "rs");
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("token", NGamesAgent.userInfo.getServiceToken());
		dataMap.put("k", k);
		dataMap.put("m", m);
		dataMap.put("v", v);

		String params = NGameDefinition.getRequestParams(mActivity, dataMap);

		NetWork netWork = new NetWork();
		netWork.asyncHttp(url, params);
		netWork.setNetCallBack(new NetCallBack() {

			@Override
			public void onResult(int resultCode, String msg, String result) {
				// Only result code 0 is handled; other codes are ignored.
				switch (resultCode) {
				case 0:
					try {
						JSONObject resultJSON = new JSONObject(result);
						String k = resultJSON.getString("k");
						String m = resultJSON.getString("m");
						String v = resultJSON.getString("v");
						Log.e(TAG, "k =" + k + " m = " + m + " v = " + v);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
	}

	public static void performInvitation1() {
		// Final because the callback below fills it.
		final JSONObject jsonObject = new JSONObject();
		GameRequestDialog gameRequestDialog = new GameRequestDialog(mActivity);
		GameRequestContent newGameRequestContent = new GameRequestContent.Builder().setTitle(Title).setMessage(Message)
				.build();
		gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				Log.d(TAG, "Success!");
				Log.d(TAG, "Request id: " + result.getRequestId());
				Log.d(TAG, "Recipients:" + result.getRequestRecipients());
				// Replaced on each successful request; getInvute1 reads it later from its
				// asynchronous callback.
				requestRecipients = new ArrayList<String>();
				for (String recipient : result.getRequestRecipients()) {
					requestRecipients.add(recipient);
				}
				// A nonzero invite count means a list is already stored, so it is merged in
				// getInvute1. Otherwise the recipients are written directly. The list goes under
				// the key ending in "1" and the count under the key without it. Example:
				// recipients ["a","b"] with count 0 store {"0":"a","1":"b"} and "2".
				// The local count follows each write, so a second request in the same session is
				// merged too.
				if (NGamesAgent.userInfo.getUserInvite() != 0) {
					getInvute1(mActivity);
				} else {
					for (int i = 0; i < requestRecipients.size(); i++) {
						try {
							jsonObject.put("" + i, requestRecipients.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					setInvite("GameID=" + NGameDefinition.getNGameAppID(mActivity) + "GameServer="
							+ NGamesAgent.userInfo.getUserServer() + "1", "put", jsonObject.toString());
					setInvite("GameID=" + NGameDefinition.getNGameAppID(mActivity) + "GameServer="
							+ NGamesAgent.userInfo.getUserServer(), "put",
							"" + (requestRecipients.size() + NGamesAgent.userInfo.getUserInvite()));
					NGamesAgent.userInfo.setUserInvite(requestRecipients.size());

				}
				if (mInvitationCallBack != null) {
					// Reported as soon as the writes are issued, before the server answers them.
					mInvitationCallBack.onSuccess();
				}
			}

			@Override
			public void onError(FacebookException error) {
				LogUtil.d(TAG, "onError :" + error.toString());
				if (mInvitationCallBack != null) {
					mInvitationCallBack.onFailure();
				}
			}

			@Override
			public void onCancel() {
				LogUtil.d(TAG, "onCancel");
			}
		});
		GameRequestDialog.show(mActivity, newGameRequestContent);
	}

	/**
	 * Shared between performInvitation1 and getInvute1; null until the first successful game
	 * request and again after a merge.
	 */
	private static ArrayList<String> requestRecipients;

	/**
	 * The caller's bitmap becomes owned here and may be recycled by failure, login cancel or the
	 * broadcast receiver, so the caller should not reuse it.
	 */
	public void shareFacebookPhotos(Activity activity, Bitmap photo) {
		pendingAction = PendingAction.SHARE_PHOTOS;
		share_photos = photo;
		performPublish(canPresentShareDialogWithPhotos);
	}

	public void shareFacebookPhotos(Activity activity, Uri photoUri) {
		ContentResolver cr = activity.getContentResolver();
		InputStream imgInputStream = null;
		try {
			imgInputStream = cr.openInputStream(photoUri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4: a 1000 by 1000 image needs about 2 MB
			// instead of 4 MB, which lowers the chance of OutOfMemoryError.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			// Returns null for data it cannot decode; that null passes through and
			// performSharePhotos turns it into shareFailure.
			Bitmap photo = BitmapFactory.decodeStream(imgInputStream, null, options);
			shareFacebookPhotos(activity, photo);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			shareFailure();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			shareFailure();
		} catch (IOException e) {
			e.printStackTrace();
			shareFailure();
		} finally {
			// Closed on every path, including after shareFacebookPhotos has already started the
			// share.
			if (imgInputStream != null) {
				try {
					imgInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void shareFacebookPhotos(Activity activity, String photoPath) {
		File file = new File(photoPath);
		// A missing file fails before any decoding.
		if (!file.exists()) {
			LogUtil.d(TAG, photoPath + "不存在");
			shareFailure();
		} else {

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inJustDecodeBounds = false;
				// An unreadable file gives a null bitmap, which ends in shareFailure once
				// performSharePhotos runs.
				Bitmap photo = BitmapFactory.decodeFile(photoPath, options);
				shareFacebookPhotos(activity, photo);
			} catch (Exception e) {
				e.printStackTrace();
				shareFailure();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				shareFailure();
			}
		}
	}

	/**
	 * False until onCreate has run.
	 */
	public boolean canFacebookSharePhotos() {
		return canPresentShareDialogWithPhotos;
	}

	public void invitationApp(String appLinkUrl, String previewImageUrl) {
		invitation_applinkurl = appLinkUrl;
		invitation_previewimageurl = previewImageUrl;
		// The invite runs at once, without a login, through handlePendingAction, which resets
		// INVITATION so a later login or facebookLike does not show the invite again.
		pendingAction = PendingAction.INVITATION;
		handlePendingAction();
	}

	/**
	 * SHARE and SHARE_PHOTOS re-enter performPublish, which may ask for publish permission and
	 * come back here a second time; INVITATION1 and INVITATION2 run directly and leave
	 * pendingAction unchanged.
	 */
	FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			LogUtil.d(TAG, "login success!");
			if (pendingAction == PendingAction.SHARE_PHOTOS) {
				performPublish(canPresentShareDialogWithPhotos);
			} else if (pendingAction == PendingAction.SHARE) {
				performPublish(canPresentShareDialog);
			} else if (pendingAction == PendingAction.INVITATION1) {
				performInvitation1();
			} else if (pendingAction == PendingAction.INVITATION2) {
				getFanCount(mActivity);
			} else {
				handlePendingAction();
			}
		}

		@Override
		public void onCancel() {
			LogUtil.d(TAG, "login cancel!");
			// Only clears state when an action is waiting, so a bare login cancel leaves
			// everything as it is.
			if (pendingAction != PendingAction.NONE) {
				// 取消登录，未进行操作，回收图片，清空状态
				recycleSharePhotos();
				pendingAction = PendingAction.NONE;
			}
		}

		@Override
		public void onError(FacebookException exception) {
			LogUtil.d(TAG, "login error:" + exception.getMessage());
			// Only authorization errors drop the pending action and photo; the Facebook session is
			// cleared for every error.
			if (pendingAction != PendingAction.NONE && (exception instanceof FacebookAuthorizationException)) {
				// 登录异常，回收图片，清空状态
				recycleSharePhotos();
				pendingAction = PendingAction.NONE;
			}
			NGamesAgent.clearFacebookSession();
		}
	};

	/**
	 * Receives results from both shareDialog and ShareApi.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			LogUtil.d(TAG, "share cancel");
			if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
				shareProgressDialog.dismiss();
			}
		}

		@Override
		public void onError(FacebookException error) {
			LogUtil.d(TAG, "share failure!result：" + error.getMessage());
			shareFailure();
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			if (shareProgressDialog != null && shareProgressDialog.isShowing()) {
				shareProgressDialog.dismiss();
			}
			LogUtil.d(TAG, "share success!");
			shareSuccess();
			// The post id can be null, so it is checked before use.
			if (result.getPostId() != null) {
				String id = result.getPostId();
				LogUtil.d(TAG, "share success! no app，postId:" + id);
			}
		}
	};

	public void setShareCallBack(ShareCallBack shareCallBack) {
		this.mShareCallBack = shareCallBack;
	}

	public void setInvitationCallBack(InvitationCallBack callback) {
		mInvitationCallBack = callback;
	}

	/**
	 * Not cancelable by the user; only shareCallback or shareFailure dismiss it.
	 */
	public void initShareDialog(Activity activity) {
		shareProgressDialog = new ProgressDialog(activity);
		shareProgressDialog.setMessage(activity.getString(R.string.com_weldavel_facebook_share_ing));
		shareProgressDialog.setCancelable(false);
		shareProgressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * objectId is not read. With a token this either runs the pending action or asks for publish
	 * permission; with no token it does nothing.
	 */
	public void facebookLike(String objectId) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			if (hasPublishPermission()) {
				// 有权限分享
				handlePendingAction();
				LogUtil.d(TAG, "存在分享权限");
			} else {
				// 没有登录 或 没有权限
				loginManager.logInWithPublishPermissions(mActivity, Arrays.asList(PERMISSION_PUBLISH));
				LogUtil.d(TAG, "不存在分享权限");
			}
		}

	}

	/**
	 * onFailure comes from shareFailure; a cancelled share calls neither method.
	 */
	public interface ShareCallBack {
		public void onSuccess();

		public void onFailure();
	}

	/**
	 * ReturnFanCount is called by getFanCount and ReturnUserInvite by getInvute; onSuccess and
	 * onFailure by the invite and game request flows.
	 */
	public interface InvitationCallBack {
		public void onSuccess();

		public void ReturnFanCount(String Count);

		public void ReturnUserInvite(String Invite);

		public void onFailure();
	}

	public void registerSharePhotoBroadcastReceiver() {
		// Listens for Facebook app call results to recycle the shared photo
		LogUtil.d(TAG, "注册监听广播！");
		mSharePhotoBroadcastReceiver = new SharePhotoBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.facebook.platform.AppCallResultBroadcast");
		// Unregistered in onDestroy.
		mActivity.registerReceiver(mSharePhotoBroadcastReceiver, filter);

	}

	/**
	 * Inner, not static, so each broadcast recycles the bitmap of the instance that registered it.
	 */
	public class SharePhotoBroadcastReceiver extends FacebookBroadcastReceiver {
		@Override
		protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
			LogUtil.d(TAG, String.format("Photo uploaded by call " + appCallId + " succeeded."));
			recycleSharePhotos();
		}

		@Override
		protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
			LogUtil.d(TAG, String.format("Photo uploaded by call " + appCallId + " failed."));
			recycleSharePhotos();
		}
	}

	/**
	 * The request runs on a background thread because Android does not allow network calls on the
	 * main thread; the callback is then posted to the UI thread of mActivity. A current access
	 * token is required.
	 */
	public static void getFanCount(final Activity activity) {

		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();

					// Graph API query for the page id from getFansNumbering. A response such as
					// {"fan_count":1234} gives "1234", since getString turns the number into text.
					String url = "https://graph.facebook.com/v2.6/"
							+ NGameDefinition.getFansNumbering(activity)
							+ "?access_token="
							+ AccessToken.getCurrentAccessToken().getToken()
							+ "&fields=fan_count&format=json&method=get";
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					final HttpEntity resEntity = response.getEntity();
					final String result = EntityUtils.toString(resEntity);
					// Shut down only after the body has been read into result.
					client.getConnectionManager().shutdown();

					mActivity.runOnUiThread(new Runnable() {

						public void run() {
							// Stuff that updates the UI
							if (mInvitationCallBack != null) {

								try {
									mInvitationCallBack.ReturnFanCount(new JSONObject(result).getString("fan_count"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		};
		thread.start();
	}

	/**
	 * Reads the stored invite count for the given server. A "v" of "3" sets the local count to 3
	 * and reports "3"; the text "null" means nothing is stored, so "0" is reported and the local
	 * count is left as it was.
	 */
	public static void getInvute(Activity activity, String UserServer) {
		event_description_dialog = new AlertDialog.Builder(activity);
		event_description_dialog.setMessage(R.string.com_weldavel_recharge_dialog_loading);

		String url = NGameDefinition.getMethodUrl(activity, "rs");
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("token", NGamesAgent.userInfo.getServiceToken());
		// Example: app id "100" and server "2" give "GameID=100GameServer=2"; the recipient list
		// lives under the same key with "1" appended.
		dataMap.put("k", "GameID=" + NGameDefinition.getNGameAppID(activity) + "GameServer=" + UserServer);
		dataMap.put("m", "get");
		dataMap.put("v", "");

		String params = NGameDefinition.getRequestParams(activity, dataMap);

		NetWork netWork = new NetWork();
		netWork.asyncHttp(url, params);
		netWork.setNetCallBack(new NetCallBack() {

			@Override
			public void onResult(int resultCode, String msg, String result) {
				switch (resultCode) {
				case 0:
					try {
						JSONObject resultJSON = new JSONObject(result);
						if (!resultJSON.getString("v").equals("null")) {
							NGamesAgent.userInfo.setUserInvite(Integer.valueOf(resultJSON.getString("v")));

							if (mInvitationCallBack != null) {
								mInvitationCallBack.ReturnUserInvite(resultJSON.getString("v"));
							}
						} else if (mInvitationCallBack != null) {
							mInvitationCallBack.ReturnUserInvite("0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
	}

	/**
	 * Merges the stored recipient list with the newest game request, dropping duplicates through
	 * the set. Example: stored {"0":"a","1":"b"} with count 2 plus new ["b","c"] gives {a,b,c},
	 * stored as three entries with count "3".
	 */
	public static void getInvute1(Activity activity) {
		final Set<String> recipientSet = new HashSet<String>();
		final JSONObject jsonObject = new JSONObject();
		event_description_dialog = new AlertDialog.Builder(activity);
		event_description_dialog.setMessage(R.string.com_weldavel_recharge_dialog_loading);

		String url = NGameDefinition.getMethodUrl(activity, "rs");
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("token", NGamesAgent.userInfo.getServiceToken());
		dataMap.put("k", "GameID=" + NGameDefinition.getNGameAppID(activity) + "GameServer="
				+ NGamesAgent.userInfo.getUserServer() + "1");
		dataMap.put("m", "get");
		dataMap.put("v", "");

		String params = NGameDefinition.getRequestParams(activity, dataMap);

		NetWork netWork = new NetWork();
		netWork.asyncHttp(url, params);
		netWork.setNetCallBack(new NetCallBack() {

			@Override
			public void onResult(int resultCode, String msg, String result) {
				switch (resultCode) {
				case 0:
					try {

						JSONObject resultJSON = new JSONObject(result);
						JSONObject storedRecipients = new JSONObject(resultJSON.getString("v"));
						// Bounded by the local count, which must match the stored list; a missing
						// index throws JSONException and nothing is written.
						for (int i = 0; i < NGamesAgent.userInfo.getUserInvite(); i++) {

							// Concatenating with "" turns any stored JSON value into a string.
							recipientSet.add("" + storedRecipients.get("" + i));

						}

						for (int i = 0; i < requestRecipients.size(); i++) {
							recipientSet.add(requestRecipients.get(i));

						}
						// HashSet order is arbitrary, so the entries are renumbered from "0" on
						// every merge.
						Object[] tempArray = recipientSet.toArray();
						for (int i = 0; i < tempArray.length; i++) {
							jsonObject.put("" + i, tempArray[i]);
						}
						setInvite("GameID=" + NGameDefinition.getNGameAppID(mActivity) + "GameServer="
								+ NGamesAgent.userInfo.getUserServer() + "1", "put", jsonObject.toString());
						setInvite("GameID=" + NGameDefinition.getNGameAppID(mActivity) + "GameServer="
								+ NGamesAgent.userInfo.getUserServer(), "put", "" + tempArray.length);
						NGamesAgent.userInfo.setUserInvite(tempArray.length);
						// Cleared only after both writes are issued. requestRecipients is static and
						// is filled again by the next game request.
						requestRecipients = null;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
	}

}
