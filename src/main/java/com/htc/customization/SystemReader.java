/*
 * Holds typed customization values in one map per type and returns them by key, with a caller
 * default as fallback. The handle methods convert raw text and store it, and the read methods look
 * values up. Every read goes through determineReturnValue, which swaps in the default and logs a
 * warning when the key is absent.
 */
package com.htc.customization;

import android.util.Log;

import java.util.HashMap;

public class SystemReader implements HtcCustomizationReader{
    private static final String TAG = "SystemReader";
    private String mName = "";
    private String mCategory = "";
    protected HashMap<String, String> mStringMap = new HashMap<String, String>();
    protected HashMap<String, Integer> mIntMap = new HashMap<String, Integer>();
    protected HashMap<String, Boolean> mBooleanMap = new HashMap<String, Boolean>();
    protected HashMap<String, Byte> mByteMap = new HashMap<String, Byte>();
    protected HashMap<String, Integer[]> mIntArrayMap = new HashMap<String, Integer[]>();
    protected HashMap<String, String[]> mStringArrayMap = new HashMap<String, String[]>();
    /**
     * A stored value wins even if it equals the default; only a missing entry, seen as null,
     * selects defaultValue.
     */
    protected Object determineReturnValue(String key , Object value, Object defaultValue){
    	if (value != null)
    		return	value;
    	else {
    		Log.w(TAG, "Cannot find "+key+", use default value instead");
    		return defaultValue;
    	}
    }
    public void dumpValues(){
        // Nothing is logged below level 3, which each Utils dump method also checks on its own.
        if (Utils.LOG_LEVEL >= 3) {
	        Utils.dumpValues(TAG, mStringMap);
	        Utils.dumpValues(TAG, mIntMap);
	        Utils.dumpValues(TAG, mBooleanMap);
	        Utils.dumpValues(TAG, mByteMap);
	        Utils.dumpStringArrayValues(TAG, mStringArrayMap);
	        Utils.dumpIntArrayValues(TAG, mIntArrayMap);
        }
    }

    /**
     * The getters return the live maps, so changes a caller makes affect later reads.
     */
    public HashMap<String, Boolean>  getBooleanMap(){
    	return mBooleanMap;
    }

    public HashMap<String, Byte> getByteMap(){
    	return mByteMap;
    }

    public String getCategory(){
    	return mCategory;
    }

    public HashMap<String, Integer[]> getIntArrayMap(){
    	return mIntArrayMap;
    }

    public HashMap<String, Integer> getIntMap(){
    	return mIntMap;
    }

    public String getName(){
    	return mName;
    }

    public HashMap<String, String[]> getStringArrayMap(){
    	return mStringArrayMap;
    }

    public HashMap<String, String>  getStringMap(){
    	return mStringMap;
    }

    public void handleBoolean(String key,String value){
    	// Boolean.valueOf yields true only for "true" in any letter case; any other text,
    	// including null, stores false.
    	mBooleanMap.put(key, Boolean.valueOf(value));
    }

    public void handleByte(String key,String value){
    	byte b = (byte)0x0;
    	try {
    		// Byte.decode accepts decimal, 0x or # hex and leading-zero octal within -128..127:
    		// "0x7F" stores 127, while "0x80" or "abc" throws and stores 0.
    		b = Byte.decode(value);
    	} catch (NumberFormatException e){
    		Log.w(TAG, "Byte value is invalid, use default 0x00");
    	}
    	mByteMap.put(key, (byte)b);
    }

    public void handleIntArray(String key,Integer[] value){
    	mIntArrayMap.put(key, value);
    }

    public void handleInteger(String key, String value){
    	int i = 0;
    	try {
    		// Only plain decimal parses here: "42" stores 42, while "0x10" or null throws
    		// NumberFormatException and stores 0.
    		i = Integer.valueOf(value);
    	} catch (NumberFormatException e) {
    		Log.w(TAG, "int value is invalid, use default 0");
    	}
    	mIntMap.put(key, Integer.valueOf(i));
    }

    public void handleString(String key,String value){
    	mStringMap.put(key, value);
    }

    public void handleStringArray(String key,String[] value){
    	mStringArrayMap.put(key, value);
    }

	public boolean readBoolean(String key, boolean defaultValue) {
		return (Boolean) determineReturnValue(key, mBooleanMap.get(key),
				defaultValue);
	}

	public byte readByte(String key, byte defaultValue) {
		return (Byte) determineReturnValue(key, mByteMap.get(key),
				defaultValue);
	}

	public int[] readIntArray(String key, int[] defaultValue) {
			// toPrimitive keeps a missing array as null, so an absent key returns the default.
			return (int[]) determineReturnValue(key,
					toPrimitive(mIntArrayMap.get(key)), defaultValue);
	}
	
	public int readInteger(String key, int defaultValue) {
		return (Integer) determineReturnValue(key, mIntMap.get(key),
				defaultValue);
	}

	/**
	 * Unlike readBoolean, this can return a null default for a missing key.
	 */
	public Boolean readNullableBoolean(String key, Boolean defaultValue) {
		return (Boolean) determineReturnValue(key, mBooleanMap.get(key),
				defaultValue);
	}

	public String readString(String key, String defaultValue) {
		return (String) determineReturnValue(key, mStringMap.get(key),
				defaultValue);
	}

	public String[] readStringArray(String key, String[] defaultValue) {
		return (String[]) determineReturnValue(key, mStringArrayMap.get(key),
				defaultValue);
	}

	public void setCategory(String category){
    	mCategory = category;
    }

    public void setName(String name){
    	mName = name;
    }
    /**
     * Copies element by element into a new int array; a null input gives null.
     */
    public int[] toPrimitive(Integer[] array) {
	    if (array == null) {
	      return null;
	    } else {
	    	int[] results = new int[array.length];
	    	for (int i = 0; i < array.length; i++) {
	    		results[i] = array[i];
	    	}
	    	return results;
	    }
	  }
}
