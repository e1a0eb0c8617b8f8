/*
 * Holds in-memory values handed between screens, in a process-wide singleton created through a
 * nested holder class. Several getters read once: getSharingText, getSharingUri, isCompose,
 * getContacts and getArchives return the stored value and then reset it, so a second read gives
 * null, false or an empty list. Other values stay until they are overwritten or cleared, and a
 * TensorFlow model is loaded lazily from app-private storage and kept for later calls. Nothing is
 * saved to storage, so all of it is lost when the process ends.
 */
package com.prirara.chat.data;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.prirara.chat.domain.entities.ContactModel;
import com.prirara.chat.domain.entities.ContactTag;
import com.prirara.chat.domain.entities.ThreadModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class StaticDataRepository {
    private ThreadModel mPassingThread = null;
    private boolean compose;
    private List<ContactTag> contacts;
    private String mSharingText;
    private Uri mSharingUri;
    private String myPhoto;
    private boolean mContactPermissionGranted;
    private ArrayList<ThreadModel> mArchives;
    private ContactModel mContactModel;
    private ArrayList<ContactModel> mRecentContacts;
    private TensorFlowInferenceInterface mInterface;

    private StaticDataRepository() {

    }

    /**
     * Keeps a reference, not a copy; readPersisted returns it until clearThread or another persist
     * call.
     */
    public void persist(ThreadModel threadModel) {
        mPassingThread = threadModel;
    }

    public void clearThread() {
        mPassingThread = null;
    }

    public boolean isCompose() {
        boolean oldCompose = compose;
        compose = false;
        return oldCompose;
    }

    public void setCompose(boolean fromCompose) {
        compose = fromCompose;
    }

    public void setContacts(List<ContactTag> list) {
        contacts = list;
    }

    public List<ContactTag> getContacts() {
        if (contacts == null)
            return new ArrayList<>();
        // Copies and then clears the stored list, and that list is the caller's own object from
        // setContacts, so the caller's list is emptied too.
        ArrayList<ContactTag> tags = new ArrayList<>(contacts);
        contacts.clear();
        contacts = null;
        return tags;
    }

    public void saveSharingText(String text) {
        mSharingText = text;
    }

    public void saveSharingUri(Uri uri) {
        mSharingUri = uri;
    }

    public String getSharingText() {
        String text = mSharingText;
        mSharingText = null;
        return text;
    }

    public Uri getSharingUri() {
        Uri uri = mSharingUri;
        mSharingUri = null;
        return uri;
    }

    public void clearTags() {
        contacts = null;
    }

    public void saveMyPhoto(String photo) {
        myPhoto = photo;
    }

    public String getMyPhoto() {
        return myPhoto;
    }

    public void persist(ArrayList<ThreadModel> archives) {
        // Copies the given list, so later changes to the caller's list don't reach the stored one.
        mArchives = new ArrayList<>();
        mArchives.addAll(archives);
    }

    public ArrayList<ThreadModel> getArchives() {
        if (mArchives == null)
            return new ArrayList<>();

        ArrayList<ThreadModel> archives = new ArrayList<>();
        archives.addAll(mArchives);
        mArchives.clear();
        mArchives = null;
        return archives;
    }

    /**
     * Returns the same mutable list on each call, created empty on first use and kept until
     * removeRecentContacts.
     */
    public ArrayList<ContactModel> getRecentContacts() {
        if (mRecentContacts == null)
            mRecentContacts = new ArrayList<>();
        return mRecentContacts;
    }

    public void removeRecentContacts() {
        mRecentContacts = null;
    }

    public static StaticDataRepository getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * The holder class is initialized on first use of getInstance, and the JVM runs that
     * initialization once.
     */
    private static class Loader {
        static volatile StaticDataRepository INSTANCE = new StaticDataRepository();
    }

    public ThreadModel readPersisted() {
        return mPassingThread;
    }

    public void setContactPermissionGranted(boolean granted) {
        mContactPermissionGranted = granted;
    }

    public boolean getContactPermissionGranted() {
        return mContactPermissionGranted;
    }


    /**
     * On success the interface is cached; if the file is missing, null is returned and the next
     * call tries again, and the stream is closed in both cases.
     */
    public TensorFlowInferenceInterface getInterface(Activity activity) {
        if (mInterface == null) {
            String dir = activity.getDir("model", Context.MODE_PRIVATE).getAbsolutePath()
                    + File.separator + "royeqjwdjzudgxpno.pb";
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(dir);
                mInterface = new TensorFlowInferenceInterface(fileInputStream);

            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fileInputStream);
            }
        }
        return mInterface;
    }
}
