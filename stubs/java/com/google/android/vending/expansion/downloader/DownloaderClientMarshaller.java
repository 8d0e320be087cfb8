// Replacement for Google Play's expansion-file downloader library, written from Logo's calls:
// starts the service and delivers its messages to the client. Also holds the message
// codes shared by both sides.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    /**
     * In Google Play's downloader library, 1 is LVL_CHECK_REQUIRED and DOWNLOAD_REQUIRED is 2.
     */
    public static final int DOWNLOAD_REQUIRED = 1;

    // Service -> client: new state in arg1.
    static final int MSG_STATE_CHANGED = 10;
    // Service -> client: progress figures in the message's Bundle, under the keys below.
    static final int MSG_PROGRESS = 11;
    // Client -> service: the client's messenger in replyTo.
    static final int MSG_CLIENT_UPDATED = 20;

    static final String KEY_OVERALL_TOTAL = "overallTotal";
    static final String KEY_OVERALL_PROGRESS = "overallProgress";
    static final String KEY_CURRENT_SPEED = "currentSpeed";

    // Intent extra carrying the PendingIntent that reopens the client.
    static final String EXTRA_PENDING_INTENT = "pendingIntent";

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        // Here the service is always started and DOWNLOAD_REQUIRED is always returned; the
        // library's method first checks whether the expansion files are already complete, and can
        // return NO_DOWNLOAD_REQUIRED without starting the service.
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                case MSG_STATE_CHANGED:
                    client.onDownloadStateChanged(msg.arg1);
                    return true;
                case MSG_PROGRESS:
                    Bundle b = msg.getData();
                    client.onDownloadProgress(new DownloadProgressInfo(b.getLong(KEY_OVERALL_TOTAL),
                            b.getLong(KEY_OVERALL_PROGRESS), b.getFloat(KEY_CURRENT_SPEED)));
                    return true;
                default:
                    return false;
            }
        }));

        return new IStub() {
            private boolean mBound;

            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    client.onServiceConnected(new Messenger(binder));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }
        };
    }
}
