/*
 * Reads the system's ANDROID_ID setting for a context and turns a missing value into an empty
 * string, so callers never receive null.
 */
package com.cyrilix.device;

import android.content.Context;
import android.provider.Settings;

final public class DeviceIdHelper {

    /**
     * The ANDROID_ID of this device; "" when the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
