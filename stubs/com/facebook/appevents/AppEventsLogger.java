// Stand-in for the Facebook app events logger: logs what it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.StringJoiner;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    /**
     * Events only reach the device log here; the Facebook SDK uploads them.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.i("Facebook", "logEvent " + eventName + " " + format(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("Facebook", "logEvent " + eventName + " " + valueToSum + " " + format(parameters));
    }

    private static String format(Bundle bundle) {
        StringJoiner out = new StringJoiner(", ", "{", "}");
        if (bundle != null) for (String key : bundle.keySet()) out.add(key + "=" + bundle.get(key));
        return out.toString();
    }
}
