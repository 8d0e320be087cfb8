package org.weldavel.dynastywarus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.weldavel.game321sdk.net.PublisherServer;
import com.weldavel.game321sdk.pop.PopMenuView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests play of Android and of the game: settings, the running game, waiting for replies. */
public class Host {
    public static void setting(String key, Object value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, String.valueOf(value));
    }

    /** Q2 running on a new device, with INTERNET granted and the server setting pointed at its stand-in. */
    public static Q2 game() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        setting("NGAME_SERVER_URL", PublisherServer.start());
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        return Robolectric.buildActivity(Q2.class).setup().get();
    }

    /** The floating menus shown in any window. */
    public static List<PopMenuView> menus() {
        List<PopMenuView> menus = new ArrayList<PopMenuView>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof PopMenuView) {
                menus.add((PopMenuView) view);
            }
        }
        return menus;
    }

    /** Runs the main thread's work until the condition holds: replies arrive from worker threads. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 5 s");
    }
}
