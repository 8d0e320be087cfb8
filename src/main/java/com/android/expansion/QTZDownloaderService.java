package com.android.expansion;

import com.google.android.vending.expansion.downloader.DownloaderService;

public class QTZDownloaderService extends DownloaderService {

    // Set by Logo from the GOOGLE_PUBLIC_KEY manifest setting.
    public static String BASE64_PUBLIC_KEY;

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
}
