/*
 * Background service that fetches the model in suffixed pieces on a plain thread, appends each
 * piece to one growing file, then finishes on the main thread. The static sStarted flag prevents
 * overlapping runs: a start command while it is true is ignored, and it is cleared only in the
 * main-thread block. The model appears under its final name only through a rename of the ".part"
 * file, so a half-joined model never sits where readers expect the real one.
 */
package com.prirara.chat.domain.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.prirara.chat.R;
import com.prirara.chat.data.SharedPreferenceManager;
import com.prirara.chat.domain.events.Event;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the emoji model in parts ("..._part.aa", "..._part.ab", ... until a part is missing)
 * through Fetch, joins them into getDir("model")/royeqjwdjzudgxpno.pb and turns emoji prediction
 * on. Progress goes out as DOWNLOAD_STARTED events (the Download, or null when it starts), the end
 * as DOWNLOAD_COMPLETED or DOWNLOAD_FAILED. The model host named in the url is the one the
 * model_files_url setting points at.
 */
public class DownloadService extends Service {

    private static final String EXTRA_URL = "url";
    private static final String MODEL_HOST = "https://files.example/";
    private static final String MODEL_FILE = "royeqjwdjzudgxpno.pb";

    /**
     * True while a download runs.
     */
    public static boolean sStarted;

    public static Intent getDownloadService(Context context, String url) {
        return new Intent(context, DownloadService.class).putExtra(EXTRA_URL, url);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is queued: a start during a running download is dropped, and START_NOT_STICKY
        // means the system won't recreate the service if it is killed.
        if (sStarted || intent == null) {
            return START_NOT_STICKY;
        }
        sStarted = true;
        EventBus.getDefault().post(new Event<>(null, Event.EventType.DOWNLOAD_STARTED));
        final String url = intent.getStringExtra(EXTRA_URL).replace(MODEL_HOST, getString(R.string.model_files_url));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean downloaded = download(url);
                // The model appears and the end is reported on the main thread, where the settings
                // list reads the state.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        File dir = getDir("model", Context.MODE_PRIVATE);
                        // A false from renameTo also counts as failure, so success needs both a
                        // full download and the file under its final name.
                        boolean success = downloaded && new File(dir, MODEL_FILE + ".part").renameTo(new File(dir, MODEL_FILE));
                        // Cleared before the events go out, so listeners reacting to
                        // DOWNLOAD_COMPLETED or DOWNLOAD_FAILED already see the download as over.
                        sStarted = false;
                        if (success) {
                            SharedPreferenceManager.getInstance(DownloadService.this).setPredictiveEmojiEnabled(true);
                        }
                        EventBus.getDefault().post(new Event<>(null, success
                                ? Event.EventType.DOWNLOAD_COMPLETED : Event.EventType.DOWNLOAD_FAILED));
                        Toast.makeText(DownloadService.this, success ? R.string.download_completed
                                : R.string.download_failed, Toast.LENGTH_SHORT).show();
                        stopSelf();
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Joins the parts into the model's ".part" file; false when the first part cannot be had.
     */
    private boolean download(String firstPartUrl) {
        // Fetch's default configuration is process-wide, so it is set only on the first run (at
        // most three concurrent downloads) and reused after that.
        if (Fetch.Impl.getDefaultFetchConfiguration() == null) {
            Fetch.Impl.setDefaultInstanceConfiguration(new FetchConfiguration.Builder(this)
                    .setDownloadConcurrentLimit(3).build());
        }
        Fetch fetch = Fetch.Impl.getDefaultInstance();
        File dir = getDir("model", Context.MODE_PRIVATE);
        File partial = new File(dir, MODEL_FILE + ".part");
        // The url's last two characters are the part suffix. For example, a url ending "_part.aa"
        // gives a prefix ending "_part." and suffix "aa", so pieces are requested as prefix +
        // "aa", prefix + "ab" and so on.
        String prefix = firstPartUrl.substring(0, firstPartUrl.length() - 2);
        String suffix = firstPartUrl.substring(firstPartUrl.length() - 2);
        try (OutputStream out = new FileOutputStream(partial)) {
            // Unbounded: the loop ends normally only when a piece after the first is missing, and
            // any other IOException aborts the whole download.
            for (int part = 0; ; part++) {
                // Each piece is saved under its own name, e.g. part.ab, and then appended to the
                // joined file.
                File partFile = new File(dir, "part." + suffix);
                try {
                    fetch.download(prefix + suffix, partFile.getPath(), new Fetch.ProgressListener() {
                        @Override
                        public void onProgress(Download download) {
                            EventBus.getDefault().post(new Event<>(download, Event.EventType.DOWNLOAD_STARTED));
                        }
                    });
                } catch (FileNotFoundException missing) {
                    // FileNotFoundException is an IOException, so a missing first piece falls
                    // through to the outer catch and fails the run; a missing later piece is the
                    // normal end.
                    if (part == 0) throw missing;
                    break;
                }
                try (InputStream in = new FileInputStream(partFile)) {
                    byte[] buffer = new byte[16384];
                    // Copies in 16 KB chunks, in suffix order, so the joined file is the pieces
                    // concatenated aa, ab, ac and so on.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                suffix = nextSuffix(suffix);
            }
        } catch (IOException e) {
            // Removes the half-joined file on any I/O error, so no partial ".part" file is left
            // for the rename.
            partial.delete();
            return false;
        }
        return true;
    }

    /**
     * "aa" gives "ab", "az" gives "ba".
     */
    private static String nextSuffix(String suffix) {
        char first = suffix.charAt(0);
        char second = suffix.charAt(1);
        // Only the second letter rolls over: "bz" gives "ca", while "bc" gives "bd".
        return second == 'z' ? "" + (char) (first + 1) + 'a' : "" + first + (char) (second + 1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
