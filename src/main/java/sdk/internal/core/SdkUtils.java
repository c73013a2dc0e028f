/*
 * Wraps the private gk_default preferences: access and refresh tokens stored Base64-encoded, and a
 * random device id created on first use and kept from then on.
 */
package sdk.internal.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SdkUtils {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("gk_default", Context.MODE_PRIVATE);
    }

    public static void saveTokens(Context context, String accessToken, String refreshToken) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A null token removes its key instead of storing an empty value, so decodeToken later
        // returns "".
        if (accessToken == null) {
            editor.remove("gk_access_token");
        } else {
            editor.putString("gk_access_token", encodeToken(accessToken));
        }
        if (refreshToken == null) {
            editor.remove("gk_refresh_token");
        } else {
            editor.putString("gk_refresh_token", encodeToken(refreshToken));
        }
        editor.apply();
    }

    private static String encodeToken(String token) {
        // NO_WRAP keeps the encoded text on one line, and decodeToken uses the same flag.
        return Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeToken(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Synchronized so that two first calls in this process cannot each generate and save a
     * different id.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String deviceId = preferences.getString("gk_device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            // apply writes in the background but updates the in-memory preferences at once, so the
            // next call already sees this id.
            preferences.edit().putString("gk_device_id", deviceId).apply();
        }
        return deviceId;
    }
}
