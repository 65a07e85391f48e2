package com.htc.customization;

import android.os.SystemProperties;
import android.util.Log;

import java.util.HashMap;
import java.util.Vector;

/**
 * Process-wide singleton that merges the ACC, CID and MNS/SPN/GID1 customization sources into one
 * reader per package.
 */
public class HtcCustomizationManager {
    private static final String DEBUG_CID = "htc.customization.cid";

    private static final String TAG = "CustomizationManager";

    private static final String RO_CID = "ro.cid";

    /**
     * Built eagerly at class load, so every config file is parsed once, before the first
     * getInstance call.
     */
    private static final HtcCustomizationManager mInstance = new HtcCustomizationManager();

    private CustomizationAccLoader mAccLoader;

    private CustomizationCIDLoader mCIDLoader;

    private CustomizationMNSLoader mMNSLoader ; 
    
    public static final int CUSTOMIZE_TYPE_DEVICE = 65552;

    public static final int CUSTOMIZE_TYPE_CUSTOMER = 65553;

    public static final String HTC_CID_MAP = "cid_map"; 
    public static final String HTC_MNS_MAP = "mns_map";
    public static final String HTC_MVNO_MAP = "mvno_map";
    public static final String HTC_SPN_MAP = "spn_map";
    public static final String HTC_ACC_READER = "acc";

    public static final int READER_TYPE_XML = 1;

    public static final int READER_TYPE_BINARY = 2;
    private String mServiceProviderName ;
    private String mGroupIdLevel1 ;
    private int mNativeContext;

    /**
     * Get the HtcCustomizationManager reference
     * 
     * @return the HtcCustomizationManager instance
     */
    public static HtcCustomizationManager getInstance() {
        return mInstance;
    }

    private HtcCustomizationManager() {
        // Starts the timer that printUseTime below reports against.
        Utils.startRecUseTime(TAG);

        String loggingConfig = SystemProperties.get("htc.customization.log.level");
        // Must run before any loader, so their logging follows the configured level.
        Utils.setCustomizationLogLevel(loggingConfig);
        String cid = readCID();

        mAccLoader = new CustomizationAccLoader( cid);
        Utils.printUseTime(TAG, "Read ACC file");
        String xmlName = new CIDMapFileLoader(HTC_CID_MAP).getXMLWithCID(cid);
        mCIDLoader = new CustomizationCIDLoader(xmlName);
        HashMap<String,String> mnsxml = new MNSMapFileLoader(HTC_MNS_MAP).getAllXmls();
        HashMap<String,String> spnxml = new SPNMapFileLoader(HTC_SPN_MAP).getAllXmls();
        // SPN and GID1 entries are merged in after MNS ones, so on a duplicate key the later map
        // wins, and the MNS loader's own map is changed in place.
        mnsxml.putAll(spnxml);
        mnsxml.putAll(new GID1MapFileLoader(HTC_MVNO_MAP).getAllXmls());
        mMNSLoader = new CustomizationMNSLoader(mnsxml);
    }

    /**
     * Always true, so the checkSIMReady path never returns null at present.
     */
    private boolean isSIMReady() {
        return true;
    }

    private void setGroupIdLevel1(String groupIdLevel1) {
        this.mGroupIdLevel1 = groupIdLevel1;
    }

    private void setServiceProviderName(String serviceProviderName) {
        this.mServiceProviderName = serviceProviderName;
    }

    /**
     * Get a HtcCustomizationReader instance with the indicated name. if no application
     * named by the name.xml exists, an empty HtcCustomizationReader will be returned.
     * <p>
     * This method will check if SIM Ready, refer HtcCustomizationManager.getCustomizationReader()
     * 
     * @param packageName , a package name which is requested. the reference
     *            intent.getComponent().getPackageName() can be used.
     * @param type type of customization, CUSTOMIZE_TYPE_CUSTOMER customization from customer
     *            operator's request. CUSTOMIZE_TYPE_DEVICE customization from device manufacture.
     * @return HtcCustomizationReader
     */
    public HtcCustomizationReader getCustomizationReader(String packageName, int type,
            String serviceProviderName, String groupIdLevel1) {
        // The SPN and GID1 are stored on the shared instance, so setting them and building the
        // reader must happen under one lock; otherwise another caller could swap them between the
        // two steps.
        synchronized (this) {
            setServiceProviderName(serviceProviderName);
            setGroupIdLevel1(groupIdLevel1);
            return getCustomizationReader(packageName, type, true);
        }
    }

