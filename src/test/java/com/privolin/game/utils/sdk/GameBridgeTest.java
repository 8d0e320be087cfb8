/*
 * Drives the script-facing QJavaSDK static calls with platform 18 through a started Q2 and the
 * test publisher server. It checks what reaches the native observer, the user fields, the floating
 * menu, the recharge page and the bind screen. told records each native observer call as text, so
 * order and arguments are compared as one string. When PublisherServer.refusal is set, the server
 * refuses with that message.
 */
package com.privolin.game.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.privolin.game.natives.ShadowQSDKObserver;
import com.weldavel.game321sdk.R;
import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.net.PublisherServer;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.weldavel.dynastywarus.Host;
import org.weldavel.dynastywarus.Q2;

/** The game's scripts calling QJavaSDK on platform 18, against the publisher server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * A shared static record of native observer calls, such as "onLoginNotify 1 ", cleared before
     * each test.
     */
    private final List<String> told = ShadowQSDKObserver.told;
    private Q2 game;

    @Before
    public void start() {
        game = Host.game();
        // Both SDKs' static users and the refusal persist between tests, so each is reset here.
        NGamesSDK.userInfo = null;
        NGamesAgent.userInfo = null;
        PublisherServer.refusal = null;
        told.clear();
    }

    private void login() {
        QJavaSDK.login(18);
        // Login completes asynchronously; once the first observer call arrives, the reply has been
        // handled.
        Host.until(() -> !told.isEmpty());
    }

    private View bindButton() {
        // Exactly one floating menu must be showing after login.
        List<?> menus = Host.menus();
        assertEquals(1, menus.size());
        return ((View) menus.get(0)).findViewById(R.id.pop_menu_bind_btn);
    }

    @Test
    public void loginTellsTheGameAndShowsTheMenuUnlessTheServerRefuses() {
        PublisherServer.refusal = "server busy";
        QJavaSDK.login(18);
        Host.until(() -> "server busy".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(NGamesSDK.userInfo);
        assertTrue(told.isEmpty());

        PublisherServer.refusal = null;
        login();
        // The login notice carries code 1 and an empty message, and NGamesSDK holds the very same
        // user object as the agent. The server's account type "0" keeps the bind button visible.
        assertEquals("[onLoginNotify 1 ]", told.toString());
        assertSame(NGamesAgent.userInfo, NGamesSDK.userInfo);
        assertEquals(View.VISIBLE, bindButton().getVisibility());
    }

    @Test
    public void accountInfoIsEmptyBeforeAnySdkAndTheUsersAfterLogin() {
        QJavaSDK.JavaSDKInterface sdk = QJavaSDK.pJavaSDKInterface;
        // With no SDK interface set, the string getters return empty and getUid returns 0; the
        // interface is restored before login.
        QJavaSDK.pJavaSDKInterface = null;
        assertEquals("", QJavaSDK.getOpenId() + QJavaSDK.getAccessToken() + QJavaSDK.getCurrency()
                + QJavaSDK.getTimeStamp());
        assertEquals(0, QJavaSDK.getUid());
        QJavaSDK.pJavaSDKInterface = sdk;

        login();
        UserInfo user = NGamesSDK.userInfo;
        assertEquals(user.getId(), QJavaSDK.getOpenId());
        assertEquals(user.getServiceToken(), QJavaSDK.getAccessToken());
        assertEquals("CNY", QJavaSDK.getCurrency());
        assertEquals("0", QJavaSDK.getTimeStamp());
    }

    @Test
    public void logoutAndExitTellTheGame() {
        login();
        QJavaSDK.logout();
        QJavaSDK.exitGame();
        // Draining the main looper lets any posted notices arrive before their order is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onLoginNotify 1 , onLogoutNotify 1, onExitGame 0]", told.toString());
    }

    @Test
    public void shopOpensTheRechargePageForTheUser() {
        login();
        QJavaSDK.CallShop(30, "Hero", "2");
        shadowOf(Looper.getMainLooper()).idle();
        // the recharge page, under its loading spinner
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // user_type=game is the recharge name for the logged-in user's account type "0", and the
        // role name Hero becomes username, while sid stays empty.
        WebView page = shown.get(shown.size() - 2).findViewById(R.id.recharge_web_view);
        assertEquals("https://www.pay-portal.example/charge/mobile?app_id=321&userid=" + NGamesSDK.userInfo.getId()
                + "&sid=&username=Hero&user_type=game&lang=en", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void bindMakesTheUserThatTypeUnlessTheServerRefuses() {
        login();
        bindButton().performClick();
        SelectBindActivity bind = Robolectric.buildActivity(SelectBindActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Reaches the second button of the activity's code-built LinearLayout, which is the
        // Facebook one, type 2.
        TextView facebook = (TextView) ((ViewGroup) ((ViewGroup) bind.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("Facebook", facebook.getText().toString());
        assertNotNull(facebook.getCompoundDrawables()[0]);

        PublisherServer.refusal = "bind refused";
        facebook.performClick();
        Host.until(() -> "bind refused".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", NGamesSDK.userInfo.getUserType());

        PublisherServer.refusal = null;
        facebook.performClick();
        // A successful bind calls onLogin again, which makes the second observer call. The new
        // user has message type 3 and type "2", so the menu hides the bind button and the bind
        // screen finishes.
        Host.until(() -> told.size() == 2);
        assertEquals(3, NGamesSDK.userInfo.getMessageType());
        assertEquals("2", NGamesSDK.userInfo.getUserType());
        assertEquals(View.GONE, bindButton().getVisibility());
        assertTrue(bind.isFinishing());
    }
}
