// Stand-in for the AppsFlyer SDK: logs what it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() { return INSTANCE; }
    public void setDebugLog(boolean debug) { Log.i("AppsFlyer", "setDebugLog " + debug); }
    public void start(Context context) { Log.i("AppsFlyer", "start"); }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i("AppsFlyer", "init " + devKey);
        return this;
    }

    /**
     * Only logs; the AppsFlyer SDK sends the event to its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + values);
    }
}
