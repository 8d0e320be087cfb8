// Replacement for Google Play's expansion-file downloader library, written from Logo's calls:
// the client's end of the connection to the service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {

    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
