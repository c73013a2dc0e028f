// Stand-in for Firebase Analytics: events are written to android.util.Log with tag "Firebase".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.StringJoiner;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) { return new FirebaseAnalytics(); }

    /**
     * Only written to the device log; Firebase Analytics uploads events.
     */
    public void logEvent(String name, Bundle params) {
        StringJoiner text = new StringJoiner(", ", "{", "}");
        if (params != null) for (String k : params.keySet()) text.add(k + "=" + params.get(k));
        Log.i("Firebase", "logEvent " + name + " " + text);
    }
}
