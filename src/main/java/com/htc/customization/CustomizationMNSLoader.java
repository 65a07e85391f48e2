/*
 * Loads the MNS XML files named by the values of a key-to-file map and keeps one ModuleReader per
 * module found in each file's ACC category, keyed by the file name without extension, "_" and the
 * lower-cased module name. The constructor parses each distinct file on a worker thread and joins
 * it, so the maps are filled when construction returns normally. During parsing mConfigName holds
 * the current file name, which both getXmlFilenameWithFullPath and the handler's key building
 * read. The three-argument getCustomizationConfig picks a file prefix from the mapping using the
 * SIM operator code and returns the module reader stored under that prefix.
 */
package com.htc.customization;

import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CustomizationMNSLoader extends BaseLoader {
    private final static String TAG = "CustomizationMNSLoader";

    private HashMap<String, HtcCustomizationReader> mSystemSettings;
    private HashMap<String, HtcCustomizationReader> mAppSettings;
    /**
     * Records file names already parsed so that a file named by several map entries is parsed
     * once.
     */
    private HashMap<String, String> tempMap;
    private HashMap<String, String> mMapping;

    private ParseThread parseThread = null;

    private class ParseThread extends Thread {
        private Vector<String> xmlVector = null;

        public ParseThread (Vector<String> v) {
            xmlVector = v;
        }

        public void run () {
            super.run();
            for (int i=0; i<xmlVector.size(); i++) {
                String xmlname = xmlVector.get(i);
                // Each file is parsed only once, even if several keys map to it
                if(tempMap.get(xmlname) == null)
                {
                    mConfigName = xmlname;
                    tempMap.put(xmlname, xmlname);
                    // The timing messages are printed and tempMap released when the last list
                    // entry is reached, before that entry's file is parsed.
                    if(i == xmlVector.size() - 1)
                    {
                        tempMap = null;
                        Utils.printUseTime("CustomizationMNSLoader", "Read MNS file");
                        Utils.printUseTime("CustomizationMNSLoader", "All configurations done");
                    }
                    // parseConfig runs synchronously, so mConfigName names this file for the whole
                    // time its handler is running.
                    parseConfig(new XmlContentHandler());
                }
            }
        }
    }

    // Picks the mapped file name, preferring "<operator>_<country>", then "<operator>_<lang>", then "<operator>"
    private String getFileName(String operator, String country, String lang) {
        // Example: with mapping {"X_us" -> "X_us.xml", "X" -> "X.xml"}, country "us" gives "X_us";
        // country "fr" with no language match gives "X"; no match at all gives null.
        String ctry = mMapping.get(new StringBuilder().append(operator).append("_")
                .append(country).toString());
        String language = mMapping.get(new StringBuilder().append(operator).append("_")
                .append(lang).toString());
        String operat = mMapping.get(operator);
        // The extension is cut at the last dot, so a value such as "a.b.xml" yields "a.b".
        return ctry != null ? ctry.substring(0, ctry.lastIndexOf(".")) : language != null ?
                language.substring(0, language.lastIndexOf(".")) : operat != null ? operat.substring(0,
                operat.lastIndexOf(".")) : null;
    }

    private String getOperatorCode() {
        // Returns the null default when the property is unset.
        return SystemProperties.get("gsm.sim.operator.numeric", null);
    }

    public CustomizationMNSLoader(HashMap<String, String> map) {
        // init runs before the thread starts so the maps the handler fills already exist.
        init();
        mMapping = map;
        Vector<String> names = new Vector<String>();
        // Every value is queued, duplicates included; the thread skips file names it has already
        // parsed.
        for (String key : map.keySet()) {
            names.add(map.get(key).toString());
        }
        parseThread = new ParseThread(names);
        parseThread.start();
        try {
            // If the join is interrupted, the stack trace is printed and the constructor returns,
            // possibly before parsing has finished.
            parseThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        mSystemSettings = new HashMap<String, HtcCustomizationReader>();
        mAppSettings = new HashMap<String, HtcCustomizationReader>();
        tempMap = new HashMap<String, String>();
        mSystemSettings.clear();
        mAppSettings.clear();
        tempMap.clear();
    }

    /**
     * Always returns null; module lookups go through the three-argument form.
     */
    public HtcCustomizationReader getCustomizationConfig(String name) {
        return null;
    }

    public HtcCustomizationReader getCustomizationConfig(String name, String operator, String lang) {
        // The caller's operator argument fills getFileName's country slot, while the SIM operator
        // code is the first part of every mapping key.
        String OPNameLangName = getFileName(getOperatorCode(), operator, lang);
        // Example: prefix "X_us" and name "mail" give the key "X_us_mail"; without a mapping match
        // the bare name is looked up.
        name = (OPNameLangName != null) ? new StringBuilder().append(OPNameLangName).append("_")
                .append(name).toString() : name;
        HtcCustomizationReader reader = mAppSettings.get(name);

        if (null == reader) {
            reader = mSystemSettings.get(name);
        }
        return reader;
    }

    public String getXmlFilenameWithFullPath() {
        // mConfigName here is the full file name with its extension, so nothing is appended,
        // unlike the ACC loader, which adds ".xml".
        String fullpath = CUSTOMIZATION_PATH_MNS + File.separator + mConfigName;
        Log.d(TAG, "full path : " + fullpath);
        return fullpath;
    }

    class XmlContentHandler extends BaseXmlHandler {
        private String mCategory = "";
        private HashMap<String, HtcCustomizationReader> mTarget = null;
        private ModuleReader mCurrentModule;
        private String mItemName = "";
        private String mItemType = "";
        private String mSetName = "";
        private String mSetType = "";
        private Vector<String> mTempStrVals = new Vector<String>();
        private Vector<Integer> mTempIntVals = new Vector<Integer>();

        public XmlContentHandler() {

        }

        private void clearForArrayType() {
            mSetName = "";
            mSetType = "";
            mTempStrVals.clear();
            mTempIntVals.clear();
        }

        /**
         * Character data outside an ACC category is dropped, so only text inside the category
         * reaches item values.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (mTarget != null) {
                super.characters(ch, start, length);
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {
            if (mTarget != null) {
                if ("module".equals(qName)) {
                    // Stores under the same file-prefixed key that startElement uses, so a
                    // repeated module is stored again under the key it already had.
                    mTarget.put(mConfigName.substring(0, mConfigName.lastIndexOf(".")) + "_" +
                            mCurrentModule.getName(), mCurrentModule);
                    mCurrentModule.dumpValues();
                } else if ("item".equals(qName)) {
                    if ("boolean".equals(mItemType)) {
                        mCurrentModule.handleBoolean(mItemName, mCurrentValue.trim());
                    } else if ("integer".equals(mItemType)) {
                        mCurrentModule.handleInteger(mItemName, mCurrentValue.trim());
                    } else if ("string".equals(mItemType)) {
                        mCurrentModule.handleString(mItemName, mCurrentValue);
                    } else if ("byte".equals(mItemType)) {
                        mCurrentModule.handleByte(mItemName, mCurrentValue.trim());
                    } else if ("integer-array".equals(mSetType)) {
                        try {
                            mTempIntVals.add(Integer.parseInt(mCurrentValue.trim()));
                        } catch (NumberFormatException e) {
                            mTempIntVals.add(-1);
                        }
                        Log.i(TAG, "add int-array item, value = " + mCurrentValue.trim());
                    } else if ("string-array".equals(mSetType)) {
                        mTempStrVals.add(mCurrentValue);
                        Log.i(TAG, "add string-array item, value = " + mCurrentValue);
                    } else {
                        // Outside a set, unknown or missing types are stored as untrimmed strings.
                        mCurrentModule.handleString(mItemName, mCurrentValue);
                    }
                } else if ("set".equals(qName)) {
                    // The set's raw name attribute becomes the key, not the lower-cased name
                    // passed to setSet; collected values are cleared afterwards so the next set
                    // starts empty.
                    if ("integer-array".equals(mSetType)) {
                        mCurrentModule.handleIntArray(mSetName,
                                mTempIntVals.toArray(new Integer[mTempIntVals.size()]));
                    } else if ("string-array".equals(mSetType)) {
                        mCurrentModule.handleStringArray(mSetName,
                                mTempStrVals.toArray(new String[mTempStrVals.size()]));
                    }
                    clearForArrayType();
                } else if ("category".equals(qName)) {
                    // Closing the category stops collection until another ACC category opens.
                    mTarget = null;
                    mCategory = "";
                }
                reset();
            }
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) throws SAXException {
            reset();
            if (qName.equals("category")) {
                String name = atts.getValue("name");
                Log.d(TAG, String.format("Parsing tag %s name = %s", qName, name));
                // Only a category named "ACC" is collected; every other category is skipped until
                // its end tag.
                if ("ACC".equals(name)) {
                    mTarget = mAppSettings;
                    mCategory = "app";
                } else {
                    mTarget = null;
                    mCategory = "";
                }
            } else if (mTarget != null) {
                String name = atts.getValue("name");
                // Lower-cased, so module keys and lookups are case-insensitive with respect to the
                // file's attribute.
                name = toLowerCase(name);
                if ("module".equals(qName)) {
                    // Modules are looked up by the key endElement stores them under, file prefix
                    // included, so a repeated module adds to the reader stored for it.
                    String key = mConfigName.substring(0, mConfigName.lastIndexOf(".")) + "_" + name;
                    if (mTarget.get(key) != null) {
                        mCurrentModule = (ModuleReader)mTarget.get(key);
                    } else {
                        mCurrentModule = new ModuleReader();
                        mCurrentModule.setName(name);
                        mCurrentModule.setCategory(mCategory);
                    }
                } else if ("function".equals(qName)) {
                    mCurrentModule.setFunction(name);
                } else if ("set".equals(qName)) {
                    mCurrentModule.setSet(name);
                    // mSetName keeps the attribute's original case, while setSet above receives
                    // the lower-cased name.
                    mSetName = atts.getValue("name");
                    mSetType = atts.getValue("type");
                } else if ("item".equals(qName)) {
                    mItemName = atts.getValue("name");
                    mItemType = atts.getValue("type");
                }
            }
        }
    }
}
