package com.stericson.RootShell.exceptions;

/**
 * Stand-in for the rooted phone's root shell library (RootShell): thrown when a root shell is
 * asked for while root access has not been granted to the app.
 */
public class RootDeniedException extends Exception {

    public RootDeniedException(String error) {
        super(error);
    }
}
