/*
 * Tests how HtcCustomizationManager layers its customization sources, running under Robolectric.
 * Tests that need data write ACC, CID and MNS XML, plus the CID, MNS, SPN and MVNO maps, into a
 * temporary folder. They then build loaders whose paths are redirected there and put them into the
 * singleton by reflection. setUp saves five manager fields and tearDown restores them, so no
 * test's loaders reach another test. The SIM operator numeric, overridden through
 * ShadowSystemProperties, decides whether an MNS file is matched. The assertions fix the lookup
 * order: MNS, then CID, then the ACC app, then the ACC system section, then the caller's default.
 */
package com.htc.customization;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The manager over the ACC, CID and MNS loaders, each reading the files this test writes into a
 * folder laid out like /system/customize (the loaders' paths are moved there, nothing else).
 */
@RunWith(RobolectricTestRunner.class)
public class HtcCustomizationManagerTest {
    /**
     * Every reader in these tests is a device-type reader.
     */
    private static final int TYPE = HtcCustomizationManager.CUSTOMIZE_TYPE_DEVICE;
    /**
     * Static so that the static moved() helper can reach it; setUp sets it to the current test's
     * temporary folder.
     */
    private static String root;
    /**
     * The order matters. The first three names are the loaders that loadFiles replaces, in the
     * same order as its loaders array; the last two are only saved and restored.
     */
    private final String[] fields = { "mAccLoader", "mCIDLoader", "mMNSLoader",
            "mServiceProviderName", "mGroupIdLevel1" };
    /**
     * Parallel to fields: saved[i] holds the manager's value of fields[i] as it was before the
     * test.
     */
    private final Object[] saved = new Object[5];

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String moved(String path) {
        // Swaps the system customization prefix for the temporary root, so a loader's path ending
        // in ACC/default.xml points to root/ACC/default.xml; a path without that prefix is
        // returned unchanged.
        return path.replace(BaseLoader.CUSTOMIZATION_PATH_SYSTEM, root);
    }

    private void write(String name, String xml) throws Exception {
        File f = new File(root, name);
        // Creates subfolders such as ACC, CID and MNS when they are needed.
        f.getParentFile().mkdirs();
        // Wraps each fragment in one root element, so fragments with several top-level elements
        // still form a single document.
        Files.write(f.toPath(), ("<?xml version=\"1.0\"?><root>" + xml + "</root>").getBytes("UTF-8"));
    }

    private static Field field(String name) throws Exception {
        Field f = HtcCustomizationManager.class.getDeclaredField(name);
        // These fields are private; setAccessible lets the test read and replace them.
        f.setAccessible(true);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        root = tmp.getRoot().getPath();
        // Runs before any loadFiles call, so the saved values are the manager's own.
        for (int i = 0; i < 5; i++)
            saved[i] = field(fields[i]).get(HtcCustomizationManager.getInstance());
    }

    @After
    public void tearDown() throws Exception {
        // The manager is a process-wide singleton; without this restore, later tests would keep
        // reading this test's temporary files.
        for (int i = 0; i < 5; i++)
            field(fields[i]).set(HtcCustomizationManager.getInstance(), saved[i]);
    }

    /** Builds the loaders as the manager's constructor does, then puts them in the manager. */
    private void loadFiles(String cid) throws Exception {
        // The ACC file has a system section (vibration_duration 40, sys_flag true) and two apps.
        // Phone's level 1 is overridden by every other layer, while acc_only and list exist only
        // here.
        write("ACC/default.xml", "<system><item name=\"vibration_duration\" type=\"integer\">40</item>"
                + "<item name=\"sys_flag\" type=\"boolean\">true</item></system>"
                + "<app name=\"Phone\"><item name=\"level\" type=\"integer\">1</item>"
                + "<item name=\"acc_only\" type=\"integer\">11</item>"
                + "<item name=\"list\" type=\"integer-array\"><int>4</int><int>5</int></item></app>"
                + "<app name=\"Mail\"><item name=\"size\" type=\"integer\">12</item></app>");
        // Maps CID HTC__001 to CID/htc_001.xml.
        write("cid_map.xml", "<item name=\"HTC__001\">htc_001.xml</item>");
        // Only the ACC category is read. The level 9 under "other" must never appear, which is why
        // the expected Phone level without MNS is 2 and not 9.
        write("CID/htc_001.xml", "<category name=\"other\"><module name=\"Phone\">"
                + "<item name=\"level\" type=\"integer\">9</item></module></category>"
                + "<category name=\"ACC\"><module name=\"Phone\"><function name=\"f\">"
                + "<item name=\"level\" type=\"integer\">2</item>"
                + "<item name=\"cid_flag\" type=\"boolean\">true</item>"
                + "<item name=\"mark\" type=\"byte\">0x1F</item>"
                + "<item name=\"label\" type=\"string\">cid</item>"
                + "<set name=\"names\" type=\"string-array\"><item>a</item><item>b</item></set>"
                + "</function></module><module name=\"Camera\">"
                + "<item name=\"level\" type=\"integer\">5</item></module></category>");
        // Operator 46692 maps to MNS/cht.xml, which gives Phone level 3, Mail level 6 and zoom
        // values for Camera and Music.
        write("mns_map.xml", "<item name=\"46692\">cht.xml</item>");
        write("MNS/cht.xml", "<category name=\"ACC\"><module name=\"Phone\"><function name=\"f\">"
                + "<item name=\"level\" type=\"integer\">3</item>"
                + "<set name=\"codes\" type=\"integer-array\"><item>7</item><item>8</item></set>"
                + "</function></module><module name=\"Mail\">"
                + "<item name=\"level\" type=\"integer\">6</item></module>"
                + "<module name=\"Camera\"><item name=\"zoom\" type=\"integer\">4</item></module>"
                + "<module name=\"Music\"><item name=\"zoom\" type=\"integer\">1</item></module></category>");
        // On 46692, SPN ice picks ice.xml (level 21) and GID1 a1 picks gid.xml (level 22). Only
        // the lookup that is passed an SPN and a GID1 uses these.
        write("spn_map.xml", "<profiles key=\"SPN\"><MCCMNC name=\"46692\">"
                + "<item SPN=\"ice\" mapfile=\"ice.xml\"/></MCCMNC></profiles>");
        write("mvno_map.xml", "<profiles key=\"GID1\"><MCCMNC name=\"46692\">"
                + "<item GID1=\"a1\" mapfile=\"gid.xml\"/></MCCMNC></profiles>");
        write("MNS/ice.xml", "<category name=\"ACC\"><module name=\"Phone\">"
                + "<item name=\"level\" type=\"integer\">21</item></module></category>");
        write("MNS/gid.xml", "<category name=\"ACC\"><module name=\"Phone\">"
                + "<item name=\"level\" type=\"integer\">22</item></module></category>");
        // Each loader is subclassed only to redirect its file path into the temporary folder; the
        // rest of its logic runs unchanged.
        CustomizationAccLoader acc = new CustomizationAccLoader(cid) {
            public String getXmlFilenameWithFullPath() { return moved(super.getXmlFilenameWithFullPath()); }
        };
        // Resolves the CID to its XML file name through cid_map.xml.
        String xmlName = new CIDMapFileLoader(HtcCustomizationManager.HTC_CID_MAP) {
            public String getXmlFilenameWithFullPath() { return moved(super.getXmlFilenameWithFullPath()); }
        }.getXMLWithCID(cid);
        CustomizationCIDLoader cidLoader = new CustomizationCIDLoader(xmlName) {
            public String getXmlFilenameWithFullPath() { return moved(super.getXmlFilenameWithFullPath()); }
        };
        // Merges the operator-to-file maps from the MNS map, then the SPN map, then the MVNO map.
        // putAll lets a later map replace an entry that has the same key.
        HashMap<String, String> xmls = new MNSMapFileLoader(HtcCustomizationManager.HTC_MNS_MAP) {
            public String getXmlFilenameWithFullPath() { return moved(super.getXmlFilenameWithFullPath()); }
        }.getAllXmls();
        xmls.putAll(new SPNMapFileLoader(HtcCustomizationManager.HTC_SPN_MAP) {
            public String getXmlFilenameWithFullPath() { return moved(super.getXmlFilenameWithFullPath()); }
        }.getAllXmls());
        xmls.putAll(new GID1MapFileLoader(HtcCustomizationManager.HTC_MVNO_MAP) {
            public String getXmlFilenameWithFullPath() { return moved(super.getXmlFilenameWithFullPath()); }
        }.getAllXmls());
        CustomizationMNSLoader mns = new CustomizationMNSLoader(xmls) {
            public String getXmlFilenameWithFullPath() { return moved(super.getXmlFilenameWithFullPath()); }
        };
        // Must match the first three entries of fields.
        Object[] loaders = { acc, cidLoader, mns };
        for (int i = 0; i < 3; i++)
            field(fields[i]).set(HtcCustomizationManager.getInstance(), loaders[i]);
    }

    private HtcCustomizationReader reader(String name) {
        return HtcCustomizationManager.getInstance().getCustomizationReader(name, TYPE, false);
    }

    @Test
    public void noFilesGiveEmptySystemReader() {
        // With the manager's own loaders and none of this test's files, the manager returns a
        // SystemReader, and it gives back every default passed in.
        HtcCustomizationReader r = reader("Android_Core_Framework");
        assertEquals(SystemReader.class, r.getClass());
        assertEquals(7, r.readInteger("nfc_show_icon", 7));
        assertTrue(r.readBoolean("quicklaunch_flashlight", true));
    }

    @Test
    public void mnsOverCidOverAcc() throws Exception {
        // 46692 is the key in mns_map.xml, so the MNS layer takes part.
        ShadowSystemProperties.override("gsm.sim.operator.numeric", "46692");
        loadFiles("HTC__001");
        HtcCustomizationReader r = reader("Phone");
        // MNS's 3 wins over CID's 2 and ACC's 1.
        assertEquals(3, r.readInteger("level", -1));
        assertArrayEquals(new int[] { 7, 8 }, r.readIntArray("codes", null));
        assertTrue(r.readBoolean("cid_flag", false));
        assertEquals(0x1F, r.readByte("mark", (byte) 0));
        assertEquals("cid", r.readString("label", null));
        assertArrayEquals(new String[] { "a", "b" }, r.readStringArray("names", null));
        // Exists only in ACC, so the lookup falls through MNS and CID to reach it.
        assertEquals(11, r.readInteger("acc_only", -1));
        assertArrayEquals(new int[] { 4, 5 }, r.readIntArray("list", null));
        // Exists only in ACC's system section, which stands behind every app.
        assertEquals(40, r.readInteger("vibration_duration", -1));
        assertTrue(r.readBoolean("sys_flag", false));
        assertEquals(8, r.readInteger("missing", 8));
        // MNS module over ACC only (and its system section), over CID only, over nothing
        assertEquals(6, reader("mail").readInteger("level", -1));
        assertEquals(12, reader("mail").readInteger("size", -1));
        assertEquals(40, reader("mail").readInteger("vibration_duration", -1));
        // Missing from the MNS module, the ACC app and its system section: the null default
        assertNull(reader("mail").readNullableBoolean("missing", null));
        // Camera is in CID and MNS but not in ACC; when none of them has the key, the default
        // comes back.
        assertEquals(8, reader("Camera").readInteger("missing", 8));
        assertEquals(5, reader("Camera").readInteger("level", -1));
        // zoom comes from MNS Camera and level from CID Camera, so the layers are merged key by
        // key.
        assertEquals(4, reader("Camera").readInteger("zoom", -1));
        // Music exists only in MNS.
        assertEquals(8, reader("Music").readInteger("missing", 8));
        // The ACC system section can also be opened as a reader on its own.
        assertEquals(40, reader("system").readInteger("vibration_duration", -1));
    }

    @Test
    public void spnThenGid1PickTheMnsFile() throws Exception {
        ShadowSystemProperties.override("gsm.sim.operator.numeric", "46692");
        loadFiles("HTC__001");
        HtcCustomizationManager m = HtcCustomizationManager.getInstance();
        // SPN ice matches first, so level 21 comes from ice.xml.
        assertEquals(21, m.getCustomizationReader("Phone", TYPE, "ice", "a1").readInteger("level", -1));
        // SPN x matches nothing, so GID1 a1 selects gid.xml.
        HtcCustomizationReader r = m.getCustomizationReader("Phone", TYPE, "x", "a1");
        assertEquals(22, r.readInteger("level", -1));
        // gid.xml has no acc_only, so the value still falls back to ACC.
        assertEquals(11, r.readInteger("acc_only", -1));
    }

    @Test
    public void cidOverAccWithoutMns() throws Exception {
        // 00000 is in no map, so only CID and ACC remain.
        ShadowSystemProperties.override("gsm.sim.operator.numeric", "00000");
        loadFiles("HTC__001");
        // The upper-case name still finds Phone; level 2 comes from CID.
        HtcCustomizationReader r = reader("PHONE");
        assertEquals(2, r.readInteger("level", -1));
        assertEquals(11, r.readInteger("acc_only", -1));
        assertEquals(40, r.readInteger("vibration_duration", -1));
        assertEquals(8, reader("Camera").readInteger("missing", 8));
        // Mail is in ACC only here, so size 12 comes from the ACC app.
        assertEquals(12, reader("Mail").readInteger("size", -1));
        // Music exists only in MNS. With MNS inactive and no CID or ACC entry for it, the manager
        // hands back a plain SystemReader.
        assertEquals(SystemReader.class, reader("Music").getClass());
    }
}
