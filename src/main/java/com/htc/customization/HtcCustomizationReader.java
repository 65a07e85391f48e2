package com.htc.customization;

/**
 * Read access to one package's customization values; each read returns defaultValue when the key
 * is not set.
 */
public interface HtcCustomizationReader {
    public boolean readBoolean(String key, boolean defaultValue);

    public byte readByte(String key, byte defaultValue);

    public int[] readIntArray(String key, int[] defaultValue);

    public int readInteger(String key, int defaultValue);

    /**
     * The default may be null, so a caller can tell an unset key apart from an explicit false.
     */
    public Boolean readNullableBoolean(String key, Boolean defaultValue);

    public String readString(String key, String defaultValue);

    public String[] readStringArray(String key, String[] defaultValue);
}
