/*
 * Static helpers: one reports whether an active network is connected, and the other launches an
 * installed app by package name.
 */
package com.pelmetix.jingwu.qingbao.Util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state and launching other apps. */
public class Utils {

    public static boolean isSuccess(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return info != null && info.isConnected();
    }

    public static void startApp(Context context, String packageName) throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The launch intent is null when the package is absent or has no launcher activity; that
        // case becomes a checked exception the caller must handle.
        if (intent == null) {
            throw new Exception(packageName + " is not installed");
        }
        context.startActivity(intent);
    }
}
