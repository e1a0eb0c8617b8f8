/*
 * Plain stand-in for Instabug's BugReporting, a bug-report service that is not rebuilt here: an
 * invocation is only written to the log.
 */
package com.instabug.bug;

import android.util.Log;

import com.instabug.bug.invocation.InvocationMode;

public class BugReporting {

    public static void invoke(InvocationMode mode, int options) {
        Log.i("BugReporting", "invoked " + mode + " with options " + options);
    }
}
