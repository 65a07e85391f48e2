/*
 * Holds the shared log level and a simple stopwatch for customization logging.
 * setCustomizationLogLevel sets LOG_LEVEL, which enables the dump helpers at 3 and above and the
 * timing helpers at 2 and above. startRecUseTime records the start time that later printUseTime
 * calls measure against.
 */
package com.htc.customization;

import android.util.Log;

import java.util.HashMap;

public class Utils {
    /**
     * The default level 2 enables timing logs but not value dumps.
     */
    static int LOG_LEVEL = 2;
    static long startTime;
    static long midTime;
    static long interval;
    public static void dumpIntArrayValues(String tag, HashMap<String, ?> map){
        if (LOG_LEVEL >= 3) {
            for (String key : map.keySet()) {
                    Log.d(tag, String.format("key = %s, value = %s, type = %s" , key,
                    		map.get(key).toString(),
                    		map.get(key).getClass().toString()));
                    // Every value in this map must be an Integer array, or the cast throws.
                    Integer[] values = (Integer[]) map.get(key);
                    if (values != null && values.length > 0) {
                        for (int i = 0; i < values.length; i++) {
                            Log.d(tag, String.format("array %s, value = %s, type = %s", "["
                                    + i + "]", (Integer) values[i], values[i].getClass()));
                        }
                    }
            }
        }
    }
    public static void dumpStringArrayValues(String tag, HashMap<String, ?> map){
        if (LOG_LEVEL >= 3) {
            for (String key : map.keySet()) {
                    Log.d(tag, String.format("key = %s, value = %s, type = %s" , key,
                    map.get(key).toString(),
                    map.get(key).getClass().toString()));
                    String[] values = (String[]) map.get(key);
                    if (values != null && values.length > 0) {
                        for (int i = 0; i < values.length; i++) {
                            Log.d(tag, String.format("array %s, value = %s, type = %s", "["
                                    + i + "]", (String) values[i], values[i].getClass()));
                        }
                    }
            }
        }
    }
    public static void dumpValues(String tag, HashMap<String, ?> map){
        if (LOG_LEVEL >= 3) {
            for (String key : map.keySet()) {
                    Log.d(tag, String.format("key = %s, value = %s, type = %s" , key, map.get(key).toString(), map.get(key).getClass().toString()));
            }
        }
    }
    public static void printUseTime(String tag, String te) {
        long currentTime = System.currentTimeMillis();
        if (LOG_LEVEL >= 2) {
            // A label containing All measures from startTime; any other label measures from
            // midTime, which startRecUseTime sets to the same instant.
            if (te.contains("All"))
                interval = System.currentTimeMillis() - startTime;
            else
                interval = currentTime - midTime;
            if (tag == null)
                tag = "";
            // The millisecond interval is shown in seconds, so 1234 ms prints as 1.234.
            Log.d(tag, String.format(" %s spent %03.3f (s)", te, (float) interval / 1000));
        }
    }
    public static void setCustomizationLogLevel(String level) {
        // A null level leaves LOG_LEVEL unchanged; non-numeric text, including an empty string,
        // resets it to 2.
        if (level != null) {
            try {
                Log.d("htc.customization.log.level", " is " +level);
                LOG_LEVEL = Integer.parseInt(level);
            } catch (NumberFormatException e) {
                LOG_LEVEL = 2;
                Log.w("CustomizationLogLevel", "Level value is invalid, use default level "
                        + LOG_LEVEL);
            }
        }
    }
    public static void startRecUseTime(String tag) {
        if (LOG_LEVEL >= 2) {
            // Timestamps are recorded only at level 2 or above, so at a lower level no start time
            // is taken.
            startTime = System.currentTimeMillis();
            midTime = startTime;
            if (tag == null)
                tag = "";
            Log.d(tag, "====startRecUseTime====");
        }
    }
}
