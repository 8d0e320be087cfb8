// Replacement for Google Play's expansion-file downloader library, written from Logo's calls:
// the service. It asks the licensing server where the expansion file is; that server
// cannot be had here, so its stand-in refuses and the client is told STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class DownloaderService extends Service {

    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what != DownloaderClientMarshaller.MSG_CLIENT_UPDATED) {
            return false;
        }
        mClient = msg.replyTo;
        if (fetchExpansionFileUrl(getPublicKey()) == null) {
            sendState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            stopSelf();
        }
        return true;
    }));

    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    // Stand-in for Google Play's licensing server: always refuses (null), whatever the key.
    private static String fetchExpansionFileUrl(String publicKey) {
        return null;
    }

    private void sendState(int state) {
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
