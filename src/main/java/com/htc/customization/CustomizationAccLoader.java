/*
 * Parses an ACC XML file into readers keyed by lower-cased app name, plus one reader for the
 * system section stored under "system". The SAX handler creates a reader at each app or system
 * start tag, feeds it item values at their end tags, and stores it when the section closes.
 * getCustomizationConfig links an app reader to the system reader so app lookups fall back to
 * system values. Parsing happens once, from the constructor.
 */
package com.htc.customization;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CustomizationAccLoader extends BaseLoader {
    private final static String SYSTEM_TAG = "system";
    private Map<String, HtcCustomizationReader> mAppSettings;
    private SystemReader mAccSystemReader;
    private final static String TAG = "CustomizationAccLoader";
    public CustomizationAccLoader(String accConfigName) {
        mConfigName = accConfigName;
        init();
    }

    private void init() {
        mAppSettings = new HashMap<String, HtcCustomizationReader>();
        parseConfig(new AccXmlDataHandler());
    }

    /**
     * The name must match the lower-cased key stored at parse time. Each call gives the app reader
     * a new list holding only the system reader, so repeated calls do not add entries; the system
     * reader itself gets no fallback. Every non-system entry was created as an AccAppReader, which
     * makes the cast hold.
     */
    public HtcCustomizationReader getCustomizationConfig(String name) {
        HtcCustomizationReader reader = null;
        reader = mAppSettings.get(name);

        // App readers fall back to the system section for missing keys
        Vector<HtcCustomizationReader> v = new Vector<HtcCustomizationReader>();
        if (reader != null && !name.equals(SYSTEM_TAG)) {
            v.add(mAccSystemReader);
            ((AccAppReader) reader).setDefaultReader(v);
        }
        return reader;
    }

    public String getXmlFilenameWithFullPath() {
        String fileName = CUSTOMIZATION_PATH_ACC + File.separator + mConfigName + ".xml";
        File f = new File(fileName);
        // When the named file is absent the folder's default.xml is used; that file's existence is
        // not checked, so its absence only shows up as a logged parse error.
        return f.exists() ? fileName : CUSTOMIZATION_PATH_ACC
                + File.separator + "default.xml";
    }

    class AccXmlDataHandler extends BaseXmlHandler {
        private String mType = "";
        private String mName = "";
        private SystemReader mTempReader;
        private Vector<String> mStrVals;
        private Vector<Integer> mIntVals;

        public AccXmlDataHandler() {

        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {

            if (qName.equals("app")) {
                mTempReader.setCategory("app");
                // Keys are lower-cased, so lookups must use lower-case names; a second app with
                // the same name replaces the first.
                mAppSettings.put(toLowerCase(mTempReader.getName()), mTempReader);
                mTempReader.dumpValues();
                mTempReader = null;
            } else if (qName.equals(SYSTEM_TAG)) {
                // Kept in its own field so getCustomizationConfig can attach it as the fallback
                // for app readers.
                mAccSystemReader = mTempReader;
                mAccSystemReader.setName(SYSTEM_TAG);
                mAccSystemReader.setCategory("system");
                mAppSettings.put(SYSTEM_TAG, mAccSystemReader);
                mAccSystemReader.dumpValues();
            } else if (qName.equals("item")) {
                if (mType.equals("boolean")) {
                    mTempReader.handleBoolean(mName, mCurrentValue.trim());
                } else if (mType.equals("integer")) {
                    mTempReader.handleInteger(mName, mCurrentValue.trim());
                } else if (mType.equals("string")) {
                    // String items keep their raw text, surrounding whitespace included, while the
                    // other scalar types are trimmed.
                    mTempReader.handleString(mName, mCurrentValue);
                } else if (mType.equals("byte")) {
                    mTempReader.handleByte(mName, mCurrentValue.trim());
                } else if (mType.equals("integer-array")) {
                    // Values from the child int elements were collected into the vector created at
                    // this item's start tag; they are copied into an array here and the vector is
                    // dropped.
                    Integer[] a = new Integer[mIntVals.size()];
                    mTempReader.handleIntArray(mName, mIntVals.toArray(a));
                    mIntVals.clear();
                    mIntVals = null;
                } else if (mType.equals("string-array")) {
                    String[] b = new String[mStrVals.size()];
                    mTempReader.handleStringArray(mName, mStrVals.toArray(b));
                    mStrVals.clear();
                    mStrVals = null;
                } else {
                    // Any other type is stored as a trimmed string.
                    mTempReader.handleString(mName, mCurrentValue.trim());
                }
            } else if (qName.equals("int")) {
                try {
                    mIntVals.add(Integer.parseInt(mCurrentValue.trim()));
                } catch (NumberFormatException e) {
                    // Text that does not parse as an int is stored as -1.
                    mIntVals.add(-1);
                }
            } else if (qName.equals("string")) {
                mStrVals.add(mCurrentValue);
            }
            reset();
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) throws SAXException {
            reset();
            if (qName.equals("app")) {
                // The first attribute, whatever its name, is taken as the app name; a blank value
                // leaves the reader's name unset.
                String s = atts.getValue(0);
                mTempReader = new AccAppReader();
                if (s != null && !s.trim().equals(""))
                    mTempReader.setName(s);
            } else if (qName.equals(SYSTEM_TAG)) {
                mTempReader = new SystemReader();
            } else if (qName.equals("item")) {
                int len = atts.getLength();
                // mType and mName keep the previous item's values when an item lacks that
                // attribute.
                for (int i=0; i<len; i++) {
                    String localAttrName = atts.getLocalName(i);
                    if (localAttrName.equals("type")) {
                        mType = atts.getValue(i);
                        if (mType.equals("integer-array"))
                            mIntVals = new Vector<Integer>();
                        else if (mType.equals("string-array"))
                            mStrVals = new Vector<String>();
                    } else if (localAttrName.equals("name")) {
                        mName = atts.getValue(i);
                    }
                }
            }
        }
    }
}
