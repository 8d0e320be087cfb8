/*
 * Walks through one launch step by step and prints each step: Logo asks for permissions, the user
 * grants them all, the splash runs, Logo starts Q2 and finishes, and Q2 is then built from the
 * intent Logo sent.
 */
package org.weldavel.dynastywarus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The start example: Android's part of a launch, as a user sees it, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The launch intent comes from the package manager, so Logo is built with the launcher
        // intent the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Logo> logo = Robolectric.buildActivity(Logo.class, launch).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(logo.get()).getLastRequestedPermission();
        System.out.println("1. Logo asked for the permissions " + Arrays.toString(asked.requestedPermissions));

        // Unlike LogoTest's launch(), the answer is handed straight to onRequestPermissionsResult;
        // the all-zero array means every permission is granted.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        logo.pause();
        logo.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        logo.resume();
        System.out.println("2. the user granted them; the splash runs for 3 s");
        // Three seconds is enough for the splash, which LogoTest shows ends between 2.9 and 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent started = shadowOf(logo.get()).getNextStartedActivity();
        System.out.println("3. Logo started " + started.getComponent().getClassName()
                + "; Logo finished: " + logo.get().isFinishing());
        Robolectric.buildActivity(Q2.class, started).setup();
        System.out.println("4. the game activity runs; Q2.instance is set: " + (Q2.instance != null));
    }
}
