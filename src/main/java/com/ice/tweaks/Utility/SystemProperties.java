package com.ice.tweaks.Utility;

/**
 * Reads system properties through the hidden android.os.SystemProperties.
 */
public class SystemProperties {

    /**
     * @return the property's value, "" when it is not set
     */
    public static String get(String key) {
        // Only the one-argument form is wrapped, so no default value can be passed.
        return android.os.SystemProperties.get(key);
    }
}
