/*
 * Keeps the app's persistent settings and caches in one private SharedPreferences file, reached
 * through a lazily created singleton that holds a single shared editor; every instance write ends
 * with apply, so changes are written asynchronously. Besides boolean flags, it stores
 * Gson-serialized tile results keyed by message id or URL, drafts under a per-thread prefixed key,
 * comma-joined lists of archived thread ids and deleted tutorial message ids, and a JSON map of
 * prices keyed by the current day's midnight timestamp. The tutorial thread is rebuilt from a raw
 * JSON resource on each call, filtered by the deleted-id list and marked using cached tile
 * results. A static helper prepends JSON log entries in a separate preferences file and then sends
 * a broadcast.
 */
package com.prirara.chat.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Telephony;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prirara.chat.R;
import com.prirara.chat.domain.entities.DataListBean;
import com.prirara.chat.domain.entities.MessageModel;
import com.prirara.chat.domain.entities.ThreadModel;
import com.prirara.chat.domain.entities.TileModel;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferenceManager {
    /**
     * Fixed keys share the file with dynamic keys (message ids, URLs, day timestamps and
     * DRAFT-prefixed thread ids), and clearAllData removes them all together.
     */
    private static final String MC_PREFS_NAME = "MC_Pref";
    private static final String PREDICTIVE_EMOJI_ENABLED = "p_emoji_enabled";
    private static final String DUMMY_MESSAGES_SENT = "dummy_sent";
    private static final String MY_PHOTO_URI = "photo_uri";
    private static final String STORED_DATE = "stored_date";
    private static final String LAST_DUMMY_MESSAGE = "last_message";
    private static final String DRAFT = "DRAFT-";
    private static final String ON_BOARDED = "on_boarded";
    private static final String MAGIC_CARD_DISABLED = "magic_card_disabled";
    private static final String GROUP_MESSAGING = "grp_msg";
    private static final String ARCHIVES = "archives";
    private static final String TUTORIAL_SHOWN = "tutorial_shown";
    private static final String TUTORIAL_DELETED = "tutorial_deleted";
    private static final String TUTORIAL_REMOVED = "tutorial_removed";
    private static final String INSTALLED_TIME = "installed_time";
    private static final String INSTABUG_SHOWN = "instabug_shown";

    /**
     * One editor shared by all instance methods; each put or remove is followed by apply on this
     * same editor.
     */
    SharedPreferences.Editor mEditor;
    SharedPreferences mPrefs;
    private static SharedPreferenceManager sInstance = null;

    private SharedPreferenceManager() {
    }

    /**
     * Creates the singleton and binds it to the given context's preferences only on the first
     * call; later calls ignore their context argument.
     */
    public static SharedPreferenceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferenceManager();
            sInstance.mPrefs = context.getSharedPreferences(MC_PREFS_NAME, Context.MODE_PRIVATE);
            sInstance.mEditor = sInstance.mPrefs.edit();
        }
        return sInstance;
    }

    /**
     * Serializes the whole bean under the message id itself as key; a null bean or null results
     * list leaves any existing entry unchanged.
     */
    public void saveTiles(Gson g, DataListBean<TileModel> results, String messageId) {
        if (results == null)
            return;
        if (results.getResults() == null)
            return;
        String templateData = g.toJson(results);
        mEditor.putString(messageId, templateData);
        mEditor.apply();
    }

    /**
     * True only when a stored bean exists for the id and its results list is non-null and
     * non-empty; getTutorialThread uses this to pick the magic card status.
     */
    public boolean hasResult(Gson g, String messageId) {
        DataListBean<TileModel> result = getResults(g, messageId);
        if (result == null)
            return false;
        if (result.getResults() == null)
            return false;
        if (result.getResults().size() == 0)
            return false;
        return true;
    }

    /**
     * The anonymous TypeToken keeps the generic TileModel element type, so Gson builds TileModel
     * objects instead of generic maps; returns null when nothing is stored under the id.
     */
    public DataListBean<TileModel> getResults(Gson g, String messageId) {
        String templateData = mPrefs.getString(messageId, null);
        if (templateData == null)
            return null;
        return g.fromJson(templateData, new TypeToken<DataListBean<TileModel>>(){}.getType());
    }

    public boolean dummyMessagesSent() {
        return mPrefs.getBoolean(DUMMY_MESSAGES_SENT, false);
    }

    public void setDummyMessagesSent(boolean sent) {
        mEditor.putBoolean(DUMMY_MESSAGES_SENT, sent);
        mEditor.apply();
    }

    /**
     * Static so it works without the singleton; it writes to its own preferences file, not
     * MC_Pref, and null input is ignored.
     */
    public static void storeLogs(Context context, JsonObject logValue) {
        if (logValue == null) return;

        final String bigPanSharePrefKey = "biggerpanSharedPreferences";
        final String logsKey = "logsKey";

        SharedPreferences prefs = context.getSharedPreferences(bigPanSharePrefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String existingLogs = getLogs(prefs);

        // Works on a copy so the added contentType and eventDate properties don't change the
        // caller's object.
        JsonObject log = logValue.deepCopy();

        JsonArray all = new JsonArray();
        log.getAsJsonObject().addProperty("contentType", "messages");
        // On devices below API 24 the entry gets contentType but no eventDate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Formats local time on a 24-hour clock, with the month name from the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy - HH:mm:ss");
            log.getAsJsonObject().addProperty("eventDate", formatter.format(new Date(System.currentTimeMillis())));
        }
        all.add(log);

        // the newest entry goes first, followed by the previously stored ones
        JsonArray arr = new JsonParser().parse(existingLogs).getAsJsonArray();
        // getLogs defaults to "[]", so the first call parses an empty array and stores just the
        // new entry; with two stored entries the written array holds three, the new one at index
        // 0.
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                all.add(arr.get(i));
            }
        }

        // The full array is serialized and written back on every call.
        editor.putString(logsKey, all.toString());
        editor.apply();

        // The broadcast carries no extras, so it only signals that the stored log list changed.
        Intent intent = new Intent("com.biggerpan.magiccards.SEND_DATA");
        context.sendBroadcast(intent);

    }

    public void setTutorialShown() {
        mEditor.putBoolean(TUTORIAL_SHOWN, true);
        mEditor.apply();
    }

    /**
     * Also read by getTutorialThread: once set, the tutorial thread reports zero unread.
     */
    public boolean isTutorialShown() {
        return mPrefs.getBoolean(TUTORIAL_SHOWN, false);
    }

    /**
     * Builds the tutorial thread from the raw "tutorial" JSON. Every message is dated at install
     * time and skipped if its id was deleted. Returns null once deleteTutorial was called, when no
     * message remains or when reading or parsing throws.
     */
    public ThreadModel getTutorialThread(Context context) {
        if (mPrefs.getBoolean(TUTORIAL_REMOVED, false))
            return null;
        // If no install time is stored, the current time is saved, so later calls date the thread
        // and all its messages with the same timestamp; saveInstallTime can set it beforehand.
        long date = mPrefs.getLong(INSTALLED_TIME, 0);
        if (date == 0 ) {
            date = System.currentTimeMillis();
            mEditor.putLong(INSTALLED_TIME, date);
            mEditor.apply();
        }
        InputStream is = context.getResources().openRawResource(R.raw.tutorial);
        try {
            List<String> deleted = deletedMessages();
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            // The resource must hold a messages array plus senderNumber, personName and threadId;
            // a missing field throws and the catch below leads to a null result.
            JsonObject tutorialObj = new JsonParser().parse(json).getAsJsonObject();
            JsonArray messages = tutorialObj.getAsJsonArray("messages");
            String senderNumber = tutorialObj.get("senderNumber").getAsString();
            String name = tutorialObj.get("personName").getAsString();
            int id = tutorialObj.get("threadId").getAsInt();
            ThreadModel threadModel = new ThreadModel(context);
            threadModel.setPhoneNumber(senderNumber);
            threadModel.setAddress(name);
            threadModel.setMessageCount(2);
            threadModel.setDate(date);
            // Unread count is 2 until setTutorialShown is called, then 0.
            threadModel.setUnreadCounter(isTutorialShown() ? 0: 2);
            threadModel.setThreadId(id);
            if (messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    JsonObject message = messages.get(i).getAsJsonObject();
                    MessageModel messageModel = new MessageModel();
                    messageModel.setSmsBody(message.get("smsBody").getAsString());
                    messageModel.setMessageId(message.get("messageId").getAsInt());
                    messageModel.setSenderNumber(senderNumber);
                    messageModel.setPersonName(name);
                    messageModel.setDate(date);
                    messageModel.setType(Telephony.Sms.MESSAGE_TYPE_INBOX);
                    // A message gets DEFAULT status only when hasResult finds stored tiles under
                    // its getId() key, otherwise NO_MC.
                    messageModel.setMagicCardStatus(hasResult(new Gson(), messageModel.getId()) ? IMessage.MagicCardStatus.DEFAULT : IMessage.MagicCardStatus.NO_MC);
                    // deletedMessages holds ids as strings, as written by deleteTutorialMessage;
                    // matching messages are built but not added.
                    if (!deleted.contains(messageModel.getId()))
                        threadModel.addMessage(messageModel);
                }
            }
            // When every message has been deleted, null is returned and the thread is hidden.
            if (threadModel.getMessages().size() > 0)
               return threadModel;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets a flag that makes getTutorialThread return null from then on; in this class only
     * clearAllData removes it.
     */
    public void deleteTutorial() {
        mEditor.putBoolean(TUTORIAL_REMOVED, true);
        mEditor.apply();
    }

    /**
     * The "[]" default lets storeLogs parse a JSON array even when nothing is stored yet.
     */
    public static String getLogs(SharedPreferences prefs) {
        return prefs.getString("logsKey", "[]");
    }

    /**
     * Removes whatever entry is stored under this key, such as one written by saveTiles or
     * saveTileForUrl.
     */
    public void removeResults(String messageId) {
        mEditor.remove(messageId);
        mEditor.apply();
    }

    /**
     * Reads a single TileModel as saved by saveTileForUrl, so the key passed here must be the URL
     * used there.
     */
    public TileModel getTileFromUrl(Gson g, String messageId) {
        String templateData = mPrefs.getString(messageId, null);
        if (templateData == null)
            return null;
        return g.fromJson(templateData, TileModel.class);
    }

    /**
     * A null model, url or Gson makes this a no-op.
     */
    public void saveTileForUrl(Gson g, String url, TileModel model) {
        if (model == null)
            return;
        if (url == null)
            return;
        if (g == null)
            return;
        String templateData = g.toJson(model);
        mEditor.putString(url, templateData);
        mEditor.apply();
    }

    public void saveMyPhotoUri(String uri) {
        mEditor.putString(MY_PHOTO_URI, uri);
        mEditor.apply();
    }

    public String getMyPhotoUri() {
        return mPrefs.getString(MY_PHOTO_URI, null);
    }

    public void setPredictiveEmojiEnabled(boolean enabled) {
        mEditor.putBoolean(PREDICTIVE_EMOJI_ENABLED, enabled);
        mEditor.apply();
    }

    /**
     * Defaults to true, so predictive emoji is on until it is turned off.
     */
    public boolean getPredictiveEmojiEnabled() {
        return mPrefs.getBoolean(PREDICTIVE_EMOJI_ENABLED, true);
    }

    /**
     * Looks up today's map via getStoredDate; returns null when no map exists for today, the
     * number has no entry, or the stored JSON can't be parsed.
     */
    public String getPrice(String phoneNumber) {
        String date = getStoredDate();
        String json = mPrefs.getString(date, null);
        if (json == null)
            return null;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has(phoneNumber))
                return object.getString(phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Read-modify-write of today's map: stored JSON that can't be parsed is replaced by a fresh
     * object holding only this entry.
     */
    public void storePrice(String phoneNumber, String value) {
        String date = getStoredDate();
        String json = mPrefs.getString(date, null);
        JSONObject object = null;
        if (json != null) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (object == null)
            object = new JSONObject();
        try {
            object.put(phoneNumber, value);
            mEditor.putString(date, object.toString());
            mEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // returns today's midnight as the key; a different previously stored day is dropped
    public String getStoredDate() {
        // Example: at 15:30 the key is the epoch millis of that day's 00:00:00.000 in the default
        // time zone, written as a decimal string.
        String stored_date = mPrefs.getString(STORED_DATE, null);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // When STORED_DATE holds another day's key, both STORED_DATE and the map under that old
        // key are removed; the returned key is the same either way.
        if (stored_date != null && !stored_date.equals("" + calendar.getTimeInMillis())) {
            mEditor.remove(STORED_DATE);
            mEditor.remove(stored_date);
            mEditor.apply();

        }
        return "" + calendar.getTimeInMillis();
    }

    public void setGroupMessaging(boolean b) {
        mEditor.putBoolean(GROUP_MESSAGING, b);
        mEditor.apply();
    }

    public boolean isGroupMessaging() {
        return mPrefs.getBoolean(GROUP_MESSAGING, false);
    }

    /**
     * Negative ids such as -1 are ignored; thread 7 is stored under "DRAFT-7".
     */
    public void saveDraft(int threadId, String draft) {
        if (threadId > -1) {
            mEditor.putString(DRAFT + threadId, draft);
            mEditor.apply();
        }
    }

    public void clearDraft(int threadId) {
        if (threadId > -1) {
            mEditor.remove(DRAFT + threadId);
            mEditor.apply();
        }
    }

    /**
     * Returns an empty string both for negative ids and when no draft was saved.
     */
    public String getDraft(int threadId) {
        if (threadId > -1)
            return mPrefs.getString(DRAFT + threadId, "");
        return "";
    }

    public boolean isOnboarded() {
        return mPrefs.getBoolean(ON_BOARDED, false);
    }

    public void setOnBoarded(boolean b) {
        mEditor.putBoolean(ON_BOARDED, b);
        mEditor.apply();
    }

    public void setMagicCardsDisabled(boolean b) {
        mEditor.putBoolean(MAGIC_CARD_DISABLED, b);
        mEditor.apply();
    }

    public boolean isMagicCardDisabled() {
        return mPrefs.getBoolean(MAGIC_CARD_DISABLED, false);
    }

    /**
     * Appends without checking for duplicates: archiving "3" twice gives "3,3"; when no value is
     * stored the result is just "3".
     */
    public void archiveThreads(String threadId) {
        String archives = mPrefs.getString(ARCHIVES,null);
        String updated = archives != null ? archives + "," + threadId : threadId;
        mEditor.putString(ARCHIVES, updated);
        mEditor.apply();
    }

    /**
     * Returns null, not an empty array, when the value is missing or empty; "1,4" gives {"1","4"}.
     */
    public String[] getArchives() {
       String archives =  mPrefs.getString(ARCHIVES, null);
       if (archives != null && !archives.isEmpty())
           return archives.split(",");
       return null;
    }

    /**
     * Drops every occurrence of the id: removing "4" from "1,4,4,9" writes "1,9"; removing the
     * only id writes an empty string instead of deleting the key.
     */
    public void removeArchive(String threadId) {
        String archives = mPrefs.getString(ARCHIVES,null);
        String updated = "";
        if (archives != null && !archives.isEmpty()) {
            String[] myArchives = archives.split(",");
            for(String s: myArchives) {
                if (!s.equals(threadId)) {
                    if (updated.isEmpty()) {
                        updated += s;
                    } else {
                        updated += "," + s;
                    }
                }
            }
        }
        mEditor.putString(ARCHIVES, updated);
        mEditor.apply();
    }

    /**
     * Sets the timestamp that getTutorialThread would otherwise record on first use.
     */
    public void saveInstallTime(long installTime) {
       mEditor.putLong(INSTALLED_TIME, installTime);
       mEditor.apply();
    }

    /**
     * Ids are joined as decimal text: deleting 5 and then 8 stores "5,8", which deletedMessages
     * splits back into strings.
     */
    public void deleteTutorialMessage(int id) {
        String deletedTutorialMessages = mPrefs.getString(TUTORIAL_DELETED,"");
        String updated = deletedTutorialMessages.isEmpty() ? deletedTutorialMessages + id : deletedTutorialMessages + "," + id;
        mEditor.putString(TUTORIAL_DELETED, updated);
        mEditor.apply();
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers can read it but not add to or remove
     * from it.
     */
    public List<String> deletedMessages() {
        String deletedTutorialMessages = mPrefs.getString(TUTORIAL_DELETED,"");
        return deletedTutorialMessages.isEmpty() ? new ArrayList<String>() : Arrays.asList(deletedTutorialMessages.split(","));
    }

    /**
     * Reading also sets the flag, so the first call returns false and every later call returns
     * true.
     */
    public boolean isInstabugNotificationShown() {
        boolean v =  mPrefs.getBoolean(INSTABUG_SHOWN, false);
        setInstabugNotificationShown();
        return v;
    }

    public void setInstabugNotificationShown() {
        mEditor.putBoolean(INSTABUG_SHOWN, true);
        mEditor.apply();
    }

    /**
     * Clears every key in MC_Pref, including flags, drafts, tiles and the install time; the
     * separate log file used by storeLogs is untouched.
     */
    public void clearAllData() {
        mEditor.clear();
        mEditor.apply();
    }
}
