package com.ice.tweaks.Utility;

import com.htc.customization.BaseLoader;
import com.htc.customization.HtcCustomizationManager;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootTools.RootTools;

import java.io.File;

/**
 * Root work of the app. Every command goes through the RootTools root shell; when it cannot be
 * had (root not granted) the call throws, so a caller's catch shows its error.
 */
public class RootUtils {

    /**
     * Runs a command in the root shell and waits for it.
     *
     * @return the command's output, one line after another
     */
    public static String runCommand(String command) {
        final StringBuilder output = new StringBuilder();
        Command cmd = new Command(0, command) {
            @Override
            public void commandOutput(int id, String line) {
                // Lines are joined with \n and there is no newline at the end.
                if (output.length() > 0) {
                    output.append("\n");
                }
                output.append(line);
            }
        };
        try {
            // Asks for a root shell; when it cannot be had this throws, and the catch below turns
            // that into the RuntimeException.
            RootTools.getShell(true).add(cmd);
            // The shell runs its commands on its own; wait until this one is done.
            while (!cmd.isFinished()) {
                // Blocks the calling thread until the command ends; there is no timeout.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Interruption and shell failures alike become unchecked, with the command in the
            // message.
            throw new RuntimeException("Root command failed: " + command, e);
        }
        return output.toString();
    }

    /**
     * Remounts /system read-write (true) or read-only (false). A failed remount is left for the
     * commands that follow to report.
     */
    public static void mountSystemRW(boolean rw) {
        try {
            runCommand("mount -o remount," + (rw ? "rw" : "ro") + " /system");
        } catch (Exception ignored) {
        }
    }

    public static void setProp(String key, String value) {
        // Key and value go into the shell line unquoted, so each must be a single word.
        runCommand("setprop " + key + " " + value);
    }

    /**
     * Rewrites the item {@code <item type="type" name="key">oldValue</item>} of the ACC file the
     * customization loader reads (/system/customize/ACC/&lt;cid&gt;.xml, or default.xml when
     * there is none for this CID) to hold newValue.
     */
    public static void setAcc(String type, String key, String oldValue, String newValue) {
        String cid = HtcCustomizationManager.getInstance().readCID();
        String accFile = BaseLoader.CUSTOMIZATION_PATH_ACC + File.separator + cid + ".xml";
        // Falls back to default.xml only when no file exists for this CID.
        if (!new File(accFile).exists()) {
            accFile = BaseLoader.CUSTOMIZATION_PATH_ACC + File.separator + "default.xml";
        }
        String item = "<item type=\"" + type + "\" name=\"" + key + "\">";
        mountSystemRW(true);
        try {
            // Only an item that holds exactly oldValue is rewritten; when none matches, sed leaves
            // the file as it is and no error is raised.
            runCommand("sed -i 's|" + item + oldValue + "</item>|" + item + newValue
                    + "</item>|' " + accFile);
        } finally {
            mountSystemRW(false);
        }
    }

    public static boolean rootAccess() {
        return RootTools.isAccessGiven();
    }
}
