/*
 * Wraps the phone's SMS, MMS and contacts content providers behind RxJava observables, for reading
 * a conversation, sending text or media, deleting, marking read and listing contacts. Most work is
 * deferred: the public methods return Observable.defer wrappers, and the inner ObservableSource
 * classes query or send only when subscribed. The conversation that is read or sent to comes from
 * StaticDataRepository's persisted thread, and its message list and count are mutated in place to
 * serve as a cache. Every send path builds a library Message and a Transaction from the
 * process-wide APN Settings, then calls sendNewMessage to read back the stored row id.
 */
package com.prirara.chat.data;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.prirara.chat.common.Utils;
import com.prirara.chat.domain.entities.ContactModel;
import com.prirara.chat.domain.entities.MessageModel;
import com.prirara.chat.domain.entities.MmsModel;
import com.prirara.chat.domain.entities.ThreadModel;
import com.prirara.chat.domain.receivers.MmsSentReceiver;
import com.prirara.chat.domain.receivers.SentReceiver;
import com.stfalcon.chatkit.commons.models.IMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

/**
 * Repository for conversation, sending and contact data; the base class gets its context through
 * getContext.
 */
public class ChatRepository extends BaseSmsRepository {

    /**
     * Only a suffix until the constructor prepends the app's package name, which makes the action
     * string specific to this app.
     */
    public String SMS_SENT = ".SMS_SENT";
    public String SMS_DELIVERED = ".SMS_DELIVERED";
    /**
     * Used only to look up stored analysis results by message id when setting a magic card status.
     */
    Gson mGson;
    /**
     * The application context given at injection; every provider query and preference lookup goes
     * through it.
     */
    Context mContext;

    /**
     * Newest first; the combined mms-sms conversations provider exposes a normalized_date column
     * for both transports.
     */
    static final String NORMALIZED_SORT_ORDER = "normalized_date DESC";

    /**
     * Static, so the first getSettings call fills it once for the whole process and for all
     * instances.
     */
    private static Settings sSettings;

    /**
     * Columns of the preferred APN row; the position comments match the order, but getSettings
     * reads values by column name.
     */
    private static final String[] APN_PROJECTION = {
            Telephony.Carriers.MMSC, // 0
            Telephony.Carriers.MMSPROXY, // 1
            Telephony.Carriers.MMSPORT // 2
    };

    /**
     * Conversation columns: transport_type tells SMS rows from MMS rows, SMS rows take their type
     * from TYPE, and MMS rows take theirs from MESSAGE_BOX.
     */
    static final String[] PROJECTION = new String[]{
            "_id",
            Telephony.TextBasedSmsColumns.THREAD_ID,
            Telephony.TextBasedSmsColumns.ADDRESS,
            Telephony.TextBasedSmsColumns.BODY,
            Telephony.TextBasedSmsColumns.DATE,
            Telephony.TextBasedSmsColumns.TYPE,
            Telephony.TextBasedSmsColumns.READ,
            "transport_type",
            "ct_cls",
            Telephony.BaseMmsColumns.MESSAGE_BOX
    };

