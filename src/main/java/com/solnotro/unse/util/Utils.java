/*
 * Two static helpers: one reports whether the active network is connected, the other converts dp
 * to pixels.
 */
package com.solnotro.unse.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    // 네트워크 연결 여부
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is missing, the method returns false instead of failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // dp 값을 픽셀로 변환
    public static int convertToPix(Context context, int dp) {
        // Adding 0.5 before the cast rounds a positive result to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
