// Replacement for Google Play's expansion-file downloader library, written from Logo's calls:
// the service as the client sees it.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

    void onClientUpdated(Messenger clientMessenger);
}
