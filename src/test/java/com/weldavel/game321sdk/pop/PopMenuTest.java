/*
 * Checks the floating menu, the recharge dialog and the account icons against a bare Robolectric
 * activity. Button visibility is read as a five-digit string, and menu flags are written straight
 * into the com_weldavel_sdk preferences that SPTools reads. Host.setting changes the values
 * NGameDefinition reads, and the language override is cleared before each menu or dialog so that
 * lang=en comes from the settings.
 */
package com.weldavel.game321sdk.pop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.*;

import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.tools.*;
import com.weldavel.game321sdk.util.*;
import com.weldavel.game321sdk.view.RechargeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.weldavel.dynastywarus.Host;

@RunWith(RobolectricTestRunner.class)
public class PopMenuTest {
    private static final String VIEW = "android.intent.action.VIEW ";
    private static final String PAY = "https://www.pay-portal.example/charge/mobile?app_id=";
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    private PopMenuView menu() {
        // Clears any language override left behind by another test.
        NGameDefinition.setNGameLang(null);
        PopWindowManager.createPopView(act);
        return PopWindowManager.popView;
    }

    private RechargeDialog pay(String appId) {
        NGameDefinition.setNGameLang(null);
        return RechargeDialog.recharge(act, appId, "u", "s", "n", "0");
    }

    private static ShadowWebView web(Dialog d) {
        return shadowOf((WebView) d.findViewById(R.id.recharge_web_view));
    }

    private String started() {
        Intent i = shadowOf(act).getNextStartedActivity();
        return i == null ? null : i.getAction() + " " + i.getDataString();
    }

    private void flags(boolean... on) {
        String[] keys = {"recharge", "facebook", "bahamut", "forum"};
        for (int i = 0; i < 4; i++) {
            act.getSharedPreferences("com_weldavel_sdk", 0).edit().putBoolean("show_" + keys[i], on[i]).commit();
        }
    }

    /**
     * The digits run bind, recharge, bbs, bahamut, forum, and 1 means visible.
     */
    private static String shown(View menu) {
        String s = "";
        for (int id : new int[] {R.id.pop_menu_bind_btn, R.id.pop_menu_recharge_btn, R.id.pop_menu_bbs_btn,
                R.id.pop_menu_bahamut_btn, R.id.pop_menu_forum_btn}) {
            s += menu.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return s;
    }

    @Test
    public void menuButtonsFollowFlagsAccountTypeAndMode() {
        PopMenuView.mAccountType = "1";
        flags(true, true, false, true);
        PopMenuView menu = menu();
        // Account type "1" hides bind, and the bahamut flag set to false hides that button, giving
        // 01101.
        assertEquals("01101", shown(menu));
        PopMenuView.mAccountType = "0";
        PopMenuView.updatePopViewUI();
        // Type "0" brings the bind button back after the refresh.
        assertEquals("11101", shown(menu.getChildAt(0)));
        flags(false, false, true, false);
        menu.setConfig(PopMenuView.MODE_MENU_RIGHT);
        // setConfig rebuilds the buttons from the new flags; with only bahamut enabled and type
        // "0", bind and bahamut show.
        assertEquals("10010", shown(menu.getChildAt(1)));
        PopMenuView.mAccountType = "1";
        PopMenuView.updatePopViewUI();
        // Refreshing with type "1" hides bind and leaves bahamut showing.
        assertEquals("00010", shown(menu));
    }

    @Test
    public void linkButtonsOpenTheirPages() throws Exception {
        PopMenuView menu = menu();
        RechargeDialog[] got = new RechargeDialog[1];
        // The menu hands the recharge dialog to the registered callback, so its web view can still
        // be inspected after the menu is destroyed.
        PopMenuView.setNGamesMenuCallBack(d -> got[0] = d);
        PopMenuView.setRechargeUserInfo("7", "1", "s9", "A B");
        menu.findViewById(R.id.pop_menu_recharge_btn).performClick();
        menu.onDestroy();
        // The username appears unencoded in the page URL, and user_type is the raw "1" given to
        // setRechargeUserInfo.
        assertEquals(PAY + "321&userid=7&sid=s9&username=A B&user_type=1&lang=en", web(got[0]).getLastLoadedUrl());
        // With both URLs set, each button opens a VIEW intent to its page; with empty settings,
        // neither starts anything.
        for (String url : new String[] {"https://fans.weldavel.example/", ""}) {
            Host.setting("NGAME_FACEBOOK_FANS", url);
            Host.setting("NGAME_BAHAMUT", url.replace("fans", "bahamut"));
            menu.findViewById(R.id.pop_menu_bahamut_btn).performClick();
            menu.findViewById(R.id.pop_menu_bbs_btn).performClick();
            assertEquals(url.isEmpty() ? null : VIEW + url, started());
            assertEquals(url.isEmpty() ? null : VIEW + url.replace("fans", "bahamut"), started());
        }
        // The forum link carries the language, the app id, the uid, the role name form-encoded as
        // A+B, and sid; the token is added only while a user is logged in.
        String forum = VIEW + "https://www.support.example/case/index?lang=en#gid=321&uid=7&rolename=A+B&sid=s9";
        NGamesAgent.userInfo = null;
        menu.findViewById(R.id.pop_menu_forum_btn).performClick();
        assertEquals(forum, started());
        NGamesAgent.userInfo = new UserInfo(1, new JSONObject().put("token", "tk"));
        menu.findViewById(R.id.pop_menu_forum_btn).performClick();
        assertEquals(forum + "&token=tk", started());
    }

    @Test
    public void hideAsksAndOnlyConfirmRemovesTheMenu() {
        PopMenuView menu = menu();
        // Cancelling the hide prompt keeps the menu attached; confirming it detaches the menu and
        // clears popView.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertSame(menu, PopWindowManager.popView);
            menu.findViewById(R.id.pop_menu_hide_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, menu.isAttachedToWindow());
        }
        assertNull(PopWindowManager.popView);
    }

