/*
 * Holds a named set of typed settings in one map per type, filled from text by the handle methods
 * and read back by the read methods, which return the caller's default when a key is missing.
 * Malformed number text is logged and stored as zero, so such a key still counts as present. A
 * later handle call for the same key replaces the earlier value. dumpValues writes every map to
 * the log only when the log level is debug or higher.
 */
package com.htc.customization;

import android.util.Log;

import java.util.HashMap;

public class AccXmlReader implements HtcCustomizationReader {
    private final static String TAG = "AccXmlReader";
    private String mName = "";
    protected HashMap<String, String> mStringMap = new HashMap<String, String>();
    protected HashMap<String, Integer> mIntMap = new HashMap<String, Integer>();
    protected HashMap<String, Boolean> mBooleanMap = new HashMap<String, Boolean>();
    protected HashMap<String, Byte> mByteMap = new HashMap<String, Byte>();
    protected HashMap<String, Integer[]> mIntArrayMap = new HashMap<String, Integer[]>();
    protected HashMap<String, String[]> mStringArrayMap = new HashMap<String, String[]>();

    public AccXmlReader() {

    }

    /**
     * Unboxes element by element into a new array; a null array gives null, and a null element
     * would throw NullPointerException while unboxing.
     */
    private int[] toPrimitive(Integer[] array) {
        int[] result;
        if (array == null) {
            result = null;
        } else {
            result = new int[array.length];
            for (int i=0; i<array.length; i++) {
                result[i] = array[i];
            }
        }
        return result;
    }

    public void dumpValues() {
        if (Utils.LOG_LEVEL >= Log.DEBUG) {
            Utils.dumpValues(TAG, this.mStringMap);
            Utils.dumpValues(TAG, this.mIntMap);
            Utils.dumpValues(TAG, this.mBooleanMap);
            Utils.dumpValues(TAG, this.mByteMap);
            Utils.dumpStringArrayValues(TAG, this.mStringArrayMap);
            Utils.dumpIntArrayValues(TAG, this.mIntArrayMap);
        }
    }

    public String getName() {
        return mName;
    }

    public void handleBoolean(String key, String value) {
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, including
        // null, is stored as false.
        mBooleanMap.put(key, Boolean.valueOf(value));
    }

    public void handleByte(String key, String value) {
        byte b = 0x0;
        try {
            // Byte.decode accepts decimal, "0x" or "#" hex and leading-zero octal within
            // -128..127; for example "0x1F" stores 31, while "200" is out of range, fails and
            // stores 0.
            b = Byte.decode(value);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Byte value is invalid, use default 0x00");
        }
        mByteMap.put(key, b);
    }

    public void handleIntArray(String key, Integer[] value) {
        mIntArrayMap.put(key, value);
    }

    public void handleInteger(String key, String value) {
        int i = 0;
        try {
            // Integer.valueOf parses decimal only, so text such as "0x10" fails and 0 is stored.
            i = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            Log.w(TAG, "int value is invalid, use default 0");
        }
        mIntMap.put(key, i);
    }

    public void handleString(String key, String value) {
        mStringMap.put(key, value);
    }

    public void handleStringArray(String key, String[] values) {
        mStringArrayMap.put(key, values);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        Object o = mBooleanMap.get(key);
        return (o != null) ? (Boolean)o : defaultValue;
    }

    public byte readByte(String key, byte defaultValue) {
        Object o = mByteMap.get(key);
        return (o != null) ? (Byte)o : defaultValue;
    }

    public int[] readIntArray(String key, int[] defaultValue) {
        // Each call builds a fresh int[] from the stored values, so a caller changing the result
        // does not change later reads.
        int[] v = toPrimitive((Integer[])mIntArrayMap.get(key));
        v = (v == null) ? defaultValue : v;
        return v;
    }

    public int readInteger(String key, int defaultValue) {
        Object o = mIntMap.get(key);
        return (o != null) ? (Integer)o : defaultValue;
    }

    public Boolean readNullableBoolean(String key, Boolean defaultValue) {
        Object o = mBooleanMap.get(key);
        return (o != null) ? (Boolean)o : defaultValue;
    }

    public String readString(String key, String defaultValue) {
        Object o = mStringMap.get(key);
        return (o != null) ? (String)o : defaultValue;
    }

    /**
     * Unlike readIntArray, this returns the stored array itself, so changes made by a caller reach
     * later reads.
     */
    public String[] readStringArray(String key, String[] defaultValue) {
        Object o = mStringArrayMap.get(key);
        o = (o == null) ? defaultValue : o;
        return (String[])o;
    }

    public void setName(String s) {
        mName = s;
    }
}
