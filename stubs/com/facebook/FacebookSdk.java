// Stand-in for the Facebook SDK setup: logs what it is given.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void setApplicationId(String id) { Log.i("Facebook", "setApplicationId " + id); }
    /**
     * Logs only; the real SDK initialises.
     */
    public static void sdkInitialize(Context context) { Log.i("Facebook", "sdkInitialize"); }
    public static void setIsDebugEnabled(boolean on) { Log.i("Facebook", "setIsDebugEnabled " + on); }
    public static void addLoggingBehavior(LoggingBehavior b) { Log.i("Facebook", "addLoggingBehavior " + b); }
}
