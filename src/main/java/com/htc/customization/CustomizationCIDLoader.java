/*
 * Reads one CID customization XML with SAX and keeps, by module name, a ModuleReader for each
 * module found inside a category named ACC; every other category is skipped whole. The constructor
 * parses at once through init, so getCustomizationConfig answers only from what that single parse
 * stored. XmlContentHandler writes into the loader's mAppSettings map: startElement opens or
 * reopens a module and records the current function, set and item attributes, characters gathers
 * text only while inside ACC, and endElement turns the gathered text into a typed value on the
 * current module or, for arrays, buffers it until the set closes.
 */
package com.htc.customization;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Loads the CID file the cid_map names for this CID: one ModuleReader per module of its ACC
 * category, in the same format as the MNS files.
 */
public class CustomizationCIDLoader extends BaseLoader {
    private final static String TAG = "CustomizationCIDLoader";

    /**
     * Filled only by the handler during construction; keys are module names as lowercased in
     * startElement.
     */
    private HashMap<String, HtcCustomizationReader> mAppSettings;

    public CustomizationCIDLoader(String xmlName) {
        mConfigName = xmlName;
        init();
    }

    private void init() {
        // The map must exist before parsing, because the start of an ACC category points the
        // handler's mTarget at it.
        mAppSettings = new HashMap<String, HtcCustomizationReader>();
        parseConfig(new XmlContentHandler());
    }

    /**
     * Returns null for a name no ACC module had.
     */
    public HtcCustomizationReader getCustomizationConfig(String name) {
        // Modules are stored by their lowercased name, as the manager passes it.
        return mAppSettings.get(name);
    }

    public String getXmlFilenameWithFullPath() {
        // Joins the CID directory constant with the file name given to the constructor.
        String fullpath = CUSTOMIZATION_PATH_CID + File.separator + mConfigName;
        Log.d(TAG, "full path : " + fullpath);
        return fullpath;
    }

    class XmlContentHandler extends BaseXmlHandler {
        private String mCategory = "";
        /**
         * Non-null only between the start and end of an ACC category; while it is null, characters
         * and endElement do nothing and startElement only watches for the next category.
         */
        private HashMap<String, HtcCustomizationReader> mTarget = null;
        private ModuleReader mCurrentModule;
        private String mItemName = "";
        private String mItemType = "";
        private String mSetName = "";
        private String mSetType = "";
        /**
         * Values of the set now open, kept in document order until the set closes.
         */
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
                    // A reopened module is put again under the same name, so the map keeps one
                    // reader per module.
                    mTarget.put(mCurrentModule.getName(), mCurrentModule);
                    mCurrentModule.dumpValues();
                } else if ("item".equals(qName)) {
                    // The item's own type wins; only an item with no scalar type falls through to
                    // the type of the enclosing set, and one outside any typed set is stored as a
                    // string.
                    if ("boolean".equals(mItemType)) {
                        // Scalar texts are trimmed, but string items keep their whitespace as
                        // written.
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
                            // Text that is not an integer is kept as -1 so the array keeps one
                            // slot per item, e.g. items 4, x, 9 become {4, -1, 9}.
                            mTempIntVals.add(-1);
                        }
                    } else if ("string-array".equals(mSetType)) {
                        mTempStrVals.add(mCurrentValue);
                    } else {
                        mCurrentModule.handleString(mItemName, mCurrentValue);
                    }
                } else if ("set".equals(qName)) {
                    if ("integer-array".equals(mSetType)) {
                        mCurrentModule.handleIntArray(mSetName,
                                mTempIntVals.toArray(new Integer[mTempIntVals.size()]));
                    } else if ("string-array".equals(mSetType)) {
                        mCurrentModule.handleStringArray(mSetName,
                                mTempStrVals.toArray(new String[mTempStrVals.size()]));
                    }
                    // Clearing after every set keeps one set's values out of the next; a set of
                    // any other type is dropped without being stored.
                    clearForArrayType();
                } else if ("category".equals(qName)) {
                    mTarget = null;
                    mCategory = "";
                }
                reset();
            }
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) throws SAXException {
            // Resetting on every start, before the category check, drops whitespace gathered
            // between tags.
            reset();
            if (qName.equals("category")) {
                String name = atts.getValue("name");
                Log.d(TAG, String.format("Parsing tag %s name = %s", qName, name));
                // Only a category whose name is exactly ACC is loaded; its modules are tagged with
                // the category app.
                if ("ACC".equals(name)) {
                    mTarget = mAppSettings;
                    mCategory = "app";
                } else {
                    mTarget = null;
                    mCategory = "";
                }
            } else if (mTarget != null) {
                // The lowercased name feeds the module key, setFunction and setSet; the set and
                // item keys below keep the attribute as written.
                String name = toLowerCase(atts.getValue("name"));
                if ("module".equals(qName)) {
                    // A module seen again adds to the reader stored for it.
                    if (mTarget.get(name) != null) {
                        // The cast holds because this handler puts only ModuleReader objects into
                        // the map.
                        mCurrentModule = (ModuleReader)mTarget.get(name);
                    } else {
                        mCurrentModule = new ModuleReader();
                        mCurrentModule.setName(name);
                        mCurrentModule.setCategory(mCategory);
                    }
                } else if ("function".equals(qName)) {
                    // function and set elements only update the current module's context, so they
                    // must sit inside a module, since mCurrentModule is used as is.
                    mCurrentModule.setFunction(name);
                } else if ("set".equals(qName)) {
                    mCurrentModule.setSet(name);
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
