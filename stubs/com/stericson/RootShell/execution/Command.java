package com.stericson.RootShell.execution;

/**
 * Stand-in for the rooted phone's root shell library (RootShell): a command of one or more shell
 * lines, handed to a {@link Shell}. The shell calls {@link #commandOutput} for each line of output
 * and {@link #commandCompleted} with the exit code once the command is done.
 */
public class Command {

    final int id;
    final String[] command;
    private int exitCode = -1;
    private boolean finished = false;

    public Command(int id, String... command) {
        this.id = id;
        this.command = command;
    }

    /** Called by the shell for each line the command prints. */
    public void commandOutput(int id, String line) {
    }

    /** Called by the shell once the command has finished. */
    public void commandCompleted(int id, int exitcode) {
    }

    public boolean isFinished() {
        return finished;
    }

    public int getExitCode() {
        return exitCode;
    }

    void finish(int exitcode) {
        this.exitCode = exitcode;
        this.finished = true;
        commandCompleted(id, exitcode);
    }
}
