/*
 * Sends analytics events through AppsFlyerLib and mirrors each one to the log under the cocos2d
 * tag.
 */
package com.privolin.game.utils.sdk;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.weldavel.dynastywarus.Q2;

public class Statistics {
	
    public static void track(String category, String action, int value) {
        // Only action becomes the event name, with no values; category and value appear only in
        // the log.
        AppsFlyerLib.getInstance().trackEvent(Q2.instance, action, null);
        Log.i("cocos2d", String.format("track: %s, %s, %d", category, action, value));
    }

    public static void trackPayment(String productId, float price, String currency, int level) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The revenue field is filled from price. Level appears only in the log line.
        eventValue.put("af_revenue", price);
        eventValue.put("af_currency",  currency);

        // Purchases go out under the fixed event name "purchase", whatever productId is.
        AppsFlyerLib.getInstance().trackEvent(Q2.instance, "purchase", eventValue);
        Log.i("cocos2d", String.format("purchase: %s, %f, %s, %d", productId, price, currency, level));
    }
}
