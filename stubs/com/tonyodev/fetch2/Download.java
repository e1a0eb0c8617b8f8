/*
 * Stand-in for Fetch's Download (com.tonyodev.fetch2:fetch2), which no registry here serves: one
 * download's url, file and progress.
 */
package com.tonyodev.fetch2;

public class Download {

    private final String mUrl;
    private final String mFile;
    volatile long downloaded;
    volatile long total = -1;
    volatile boolean completed;

    Download(String url, String file) {
        mUrl = url;
        mFile = file;
    }

    public String getUrl() {
        return mUrl;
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

    public boolean isCompleted() {
        return completed;
    }
}
