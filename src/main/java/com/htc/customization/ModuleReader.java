/*
 * Answers typed reads for one module from the maps it inherits from SystemReader, which the
 * loaders fill through the handle methods. Each read first looks up its own map; when the key is
 * absent and fallback readers are set through setDefaultReader, it asks them in vector order and
 * returns the first answer that differs from the caller's default. When the key is present, or no
 * fallback list is set, the stored value, or null, goes through determineReturnValue from
 * SystemReader. setFunction and setSet only record the element the loader is inside.
 */
package com.htc.customization;

import java.util.Vector;

/**
 * Reader for one module of a CID or MNS file; a key absent here is looked up in the default
 * readers the manager chains behind it, in order, as AccAppReader does.
 */
public class ModuleReader extends SystemReader {
    /**
     * Both hold the lowercased names the loader passes; no read in this class consults them.
     */
    private String mFunction = "";
    private String mSet = "";
    // Readers consulted, in order, when a key is missing from this module; none until the manager
    // sets them, and then every read starts from the caller's default.
    private Vector<HtcCustomizationReader> mDefaultReader = null;

    public boolean readBoolean(String key, boolean defaultValue) {
        Object o = mBooleanMap.get(key);
        boolean ret = defaultValue;
        // A key stored here always wins over every fallback reader; with no fallback list, a
        // missing key goes to determineReturnValue as null.
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                // The first fallback reader whose answer differs from defaultValue wins.
                ret = mDefaultReader.get(i).readBoolean(key, defaultValue);
                if (defaultValue != ret) {
                    break;
                }
            }
            // Example: readBoolean("k", false) with fallbacks answering false then true returns
            // true; if all answer false, or the vector is empty, it returns false.
            return ret;
        }
        return (Boolean)determineReturnValue(key, o, defaultValue);
    }

    public byte readByte(String key, byte defaultValue) {
        Object o = mByteMap.get(key);
        byte ret = defaultValue;
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                ret = mDefaultReader.get(i).readByte(key, defaultValue);
                if (defaultValue != ret) {
                    break;
                }
            }
            return ret;
        }
        return (Byte)determineReturnValue(key, o, defaultValue);
    }

    public int[] readIntArray(String key, int[] defaultValue) {
        Object o = mIntArrayMap.get(key);
        int[] ret = defaultValue;
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                ret = mDefaultReader.get(i).readIntArray(key, defaultValue);
                // For arrays, != compares references, so a fallback that hands back the caller's
                // own default array counts as no answer, while any other array, even with equal
                // contents, ends the search.
                if (defaultValue != ret) {
                    break;
                }
            }
            return ret;
        }
        // Arrays are stored as Integer[] by the loader and turned into int[] before
        // determineReturnValue.
        return (int[])determineReturnValue(key, toPrimitive((Integer[])o), defaultValue);
    }

    public int readInteger(String key, int defaultValue) {
        Object o = mIntMap.get(key);
        int ret = defaultValue;
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                ret = mDefaultReader.get(i).readInteger(key, defaultValue);
                if (defaultValue != ret) {
                    break;
                }
            }
            return ret;
        }
        return (Integer)determineReturnValue(key, o, defaultValue);
    }

    public Boolean readNullableBoolean(String key, Boolean defaultValue) {
        // Shares mBooleanMap with readBoolean, so both see the same stored values.
        Object o = mBooleanMap.get(key);
        Boolean ret = defaultValue;
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                ret = mDefaultReader.get(i).readNullableBoolean(key, defaultValue);
                // Boolean answers are compared as references here, so the search ends whenever a
                // fallback returns a different object from defaultValue, including null against a
                // non-null default.
                if (defaultValue != ret) {
                    break;
                }
            }
            return ret;
        }
        return (Boolean)determineReturnValue(key, o, defaultValue);
    }

    public String readString(String key, String defaultValue) {
        Object o = mStringMap.get(key);
        String ret = defaultValue;
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                ret = mDefaultReader.get(i).readString(key, defaultValue);
                // Strings are compared by reference too, so an equal string held in another object
                // ends the search.
                if (defaultValue != ret) {
                    break;
                }
            }
            return ret;
        }
        return (String)determineReturnValue(key, o, defaultValue);
    }

    public String[] readStringArray(String key, String[] defaultValue) {
        Object o = mStringArrayMap.get(key);
        String[] ret = defaultValue;
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                ret = mDefaultReader.get(i).readStringArray(key, defaultValue);
                if (defaultValue != ret) {
                    break;
                }
            }
            return ret;
        }
        return (String[])determineReturnValue(key, o, defaultValue);
    }

    /**
     * The vector itself is kept, not a copy, so later changes the caller makes to it change the
     * fallback order.
     */
    public void setDefaultReader(Vector<HtcCustomizationReader> d) {
        mDefaultReader = d;
    }

    public void setFunction(String function) {
        mFunction = function;
    }

    public void setSet(String set) {
        mSet = set;
    }
}
