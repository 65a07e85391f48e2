/*
 * Base for loaders that parse one customization XML file with a SAX content handler and hand back
 * readers by name. Subclasses pick the file by overriding getXmlFilenameWithFullPath, and
 * mConfigName must be set before parseConfig runs because the path is built from it.
 */
package com.htc.customization;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseLoader {
    public final static String TAG = "BaseLoader";
    public final static String CUSTOMIZATION_PATH_SYSTEM = "/system/customize";
    public static final String UNKNOWN = "UNKNOWN";
    public static final String CUSTOMIZATION_PATH_ACC = CUSTOMIZATION_PATH_SYSTEM
            + File.separator + "ACC";
    public static final String CUSTOMIZATION_PATH_CID = CUSTOMIZATION_PATH_SYSTEM
            + File.separator + "CID";
    public static final String CUSTOMIZATION_PATH_MNS = CUSTOMIZATION_PATH_SYSTEM
            + File.separator + "MNS";
    public HtcCustomizationReader mSystemReader;
    public String mConfigName = "";

    public abstract HtcCustomizationReader getCustomizationConfig(String name);
    public String getXmlFilenameWithFullPath() {
        return CUSTOMIZATION_PATH_SYSTEM + File.separator + mConfigName + ".xml";
    }

    /**
     * Any failure, whether parser setup, a missing file or malformed XML, is logged and swallowed,
     * leaving the handler with whatever it had collected before the error; the stream is closed in
     * every case.
     */
    public void parseConfig(DefaultHandler handler) {
        InputStream inputStream = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xmlReader = sp.getXMLReader();
            xmlReader.setContentHandler(handler);
            inputStream = new FileInputStream(getXmlFilenameWithFullPath());
            xmlReader.parse(new InputSource(inputStream));
        } catch (Exception e) {
            Log.e(TAG, "parseConfig error:" + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close inputStream error :" + e);
                }
            }
        }
    }

    /**
     * Null becomes an empty string instead of throwing; lower-casing follows the default locale.
     */
    public String toLowerCase(String name) {
        return name != null ? name.toLowerCase() : "";
    }
}
