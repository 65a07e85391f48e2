/*
 * Base for the map file loaders. Subclasses fill mProfiles from the named config in init, and
 * callers either look up one entry by CID or take the whole map.
 */
package com.htc.customization;

import java.util.HashMap;

public abstract class MapFileLoader extends BaseLoader {

    private static final String DEFAULT = "default.xml";
    protected HashMap<String, String> mProfiles;

    private static final String TAG = "MapFileReader";

    public MapFileLoader(String config) {
        mConfigName = config;
        // init runs inside this constructor, before any subclass constructor body.
        init();
    }
    
    @Override
    public HtcCustomizationReader getCustomizationConfig(String appName) {
    	return null;
    } 

    public HashMap<String, String> getAllXmls(){
    	HashMap<String, String> allxmls = new HashMap<String, String>();
    	allxmls.clear();
    	// Returns the loader's own map, not a copy, so entries a caller adds land in it too.
    	return mProfiles;
    }
    public String getXMLWithCID(String cid) {
        String xmlName = null;
        xmlName = mProfiles.get(cid);
        if (xmlName == null) {
            // An unmapped CID falls back to default.xml.
            xmlName = DEFAULT;
        }
        return xmlName;
    }

    protected abstract void init();
}
