/*
 * Debug logging that only writes when GKManager's debugMode is on, plus a helper that shares text
 * and an optional image to a social app through an ACTION_SEND intent.
 */
package sdk.internal.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lantalix.gksdk.GKManager;

public class SdkLogger {

    public static void log(String tag, String msg) {
        if (GKManager.share().debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void share(Activity activity, String platform, String content, String picUrl, Bitmap bitmap) {
        // twitter and whatsapp pick their own apps; any other platform value, null included,
        // targets the Facebook app.
        String pkg = "twitter".equals(platform) ? "com.twitter.android"
                : "whatsapp".equals(platform) ? "com.whatsapp" : "com.facebook.katana";
        StringBuilder text = new StringBuilder();
        // Joins the non-empty parts with one space, e.g. "Join me" and a picture URL give "Join me
        // <url>"; if both are empty the text is "".
        for (String part : new String[]{content, picUrl}) {
            if (part != null && !part.isEmpty()) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(pkg);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.setType("text/plain");
        if (bitmap != null) {
            // The bitmap is saved to the shared image store, titled with the platform; if that
            // fails, the intent stays text-only.
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, platform, null);
            if (path != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                intent.setType("image/*");
            }
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            log("GKShare", platform + " not available: " + e);
        }
    }
}
