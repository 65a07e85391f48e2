/*
 * Parses the MVNO map XML into mProfiles, keying each map file by its MCCMNC and GID1 value. init
 * creates the map and hands an XmlContentHandler to parseConfig. The handler remembers the key of
 * the current profiles element and the name of the current MCCMNC element across start tags, so
 * both must open before the items they govern.
 */
package com.htc.customization;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GID1MapFileLoader extends MapFileLoader {

    private static final String DEFAULT = "default.xml";

    private static final String TAG = "GID1MapFileReader";

    public GID1MapFileLoader(String config) {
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

        private String mGID1 = "";

        private String mMapFile = "";

        private String mKey = "";

        public XmlContentHandler() {
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            reset();
            if (qName.equals("item")) {
                // Items are stored only under a profiles element whose key attribute is GID1;
                // items under any other key are skipped.
                if (mKey.equals("GID1")) {
                    mGID1 = attributes.getValue("GID1");
                    mMapFile = attributes.getValue("mapfile");
                    // An MCCMNC of 12345 with GID1 AB gives the key 12345_AB; a repeated pair
                    // overwrites the earlier map file.
                    mProfiles.put(mMCCMNC + "_" + mGID1, mMapFile);
                }
            }else if (qName.equals("profiles")) {
                mKey = attributes.getValue("key");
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