    /**
     * The last-contacted and times-contacted columns feed the sort order built in readContacts.
     */
    static final String[] CONTACTS_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
            ContactsContract.Contacts.LAST_TIME_CONTACTED,
            ContactsContract.Contacts.TIMES_CONTACTED
    };


    /**
     * Runs the package-name prefixing once per instance, so both action strings hold the full form
     * after construction.
     */
    @Inject
    public ChatRepository(Gson gson, Context application) {
        mGson = gson;
        mContext = application;
        SMS_SENT = mContext.getPackageName() + SMS_SENT;
        SMS_DELIVERED = mContext.getPackageName() + SMS_DELIVERED;
    }

    /**
     * Deferred, so the conversation query runs again on every subscription and on the subscriber's
     * scheduler rather than when this method is called.
     */
    public Observable<MessageModel> getThread() {
        return Observable.defer(new Callable<ObservableSource<? extends MessageModel>>() {
            @Override
            public ObservableSource<? extends MessageModel> call() throws Exception {
                return new SmsObservableSource();
            }
        });
    }

    /**
     * Hands the base class the same application context used everywhere in this class.
     */
    @Override protected Context getContext() {
        return mContext;
    }

    /**
     * The thread id lookup runs at once, not on subscription, and whatever id it returns, a
     * negative one included, is wrapped without an error.
     */
    public Observable retrieveThreadId(String recipient) {
        ThreadModel thread = new ThreadModel(mContext);
        thread.setThreadId(getThreadId(mContext, recipient));
        return Observable.just(thread);
    }

    /**
     * These tutorial and notification flags are delegated to the shared preference store; nothing
     * about them is held here.
     */
    public void setTutorialShown() {
        SharedPreferenceManager.getInstance(mContext).setTutorialShown();
    }

    public boolean isTutorialShown() {
        return SharedPreferenceManager.getInstance(mContext).isTutorialShown();
    }

    public void deleteTutorialMessage(int messageId) {
        SharedPreferenceManager.getInstance(mContext).deleteTutorialMessage(messageId);
    }

    public boolean isInstabugNotificationShown() {
        return SharedPreferenceManager.getInstance(mContext).isInstabugNotificationShown();
    }

    /**
     * Resolves the number to a thread id at call time; a negative id becomes an error observable,
     * and otherwise one ThreadModel with a single contact for the number is emitted.
     */
    public Observable getThread(String phoneNumber) {
        int threadId = getThreadId(mContext, phoneNumber);
        ThreadModel thread = new ThreadModel(mContext);
        if (threadId >= 0) {
            thread.setThreadId(threadId);
            thread.setPhoneNumber(phoneNumber);
            ContactModel contact = new ContactModel();
            contact.setPhoneNumber(phoneNumber);

            // Without READ_CONTACTS, or when the lookup does not return exactly two entries, the
            // number is the address and no contact uri is set.
            thread.setAddress(phoneNumber);
            // The contact lookup is attempted only with READ_CONTACTS granted.
            if (ContextCompat.checkSelfPermission(
                    mContext, Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED) {
                String[] contactInfo = getContactDetails(mContext, phoneNumber);
                // The details array is read as display name at index 0 and contact uri at index 1,
                // each of which may be null.
                if (contactInfo.length == 2) {
                    if (contactInfo[0] != null) {
                        contact.setDisplayName(contactInfo[0]);
                        thread.setAddress(contactInfo[0]);
                    } else {
                        thread.setAddress(phoneNumber);
                    }
                    if (contactInfo[1] != null) {
                        contact.setContactUri(contactInfo[1]);
                        thread.setContactUri(contactInfo[1]);
                    }
                }
            }
            // The contact is added in every case, carrying at least the phone number and, with a
            // lookup hit, the name and uri.
            thread.addContacts(contact);
            return Observable.just(thread);
        } else {
            // The failure is delivered to the subscriber through onError instead of being thrown
            // to the caller.
            return Observable.error(new Throwable("Can not create thread"));
        }
    }

    /**
     * Deferred; count caps the total of starred plus non-starred contacts emitted on each
     * subscription.
     */
    public Observable<ContactModel> getFastContacts(final int count) {
        return Observable.defer(new Callable<ObservableSource<? extends ContactModel>>() {
            @Override
            public ObservableSource<? extends ContactModel> call() throws Exception {
                return new FastContactsObservableSource(count);
            }
        });
    }

    /**
     * Sends to the persisted active thread and returns the outgoing MessageModel whether or not a
     * thread id was found; without one nothing is sent and the message id stays unset.
     */
    public Observable<MessageModel> sendSms(String text, int messageId) {
        ThreadModel activeThread = StaticDataRepository.getInstance().readPersisted();
        MessageModel newSms = new MessageModel();
        newSms.setSmsBody(text);
        // A title equal to the number, or a null title, leaves the person name unset; a title such
        // as "Ann" for a different number sets it.
        if (activeThread.getTitle() != null && !activeThread.getTitle().equals(activeThread.getPhoneNumber())) {
            newSms.setPersonName(activeThread.getTitle());
        }
        newSms.setSenderNumber(activeThread.getPhoneNumber());
        newSms.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
        newSms.setThreadId(activeThread.getThreadId());
        newSms.setDate(new Date().getTime());
        // The thread's date moves to the send time of this message.
        activeThread.setDate(newSms.getDate());

        int threadId = activeThread.getThreadId();
        // -1 marks a thread without an id yet, so the id is looked up by the thread's phone
        // number.
        if (threadId == -1) threadId = getThreadId(mContext, activeThread.getPhoneNumber());

        if (threadId != -1) {
            newSms.setThreadId(threadId);
            String recipient = "";
            // Joins the normalized numbers of all thread contacts with single spaces, so two
            // contacts give "A B" as the recipient string.
            for (ContactModel contact : activeThread.getContacts()) {
                if (!recipient.isEmpty()) recipient += " ";
                recipient += Utils.normalizeNumber(contact.getPhoneNumber());
            }
            // A thread with no contacts falls back to its own phone number.
            if (recipient.isEmpty()) recipient = Utils.normalizeNumber(activeThread.getPhoneNumber());

            Message sms = new Message(text, recipient);
            // The Transaction takes the cached APN settings; the first send in the process builds
            // them.
            Transaction sendTransaction = new Transaction(mContext, getSettings(mContext));

            // Records the id read back from the provider, or -1 when no row is found; a positive
            // messageId has its old row removed first.
            newSms.setMessageId(sendNewMessage(sendTransaction, sms, messageId, threadId));
        }

        return Observable.just(newSms);
    }

    /**
     * Deferred; ids are plain thread ids, and only those whose delete removed rows are emitted.
     */
    public Observable<String> deleteThreads(final String[] threadIds) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                return new DeleteThreadsObservableSource(threadIds);
            }
        });
    }

    /**
     * Deferred; each id is a provider path such as "sms/42" or "mms/7", emitted without its prefix
     * when its row was deleted.
     */
    public Observable<String> deleteMessages(final String[] messageIds) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                return new DeleteSmsObservableSource(messageIds);
            }
        });
    }

    /**
     * Deferred; takes the same "sms/" or "mms/" path ids as deleteMessages and emits the bare id
     * of each row it updated.
     */
    public Observable markMessagesAsRead(final String[] messageIds) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                return new MarkAsReadObservableSource(messageIds);
            }
        });
    }

    /**
     * Deferred; recipients and message are captured and read only on subscription.
     */
    public Observable sendMultipleSms(ContactModel[] recipients, String message) {
        return Observable.defer(new Callable<ObservableSource<? extends ThreadModel>>() {
            @Override
            public ObservableSource<? extends ThreadModel> call() throws Exception {
                return new SendMultipleSmsObservableSource(recipients, message);
            }
        });
    }

    /**
     * Deferred; emits one ThreadModel per recipient, each with the display parts of the MMS sent
     * to it.
     */
    public Observable sendMultipleMms(
            ContactModel[] recipients, String message, String... uris
    ) {
        return Observable.defer(new Callable<ObservableSource<? extends ThreadModel>>() {
            @Override
            public ObservableSource<? extends ThreadModel> call() throws Exception {
                return new SendMultipleMmsObservableSource(recipients, message, uris);
            }
        });
    }

    /**
     * Deferred; sends to the persisted active thread and emits one MessageModel per attached part.
     */
    public Observable sendMms(
            int messageId, String message, String... uris
    ) {
        return Observable.defer(new Callable<ObservableSource<? extends MessageModel>>() {
            @Override
            public ObservableSource<? extends MessageModel> call() throws Exception {
                return new SendMmsObservableSource(messageId, message, uris);
            }
        });
    }

    /**
     * Lazily built and cached: the first call decides the MMSC, proxy and port for every later
     * Transaction. A null context on that first call caches an empty Settings, and later calls
     * return it as well.
     */
    private static Settings getSettings(Context context) {
        if (sSettings != null) {
            return sSettings;
        }

        sSettings = new Settings();

        if (context == null) {
            return sSettings;
        }

        Cursor apn = null;
        try {
            // From Ice Cream Sandwich on, the query goes through SqliteWrapper with the
            // three-column projection; older releases ask for all columns, and both read the
            // values by name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                apn = SqliteWrapper.query(
                        context,
                        context.getContentResolver(),
                        Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "preferapn"),
                        APN_PROJECTION, null, null, null);
            } else {
                apn = context.getContentResolver().query(Uri.withAppendedPath(
                        Telephony.Carriers.CONTENT_URI, "preferapn"), null, null, null, null);
            }

            // Only the first preferred APN row is used; no row leaves the settings with their
            // defaults.
            if (apn != null && apn.moveToFirst()) {
                String mmsc = apn.getString(apn.getColumnIndex(Telephony.Carriers.MMSC));
                String proxy = apn.getString(apn.getColumnIndex(Telephony.Carriers.MMSPROXY));
                String port = apn.getString(apn.getColumnIndex(Telephony.Carriers.MMSPORT));

                sSettings.setMmsc(mmsc);
                sSettings.setProxy(proxy);
                sSettings.setPort(port);
            }
        } catch (Exception e) {

        } finally {
            // Closed on every path, including failure, so the cursor is never leaked.
            if (apn != null) {
                apn.close();
            }
        }

        return sSettings;
    }

    /**
     * Reads every part row of one MMS from the part table and returns a fresh MessageModel used
     * only as a holder for the resulting part list.
     */
    private MessageModel getMmsParts(int messageId) {
        MessageModel message = new MessageModel();

        Uri uri = Uri.parse("content://mms/part");
        Cursor cursor = mContext.getContentResolver().query(
                uri, null, Telephony.Mms.Part.MSG_ID + "=?",
                new String[]{messageId + ""}, null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part._ID));
                    String type = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE));

                    if (id != null && type != null) {
                        MmsModel messagePart = new MmsModel();
                        // The part is shown through its own provider uri built from the part id.
                        messagePart.setContentUri("content://mms/part/" + id);
                        messagePart.setMimeType(type);
                        // A text part stored in a file has _data set and is loaded by the part
                        // itself with the context; otherwise the inline TEXT column holds the
                        // text.
                        if (type.equals("text/plain")) {
                            String data = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part._DATA));
                            if (data != null) {
                                messagePart.setContentText(mContext);
                            } else {
                                messagePart.setContentText(cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part.TEXT)));
                            }
                        }
                        // Only parts whose type names image, video, text or audio are kept, so
                        // "application/smil" is dropped. Inserting at index 0 reverses the
                        // provider order: the last row read ends first.
                        if (type.contains("image") || type.contains("video") || type.contains("text") || type.contains("audio"))
                            message.getMmsParts().add(0, messagePart);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Emits the active conversation's messages, one per SMS and one per kept MMS part, and fills
     * the thread's message list and count as it goes.
     */
    class SmsObservableSource implements io.reactivex.ObservableSource<MessageModel> {

        @Override
        public void subscribe(Observer<? super MessageModel> observer) {
            // The persisted thread is shared with the rest of the app; its message list is cleared
            // and refilled in place below.
            final ThreadModel activeThread = StaticDataRepository.getInstance().readPersisted();

            // Notifications for messages already cached are cancelled even when the cache is then
            // reused.
            for (MessageModel message : activeThread.getMessages()) {
                Utils.cancelNotification(mContext, message.getMessageId());
            }

            // Cache hit: when the list size equals the stored count and the count is not zero,
            // nothing is emitted and the caller keeps the cached list. With count 12 and 12 cached
            // messages it completes at once; a count of 0 always rereads.
            if (activeThread.getMessages().size() == activeThread.getMessageCount() && activeThread.getMessageCount() != 0 )
            {
                activeThread.setMessageCount(activeThread.getMessages().size());
                observer.onComplete();
                return;
            }

            // Cleared before the query so a reread does not double the entries.
            activeThread.getMessages().clear();

            Uri uri =
                    Uri.withAppendedPath(Uri.parse("content://mms-sms/conversations/"), String.valueOf(activeThread.getThreadId()));
            Cursor cursor = mContext.getContentResolver()
                    .query(uri, PROJECTION, null, null, NORMALIZED_SORT_ORDER);
            // smsPower counts text entries and mmsPower media entries; they feed the stack weight
            // below.
            int smsPower = 0;
            int mmsPower = 0;
            try {

                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        MessageModel sms = new MessageModel();
                        sms.setMessageId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                        // transport_type is compared with "mms"; a null value throws, which the
                        // catch turns into onError.
                        sms.setMms(cursor.getString(cursor.getColumnIndexOrThrow("transport_type")).equals("mms"));
                        sms.setSmsBody(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.BODY)));
                        if (sms.isMms()) {
                            sms.setType(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.BaseMmsColumns.MESSAGE_BOX)));
                            MessageModel mms = getMmsParts(sms.getMessageId());
                            sms.setMmsParts(mms.getMmsParts());
                        } else {
                            // Each SMS row counts once here, while MMS rows are counted per part
                            // further down.
                            smsPower++;
                            sms.setSenderNumber(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.ADDRESS)));
                            sms.setType(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.TYPE)));
                        }
                        sms.setThreadId(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.THREAD_ID)));
                        // The raw DATE value passes through Utils.getMilliSeconds before being
                        // stored.
                        sms.setDate(Utils.getMilliSeconds(cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.DATE))));
                        // READ holds 0 for an unread message.
                        sms.setUnread(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.READ)) == 0);
                        sms.setContactImage(activeThread.getContactUri());
                        sms.setContactId(activeThread.getContactId());
                        // The notification of every message read from the provider is cancelled as
                        // well.
                        Utils.cancelNotification(mContext, sms.getMessageId());

                        // An MMS with no kept parts is skipped without being emitted or counted;
                        // the cursor must advance before continue, or the loop would read the same
                        // row forever.
                        if (sms.isMms() && sms.getMmsParts().size() <= 0) {
                            cursor.moveToNext();
                            continue;
                        }

                        // SMS rows are emitted as they are, after their magic card status is
                        // chosen.
                        if (!sms.isMms()) {
                            activeThread.getMessages().add(sms);
                            boolean hasAnalyze = false;
                            boolean hasMCText = false;
                            // Only messages without an image url are checked, for a stored result
                            // and for emails, phone numbers or urls in the text.
                            if (sms.getImageUrl() == null) {
                                String text = sms.getText();
                                hasAnalyze =
                                        SharedPreferenceManager.getInstance(mContext).hasResult(mGson,
                                                sms.getId());
                                hasMCText = Utils.hasEmails(text)
                                        || Utils.hasPhones(text)
                                        || Utils.hasUrls(text);
                            }
                            // A stored result wins over local detection, which wins over NO_MC.
                            if (hasAnalyze) {
                                sms.setMagicCardStatus(IMessage.MagicCardStatus.DEFAULT);
                            } else if (hasMCText) {
                                sms.setMagicCardStatus(IMessage.MagicCardStatus.MC_LOCAL);
                            } else {
                                sms.setMagicCardStatus(IMessage.MagicCardStatus.NO_MC);
                            }
                            observer.onNext(sms);
                        } else {
                            // Each kept part becomes its own MessageModel sharing the MMS row's
                            // fields.
                            for (MmsModel mmsModel : sms.getMmsParts()) {
                                MessageModel newMessage = new MessageModel(sms, mmsModel);
                                // MMS parts get only DEFAULT or NO_MC; no local text detection is
                                // done for them.
                                if (SharedPreferenceManager.getInstance(mContext).hasResult(mGson, newMessage.getId())) {
                                    newMessage.setMagicCardStatus(IMessage.MagicCardStatus.DEFAULT);
                                } else {
                                    newMessage.setMagicCardStatus(IMessage.MagicCardStatus.NO_MC);
                                }
                                // Only the part at index 0 of the part list shows its date.
                                newMessage.hideDate(sms.getMmsParts().indexOf(mmsModel) != 0);
                                activeThread.getMessages().add(newMessage);
                                // Counts toward mmsPower when the part has a mime type and the
                                // combined message's mime type names image or video, and toward
                                // smsPower otherwise.
                                if (newMessage.getMimeType() != null && (sms.getMimeType().contains("image") || sms.getMimeType().contains("video")))
                                    mmsPower++;
                                else smsPower++;
                                observer.onNext(newMessage);
                            }
                        }
                        // media parts weigh nine times as much as text entries
                        activeThread.setStackWeight(mmsPower * 9 + smsPower);
                        // Advances past the row just handled.
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // A conversation read only in part ends with the error and is not counted, so the
                // next subscribe reads it again.
                observer.onError(e);
                return;
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Stored only after a full read, which is what lets the check at the top of subscribe
            // serve the cache next time.
            activeThread.setMessageCount(activeThread.getMessages().size());

            // Completion comes only after every row is emitted and the count is saved.
            observer.onComplete();
        }
    }

    /**
     * Sends a separate MMS with the same text and attachments to each contact and emits one
     * ThreadModel per contact.
     */
    class SendMultipleMmsObservableSource implements io.reactivex.ObservableSource<ThreadModel> {

        private String mMessage;
        private ContactModel[] mContacts;
        private String[] mUris;

        public SendMultipleMmsObservableSource(
                ContactModel[] contacts, String message, String... uris) {
            mContacts = contacts;
            mMessage = message;
            mUris = uris;
        }

        @Override
        public void subscribe(Observer<? super ThreadModel> observer) {

            // A new ThreadModel per contact holds that contact's conversation data for the caller.
            for (ContactModel contact : mContacts) {
                ThreadModel newMms = new ThreadModel(mContext);
                newMms.setAddress(contact.getDisplayName());
                newMms.setPhoneNumber(contact.getPhoneNumber());
                newMms.setContactId(contact.getId());

                MessageModel mms = new MessageModel();
                mms.setMms(true);
                // Person name is set only when the title differs from the phone number.
                if (!newMms.getTitle().equals(newMms.getPhoneNumber())) {
                    mms.setPersonName(newMms.getTitle());
                }
                mms.setSenderNumber(newMms.getPhoneNumber());
                mms.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
                mms.setThreadId(newMms.getThreadId());
                mms.setDate(new Date().getTime());
                newMms.setDate(mms.getDate());

                // Despite its name, recipient holds a thread id; -1 triggers a lookup by phone
                // number.
                int recipient = newMms.getThreadId();
                if (recipient == -1) recipient = getThreadId(mContext, newMms.getPhoneNumber());

                List<MmsModel> messages = new ArrayList<>();
                if (recipient != -1) {
                    newMms.setThreadId(recipient);
                    mms.setThreadId(recipient);

                    // Joins the thread's contact numbers with spaces, falling back to the thread's
                    // own number when there are none.
                    String numbers = "";
                    for (ContactModel contact_ : newMms.getContacts()) {
                        if (!numbers.isEmpty()) numbers += " ";
                        numbers += Utils.normalizeNumber(contact_.getPhoneNumber());
                    }

                    if (numbers.isEmpty()) numbers = Utils.normalizeNumber(newMms.getPhoneNumber());

                    Message sms = new Message(mMessage, numbers);

                    // Each uri is read into bytes; unreadable or empty content is neither attached
                    // nor listed as a part.
                    for (String uri : mUris) {
                        byte[] data = Utils.getBytesFromUri(mContext, uri);
                        String mimeType = Utils.getMimeType(mContext, uri);
                        if (data != null && data.length > 0) {
                            sms.addMedia(data, mimeType);
                            MmsModel part = new MmsModel();
                            part.setMimeType(mimeType);
                            // A timestamp query is appended, so the same file sent twice yields
                            // two different content uris.
                            part.setContentUri(uri + "?ts=" + System.currentTimeMillis());
                            messages.add(part);
                        }
                    }

                    // The text part is added after the media parts, so it is last and the only one
                    // that shows its date.
                    if (mMessage != null && ! mMessage.isEmpty()) {
                        MmsModel part = new MmsModel();
                        part.setMimeType("text/plain");
                        part.setContentText(mMessage);
                        part.setContentUri("text://" + System.currentTimeMillis());

                        messages.add(part);
                    }

                    Transaction sendTransaction = new Transaction(mContext, getSettings(mContext));

                    // -1: no failed message is sent again here.
                    mms.setMessageId(sendNewMessage(sendTransaction, sms, -1, recipient));

                }

                // When no thread id was found the part list is empty, so the thread is emitted
                // with its contact but no messages.
                for (MmsModel mmsModel : messages) {
                    MessageModel message = new MessageModel(mms, mmsModel);
                    // Only the last part shows its date: of three parts, the first two are hidden
                    // and the third is shown.
                    message.hideDate(messages.indexOf(mmsModel) != messages.size() - 1);
                    newMms.getMessages().add(message);
                }
                newMms.addContacts(contact);
                // Each thread is emitted right after its own send, before the next contact is
                // handled.
                observer.onNext(newMms);
            }
            observer.onComplete();
        }
    }


    /**
     * Sends one MMS to the persisted active thread and emits one MessageModel per attached part.
     */
    class SendMmsObservableSource implements io.reactivex.ObservableSource<MessageModel> {

        private String mMessage;
        private int mMessageId;
        private String[] mUris;

        /**
         * mMessageId is that of a failed MMS sent again, as sendSms passes its own.
         */
        public SendMmsObservableSource(
                int messageId, String message, String... uris) {
            mMessageId = messageId;
            mMessage = message;
            mUris = uris;
        }

        @Override
        public void subscribe(Observer<? super MessageModel> observer) {

            // The same shared thread read by SmsObservableSource; its thread id and date are
            // updated in place here.
            ThreadModel activeMms = StaticDataRepository.getInstance().readPersisted();

            MessageModel mms = new MessageModel();
            mms.setMms(true);
            if (!activeMms.getTitle().equals(activeMms.getPhoneNumber())) {
                mms.setPersonName(activeMms.getTitle());
            }
            mms.setSenderNumber(activeMms.getPhoneNumber());
            mms.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
            mms.setThreadId(activeMms.getThreadId());
            mms.setDate(new Date().getTime());
            activeMms.setDate(mms.getDate());

            // Holds a thread id despite its name; -1 triggers a lookup by phone number.
            int recipient = activeMms.getThreadId();
            if (recipient == -1) recipient = getThreadId(mContext, activeMms.getPhoneNumber());

            List<MmsModel> messages = new ArrayList<>();
            if (recipient != -1) {
                activeMms.setThreadId(recipient);
                mms.setThreadId(recipient);
                String numbers = "";
                for (ContactModel contact : activeMms.getContacts()) {
                    if (!numbers.isEmpty()) numbers += " ";
                    numbers += Utils.normalizeNumber(contact.getPhoneNumber());
                }
                if (numbers.isEmpty()) numbers = Utils.normalizeNumber(activeMms.getPhoneNumber());
                Message sms = new Message(mMessage, numbers);

                // Each uri's mime type decides whether it is compressed before being attached.
                for (String uri : mUris) {
                    String mimeType =  Utils.getMimeType(mContext, uri);
                    byte[] data = null;
                    // JPEG images are compressed to at most 512 KB
                    if (mimeType != null && (mimeType.equals("image/jpeg") || mimeType.equals("image/jpg")))
                        data =  Utils.compressBitmap(mContext, Uri.parse(uri), 524288);
                    // Other types, and JPEGs that could not be compressed, are attached as their
                    // raw bytes.
                    if (data == null)
                        data = Utils.getBytesFromUri(mContext, uri);
                    if (data != null && data.length > 0) {
                        sms.addMedia(data, mimeType);
                        MmsModel part = new MmsModel();
                        part.setMimeType(mimeType);
                        part.setContentUri(uri + "?ts=" + System.currentTimeMillis());
                        messages.add(part);
                    }
                }

                // The text part is added after the media parts, so it is last and the only one
                // shown with a date.
                if (mMessage != null && ! mMessage.isEmpty()) {
                    MmsModel part = new MmsModel();
                    part.setMimeType("text/plain");
                    part.setContentText(mMessage);
                    part.setContentUri("text://" + System.currentTimeMillis());

                    messages.add(part);
                }

                Transaction sendTransaction = new Transaction(mContext, getSettings(mContext));

                // mMessageId above 0 removes the failed message's row before the new id is read
                // back.
                mms.setMessageId(sendNewMessage(sendTransaction, sms, mMessageId, recipient));
            }

            // Nothing but completion is emitted when no thread id was found, since the part list
            // stays empty.
            for (MmsModel mmsModel : messages) {
                MessageModel message = new MessageModel(mms, mmsModel);
                message.hideDate(messages.indexOf(mmsModel) != messages.size() - 1);
                observer.onNext(message);
            }
            observer.onComplete();
        }
    }


    /**
     * Sends one text either as a single group message or as one message per contact, depending on
     * a stored preference.
     */
    class SendMultipleSmsObservableSource implements io.reactivex.ObservableSource<ThreadModel> {

        private String mMessage;
        private ContactModel[] mContacts;

        public SendMultipleSmsObservableSource(ContactModel[] contacts, String message) {
            mContacts = contacts;
            mMessage = message;
        }

        @Override
        public void subscribe(Observer<? super ThreadModel> observer) {

            // Group mode sends one message to all numbers at once and emits no thread, only
            // completion.
            if (SharedPreferenceManager.getInstance(mContext).isGroupMessaging()) {
                String phoneNumber = "";
                // The normalized numbers are joined with spaces, so contacts A, B and C give "A B
                // C".
                for (int i = 0; i < mContacts.length; i++) {
                    if (i != 0) phoneNumber += " ";
                    phoneNumber += Utils.normalizeNumber(mContacts[i].getPhoneNumber());
                }

                Message sms = new Message(mMessage, phoneNumber);
                Transaction sendTransaction = new Transaction(mContext, getSettings(mContext));

                // No thread id is known here, so -1L is passed, and the returned row id is not
                // used.
                sendNewMessage(sendTransaction, sms, -1, -1L);
                observer.onComplete();
            } else {
                // Individual mode sends a separate message to each contact and emits one
                // ThreadModel per contact.
                for (ContactModel contact : mContacts) {
                    ThreadModel newThread = new ThreadModel(mContext);
                    newThread.setAddress(contact.getDisplayName());
                    // The normalized number is used for the title check, the thread lookup and the
                    // send alike.
                    newThread.setPhoneNumber(Utils.normalizeNumber(contact.getPhoneNumber()));
                    newThread.setContactId(contact.getId());

                    MessageModel sms = new MessageModel();

                    sms.setSmsBody(mMessage);
                    // A contact without a name leaves the title null, so the number is compared.
                    if (!newThread.getPhoneNumber().equals(newThread.getTitle())) {
                        sms.setPersonName(newThread.getTitle());
                    }
                    sms.setSenderNumber(newThread.getPhoneNumber());
                    sms.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
                    sms.setThreadId(newThread.getThreadId());
                    sms.setDate(new Date().getTime());
                    newThread.setDate(sms.getDate());

                    // The lookup always runs, because the ThreadModel was just created for this
                    // contact.
                    int recipient = getThreadId(mContext, newThread.getPhoneNumber());

                    // Without a thread id the message is not sent, yet the thread is still emitted
                    // with the unsent message.
                    if (recipient != -1) {
                        newThread.setThreadId(recipient);
                        sms.setThreadId(recipient);

                        Message message = new Message(mMessage, newThread.getPhoneNumber());
                        Transaction sendTransaction = new Transaction(mContext, getSettings(mContext));

                        sms.setMessageId(sendNewMessage(sendTransaction, message, -1, recipient));
                    }

                    newThread.addMessage(sms);
                    // A thread is flagged as multiple when more than one contact was selected.
                    newThread.setMultiple(mContacts.length != 1);
                    newThread.addContacts(contact);
                    observer.onNext(newThread);
                }
                observer.onComplete();
            }

        }
    }

    /**
     * Sets READ on each given message and emits the bare id of each row that changed.
     */
    class MarkAsReadObservableSource implements io.reactivex.ObservableSource<String> {

        private String[] mMessageIds;

        public MarkAsReadObservableSource(String[] messageIds) {
            mMessageIds = messageIds;
        }

        @Override
        public void subscribe(Observer<? super String> observer) {

            for (String messageId : mMessageIds) {
                Uri messageUri = Uri.parse("content://" + messageId);

                ContentValues updateValues = new ContentValues();
                updateValues.put(Telephony.Sms.READ, true);

                int res = mContext.getContentResolver().update(messageUri, updateValues, null, null);
                // Only rows actually updated are reported; "sms/42" is emitted as "42" and "mms/7"
                // as "7".
                if (res > 0) {
                    observer.onNext(messageId.replace("sms/", "").replace("mms/", ""));
                }
            }
            observer.onComplete();
        }
    }


    /**
     * Deletes each given message by its provider path and emits the bare id of each row removed.
     */
    class DeleteSmsObservableSource implements io.reactivex.ObservableSource<String> {

        private String[] mMessageIds;

        public DeleteSmsObservableSource(String[] messageIds) {
            mMessageIds = messageIds;
        }

        @Override
        public void subscribe(Observer<? super String> observer) {

            for (String messageId : mMessageIds) {
                Uri messageUri = Uri.parse("content://" + messageId);
                // Ids that match no row delete nothing and are skipped without an error.
                int res = mContext.getContentResolver().delete(messageUri, null, null);
                if (res > 0) {
                    observer.onNext(messageId.replace("sms/", "").replace("mms/", ""));
                }
            }
            observer.onComplete();
        }
    }

    /**
     * Deletes whole conversations through the combined mms-sms provider, one thread id at a time.
     */
    class DeleteThreadsObservableSource implements io.reactivex.ObservableSource<String> {

        private String[] mThreadIds;

        public DeleteThreadsObservableSource(String[] threadIds) {
            mThreadIds = threadIds;
        }

        @Override
        public void subscribe(Observer<? super String> observer) {

            for (String threadId : mThreadIds) {
                Uri threadUri = Uri.parse("content://mms-sms/conversations/" + threadId);
                int res = mContext.getContentResolver().delete(threadUri, null, null);
                // Only threads whose delete removed rows are emitted, as the id passed in.
                if (res > 0) {
                    observer.onNext(threadId);
                }
            }
            observer.onComplete();
        }
    }

    /**
     * Emits contacts with phone numbers, starred ones first and then the most recent others, up to
     * the requested count in total.
     */
    class FastContactsObservableSource implements io.reactivex.ObservableSource<ContactModel> {

        /**
         * Remaining quota: each emitted contact lowers it, so the second pass asks only for what
         * is left.
         */
        int contactsCount;

        public FastContactsObservableSource(int count) {
            contactsCount = count;
        }

        @Override
        public void subscribe(Observer<? super ContactModel> observer) {

            // The starred pass always runs; the non-starred pass only while quota remains. With
            // count 10 and 3 starred contacts emitted, the second pass uses LIMIT 7.
            readContacts(true, observer);

            if (contactsCount > 0) readContacts(false, observer);

            observer.onComplete();
        }

        private void readContacts(boolean starred, Observer observer) {

            // The LIMIT clause rides on the sort order string; with 7 left it becomes
            // "last_time_contacted DESC,times_contacted DESC LIMIT 7".
            String sortOrder = ContactsContract.Contacts.LAST_TIME_CONTACTED + " DESC," +
                    ContactsContract.Contacts.TIMES_CONTACTED + " DESC LIMIT " + contactsCount;

            Cursor cursor = null;
            try {

                ContentResolver cr = mContext.getContentResolver();


                // Selects contacts that have a phone number and whose starred flag matches the
                // pass.
                cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, CONTACTS_PROJECTION, ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? AND " + ContactsContract.Contacts.STARRED + " = ?",
                        new String[]{"1", starred ? "1" : "0"}, sortOrder);


                // A null cursor ends the pass with nothing emitted.
                if (cursor == null) {
                    return;
                }

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                            // A second query per contact fetches its phone rows; only the first
                            // row's number is used.
                            Cursor pCur = cr.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id}, null);

                            if (pCur != null && pCur.moveToFirst()) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // A contact whose first phone row has no number is skipped and
                                // does not use quota.
                                if (phoneNo != null) {
                                    ContactModel contact = new ContactModel();
                                    contact.setId(id);
                                    contact.setDisplayName(name);
                                    contact.setPhoneNumber(phoneNo);
                                    contact.setStarred(starred);
                                    observer.onNext(contact);
                                    contactsCount--;
                                }
                            }
                            // The per-contact cursor is closed as soon as its first row is read.
                            if (pCur != null) pCur.close();
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                // The contact cursor is closed on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The library stores the message before sending it and reports nothing back, so the id is the
     * newest SMS (or, with media, MMS) row of the thread: the one just stored. -1 when none is. Its
     * sent broadcasts go to this app's receivers, carrying the thread id each of them reads. A
     * message id above 0 is that of a failed message sent again: its row gives way to the new one.
     */
    private int sendNewMessage(Transaction transaction, Message message, int retriedMessageId, long threadId) {
        // The SMS and MMS receivers read the thread id under different keys, "threadId" and
        // "thread_id", so each intent uses its own.
        transaction.setExplicitBroadcastForSentSms(new Intent(mContext, SentReceiver.class).putExtra("threadId", threadId));
        transaction.setExplicitBroadcastForSentMms(new Intent(mContext, MmsSentReceiver.class).putExtra("thread_id", threadId));
        transaction.sendNewMessage(message, threadId);
        // A message with no parts and no images is looked up in the SMS table; any attachment
        // switches to the MMS table.
        Uri table = message.getParts().isEmpty() && message.getImages().length == 0
                ? Telephony.Sms.CONTENT_URI : Telephony.Mms.CONTENT_URI;
        // Removing the retried row here keeps the failed copy from remaining beside the new
        // message.
        if (retriedMessageId > 0) mContext.getContentResolver().delete(Uri.withAppendedPath(table, String.valueOf(retriedMessageId)), null, null);
        // try-with-resources closes the cursor even when reading it fails.
        try (Cursor cursor = mContext.getContentResolver().query(table, new String[]{"_id"},
                "thread_id = ?", new String[]{String.valueOf(threadId)}, "_id DESC")) {
            // Returns the highest _id in the thread, the row stored last, or -1 when the cursor is
            // null or empty.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }
}
