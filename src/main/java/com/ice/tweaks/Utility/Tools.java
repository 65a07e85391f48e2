package com.ice.tweaks.Utility;

import com.stericson.RootTools.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * File and command helpers. Reads that need root go through the root shell (RootUtils).
 */
public class Tools {

    /**
     * @param root look through the root tools, which also see paths the app itself cannot
     */
    public static boolean existFile(String path, boolean root) {
        if (root) {
            return RootTools.exists(path);
        }
        return new File(path).exists();
    }

    /**
     * @return the first line of the file, or null when it cannot be read
     */
    public static String readOneLine(String path) {
        String line = null;
        try {
            // Only the first line is read; an empty file gives null, the same as an unreadable
            // one.
            BufferedReader br = new BufferedReader(new FileReader(path), 512);
            try {
                line = br.readLine();
            } finally {
                br.close();
            }
        } catch (Exception e) {
            return null;
        }
        return line;
    }

    /**
     * @param root read it with cat in the root shell rather than as the app
     * @return the file's text, or null when it cannot be read
     */
    public static String readFile(String path, boolean root) {
        if (root) {
            // This path never returns null, and its lines have no trailing newline, unlike the
            // plain read below.
            return RootUtils.runCommand("cat " + path);
        }
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    // Every line, the last one included, ends in \n.
                    text.append(line).append("\n");
                }
            } finally {
                br.close();
            }
        } catch (Exception e) {
            return null;
        }
        return text.toString();
    }

    /**
     * Runs a plain (non-root) command, such as "uname -a", as the app.
     *
     * @return its output, "" when it could not be run
     */
    public static String readCommandOutput(String command) {
        StringBuilder output = new StringBuilder();
        try {
            // exec(String) splits the command on whitespace and runs it without a shell, so pipes
            // and redirection do not work.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    if (output.length() > 0) {
                        output.append("\n");
                    }
                    output.append(line);
                }
            } finally {
                br.close();
            }
            // The exit code is not checked, so a failing command still returns whatever it printed
            // to standard output.
            process.waitFor();
        } catch (Exception e) {
            return "";
        }
        return output.toString();
    }
}
