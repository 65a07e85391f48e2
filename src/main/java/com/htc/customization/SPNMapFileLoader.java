/*
 * Parses the SPN map XML into mProfiles, keying each map file by MCCMNC and service provider name.
 * The handler remembers the key of the current profiles element and the name of the current MCCMNC
 * element, so both must open before the items that depend on them.
 */
package com.htc.customization;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SPNMapFileLoader extends MapFileLoader {

    private static final String DEFAULT = "default.xml";

    private static final String TAG = "SPNMapFileLoader";

    public SPNMapFileLoader(String config) {
        super(config);
    }

    @Override
    protected void init() {
        mProfiles = new HashMap<String, String>();
        parseConfig(new XmlContentHandler());
    }

    class XmlContentHandler extends BaseXmlHandler {

        private String mItemName = "";

        private String mMCCMNC = "";

        private String mSPN = "";

        private String mMapFile = "";

        private String key = "";

        public XmlContentHandler() {
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            reset();
            if (qName.equals("item")) {
                // Only items under a profiles element with key SPN are stored; items under any
                // other key are skipped.
                if (key.equals("SPN")) {
                    mSPN = attributes.getValue("SPN");
                    mMapFile = attributes.getValue("mapfile");
                    // An MCCMNC of 12345 with SPN Foo gives the key 12345_Foo; a duplicate pair
                    // replaces the earlier map file.
                    mProfiles.put(mMCCMNC + "_" + mSPN, mMapFile);
                }
            } else if (qName.equals("profiles")) {
                key = attributes.getValue("key");
            } else if (qName.equals("MCCMNC")) {
                mMCCMNC = attributes.getValue("name");
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            reset();
        }
    }

}