    @Test
    public void rechargePageUrlAndSettings() {
        Host.setting("NGAME_MYCARD", "true");
        Host.setting("NGAME_PAY_TITLE_BAR", "false");
        // An empty app id argument is replaced by the configured one. MYCARD "true" adds
        // way=mycard to the URL, and PAY_TITLE_BAR "false" hides the top bar.
        RechargeDialog d = pay("");
        assertEquals(PAY + "321&userid=u&sid=s&username=n&user_type=0&lang=en&way=mycard", web(d).getLastLoadedUrl());
        assertEquals(View.GONE, d.findViewById(R.id.rl_topbar).getVisibility());
        Host.setting("NGAME_MYCARD", "false");
        Host.setting("NGAME_PAY_TITLE_BAR", "true");
        d = pay("9");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertEquals(PAY + "9&userid=u&sid=s&username=n&user_type=0&lang=en", web(d).getLastLoadedUrl());
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_topbar).getVisibility());
        View page = d.findViewById(R.id.recharge_web_view);
        // 4 is View.INVISIBLE, so the page and its close button stay hidden until loading
        // finishes; onPageFinished shows both and dismisses the spinner.
        assertEquals("44", "" + page.getVisibility() + d.findViewById(R.id.btn_topbar_close).getVisibility());
        web(d).getWebViewClient().onPageFinished((WebView) page, "x");
        assertEquals("00", "" + page.getVisibility() + d.findViewById(R.id.btn_topbar_close).getVisibility());
        assertFalse(spinner.isShowing());
    }

    @Test
    public void rechargePageNavigation() {
        RechargeDialog d = pay("");
        WebView page = (WebView) d.findViewById(R.id.recharge_web_view);
        WebViewClient client = web(d).getWebViewClient();
        // tel: and sms: links go to the dialer and messaging intents; other URLs load in the same
        // web view.
        client.shouldOverrideUrlLoading(page, "tel:12");
        assertEquals("android.intent.action.DIAL tel:12", started());
        client.shouldOverrideUrlLoading(page, "sms:34");
        assertEquals("android.intent.action.SENDTO sms:34", started());
        client.shouldOverrideUrlLoading(page, "https://x.example/");
        assertEquals("https://x.example/", web(d).getLastLoadedUrl());
        boolean[] cancelled = {false};
        // An SSL error is cancelled rather than allowed to proceed.
        client.onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // With history present, both the back key and the top-bar back button step back in the
        // page instead of closing the dialog.
        web(d).setCanGoBack(true);
        d.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        d.findViewById(R.id.btn_topbar_back).performClick();
        assertEquals(2, web(d).getGoBackInvocations());
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_topbar_close).performClick();
        assertFalse(d.isShowing());
        // A fresh dialog's JavaScript object "Android" can close it through finish.
        d = pay("");
        ((RechargeDialog.AndroidFinish) web(d).getJavascriptInterface("Android")).finish();
        assertFalse(d.isShowing());
    }

    @Test
    public void accountIcons() {
        // Types 0 to 3 map to the user, NGames, Facebook and Google icons, while type 4 gives 0,
        // meaning no drawable.
        int[] icons = {R.drawable.com_weldavel_icon_account_user, R.drawable.com_weldavel_icon_account_ngames,
                R.drawable.com_weldavel_icon_account_facebook, R.drawable.com_weldavel_icon_account_google, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals(icons[i], BaseTools.getAccountIcon(i));
        }
    }
}
