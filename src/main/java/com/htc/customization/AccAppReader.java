/*
 * Reads typed settings for one app section, looking each key up first in the inherited per-type
 * maps and, only when the key is absent there, asking the readers installed through
 * setDefaultReader in list order. A locally found value is passed through the inherited
 * determineReturnValue before it is returned. Fallback stops at the first reader whose answer
 * differs from the caller's default, so a reader that returns the default value is treated the
 * same as a reader that lacks the key. The fallback list has to be installed before reads for
 * inherited values to show up.
 */
package com.htc.customization;

import java.util.Vector;

public class AccAppReader extends SystemReader {
    private final static String TAG = "AccAppReader";
    // Readers consulted, in order, when a key is missing from this app's own values
    private Vector<HtcCustomizationReader> mDefaultReader = new Vector<HtcCustomizationReader>();

    public boolean readBoolean(String key, boolean defaultValue) {
        Object o = mBooleanMap.get(key);
        boolean ret = defaultValue;
        // If setDefaultReader was given null, the fallback branch is skipped and a missing key
        // goes to determineReturnValue with a null value.
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                ret = mDefaultReader.get(i).readBoolean(key, defaultValue);
                // Example: with default false and readers [A, B], A answering false moves on to B;
                // B answering true ends the loop and true is returned.
                if (defaultValue != ret) {
                    break;
                }
            }
            // With an empty reader list the loop never runs and defaultValue is returned.
            return ret;
        }

        ret = (Boolean)determineReturnValue(key, o, defaultValue);
        return ret;
    }

    public byte readByte(String key, byte defaultValue) {
        Object o = mByteMap.get(key);
        Byte ret = defaultValue;
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                ret = mDefaultReader.get(i).readByte(key, defaultValue);
                // ret is a boxed Byte, so this comparison unboxes it and compares numeric values.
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
                // Arrays compare by reference: the loop stops at the first reader that returns any
                // array other than the exact default object, even one with equal contents.
                if (defaultValue != ret) {
                    break;
                }
            }
            return ret;
        }
        // Stored values are Integer[]; they are converted with the inherited toPrimitive before
        // determineReturnValue sees them.
        ret = (int[])determineReturnValue(key, toPrimitive((Integer[])o), defaultValue);
        return ret;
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

        ret = (Integer)determineReturnValue(key, o, defaultValue);
        return ret;
    }

    public Boolean readNullableBoolean(String key, Boolean defaultValue) {
        Object o = mBooleanMap.get(key);
        Boolean ret = defaultValue;
        if (null == o && null != mDefaultReader) {
            for (int i=0; i<mDefaultReader.size(); i++) {
                ret = mDefaultReader.get(i).readNullableBoolean(key, defaultValue);
                // Boxed Booleans compare by reference here; with a null default, any non-null
                // answer ends the search.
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
                // Strings compare by reference, so an answer equal in text but not the same object
                // as the default still ends the search.
                if (defaultValue != ret) {
                    break;
                }
            }
            return ret;
        }

        ret = (String)determineReturnValue(key, o, defaultValue);
        return ret;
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
        ret = (String[])determineReturnValue(key, o, defaultValue);
        return ret;
    }

    /**
     * Keeps the passed Vector itself rather than a copy, so later changes to that Vector affect
     * lookups.
     */
    public void setDefaultReader(Vector<HtcCustomizationReader> d) {
        mDefaultReader = d;
    }
}
