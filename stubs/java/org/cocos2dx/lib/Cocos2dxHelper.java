// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: keeps the context, reads settings
// from the manifest's <meta-data>, and keeps the expansion (OBB) file path.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Cocos2dxHelper {

    private static Context sContext;
    private static String sObbPath;

    public static void setContext(Context context) {
        sContext = context;
    }

    /** The manifest <meta-data> value for key as text, or null when there is none. */
    public static String getProperty(String key) {
        Bundle metaData;
        try {
            metaData = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Object value = metaData == null ? null : metaData.get(key);
        // android:value="1" arrives as an Integer, hence valueOf rather than getString.
        return value == null ? null : String.valueOf(value);
    }

    public static void setObbPath(String path) {
        sObbPath = path;
    }

    public static String getObbPath() {
        return sObbPath;
    }
}
