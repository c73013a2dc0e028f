// Stand-in for the Adjust SDK: logs what it is given.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void onCreate(AdjustConfig c) { Log.i("Adjust", "onCreate " + c.appToken + " " + c.environment); }
    public static void onResume() { Log.i("Adjust", "onResume"); }
    public static void onPause() { Log.i("Adjust", "onPause"); }

    /**
     * Only logs; the Adjust SDK sends the event to its servers.
     */
    public static void trackEvent(AdjustEvent e) {
        Log.i("Adjust", "trackEvent " + e.token + " callback=" + e.callback + " partner=" + e.partner
                + (e.revenue != null ? " revenue=" + e.revenue + " " + e.currency : "")
                + (e.orderId != null ? " orderId=" + e.orderId : ""));
    }
}
