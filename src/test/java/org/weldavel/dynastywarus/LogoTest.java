/*
 * Tests Logo, the activity that comes first on launch: its permission request, the splash that
 * then starts Q2, the expansion file it finds and passes on, and the download path used when that
 * file is missing. launch() plays the user answering the permission request, and download() plays
 * a later launch where the permissions are already granted and the downloader service is bound.
 * Host.setting writes manifest meta-data that Logo reads when it is created, so each test sets it
 * before building Logo. ShadowQTZLib.told is a static list that is not cleared between tests, so
 * checks read only its last entry.
 */
package org.weldavel.dynastywarus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.expansion.QTZDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.R;
import com.privolin.game.natives.ShadowQTZLib;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Logo must build this same path: the expansion-file test writes a file here and expects
     * Cocos2dxHelper and the native library to get exactly this string.
     */
    private final String obb = Environment.getExternalStorageDirectory()
            + "/Android/obb/org.weldavel.dynastywarus/main.12.org.weldavel.dynastywarus.obb";

    /** Launches Logo; the user answers its permission request, refusing those at the given indexes. */
    private Logo launch(int... refused) {
        // setup() runs Logo through create, start and resume, and Logo asks for its permissions
        // during that, so the request is already recorded on the next line.
        ActivityController<Logo> logo = Robolectric.buildActivity(Logo.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(logo.get()).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the given indexes are
        // set to denied; launch(1, 3) on five permissions gives [0, -1, 0, -1, 0].
        int[] results = new int[asked.requestedPermissions.length];
        for (int i : refused) {
            results[i] = PackageManager.PERMISSION_DENIED;
        }
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // The granted ones are also granted on the shadow application, so a later
                // permission check inside Logo agrees with the results sent back.
                shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
            }
        }
        // Logo is paused before the answer and resumed after it, the order an activity sees while
        // another screen covers it.
        logo.pause();
        // The permission request appears as a started intent, and receiveResult needs that intent
        // to route the reply; the two extras carry the names and the results in the same order.
        shadowOf(logo.get()).receiveResult(shadowOf(logo.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        logo.resume();
        return logo.get();
    }

    private void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs every delayed post that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity Logo started, past Android's permission requests. */
    private String started(Logo logo) {
        Intent intent;
        do {
            // getNextStartedActivity removes each intent it returns; intents with no component are
            // permission requests and are skipped, so the loop stops at the first explicit intent
            // or at null when none are left.
            intent = shadowOf(logo).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launchOpensTheGameAfterTheSplash() {
        Logo logo = launch();
        // The two idles bracket the splash delay: nothing has started after 2900 ms, and Q2 has
        // started by 3100 ms.
        idle(2900);
        assertNull(started(logo));
        idle(200);
        assertEquals(Q2.class.getName(), started(logo));
        assertTrue(logo.isFinishing());
    }

    @Test
    public void refusalShowsTheFirstRefusedPermissionAndOkFinishes() {
        // Indexes 1 and 3 are refused, and the dialog names only the first refused one, which the
        // message shows is READ_PHONE_STATE.
        Logo logo = launch(1, 3);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Grant the permissions for the game please.\nandroid.permission.READ_PHONE_STATE",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 4000 ms lets the splash delay pass, showing that no game starts once OK has finished
        // Logo.
        idle(4000);
        assertTrue(logo.isFinishing());
        assertNull(started(logo));
    }

    @Test
    public void deliveredExpansionFileReachesTheGameAndTheSplashRuns() throws Exception {
        Host.setting("IS_OBB", "1");
        // The file written below is 4 bytes, matching OBB_SIZE.
        Host.setting("OBB_SIZE", "4");
        new File(obb).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(new byte[4]);
        }
        Logo logo = launch();
        assertEquals(obb, Cocos2dxHelper.getObbPath());
        assertEquals("setObbResourceFile " + obb, ShadowQTZLib.told.get(ShadowQTZLib.told.size() - 1));
        idle(3000);
        assertEquals(Q2.class.getName(), started(logo));
    }

    /**
     * IS_OBB on, no file, the permissions granted at an earlier launch: Logo starts the downloader
     * service, which Android binds as it would.
     */
    private Logo download() {
        Host.setting("IS_OBB", "1");
        // bindService connects only because this maps the service's name to the binder from a
        // set-up service's onBind, which is DownloaderService's messenger.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QTZDownloaderService.class),
                Robolectric.setupService(QTZDownloaderService.class).onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        // Because every permission is already granted, Logo makes no request (checked on the next
        // line) and goes straight to starting the download service.
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        assertNull(shadowOf(logo).getLastRequestedPermission());
        assertEquals(QTZDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        return logo;
    }

    @Test
    public void missingExpansionFileIsRefusedByLicensing() {
        Logo logo = download();
        // The idle runs the bind, the client's hello message, the service's refusal and the state
        // message, all of which are posted to the main looper.
        idle(4000);
        assertEquals(app.getString(R.string.state_failed_unlicensed), ShadowToast.getTextOfLatestToast());
        assertNull(started(logo));
    }

    @Test
    public void progressIsShownAndCompletionOpensTheGameAtOnce() {
        Logo logo = download();
        // 512 of 2048 bytes reads as 25%, and a speed of 1.024 is expected to read 1.00 KB/s; the
        // bar expects 8 and 2, that is, both byte counts divided by 256.
        logo.onDownloadProgress(new DownloadProgressInfo(2048, 512, 1.024f));
        assertEquals("25%", ((TextView) logo.findViewById(org.weldavel.dynastywarus.R.id.textView1)).getText());
        assertEquals("1.00 KB/s", ((TextView) logo.findViewById(org.weldavel.dynastywarus.R.id.textView2)).getText());
        ProgressBar bar = logo.findViewById(org.weldavel.dynastywarus.R.id.progressBar1);
        assertEquals(8, bar.getMax());
        assertEquals(2, bar.getProgress());
        logo.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        // No idle is needed here: completion starts Q2 directly inside onDownloadStateChanged.
        assertEquals(Q2.class.getName(), started(logo));
    }
}
