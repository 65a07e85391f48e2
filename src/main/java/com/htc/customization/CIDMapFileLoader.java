/*
 * Parses a CID map XML file into mProfiles, pairing each item element's name attribute with its
 * trimmed text. The handler keeps the item name from the start tag until the matching end tag
 * stores the entry.
 */
package com.htc.customization;

import android.util.Log;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CIDMapFileLoader extends MapFileLoader {

    private static final String TAG = "CIDMapFileReader";
    private static final String DEFAULT = "default.xml";

    public CIDMapFileLoader(String configName) {
        super(configName);
    }

    protected void init() {
        mProfiles = new HashMap<String, String>();
        parseConfig(new XmlContentHandler());
    }

    class XmlContentHandler extends BaseXmlHandler {
        private String mItemName = "";

        @Override
        public void startElement(String namespaceURI, String localName, String qName,
                Attributes atts) throws SAXException {
            reset();
            if (qName.equals("item")) {
                mItemName = atts.getValue("name");
                Log.d(TAG, String.format("Parsing tag %s name = %s", qName, mItemName));
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {

            if ("item".equals(qName)) {
                // A later item with the same name replaces the earlier entry; an item without a
                // name attribute is stored under a null key.
                mProfiles.put(mItemName, mCurrentValue.trim());
            }
            reset();
        }
    }
}
