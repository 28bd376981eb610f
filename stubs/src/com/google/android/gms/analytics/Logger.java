// Stand-in for Google Analytics' Logger (its implementation is not served): the level of the stand-in's own messages.
package com.google.android.gms.analytics;

public class Logger {

    public interface LogLevel {
        int VERBOSE = 0;
        int ERROR = 3;
    }

    /**
     * 0 verbose, 1 info, 2 warning, 3 error.
     */
    int mLogLevel = 2;

    public void setLogLevel(int level) {
        mLogLevel = level;
    }
}
