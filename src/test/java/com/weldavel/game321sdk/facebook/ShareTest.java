/*
 * Runs Q2 under Robolectric with native graphics and follows what FBShareHelper, the QShareSDK
 * bridge and the analytics helper do. It checks the Facebook screens the game opens, the share
 * results reported to the game, and what AppsFlyer logs. Facebook screens are read back from the
 * next started activity and answered with protocol result intents, so the login, feed, share and
 * app-request dialogs can be driven without a network. The test class is itself the invitation
 * callback and records each event in heard.
 */
package com.weldavel.game321sdk.facebook;

import static com.privolin.game.utils.shareSDK.QShareSDK.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginResult;
import com.privolin.game.natives.ShadowQShareSDK;
import com.privolin.game.utils.sdk.Statistics;
import com.weldavel.game321sdk.util.NGamesAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.weldavel.dynastywarus.Host;
import org.weldavel.dynastywarus.Q2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest implements FBShareHelper.InvitationCallBack {
    private static final String LINK = "https://example.com/story";
    private static final String FEED = "feed Bundle[{link=" + LINK + "}]";
    /**
     * A static record of QShareSDK callbacks as "callbackShare code message"; game() clears it.
     */
    private final List<String> told = ShadowQShareSDK.told;
    private final List<String> heard = new ArrayList<String>();
    private Q2 q2;
    private FBShareHelper helper;
    /**
     * The last Facebook screen opened, kept so that answer can reply to that very intent.
     */
    private Intent screen;

    /** The game started with a Facebook user signed in with these permissions, or none. */
    private void game(String... permissions) {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // With no permissions no token is set, so any action that needs one must first open the
        // login screen.
        AccessToken.setCurrentAccessToken(permissions.length == 0 ? null : token(permissions));
        told.clear();
        q2 = Host.game();
        helper = q2.fbShareHelper;
    }

    private static AccessToken token(String... permissions) {
        return new AccessToken("t", "1", "u", Arrays.asList(permissions), null, null, null, null, null);
    }

    /** The Facebook screen the game opened next: "login", or the dialog's action and parameters. */
    private String opened() {
        screen = shadowOf(q2).getNextStartedActivity();
        Bundle args = screen == null ? null : NativeProtocol.getMethodArgumentsFromIntent(screen);
        // An intent without an action argument is taken to be the login screen; a null screen
        // means nothing was opened.
        return screen == null ? null : args.containsKey("action") ? args.get("action") + " " + args.get("params") : "login";
    }

    private void answer(Bundle results, FacebookException error) {
        shadowOf(q2).receiveResult(screen, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(screen, results, error));
    }

    /** Facebook's login succeeds: the SDK signs the user in, then calls the login callback. */
    private void signIn() {
        AccessToken.setCurrentAccessToken(token("public_profile", "email"));
        helper.loginCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken(), null, null));
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
    }

    /** What AppsFlyer logged of the requests it was handed. */
    private static String sent() {
        // Joins every AppsFlyer log message so that one contains check can span several requests.
        return ShadowLog.getLogsForTag(AppsFlyerLib.LOG_TAG).stream().map(log -> log.msg).collect(Collectors.joining());
    }

    @Test
    public void analyticsHandAppsFlyerTheActionAndThePurchase() {
        game();
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().startTracking(q2.getApplication(), "key");
        Statistics.track("shop", "open_shop", 3);
        Statistics.trackPayment("gem", 4.99f, "USD", 7);
        // Events are sent asynchronously, so the test waits until both event names appear in the
        // log.
        Host.until(() -> sent().contains("\"eventName\":\"purchase\"") && sent().contains("\"eventName\":\"open_shop\""));
        // The purchase's event value is a JSON string nested inside the request JSON, hence the
        // doubly escaped quotes. Only currency and revenue appear in it; the item and the count do
        // not.
        assertTrue(sent(), sent().contains("\"eventValue\":\"{\\\"af_currency\\\":\\\"USD\\\",\\\"af_revenue\\\":4.99}\""));
    }

    @Test
    public void bridgeRefusesAllButTheStoryToNGamesWhichIsSharedAfterLogin() {
        game();
        shareTextTo(PLATFORM_FB, "text");
        shareImageTo(PLATFORM_NGAMES, "a.png");
        shareLinkTo(PLATFORM_NGAMES, LINK, "a.png", "t", "d");
        shareStoryTo(PLATFORM_FB, "n", "c", "d", LINK, "");
        // Text to Facebook, an image and a link to NGames, and a story to Facebook are all refused
        // with code 2.
        assertEquals(Collections.nCopies(4, "callbackShare 2 platform not support"), told);
        told.clear();
        shareStoryTo(PLATFORM_NGAMES, "n", "c", "d", LINK, "");
        // With no token, the story first opens Facebook login; after sign-in it continues straight
        // to the feed dialog.
        assertEquals("login", opened());
        signIn();
        assertEquals(FEED, opened());
        // An empty result bundle counts as success and a FacebookException as failure, giving
        // codes 0 and 1.
        answer(new Bundle(), null);
        // The second story needs no login because the sign-in token is still current.
        shareStoryTo(PLATFORM_NGAMES, "n", "c", "d", LINK, "");
        assertEquals(FEED, opened());
        answer(null, new FacebookException("refused"));
        assertEquals(Arrays.asList("callbackShare 0 share success", "callbackShare 1 share failure"), told);

        Bitmap bitmap = bitmap();
        byte[] png = bmpToByteArray(bitmap, false);
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Bytes 1 to 3 of a PNG file hold its format name, so this checks the encoding and the
        // decoded 3x5 size together.
        assertEquals("PNG 3x5", new String(png, 1, 3) + " " + decoded.getWidth() + "x" + decoded.getHeight());
        assertFalse(bitmap.isRecycled());
        // The second argument decides whether the bitmap is recycled after encoding.
        bmpToByteArray(bitmap, true);
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void photosOpenTheShareDialogAndMissingOrUndecodableOnesFail() throws Exception {
        // A public_profile token is enough for the share dialog to open without login.
        game("public_profile");
        helper.shareFacebookPhotos(q2, bitmap());
        // A bitmap, a file URI and a plain path all open the share dialog with a content URI.
        assertTrue(opened().startsWith("share Bundle[{media=[content://"));
        File file = new File(q2.getCacheDir(), "photo.png");
        Files.write(file.toPath(), bmpToByteArray(bitmap(), true));
        helper.shareFacebookPhotos(q2, Uri.fromFile(file));
        assertTrue(opened().startsWith("share Bundle[{media=[content://"));
        helper.shareFacebookPhotos(q2, file.getPath());
        assertTrue(opened().startsWith("share Bundle[{media=[content://"));
        // Three bytes are not a decodable image and the .missing path does not exist, so both
        // shares fail without opening anything.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        helper.shareFacebookPhotos(q2, Uri.fromFile(file));
        helper.shareFacebookPhotos(q2, file.getPath() + ".missing");
        assertNull(opened());
        assertEquals(Collections.nCopies(2, "callbackShare 1 share failure"), told);
    }

    /**
     * Invitation callbacks from FBShareHelper are recorded in order; ReturnFanCount is ignored.
     */
    public void onSuccess() {
        heard.add("invited");
    }

    public void ReturnFanCount(String count) {
    }

    public void ReturnUserInvite(String count) {
        heard.add("count " + count);
    }

    public void onFailure() {
        heard.add("failed");
    }

    private long writes() {
        // Counts the helper's log lines containing " m = put ", which invite uses to wait for
        // writes.
        return ShadowLog.getLogsForTag(FBShareHelper.TAG).stream().filter(log -> log.msg.contains(" m = put ")).count();
    }

    /** Facebook's login, then its game request answered with these recipients. */
    private void invite(String... recipients) {
        helper.SendFaceBookInvute(q2, "Join", "Come");
        assertEquals("login", opened());
        signIn();
        assertEquals("apprequests Bundle[{title=Join, message=Come}]", opened());
        Bundle results = new Bundle();
        for (int i = 0; i < recipients.length; i++) {
            results.putString("to[" + i + "]", recipients[i]);
        }
        // Each answered request is expected to add two such lines before invite returns.
        long stored = writes() + 2;
        answer(results, null);
        Host.until(() -> writes() == stored);
    }

    @Test
    public void invitesFailWithoutTheInviteDialogAndGameRequestsAddUpOnTheServer() {
        game();
        helper.setInvitationCallBack(this);
        // Without the invite dialog this reports "failed" first; the first count fetched for the
        // user's server is then 0.
        helper.invitationApp(LINK, LINK + ".png");
        NGamesAgent.userInfo = null;
        NGamesAgent.toLogin(q2);
        Host.until(() -> NGamesAgent.userInfo != null);
        FBShareHelper.getInvute(q2, NGamesAgent.userInfo.getUserServer());
        Host.until(() -> heard.size() == 2);
        // Requests to a and b, then to b and c, bring the server count to 3, not 4, so the
        // repeated recipient b is counted once.
        invite("a", "b");
        invite("b", "c");
        FBShareHelper.getInvute(q2, NGamesAgent.userInfo.getUserServer());
        Host.until(() -> heard.size() == 5);
        assertEquals(Arrays.asList("failed", "count 0", "invited", "invited", "count 3"), heard);
        // After the local count is reset, fetching again stores the server's count in the user,
        // even after the helper is destroyed.
        NGamesAgent.userInfo.setUserInvite(0);
        FBShareHelper.getInvute(q2, NGamesAgent.userInfo.getUserServer());
        helper.onDestroy();
        Host.until(() -> NGamesAgent.userInfo.getUserInvite() == 3);
    }

    @Test
    public void cancelledLoginDropsThePhotoShareAndAFailedOneSignsOut() {
        game();
        Bitmap photo = bitmap();
        // The photo share needs login first; cancelling that login drops the share and recycles
        // the pending bitmap.
        helper.shareFacebookPhotos(q2, photo);
        assertEquals("login", opened());
        shadowOf(q2).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertTrue(photo.isRecycled());
        AccessToken.setCurrentAccessToken(token("publish_actions"));
        helper.facebookLike("page");
        assertNull(opened());
        assertTrue(told.isEmpty());
        helper.getFaceBookFanCount();
        assertEquals("login", opened());
        // A login result with no data counts as a failure, after which the helper signs the user
        // out.
        shadowOf(q2).receiveResult(screen, Activity.RESULT_OK, null);
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
