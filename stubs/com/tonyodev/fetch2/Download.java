/*
 * Stand-in for Fetch's Download (com.tonyodev.fetch2:fetch2), which no registry here serves: one
 * download's file and progress.
 */
package com.tonyodev.fetch2;

public class Download {

    private final String mFile;
    volatile long downloaded;
    volatile long total = -1;

    Download(String file) {
        mFile = file;
    }

    public String getFile() {
        return mFile;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }
}