    /**
     * Get a HtcCustomizationReader instance with the indicated name. if no application named by the
     * name.xml exists, an empty HtcCustomizationReader will be returned.
     * <p>
     * If checkSimReady is true, then this method will check SIM Ready then get
     * HtcCustomizationReader, else it won't get SIM Ready state.
     * 
     * @param packageName , a package name which is requested. the reference intent.getComponent()
     *            .getPackageName() can be used.
     * @param type type of customization, CUSTOMIZE_TYPE_CUSTOMER customization from customer
     *            operator's request. CUSTOMIZE_TYPE_DEVICE customization from device manufacture.
     * @param checkSIMReady whether to check the SIM ready state first.
     * @return HtcCustomizationReader
     */
    public HtcCustomizationReader getCustomizationReader(String packageName, int type,
            boolean checkSIMReady) {
        synchronized (this) {
            String name = "";
            if (packageName == null) {
                name = "";
            } else {
                // Lookups are case-insensitive because the name is lowercased; a null package
                // becomes the empty name.
                name = packageName.toLowerCase();
            }
            HtcCustomizationReader reader = null;
            Vector<HtcCustomizationReader> defaultReaders = new Vector<HtcCustomizationReader>();
            if (checkSIMReady && !isSIMReady()) {
                reader = null;
            } else {
                // This overload uses whatever SPN and GID1 the last four-argument call stored,
                // which may be null if none has been made.
                HtcCustomizationReader mnsReader = mMNSLoader.getCustomizationConfig(name,mServiceProviderName,mGroupIdLevel1);
                HtcCustomizationReader cidReader = mCIDLoader.getCustomizationConfig(name);
                HtcCustomizationReader accReader = mAccLoader
                        .getCustomizationConfig(name);
                // Priority order is MNS, then CID, then ACC; lower-priority readers are attached
                // as fallbacks in that order.
                reader = mnsReader;
                if (mnsReader != null) {
                    if (cidReader == null && accReader != null) {	
                        // only ACC app and system readers serve as defaults
                        if (accReader instanceof AccAppReader || accReader instanceof SystemReader)
                            defaultReaders.add(accReader);	
                    } else if (cidReader != null && accReader == null) {	
                        // This cast, and the ones below, assume the CID and MNS loaders return
                        // ModuleReader; any other type throws ClassCastException.
                        defaultReaders.add((ModuleReader) cidReader);	
                    } else if (cidReader != null && accReader != null) {	
                        defaultReaders.add((ModuleReader) cidReader);	
                        if (accReader instanceof AccAppReader || accReader instanceof SystemReader)
                            defaultReaders.add(accReader);	
                    }	
                    ((ModuleReader) mnsReader).setDefaultReader(defaultReaders);
                } else if (cidReader != null) {	
                    reader = cidReader;	
                    // With no ACC reader, the CID reader keeps no fallback list at all, not even
                    // an empty one.
                    if (accReader != null) {	
                        if (accReader instanceof AccAppReader || accReader instanceof SystemReader)
                            defaultReaders.add(accReader);	
                        ((ModuleReader) cidReader).setDefaultReader(defaultReaders);	
                    }
                } else if (accReader != null) {	
                    reader = accReader;	
                } else {
                    Log.d(TAG, "all Reader are null!!");
                }
                if (reader == null) {
                    // Callers never get null from this branch; an empty SystemReader makes every
                    // read return the caller's default.
                    reader = new SystemReader();
                    Log.d(TAG, name + " mnsReader is null, return default reader");
                } 
            }
            return reader;
        }
    }

    /**
     * Get the status of the HtcCustomizationManager.
     * 
     * @return always 0
     */
    public int getStatus() {
        return 0;
    }

    /**
     * Read CID. The debug property overrides ro.cid unless it is "0".
     * 
     * @return CID
     */
    public String readCID() {
        String debugMode = SystemProperties.get(DEBUG_CID, "0");
        // "0" is both the property's default and the way to turn the debug override off.
        if ("0".equals(debugMode)) {
            debugMode = SystemProperties.get(RO_CID);
        }
        return debugMode;
    }
}
