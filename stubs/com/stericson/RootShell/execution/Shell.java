package com.stericson.RootShell.execution;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the rooted phone's root shell library (RootShell): the shell that
 * RootTools.getShell returns. Nothing is run on this machine. A root shell keeps every line of
 * each command it is given, in order, in the history it was opened with; every command then
 * completes with exit code 0 and no output.
 */
public class Shell {

    private final boolean root;
    private final List<String> history;
    private boolean closed = false;

    public Shell(boolean root, List<String> history) {
        this.root = root;
        this.history = history;
    }

    public Command add(Command command) throws IOException {
        if (closed) {
            throw new IllegalStateException("Unable to add commands to a closed shell");
        }
        if (root) {
            synchronized (history) {
                for (String line : command.command) {
                    history.add(line);
                }
            }
        }
        // Finishes at once with exit 0, while RootShell runs commands asynchronously.
        command.finish(0);
        return command;
    }

    public void close() throws IOException {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
