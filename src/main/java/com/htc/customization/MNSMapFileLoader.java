/*
 * Parses the MNS map XML into mProfiles, mapping each item's name attribute to the text inside
 * that item. The name is read at the item's start tag and held until its end tag, where the entry
 * is stored.
 */
package com.htc.customization;

import android.util.Log;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MNSMapFileLoader extends MapFileLoader {

    private static final String DEFAULT = "default.xml";

    private static final String TAG = "MNSMapFileLoader";

    public MNSMapFileLoader(String config) {
        super(config);
    }

    @Override
    protected void init() {
        mProfiles = new HashMap<String, String>();
        parseConfig(new XmlContentHandler());
    }

    class XmlContentHandler extends BaseXmlHandler {

        private String mItemName = "";

        public XmlContentHandler() {
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            reset();
            if (qName.equals("item")) {
                // Kept in a field because the item's value is only complete once its end tag is
                // reached.
                mItemName = attributes.getValue("name");
                Log.d(TAG,
                        String.format("Parsing tag %s name = %s", qName,
                                mItemName));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            if ("item".equals(qName)) {
                // Trimming keeps surrounding whitespace and line breaks out of the map; a repeated
                // name keeps the last value.
                mProfiles.put(mItemName, mCurrentValue.trim());
            }
            reset();
        }

    }

}
