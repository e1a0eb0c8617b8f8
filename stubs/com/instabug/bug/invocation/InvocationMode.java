/*
 * Stand-in for Instabug's InvocationMode (a bug-report service, not rebuilt here).
 */
package com.instabug.bug.invocation;

public enum InvocationMode {
    NEW_BUG
}
