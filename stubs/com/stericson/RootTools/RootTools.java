package com.stericson.RootTools;

import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the rooted phone's root shell library (RootTools). It runs nothing on this
 * machine: a root shell keeps each command's lines, in order, and completes the command with exit
 * code 0 and no output. Root present, root granted and busybox available answer no unless a
 * test calls {@link #setRoot} / {@link #setBusyboxAvailable}; while root is not granted, asking
 * for a root shell throws {@link RootDeniedException}. {@link #exists} looks at this machine's
 * file system.
 */
public class RootTools {

    private static boolean rootPresent = false;
    private static boolean rootGranted = false;
    private static boolean busyboxAvailable = false;
    private static final List<String> history = new ArrayList<String>();
    private static Shell rootShell;
    private static Shell shell;

    public static boolean isRootAvailable() {
        return rootPresent;
    }

    /**
     * Only reads the flags set by setRoot; RootTools asks su for access here.
     */
    public static boolean isAccessGiven() {
        return rootPresent && rootGranted;
    }

    public static boolean isBusyboxAvailable() {
        return busyboxAvailable;
    }

    /**
     * Runs "busybox" in a plain shell and reads the version from its first line of output
     * ("BusyBox v1.x ..."); "" when there is none.
     */
    public static String getBusyBoxVersion() {
        final StringBuilder version = new StringBuilder();
        Command command = new Command(0, "busybox") {
            @Override
            public void commandOutput(int id, String line) {
                if (version.length() == 0 && line.startsWith("BusyBox")) {
                    String[] parts = line.split(" ");
                    if (parts.length > 1) {
                        version.append(parts[1]);
                    }
                }
            }
        };
        try {
            getShell(false).add(command);
        } catch (Exception e) {
            return "";
        }
        return version.toString();
    }

    public static boolean exists(String file) {
        return new File(file).exists();
    }

    public static synchronized Shell getShell(boolean root)
            throws IOException, TimeoutException, RootDeniedException {
        if (root) {
            if (!isAccessGiven()) {
                throw new RootDeniedException("Root Access Denied");
            }
            if (rootShell == null || rootShell.isClosed()) {
                rootShell = new Shell(true, history);
            }
            return rootShell;
        }
        if (shell == null || shell.isClosed()) {
            shell = new Shell(false, history);
        }
        return shell;
    }

    public static synchronized void closeShell(boolean root) throws IOException {
        if (root) {
            if (rootShell != null) {
                rootShell.close();
            }
        } else if (shell != null) {
            shell.close();
        }
    }

    public static void runShellCommand(Shell shell, Command command) throws IOException {
        shell.add(command);
    }

    // ---- Test hooks ----

    /** Sets whether root is present on the phone and whether this app has been granted it. */
    public static synchronized void setRoot(boolean present, boolean granted) {
        rootPresent = present;
        rootGranted = granted;
    }

    public static synchronized void setBusyboxAvailable(boolean available) {
        busyboxAvailable = available;
    }

    /** Back to no root, no busybox, no open shells and an empty history. */
    public static synchronized void reset() {
        rootPresent = false;
        rootGranted = false;
        busyboxAvailable = false;
        rootShell = null;
        shell = null;
        synchronized (history) {
            history.clear();
        }
    }

    /** Every line any root shell has received, in order. */
    public static List<String> getHistory() {
        synchronized (history) {
            return Collections.unmodifiableList(new ArrayList<String>(history));
        }
    }
}
