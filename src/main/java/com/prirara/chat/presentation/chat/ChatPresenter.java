/*
 * Runs one conversation screen: it loads the stored thread into the view, sends SMS and MMS to
 * that thread or to picked contact tags, deletes messages or the whole thread, and keeps suggested
 * replies, quick contacts and drafts current. Work goes to use cases through RxJava observers
 * whose callbacks update shared fields and then the view. Card tiles are fetched for one message
 * at a time: a request is tracked as in progress and becomes the shown cards only after its
 * response, scraped providers and referenced tiles arrive. The three-argument subscribe must run
 * first; unsubscribe cancels every request and drops the views.
 */
package com.prirara.chat.presentation.chat;

import android.net.Uri;
import android.provider.Telephony;

import com.biggerpan.bpmessenger.smartreply.SmartReply;
import com.cunoraz.tagview.Tag;
import com.google.gson.JsonObject;
import com.leocardz.link.preview.library.TextCrawler;
import com.prirara.chat.common.Utils;
import com.prirara.chat.domain.entities.ContactModel;
import com.prirara.chat.domain.entities.ContactTag;
import com.prirara.chat.domain.entities.DataListBean;
import com.prirara.chat.domain.entities.MessageModel;
import com.prirara.chat.domain.entities.MmsModel;
import com.prirara.chat.domain.entities.ShortenerResponse;
import com.prirara.chat.domain.entities.ThreadModel;
import com.prirara.chat.domain.entities.TileModel;
import com.prirara.chat.domain.events.Event;
import com.prirara.chat.domain.usecase.ManageSmsUseCase;
import com.prirara.chat.domain.usecase.chat.FastAnswerUseCase;
import com.prirara.chat.domain.usecase.chat.GetTilesUseCase;
import com.prirara.chat.domain.usecase.chat.ReadChatUseCase;
import com.prirara.chat.domain.usecase.chat.TokenizeUseCase;
import com.prirara.chat.presentation.core.BaseContract;
import com.prirara.chat.presentation.core.composer.BaseComposerPresenter;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import icepick.State;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class ChatPresenter extends BaseComposerPresenter implements ChatContract.Presenter {

    private ReadChatUseCase mReadChatUseCase;
    private ManageSmsUseCase mManageSmsUseCase;
    private FastAnswerUseCase mFastAnswerUseCase;
    private GetTilesUseCase mGetTilesUseCase;
    /**
     * Each running request keeps its Disposable here. A new request of the same kind can then
     * cancel the previous one, and unsubscribe can cancel all of them. Starting from
     * Disposables.empty() means isDisposed() and dispose() can be called before any request has
     * run.
     */
    private Disposable mReadChatDisposable = Disposables.empty();
    private Disposable mSendSmsDisposable = Disposables.empty();
    private Disposable mDeleteThreadDisposable = Disposables.empty();
    private Disposable mDeleteSmsDisposable = Disposables.empty();
    private Disposable mFastAnswerDisposable = Disposables.empty();
    private Disposable mGetTilesDisposable = Disposables.empty();
    private Disposable mReferencedTilesDisposable = Disposables.empty();

    /**
     * Thread remembered by keepThread, so that usePreviousThread can hand it back to the read use
     * case.
     */
    private ThreadModel mSavedThread;

    private EventBus mEventBus = EventBus.getDefault();
    /**
     * True while mThread is the thread on screen. It is set by readThread and by a MESSAGE_UPDATED
     * event, and cleared by keepThread and getThreadForTags. While false, drafts are not saved,
     * and sendSms and sendMMS send to the contact tags instead of the thread.
     */
    private boolean validThread;
    private boolean magicCardsShown = false;
    private boolean magicCardsDismissed, scrolledToLast;
    private boolean isReloading, forceAnimateMagicCards = false;
    /**
     * Positions in the thread's message list, with the newest message at 0, of the message whose
     * cards are shown and of the one whose cards are being fetched; -1 means none. The two differ
     * only while a request runs. Every failure path copies the shown values back over the
     * in-progress ones.
     */
    private int magicCardPosition = -1, magicCardPositionInProgress = -1;
    private ArrayList<TextCrawler> mTextCrawlers = new ArrayList<>();
    private ArrayList<String> selectedContacts = new ArrayList<>();
    private MessageModel mMagicCardMessage;
    /**
     * Message ids that go with the two positions above. Positions shift when messages are added or
     * deleted, so they are recomputed from these ids through the adapter's
     * getPositionForMessageId.
     */
    private String mMagicCardMessageId, mMagicCardMessageIdInProgress, mMagicCardPendingMessageId, mReferenceId;

    /**
     * Up to three suggested replies from the latest smart reply request. The view shows them only
     * when all three exist.
     */
    private ArrayList<String> mFastAnswers = new ArrayList<>();
    private ArrayList<TileModel> mTiles = new ArrayList<>();
    /**
     * Up to six quick contacts: at most three recent contacts come first, then contacts from the
     * GET_FAST_CONTACTS request.
     */
    private ArrayList<ContactModel> mFastContacts = new ArrayList<>();
    private ChatContract.ContactsAdapterView mContactsAdapterView;

    /**
     * The last successful tile response. The scrape callback addTiles, the referenced tiles
     * observer and the finishing methods all read and change it. Its unprocessed count and
     * hasPendingTiles flag tell them when every part has arrived.
     */
    private DataListBean<TileModel> mBean;

    private Disposable mFastContactsDisposable = Disposables.empty();

    private int mDeltaY;
    /**
     * Set for each tile response. It is true when the response is for the message whose cards are
     * already shown and is not offline, so postUpdateTiles refreshes only that row instead of
     * showing the cards again.
     */
    private boolean mShown;

    ChatContract.View mView;
    ChatContract.SearchAdapterView mSearchAdapter;
    /**
     * Saved and restored with the instance state by Icepick.
     */
    @State
    ThreadModel mThread;
    private ChatContract.MessagesAdapterView mMessagesAdapterView;

    /**
     * First visible list position, recorded by chatViewUpdated only while the cards sit under the
     * newest message.
     */
    private int mFirstPosition;
    /**
     * Recipients picked while composing, assigned in getThreadForTags. sendSms and sendMMS use
     * them when there is no valid thread, and their count decides how mSendNewSmsObserver
     * finishes.
     */
    private ArrayList<ContactTag> mContactTags;

    /**
     * Collects the first three suggestions of a smart reply request. onSubscribe clears the
     * previous ones, so each request starts a fresh list. With fewer than three suggestions
     * nothing is shown, and errors are dropped.
     */
    private Observer<SmartReply> mSmartReplyObserver = new Observer<SmartReply>() {
        @Override
        public void onSubscribe(Disposable d) {
            mFastAnswerDisposable = d;
            mFastAnswers.clear();
        }

        @Override
        public void onNext(SmartReply smartReply) {
            if (mFastAnswers.size() < 3)
                mFastAnswers.add(smartReply.getText());
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            if (mFastAnswers.size() > 2)
                mView.showFastAnswers(mFastAnswers.get(0), mFastAnswers.get(1), mFastAnswers.get(2));
        }
    };
    /**
     * Streams the thread's messages into the view one at a time, after the chat is cleared. The
     * first message triggers the toolbar, the suggested replies (only while the input is empty)
     * and the tile request, so these run once per load and not once per message. count is reset in
     * onSubscribe for every load. When the stream ends, unread messages are marked read.
     */
    private Observer<MessageModel> mReadChatObserver = new Observer<MessageModel>() {

        int count;

        @Override
        public void onSubscribe(Disposable d) {
            count = 0;
            mReadChatDisposable = d;
            mView.clearChat();
        }

        @Override
        public void onNext(MessageModel messageModel) {
            count++;
            // populateMessages takes a list, so each message is wrapped in a list of one.
            ArrayList<MessageModel> list = new ArrayList<>();
            list.add(messageModel);
            mView.populateMessages(list);
            if (count == 1) {
                mView.populateToolbar();

                if (mThread.needFastAnswers())
                    if (mView.isInputEmpty()) {
                        tokenizeMessage(mThread.getLastMessage(true));
                        requestSmartReply(mThread.getLastMessage(true));
                    }
                getTiles();
            }

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            markAsRead();
        }
    };

    /**
     * Injected. The tokenize use case goes to the base composer presenter; the others are kept for
     * reading chats, sending and deleting, suggested replies and tiles.
     */
    @Inject
    public ChatPresenter(ReadChatUseCase readChatUseCase, TokenizeUseCase tokenizeUseCase,
                         ManageSmsUseCase manageSmsUseCase, FastAnswerUseCase fastAnswerUseCase,
                         GetTilesUseCase tilesUseCase) {
        super(tokenizeUseCase);
        this.mReadChatUseCase = readChatUseCase;
        this.mManageSmsUseCase = manageSmsUseCase;
        this.mFastAnswerUseCase = fastAnswerUseCase;
        this.mGetTilesUseCase = tilesUseCase;
    }

    /**
     * Only the three-argument subscribe is supported, because the presenter needs both adapter
     * views. This overload always throws.
     */
    @Override
    public void subscribe(BaseContract.View view) {
        throw new UnsupportedOperationException("Use subscribe(View view, AdapterView adapterView)");
    }

    /**
     * Binds the view and both adapter views, hides emojis, loads the smart reply client and
     * registers on the default EventBus so that onEvent starts receiving events. Pair it with
     * unsubscribe, which unregisters the bus and unloads the client.
     */
    @Override
    public void subscribe(ChatContract.View view, ChatContract.MessagesAdapterView adapterView,
                          ChatContract.ContactsAdapterView contactsAdapterView) {
        super.subscribe(view);
        this.mView = view;
        this.magicCardsShown = false;
        this.mMessagesAdapterView = adapterView;
        this.mContactsAdapterView = contactsAdapterView;
        mView.hideEmojis();
        mFastAnswerUseCase.loadClient();
        mEventBus.register(this);
    }

    /**
     * Cancels every running request, including the tile, referenced tile, fast contacts and
     * mark-as-read ones, and clears the stored thread in the read use case. Afterwards the view
     * fields are null. This is why many callbacks check mView before using it.
     */
    @Override
    public void unsubscribe() {
        mEventBus.unregister(this);
        mFastAnswerUseCase.unloadClient();
        if (!mReadChatDisposable.isDisposed())
            mReadChatDisposable.dispose();
        mReadChatUseCase.clearThread();
        if (!mSendSmsDisposable.isDisposed())
            mSendSmsDisposable.dispose();
        if (!mDeleteThreadDisposable.isDisposed())
            mDeleteThreadDisposable.dispose();
        if (!mDeleteSmsDisposable.isDisposed())
            mDeleteSmsDisposable.dispose();
        if (!mFastAnswerDisposable.isDisposed())
            mFastAnswerDisposable.dispose();
        if (!mGetTilesDisposable.isDisposed())
            mGetTilesDisposable.dispose();
        if (!mReferencedTilesDisposable.isDisposed())
            mReferencedTilesDisposable.dispose();
        if (!mMarkAsReadDisposable.isDisposed())
            mMarkAsReadDisposable.dispose();
        if (!mFastContactsDisposable.isDisposed())
            mFastContactsDisposable.dispose();
        // Crawlers are cancelled and removed from the end, so each remove leaves the lower indices
        // unchanged. Example: with three crawlers, c runs 3, 2, 1 and removes indices 2, 1, 0.
        for (int c = mTextCrawlers.size(); c > 0; c--) {
            mTextCrawlers.get(c - 1).cancel();
            mTextCrawlers.remove(c - 1);
        }
        mTextCrawlers = null;
        mView = null;
        mSearchAdapter = null;
        mMessagesAdapterView = null;
        mContactsAdapterView = null;
        super.unsubscribe();
    }

    /**
     * Adds a message locally as if it had been sent or received. It updates the stack weight and
     * shows the message, re-reads the card position because the new message shifts every index by
     * one, and puts the message at the front of the thread. It then tells other screens through
     * UPDATE_MESSAGES and requests cards for the new newest message.
     */
    @Override
    public void simulateSms(MessageModel messageModel) {
        if (mView != null && mMessagesAdapterView != null) {

            if (mView != null) {
                calculateWeight(true, messageModel);
                mView.addMessage(messageModel);
            }
            if (mMagicCardMessageId != null && mMessagesAdapterView != null) {
                // Example: cards on the message at position 2 belong at position 3 once the new
                // message sits at 0. The adapter returns the new position for the stored id.
                magicCardPosition = mMessagesAdapterView.getPositionForMessageId(mMagicCardMessageId);
                magicCardPositionInProgress = magicCardPosition;
            }
            mThread.getMessages().add(0, messageModel);
            EventBus.getDefault().post(new Event<>(null, Event.EventType.UPDATE_MESSAGES));
            getTiles();
        }
    }

    /**
     * Loads the thread stored in the read use case and sets up the screen; with no stored thread
     * the view is closed. The tutorial thread is handled separately. The first time, its messages
     * are moved into the tutorial instead of the list. Later it gets a fixed stack weight of 5 and
     * requests cards. Shared text or an attachment is put into the input ahead of any saved draft.
     */
    @Override
    public void readThread() {
        validThread = true;
        mThread = mReadChatUseCase.getStoredThread();
        if (mThread == null && mView != null) {
            mView.finishView();
            return;
        }
        if (mThread == null)
            return;
        mThread.setBackground(false);

        mReadChatUseCase.clearTags();

        mView.hideFastAnswers();

        if (mThread != null) {
            // Reply is disabled when the read use case does not accept the thread's address as a
            // phone number.
            if (!mReadChatUseCase.isPhoneNumber(mThread.getPhoneNumber()))
                mView.setReplyDisabled(true);
            else
                mView.setReplyDisabled(false);
            mView.populateToolbar();
            if (mThread.getThreadId() != ThreadModel.TUTORIAL_THREAD_ID && !mReadChatUseCase.isInstabugNotificationShown()) {
                mView.enableInstabugNotification();
            }
            if (mThread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID && !mReadChatUseCase.isTutorialShown()) {
                // The messages are copied before the thread's list is cleared, so the tutorial
                // gets them while the chat view starts empty.
                ArrayList<MessageModel> tutorialMessages = new ArrayList<>(mThread.getMessages());
                mThread.getMessages().clear();
                mView.populateChatView();
                mView.showTutorial(tutorialMessages);
                mReadChatUseCase.setTutorialShown();
                mThread.setUnreadCounter(0);
                EventBus.getDefault().post(new Event<>(mThread, Event.EventType.UPDATE_MESSAGES));
            } else {
                if (mThread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID) {
                    mThread.setStackWeight(5);
                }
                mView.populateChatView();
                if (mThread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID) {
                    getTiles();
                }
            }
            String sharingText = mManageSmsUseCase.getSharingText();
            // Shared text takes priority and is saved as the draft at once. Only without it is the
            // stored draft restored.
            if (sharingText != null && !sharingText.isEmpty()) {
                mView.fillInput(sharingText);
                manageDraft(sharingText);
            } else {
                mView.fillDraft(mManageSmsUseCase.getDraft(mThread.getThreadId()));
            }

            Uri uri = mManageSmsUseCase.getSharingUri();
            if (uri != null) {
                mView.addAttachment(uri.toString());
            }
            // If every message is already in memory (the count equals the list size and is not
            // zero), the screen is fed from memory. Suggestions are then tokenized with a delayed
            // view callback, messages are marked read and tiles requested. Otherwise the full chat
            // is read through mReadChatObserver, which does the same work after its first message
            // and on completion.
            if (mThread.getThreadId() != ThreadModel.TUTORIAL_THREAD_ID)
                if (mThread.getMessageCount() == mThread.getMessages().size() && mThread.getMessageCount() != 0) {
                    if (mThread.needFastAnswers() && mView.isInputEmpty()) {
                        tokenizeMessage(mThread.getLastMessage(true));
                        mView.runAfterDelay(100L);
                    }
                    if (mThread.getThreadId() != ThreadModel.TUTORIAL_THREAD_ID)
                        markAsRead();
                    getTiles();
                } else
                    mReadChatUseCase.execute(ReadChatUseCase.Mode.READ_CHAT, "", mReadChatObserver);
        }
    }

    /**
     * Rebuilds the quick contacts. The previous request is disposed first. onSubscribe fills the
     * list with the recent contacts and keeps at most three of them. Each contact from the request
     * then takes the next slot, up to six, unless it equals a kept recent. Example: five recents
     * give index 3, so request results overwrite slots 3 and 4 and append slot 5. Two recents give
     * index 2 and up to four new contacts.
     */
    @Override
    public void showFastContacts() {
        if (!mFastContactsDisposable.isDisposed())
            mFastContactsDisposable.dispose();
        mReadChatUseCase.execute(ReadChatUseCase.Mode.GET_FAST_CONTACTS, 6, new Observer<ContactModel>() {
            int index, recentsCount;

            @Override
            public void onSubscribe(Disposable d) {
                mFastContactsDisposable = d;
                mFastContacts.clear();
                mFastContacts.addAll(mReadChatUseCase.getRecentContacts());
                if (mFastContacts.size() < 3)
                    index = mFastContacts.size();
                else
                    index = 3;
                recentsCount = index;
            }

            @Override
            public void onNext(ContactModel contactModel) {
                boolean exist = false;
                for (int q = 0; q < recentsCount; q++) {
                    ContactModel model = mFastContacts.get(q);
                    if (contactModel == null || contactModel.equals(model))
                        exist = true;
                }
                // When index is below the list size, a recent contact beyond the first three still
                // occupies that slot, so it is replaced rather than appended.
                if (!exist && index < 6) {
                    if (index < mFastContacts.size()) {
                        mFastContacts.set(index, contactModel);
                    } else {
                        mFastContacts.add(contactModel);
                    }
                    index++;
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                if (mContactsAdapterView != null)
                    mContactsAdapterView.updateAdapterView();
            }
        });
    }

    @Override
    public int getFastContactsCount() {
        return mFastContacts.size();
    }

    /**
     * Saves a non-empty draft for the current thread, or clears it for null or empty text. Nothing
     * happens without a thread or while the thread is not valid, so text typed while picking
     * recipients is not stored under the old thread.
     */
    @Override
    public void manageDraft(String draft) {
        if (mThread == null || !validThread)
            return;
        if (draft != null && !draft.isEmpty())
            mManageSmsUseCase.saveDraft(mThread.getThreadId(), draft);
        else
            mManageSmsUseCase.clearDraft(mThread.getThreadId());
    }

    /**
     * Forgets the card request in progress without touching the shown cards. A scrape result
     * arriving afterwards no longer matches the null id in addTiles.
     */
    @Override
    public void cancelInProgress() {
        mMagicCardMessageIdInProgress = null;
        magicCardPositionInProgress = -1;
    }

    Disposable mMarkAsReadDisposable = Disposables.empty();
    /**
     * Each id it receives is marked read in the thread. When the id parses as an integer, its
     * notification is cancelled as well; other ids just skip the cancel. The UPDATE_MESSAGES event
     * is posted once, when the stream completes.
     */
    private Observer<String> mMarkAsReadObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {
            mMarkAsReadDisposable = d;
        }

        @Override
        public void onNext(String result) {
            mThread.markMessageAsRead(result);
            mThread.setUnreadCounter(0);
            if (mView != null) {
                try {
                    mView.cancelNotification(Integer.parseInt(result));

                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
            EventBus.getDefault().post(new Event<>(mThread, Event.EventType.UPDATE_MESSAGES));
        }
    };

    /**
     * Resets the unread counter at once, then sends the unread ids to be marked read. With no
     * unread ids, no request runs. A previous mark-as-read request is cancelled first.
     */
    private void markAsRead() {
        mThread.resetUnreadCounter();
        String unreadIds[] = mThread.getUnreadIds();
        if (unreadIds.length > 0) {
            if (!mMarkAsReadDisposable.isDisposed())
                mMarkAsReadDisposable.dispose();
            mManageSmsUseCase.execute(mMarkAsReadObserver, ManageSmsUseCase.Mode.MARK_AS_READ, unreadIds);
        }
    }

    @Override
    public void addContact(int position) {
        // Positions outside the quick contacts list are ignored.
        if (position < 0 || position >= mFastContacts.size())
            return;
        ContactModel model = mFastContacts.get(position);
        if (mView != null)
            mView.addTag(model);
    }

    @Override
    public void usePreviousThread() {
        mReadChatUseCase.saveThread(mSavedThread);
    }

    @Override
    public boolean isCompose() {
        return mReadChatUseCase.isCompose();
    }

    /**
     * Picks the send path by recipient. A valid thread with one contact sends one message. A valid
     * thread with several contacts sends one copy per contact through SEND_MULTIPLE_MESSAGE.
     * Without a valid thread, the contact tags become the recipients and the new thread comes back
     * through mSendNewSmsObserver. A valid thread without contacts sends nothing and never falls
     * back to the tags.
     */
    @Override
    public void sendSms(String text) {
        if (mThread != null && validThread) {
            if (mThread.getContacts().size() == 1)
                mManageSmsUseCase.execute(mSendSmsObserver, ManageSmsUseCase.Mode.SEND_MESSAGE, text);
            else if (mThread.getContacts().size() > 1) {
                ContactModel models[] = new ContactModel[mThread.getContacts().size()];
                models = mThread.getContacts().toArray(models);
                // Forwards to mSendSmsObserver, so the single-contact and multi-contact paths
                // share the same view updates and the same disposable.
                mManageSmsUseCase.execute(new Observer<ThreadModel>() {
                    boolean shown;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mSendSmsObserver.onSubscribe(d);
                    }

                    /**
                     * Each contact gets its own copy; the conversation shows the message once.
                     */
                    @Override
                    public void onNext(ThreadModel thread) {
                        if (!shown && !thread.getMessages().isEmpty()) {
                            shown = true;
                            mSendSmsObserver.onNext(thread.getMessages().get(0));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mSendSmsObserver.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        mSendSmsObserver.onComplete();
                    }
                }, ManageSmsUseCase.Mode.SEND_MULTIPLE_MESSAGE, models, text);
            }
        } else if (mContactTags != null && mContactTags.size() > 0) {
            ArrayList<ContactModel> list = new ArrayList<>();
            // A tag without a contact holds raw typed text, which becomes both the name and the
            // number of a new contact.
            for (ContactTag tag : mContactTags) {
                if (tag.getContact() != null)
                    list.add(tag.getContact());
                else {
                    ContactModel model = new ContactModel();
                    model.setDisplayName(tag.text);
                    model.setPhoneNumber(tag.text);
                    list.add(model);
                }
            }
            ContactModel models[] = list.toArray(new ContactModel[list.size()]);
            mManageSmsUseCase.execute(mSendNewSmsObserver, ManageSmsUseCase.Mode.SEND_MULTIPLE_MESSAGE, models, text);
        }
    }

    /**
     * True when one of the two send paths in sendSms would have someone to send to.
     */
    @Override
    public boolean hasRecipients() {
        if (mThread != null && validThread && mThread.getContacts() != null && mThread.getContacts().size() > 0)
            return true;
        if (mContactTags != null && mContactTags.size() > 0)
            return true;
        return false;
    }

    /**
     * Called with the current input text. Suggestions are shown only while the input is empty, the
     * thread wants them and all three exist; any typed text hides them.
     */
    @Override
    public void handleFastAnswers(String text) {
        if (mThread == null)
            return;
        if (text.isEmpty() && mThread.needFastAnswers() && mFastAnswers.size() > 2)
            mView.showFastAnswers(mFastAnswers.get(0), mFastAnswers.get(1), mFastAnswers.get(2));
        else
            mView.hideFastAnswers();
    }

    /**
     * Scrolls to the newest message once each time the keyboard appears. keyboardHidden resets the
     * flag so the next appearance scrolls again.
     */
    @Override
    protected void keyboardShown() {
        if (!scrolledToLast) {
            scrolledToLast = true;
            mView.scrollToLast();
        }
    }

    @Override
    protected void keyboardHidden() {
        scrolledToLast = false;
    }

    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    @Override
    public void setMagicCardShown(boolean magicCardShown) {
        this.magicCardsShown = magicCardShown;
    }

    @Override
    public int getTilesCount() {
        return mTiles.size();
    }

    /**
     * Cards count as enabled only with at least one filtered tile, a shown position and no
     * dismissal.
     */
    @Override
    public boolean isMagicCardsEnabled() {
        return mTiles.size() > 0 && !magicCardsDismissed && magicCardPosition != -1;
    }

    @Override
    public void setDeltaY(int dy) {
        this.mDeltaY = dy;
    }

    /**
     * Passes the first visible position to the adapter. It keeps that position only while enabled
     * cards sit under the newest message, at position 0.
     */
    @Override
    public void chatViewUpdated() {
        if (mView == null)
            return;
        int firstPosition = mView.getFirstPosition();
        mMessagesAdapterView.setFirstPosition(firstPosition);
        if (firstPosition >= 0 && magicCardPosition == 0) {
            if (isMagicCardsEnabled())
                this.mFirstPosition = firstPosition;
        }
    }

    @Override
    public int getDeltaY() {
        return mDeltaY;
    }

    @Override
    public int getFirstPosition() {
        return mFirstPosition;
    }

    /**
     * Requests cards for the newest message unless they are already shown there or already being
     * fetched for it.
     */
    @Override
    public void showMagicCardsAtBottom() {
        if (magicCardPosition != 0 && magicCardPositionInProgress != 0) {
            getTiles();
        }
    }

    /**
     * Receives one scraped provider result for the request named by messageId; results for any
     * other id are ignored. Each call lowers the unprocessed count and puts a non-null tile at the
     * front of the results. Example: a response with two providers sets the count to 2. The second
     * call brings it to 0 and runs updateTiles, postUpdateTiles and completeUpdateTiles.
     */
    @Override
    public void addTiles(TileModel tileModel, String messageId) {
        if (mThread == null || !validThread) {
            return;
        }
        if (messageId == null || !messageId.equals(mMagicCardMessageIdInProgress))
            return;
        mBean.setUnprocessedCount(mBean.getUnprocessedCount() - 1);
        if (tileModel != null && mBean.getResults() != null)
            mBean.getResults().add(0, tileModel);
        // While referenced tiles are still pending, their observer finishes the cards instead,
        // since it checks for a zero count.
        if (mBean.getUnprocessedCount() == 0 && (mBean.getReference() == null || mBean.getReference().isEmpty() || !mBean.hasPendingTiles)) {
            updateTiles();
            postUpdateTiles();
            completeUpdateTiles();
        }
    }

    /**
     * These three overloads refresh the whole list, one message row or one position. They do
     * nothing once the adapter view is gone.
     */
    private void updateMessagesAdapterView() {
        if (mMessagesAdapterView != null)
            mMessagesAdapterView.updateAdapterView();
    }

    private void updateMessagesAdapterView(String messageId) {
        if (mMessagesAdapterView != null)
            mMessagesAdapterView.updateAdapterView(messageId);
    }

    private void updateMessagesAdapterView(int position) {
        if (mMessagesAdapterView != null)
            mMessagesAdapterView.updateAdapterView(position);
    }

    /**
     * Handles a tap on a message's card control. A failed message is first marked as outbox and
     * resent. If a request for that message is already running, nothing more happens. If its cards
     * are already shown, they are dismissed and the in-progress state cleared, so the tap works as
     * a toggle. Otherwise any shown cards are dismissed and a request for this message, with its
     * previous messages as context, replaces any running one.
     */
    @Override
    public void showMagicCards(MessageModel messageModel, boolean animate) {
        if (messageModel.getStatus() == IMessage.MessageStatus.FAILED) {
            messageModel.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
            updateMessagesAdapterView(messageModel.getId());
            EventBus.getDefault().post(new Event<>(null, Event.EventType.UPDATE_MESSAGES));
            retrySending(messageModel);
        }
        if (messageModel.isTileUrl())
            return;
        int index = mThread.getPosition(messageModel);
        ArrayList<MessageModel> list = mThread.getPreviousFiveMessages(messageModel);
        // This first test holds only while a request is running for a different message than the
        // shown one, and that request is for this message.
        if (magicCardPosition != magicCardPositionInProgress && index == magicCardPositionInProgress) {
            // a request for this message is already in progress
        } else if (index == magicCardPosition && !magicCardsDismissed) {
            dismissMagicCards();
            magicCardPositionInProgress = -1;
            mMagicCardMessageIdInProgress = null;
        } else {
            if (magicCardPosition != -1)
                dismissMagicCards();
            magicCardPositionInProgress = index;
            // An empty text still records the position, but no request is made.
            if (messageModel.getText().isEmpty()) {
                return;
            }
            mMagicCardMessageIdInProgress = messageModel.getId();
            setMagicCardMessage(messageModel);
            if (!mGetTilesDisposable.isDisposed())
                mGetTilesDisposable.dispose();
            mGetTilesUseCase.execute(list, animate, false, mGetTilesObserver);
        }
    }

    @Override
    public void dismissMagicCards() {
        mMessagesAdapterView.dismissMagicCards();
    }

    /**
     * Resends the body in place of the failed message, which takes the new message's id; errors
     * are ignored.
     */
    private void retrySending(MessageModel messageModel) {
        mManageSmsUseCase.execute(new Observer<MessageModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MessageModel sent) {
                messageModel.setMessageId(sent.getMessageId());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, ManageSmsUseCase.Mode.SEND_MESSAGE, messageModel.getSmsBody(), messageModel.getId());
    }

    @Override
    public int getMagicCardsPosition() {
        return magicCardPosition;
    }

    @Override
    public int getPositionForMessage(MessageModel messageModel) {
        return mThread.getPosition(messageModel);
    }

    @Override
    public void scrollToInitialPosition() {
        if (magicCardPosition != 0)
            mView.scrollToInitialPosition(mMagicCardMessageId);
    }

    /**
     * The index must be below getTilesCount.
     */
    @Override
    public TileModel getTile(int index) {
        return mTiles.get(index);
    }

    @Override
    public void hideMagicCardsInMessages() {
        // Ignored without an adapter, and once while reloading: the reload's slide-out ends here,
        // before or after the answer.
        if (!isReloading) {
            if (mMessagesAdapterView != null) {
                magicCardsDismissed = true;
                updateMessagesAdapterView();
                mMagicCardMessageId = null;
                magicCardPosition = -1;
            }
        } else {
            isReloading = false;
        }
    }

    /**
     * After the thread is deleted, other screens are told through DELETE_THREAD and this view
     * closes.
     */
    private Observer<String> mDeleteThreadObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {
            mDeleteThreadDisposable = d;
        }

        @Override
        public void onNext(String result) {
            EventBus.getDefault().post(new Event<>(mThread, Event.EventType.DELETE_THREAD));
            mView.finishView();
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Deletes the selected messages; selecting every message deletes the whole thread instead.
     * Otherwise each id is prefixed with mms/ or sms/ to mark its kind, the stack weight is
     * reduced per message, and mDeleteSmsObserver updates the list as each id comes back. Tutorial
     * messages are removed locally, and emptying the tutorial closes the view just as deleting a
     * thread does.
     */
    @Override
    public void deleteMessages(final ArrayList<MessageModel> messages) {
        if (mThread.getThreadId() != ThreadModel.TUTORIAL_THREAD_ID)
            if (messages.size() == mThread.getMessages().size()) {
                mManageSmsUseCase.execute(mDeleteThreadObserver, ManageSmsUseCase.Mode.DELETE_THREADS, "" + mThread.getThreadId());
            } else {
                // A set drops duplicates if the same message is passed twice.
                Set<String> ids = new HashSet<>();
                for (MessageModel message : messages) {
                    ids.add((message.isMms() ? "mms/" : "sms/") + message.getMessageId());
                    calculateWeight(false, message);
                }
                mManageSmsUseCase.execute(mDeleteSmsObserver, ManageSmsUseCase.Mode.DELETE_MESSAGE, ids.toArray(new String[ids.size()]));
            }
        else {
            for (MessageModel messageModel : messages) {
                mReadChatUseCase.deleteTutorialMessage(messageModel.getMessageId());
                mThread.removeMessage(messageModel.getId(), new ThreadModel.OnMessageRemoveListener() {
                    @Override
                    public void onRemove(String id) {
                        deleteMessages(id);
                    }
                });
                if (mThread.getMessages().size() > 0)
                    mThread.setDate(mThread.getMessages().get(0).getDate());
            }
            if (mThread.getMessages().size() != 0) {
                EventBus.getDefault().post(new Event<>(null, Event.EventType.UPDATE_MESSAGES));
                mView.unselectAllMessages();
                if (mThread.needFastAnswers())
                    if (mView.isInputEmpty()) {
                        tokenizeMessage(mThread.getLastMessage(true));
                    }
                magicCardPositionInProgress = -1;
                mMagicCardMessageIdInProgress = null;
            } else {
                EventBus.getDefault().post(new Event<>(mThread, Event.EventType.DELETE_THREAD));
                mView.finishView();
            }
        }
    }

    /**
     * Removes each deleted id from the thread. The removal callback drops the row from the view,
     * repairs the card positions and resets the message count. The thread date follows the newest
     * remaining message. On completion the selection is cleared, suggestions are tokenized again
     * for the new last message, and any card request in progress is forgotten.
     */
    private Observer<String> mDeleteSmsObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {
            mDeleteSmsDisposable = d;
        }

        @Override
        public void onNext(String s) {
            mThread.removeMessage(s, new ThreadModel.OnMessageRemoveListener() {
                @Override
                public void onRemove(String id) {
                    deleteMessages(id);
                    mThread.setMessageCount(mThread.getMessages().size());
                }
            });
            if (mThread.getMessages().size() > 0)
                mThread.setDate(mThread.getMessages().get(0).getDate());
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            EventBus.getDefault().post(new Event<>(null, Event.EventType.UPDATE_MESSAGES));
            mView.unselectAllMessages();
            if (mThread.needFastAnswers() && mView.isInputEmpty())
                tokenizeMessage(mThread.getLastMessage(true));
            magicCardPositionInProgress = -1;
            mMagicCardMessageIdInProgress = null;
        }
    };


    /**
     * Keeps the thread's stack weight in step with its messages: adding a message adds to the
     * weight and deleting one subtracts. Example: adding a photo and a text gives +10, and
     * deleting the photo afterwards gives -9.
     */
    private void calculateWeight(boolean addMessage, MessageModel message) {
        // image and video messages weigh nine times as much as other messages
        if (message.getMimeType() != null && (message.getMimeType().contains("image") || message.getMimeType().contains("video")))
            mThread.setStackWeight(mThread.getStackWeight() + (addMessage ? 1 : -1) * 9);
        else
            mThread.setStackWeight(mThread.getStackWeight() + (addMessage ? 1 : -1));
    }

    /**
     * Deletes the single message in args[0]. When it is the thread's only message, the whole
     * thread is deleted instead. Arguments of other types are ignored.
     */
    @Override
    public void deleteObject(Object[] args) {
        if (args[0] instanceof MessageModel) {
            MessageModel message = (MessageModel) args[0];
            if (1 == mThread.getMessages().size()) {
                mManageSmsUseCase.execute(mDeleteThreadObserver, ManageSmsUseCase.Mode.DELETE_THREADS, "" + mThread.getThreadId());
            } else {
                Set<String> ids = new HashSet<>();
                ids.add((message.isMms() ? "mms/" : "sms/") + message.getMessageId());
                mManageSmsUseCase.execute(mDeleteSmsObserver, ManageSmsUseCase.Mode.DELETE_MESSAGE, ids.toArray(new String[ids.size()]));
            }
        }
    }

    /**
     * Asks for suggestions for the thread's last message. Results arrive through
     * mSmartReplyObserver.
     */
    @Override
    public void requestFastAnswers() {
        requestSmartReply(mThread.getLastMessage(true));
    }

    /**
     * Objects that are not messages format as an empty string.
     */
    @Override
    public String formatMessageModel(Object object) {
        if (object instanceof MessageModel) {
            return ((MessageModel) object).formattedValue();
        } else
            return "";
    }

    /**
     * Requests cards for the newest message, index 0, from the last five messages. A thread with no
     * message requests none. Pending state of the
     * previous bean is reset first, so late scrape or referenced answers cannot finish the cards
     * for this request.
     */
    private void getTiles() {
        if (mBean != null) {
            mBean.hasPendingTiles = false;
            mBean.setUnprocessedCount(0);
        }
        ArrayList<MessageModel> list = mThread.getLastFiveMessages();
        if (list.size() == 0)
            return;
        MessageModel messageModel = mThread.getMessages().get(0);
        if (messageModel.isTileUrl())
            return;
        // The newest message is at position 0, so the request is recorded for position 0 and the
        // thread's last message id. mTiles is emptied so getTilesCount and isMagicCardsEnabled
        // report nothing until the response is applied.
        magicCardPositionInProgress = 0;
        mMagicCardMessageIdInProgress = mThread.getLastMessageId();
        setMagicCardMessage(messageModel);
        mTiles.clear();
        if (!mGetTilesDisposable.isDisposed())
            mGetTilesDisposable.dispose();
        mGetTilesUseCase.execute(list, false, false, mGetTilesObserver);
    }

    /**
     * Starts the referenced tiles request named by the response's reference, if there is one, and
     * marks it pending. Its tiles are placed in front of the response's results. Tiles of the
     * checked source without an image get an image request, built from their address or from the
     * title with two fixed prefixes removed. When no scraped providers remain, this observer
     * finishes the cards; otherwise the last addTiles call does.
     */
    private void getPendingTiles() {
        if (mBean.getReference() == null || mBean.getReference().isEmpty()) {
            mBean.hasPendingTiles = false;
            return;
        }
        mBean.hasPendingTiles = true;
        if (!mReferencedTilesDisposable.isDisposed())
            mReferencedTilesDisposable.dispose();
        mGetTilesUseCase.execute(GetTilesUseCase.UseCaseType.REFERENCED, mBean.getReference(),
                new Observer<DataListBean<TileModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mReferencedTilesDisposable = d;
                    }

                    @Override
                    public void onNext(DataListBean<TileModel> tileModelDataListBean) {
                        mBean.hasPendingTiles = false;
                        if (tileModelDataListBean.getResults() != null) {
                            mBean.getResults().addAll(0, tileModelDataListBean.getResults());
                            for (TileModel model : tileModelDataListBean.getResults()) {
                                if (model.getSource().equals("uber") && (model.getImage() == null || model.getImage().isEmpty())) {
                                    JsonObject object = new JsonObject();
                                    object.addProperty("provider", "google_maps");
                                    object.add("output_information", new JsonObject());
                                    if (model.getAddress() != null)
                                        object.addProperty("keywords", model.getAddress());
                                    else {
                                        model.setAddress(model.getTitle().replace("Request uber for ", "")
                                                .replace("Directions for ", ""));
                                        object.addProperty("keywords", model.getAddress());
                                    }
                                    mView.requestUberImage(object, mMagicCardMessageIdInProgress);
                                }
                            }
                        }
                        // updateTiles sets the providers to null, so a null value here also means
                        // the main response has already been applied.
                        if (mBean.getProviders() == null || mBean.getUnprocessedCount() == 0) {
                            updateTiles();
                            postUpdateTiles();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mBean.hasPendingTiles = false;
                        if (mBean.getProviders() == null || mBean.getUnprocessedCount() == 0) {
                            updateTiles();
                            postUpdateTiles();
                            completeUpdateTiles();
                        }
                    }

                    @Override
                    public void onComplete() {
                        mBean.hasPendingTiles = false;
                        if (mBean.getProviders() == null || mBean.getUnprocessedCount() == 0)
                            completeUpdateTiles();
                    }
                });
    }

    /**
     * Handles one card request. onSubscribe puts the target message into the loading state unless
     * it already has cards, removes old web views and cancels the referenced tiles of an earlier
     * response. onNext stores the response and either applies the results at once or hands each
     * provider to the view for scraping, leaving addTiles to finish. onComplete finishes only when
     * nothing is left to scrape.
     */
    public Observer<DataListBean<TileModel>> mGetTilesObserver = new Observer<DataListBean<TileModel>>() {

        boolean isError;

        @Override
        public void onSubscribe(Disposable d) {
            mGetTilesDisposable = d;
            if (mView == null || mMessagesAdapterView == null)
                return;
            isError = false;
            IMessage.MagicCardStatus status = mGetTilesUseCase.getMagicCardStatus(mMagicCardMessage);
            if (status == IMessage.MagicCardStatus.NO_MC ||
                    status == IMessage.MagicCardStatus.MC_LOCAL) {
                mMagicCardMessage.setMagicCardStatus(IMessage.MagicCardStatus.LOADING);
                updateMessagesAdapterView();
            }
            mView.removeWebViews();
            if (!mReferencedTilesDisposable.isDisposed())
                mReferencedTilesDisposable.dispose();
        }

        @Override
        public void onNext(DataListBean<TileModel> tileModelDataListBean) {
            if (mView == null || mMessagesAdapterView == null)
                return;
            mShown = (magicCardPosition == magicCardPositionInProgress)
                    && !tileModelDataListBean.isOffline();
            if (tileModelDataListBean.isSuccess() && tileModelDataListBean.getResults() != null) {
                mBean = tileModelDataListBean;
                getPendingTiles();
                isError = false;
                // With no providers the results are final. Empty results are saved and treated as
                // an error, which rolls back and settles the loading state; non-empty ones are
                // applied now. An empty result that has a reference leaves isError false, so
                // onComplete still runs completeUpdateTiles.
                if (mBean.getProviders() == null || mBean.getProviders().size() == 0) {
                    if (mBean.getResults().size() == 0) {
                        mGetTilesUseCase.saveData(mBean);
                        isError = mBean.getReference() == null;
                        mGetTilesObserver.onError(new Throwable("Empty response"));
                    } else
                        updateTiles();
                } else {
                    // The view scrapes each provider and reports back through addTiles; this count
                    // lets the last report finish the cards.
                    tileModelDataListBean.setUnprocessedCount(tileModelDataListBean.getProviders().size());
                    for (JsonObject object : tileModelDataListBean.getProviders())
                        mView.scrapeData(object, mMagicCardMessageIdInProgress);
                }
                if ((mBean.getProviders() == null || mBean.getProviders().size() == 0) && !isError)
                    postUpdateTiles();
            } else {
                // A failed or empty response rolls the in-progress position and id back to the
                // cards currently shown, and leaves nothing for onComplete to finish.
                isError = true;
                magicCardPositionInProgress = magicCardPosition;
                mMagicCardMessageIdInProgress = mMagicCardMessageId;
            }
        }

        // Rolls the in-progress state back to the shown cards and clears isReloading. A message
        // left loading gets DEFAULT only if it is the message whose cards are shown and tiles
        // exist, and NO_MC otherwise. For HTTP errors the error body is logged through the tile
        // use case.
        @Override
        public void onError(Throwable e) {
            isReloading = false;
            if (mView == null || mMessagesAdapterView == null)
                return;
            magicCardPositionInProgress = magicCardPosition;
            mMagicCardMessageIdInProgress = mMagicCardMessageId;
            if (mGetTilesUseCase.getMagicCardStatus(mMagicCardMessage) == IMessage.MagicCardStatus.LOADING) {
                if (mMagicCardMessage.getId().equals(mMagicCardMessageId))
                    mMagicCardMessage.setMagicCardStatus(mTiles.size() > 0 ? IMessage.MagicCardStatus.DEFAULT : IMessage.MagicCardStatus.NO_MC);
                else
                    mMagicCardMessage.setMagicCardStatus(IMessage.MagicCardStatus.NO_MC);
                updateMessagesAdapterView();
            }
            if (e instanceof HttpException) {
                try {
                    mGetTilesUseCase.logError(((HttpException) e).response().errorBody().string());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public void onComplete() {
            if (isError)
                return;
            if (mBean.getProviders() == null || mBean.getProviders().size() == 0)
                completeUpdateTiles();
        }
    };

    /**
     * Takes an image fetched for a card of the given message and puts it on every tile of the two
     * checked sources that still has no image. The list is refreshed and the response saved only
     * when something changed and the message is the one whose cards are shown.
     */
    @Override
    public void updatedUber(TileModel scrapedTile, String messageId) {
        if (messageId == mMagicCardMessageIdInProgress || messageId == mMagicCardMessageId) {
            boolean changed = false;
            for (TileModel tile : mTiles) {
                if (tile.getImage() != null && !tile.getImage().isEmpty())
                    continue;
                if (tile.getSource().equals("uber")) {
                    tile.setImage(scrapedTile.getImage());
                    changed = true;
                }
                if (tile.getSource().equals("waze")) {
                    tile.setImage(scrapedTile.getImage());
                    changed = true;
                }
            }
            if (changed && messageId == mMagicCardMessageId) {
                updateMessagesAdapterView();
                mGetTilesUseCase.saveData(mBean);
            }
        }
    }

    /**
     * Only one suggestion request runs at a time; starting one cancels the previous request.
     */
    private void requestSmartReply(String message) {
        if (!mFastAnswerDisposable.isDisposed())
            mFastAnswerDisposable.dispose();
        mFastAnswerUseCase.execute(message, mSmartReplyObserver);
    }

    @Override
    public boolean isValidThread() {
        return validThread;
    }

    /**
     * Parks the current thread. It is marked as in the background, remembered for
     * usePreviousThread and no longer valid, so sends go to the contact tags. Selected contacts
     * are cleared.
     */
    @Override
    public void keepThread() {
        if (mThread == null)
            return;
        validThread = false;
        mThread.setBackground(true);
        mSavedThread = mThread;
        selectedContacts.clear();
    }

    /**
     * Applies the current response; without a view it only saves it. Otherwise mTiles gets the
     * results as filtered by TileModel.getFilteredTiles, using the thread number, the sender flag,
     * the location and the location permission. Providers are cleared so later checks see the
     * response as applied, and the response is saved. Non-empty unfiltered results promote the
     * in-progress message and position to shown; empty ones roll the in-progress state back.
     */
    private void updateTiles() {
        if (mView == null) {
            if (mBean != null)
                mGetTilesUseCase.saveData(mBean);
            return;
        }
        mTiles.clear();
        mTiles.addAll(TileModel.getFilteredTiles(this, mThread.getPhoneNumber(), mBean.isSentByMe(),
                mView.getLocation(), mBean.getResults(), mView.checkLocationPermission()));
        mBean.setProviders(null);
        mGetTilesUseCase.saveData(mBean);

        if (mBean.getResults().size() > 0) {
            magicCardPosition = magicCardPositionInProgress;
            mMagicCardMessageId = mMagicCardMessageIdInProgress;
        } else {
            magicCardPositionInProgress = magicCardPosition;
            mMagicCardMessageIdInProgress = mMagicCardMessageId;
        }
    }

    /**
     * Shows the applied cards. For a new message, the dismissed flag is cleared, the whole list
     * refreshed and the message highlighted when tiles exist. forceAnimateMagicCards records
     * whether the cards had been dismissed, so they animate back in. For the message already
     * shown, only its row is refreshed.
     */
    private void postUpdateTiles() {
        if (mView == null)
            return;
        if (mBean.isSuccess() && mBean.getResults() != null) {
            forceAnimateMagicCards = magicCardsDismissed;
            if (!mShown) {
                mMessagesAdapterView.setDismissMagicCards(false);
                magicCardsDismissed = false;
                updateMessagesAdapterView();
                if (mTiles.size() > 0)
                    mView.highlightView(mMagicCardMessageId);
            } else if (magicCardPosition >= 0) {
                updateMessagesAdapterView(magicCardPosition);
            }
        }
    }

    /**
     * Ends the target message's loading state with DEFAULT when tiles exist and NO_MC when none
     * do. A message that is no longer loading is left alone.
     */
    private void completeUpdateTiles() {
        if (mView == null)
            return;
        if (mBean.isSuccess() && mBean.getResults() != null &&
                mGetTilesUseCase.getMagicCardStatus(mMagicCardMessage) == IMessage.MagicCardStatus.LOADING) {
            mMagicCardMessage.setMagicCardStatus(mTiles.size() > 0 ?
                    IMessage.MagicCardStatus.DEFAULT :
                    IMessage.MagicCardStatus.NO_MC);
            updateMessagesAdapterView();
        }
    }

    /**
     * Receives the threads created when sending to contact tags, and announces each one through
     * ADD_THREAD. With one tag, the screen switches to that thread and shows the sent message,
     * re-reading the card position. On completion, several tags close the view, while one tag
     * clears attachments and suggestions and refreshes the chat and the toolbar.
     */
    private Observer<ThreadModel> mSendNewSmsObserver = new Observer<ThreadModel>() {
        @Override
        public void onSubscribe(Disposable d) {
            mSendSmsDisposable = d;
        }

        @Override
        public void onNext(ThreadModel threadModel) {
            EventBus.getDefault().post(new Event<>(threadModel, Event.EventType.ADD_THREAD));
            if (mContactTags.size() == 1) {
                mThread = threadModel;
                calculateWeight(true, threadModel.getMessages().get(0));
                mView.addMessage(threadModel.getMessages().get(0));
                if (mMagicCardMessageId != null) {
                    magicCardPosition = mMessagesAdapterView.getPositionForMessageId(mMagicCardMessageId);
                    magicCardPositionInProgress = magicCardPosition;
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            if (mContactTags.size() > 1)
                mView.finishView();
            else if (mContactTags.size() == 1) {
                mView.closeAttachments();
                mView.hideFastAnswers();
                mView.updateChatView();
                mView.populateToolbar();
            }
        }
    };
    /**
     * Shows each sent message, puts it at the front of the thread and updates the message count
     * before posting UPDATE_MESSAGES. For MMS, each part with a mime type is logged as an event
     * named by that type; parts without one are skipped. On completion, attachments and
     * suggestions are cleared.
     */
    private Observer<MessageModel> mSendSmsObserver = new Observer<MessageModel>() {
        @Override
        public void onSubscribe(Disposable d) {
            mSendSmsDisposable = d;
        }

        @Override
        public void onNext(MessageModel messageModel) {
            if (mView != null) {
                calculateWeight(true, messageModel);
                mView.addMessage(messageModel);
            }
            if (mMagicCardMessageId != null) {
                magicCardPosition = mMessagesAdapterView.getPositionForMessageId(mMagicCardMessageId);
                magicCardPositionInProgress = magicCardPosition;
            }
            mThread.getMessages().add(0, messageModel);
            mThread.setMessageCount(mThread.getMessages().size());
            EventBus.getDefault().post(new Event<>(mThread, Event.EventType.UPDATE_MESSAGES));
            if (mView != null && messageModel.isMms() && messageModel.getMmsParts() != null) {
                for (MmsModel model : messageModel.getMmsParts()) {
                    JSONObject object = new JSONObject();
                    if (model.getMimeType() != null)
                        try {
                            object.put("mimeType", model.getMimeType());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    if (model.getMimeType() == null)
                        continue;
                    // Video is checked before image, and the vCard type must match exactly. Other
                    // types log nothing.
                    if (model.getMimeType().contains("video"))
                        mView.logEvent("Video Shared", object);
                    else if (model.getMimeType().contains("image"))
                        mView.logEvent("Image Shared", object);
                    else if (model.getMimeType().equals("text/x-vcard"))
                        mView.logEvent("Contact Shared", object);
                    else if (model.getMimeType().contains("audio"))
                        mView.logEvent("Audio Shared", object);
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            mView.closeAttachments();
            mView.hideFastAnswers();
            mView.updateChatView();
        }
    };

    @Override
    public boolean hasSaved() {
        if (mThread != null)
            return mThread.hasContactSaved();
        return false;
    }

    @Override
    public void requestDialerView() {
        mView.showDialer(mThread.getPhoneNumber());
    }

    @Override
    public void requestPhoneContactView() {
        mView.showPhoneContact(mThread.getPhoneNumber(), mThread.hasContactSaved());
    }

    /**
     * Answers once whether the cards should animate. It is true if postUpdateTiles asked for it,
     * or if cards at the newest message have not been shown since the last reset. Both flags are
     * consumed, so the next call returns false until one of them is set again.
     */
    @Override
    public boolean forceAnimateMagicCards() {
        boolean result = forceAnimateMagicCards || !magicCardsShown && magicCardPosition == 0;
        forceAnimateMagicCards = false;
        magicCardsShown = true;
        return result || !magicCardsShown;
    }

    /**
     * Removes a deleted message's row from the view and repairs the card state. Deleting the
     * message whose cards are shown forgets its cards. If the cards or the request sat at the
     * deleted index, the request is cancelled and cards are requested for the newest message. If
     * they sat above it, positions are recomputed from their ids. Example: cards at 4 and a
     * deletion at 1 make the adapter report 3.
     */
    private void deleteMessages(String id) {
        int deletedIndex = mView.deleteMessage(id);
        if (id.equals(mMagicCardMessageId)) {
            mMagicCardMessageId = null;
            magicCardPositionInProgress = magicCardPosition = -1;
            mMagicCardMessageIdInProgress = null;
        }
        if (!magicCardsDismissed) {
            if (magicCardPosition == deletedIndex || magicCardPositionInProgress == deletedIndex) {
                if (!mGetTilesDisposable.isDisposed())
                    mGetTilesDisposable.dispose();
                magicCardsDismissed = true;
                updateMessagesAdapterView();
                getTiles();
            } else if (magicCardPosition > deletedIndex || magicCardPositionInProgress > deletedIndex) {
                if (magicCardPosition > deletedIndex) {
                    if (mMagicCardMessageId != null)
                        magicCardPosition = mMessagesAdapterView.getPositionForMessageId(mMagicCardMessageId);
                    updateMessagesAdapterView();
                }
                if (magicCardPositionInProgress > deletedIndex && mMagicCardMessageIdInProgress != null)
                    magicCardPositionInProgress = mMessagesAdapterView.getPositionForMessageId(mMagicCardMessageIdInProgress);
            }
        }
    }

    /**
     * Opens the contact picker filtered by the name when the read use case finds contacts for it,
     * and with an empty filter otherwise.
     */
    @Override
    public void findContact(String displayName) {
        if (hasContacts(displayName)) {
            mView.pickContact(displayName);
        } else {
            mView.pickContact("");
        }
    }

    @Override
    public boolean hasContacts(String displayName) {
        return mReadChatUseCase.hasContacts(displayName);
    }

    /**
     * Selected contacts, matched by phone number, show the selected state instead of an avatar.
     * Otherwise the avatar is unknown when the contact has no first letter, and a photo when it
     * has a contact URI. In the remaining cases it shows a letter and colour keyed by the contact
     * id, with an empty id used when the id is null.
     */
    @Override
    public void populateViewHolder(ChatContract.ContactViewHolder holder, ContactModel contact) {
        holder.displayName(contact.getDisplayName());
        holder.displayNumber(contact.getPhoneNumber());
        String resource = contact.getSenderFirstLetter();
        if (!selectedContacts.contains(contact.getPhoneNumber())) {
            if (resource.isEmpty()) {
                holder.setAvatarUnknown();
            } else if (contact.getContactUri() != null) {
                holder.setAvatarKnown(contact.getContactUri());
            } else if (contact.getId() == null) {
                holder.setAvatarKnown("", resource, contact.getColorIndex());
            } else {
                holder.setAvatarKnown(contact.getId(), resource, contact.getColorIndex());
            }
        } else
            holder.setSelected();
    }

    @Override
    public void populateContactViewHolder(FastContactsAdapter.ViewHolder holder, int index) {
        // Indices past the end of the quick contacts list are ignored.
        if (index >= mFastContacts.size())
            return;
        ContactModel model = mFastContacts.get(index);
        populateViewHolder(holder, model);
    }

    /**
     * Accepts an optional leading plus followed by 4 to 13 digits, and nothing else. Example:
     * +49151 and 12345 pass; 123, 12-345 and numbers with spaces fail.
     */
    @Override
    public boolean isValidPhone(String phone) {
        if (phone == null || phone.isEmpty())
            return false;
        return phone.matches("^[+]?[0-9]{4,13}$");
    }

    /**
     * Handles EventBus events after the base presenter. UPDATE_THREAD for this thread appends the
     * messages the view lacks, refreshes suggestions, marks messages read and requests cards
     * again. MESSAGE_UPDATED for this thread refreshes that row and requests cards again. The
     * other types refresh the toolbar or the card row, read the thread again, quit, reload quick
     * contacts or append messages passed in a list.
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.getEventType() == Event.EventType.UPDATE_THREAD) {
            if (mThread != null && mThread.equals(event.getData())) {
                // With a thread id of -1, the event's instance, which is equal by equals, replaces
                // the one held here.
                if (mThread.getThreadId() == -1) {
                    mThread = (ThreadModel) event.getData();
                }
                if (!validThread)
                    return;
                // Messages are stored newest first, so the ones the view lacks are at indices 0 to
                // size minus view count minus 1, and they are added oldest first. Example: 12
                // messages in the thread and 10 shown add index 1, then index 0.
                for (int counter = mThread.getMessages().size() - mView.getMessagesCount() - 1; counter >= 0; counter--) {
                    calculateWeight(true, mThread.getMessages().get(counter));
                    mView.addMessage(mThread.getMessages().get(counter));
                }
                if (mMagicCardMessageId != null) {
                    magicCardPosition = mMessagesAdapterView.getPositionForMessageId(mMagicCardMessageId);
                    magicCardPositionInProgress = magicCardPosition;
                }
                if (mThread.needFastAnswers()) {
                    if (!mFastAnswerDisposable.isDisposed())
                        mFastAnswerDisposable.dispose();
                    mFastAnswerUseCase.execute(mThread.getLastMessage(true), mSmartReplyObserver);
                }
                markAsRead();
                // Cards are marked dismissed and not yet shown, so the request for the new newest
                // message shows them fresh and lets them animate.
                magicCardsShown = false;
                magicCardsDismissed = true;
                getTiles();
            }
        } else if (event.getEventType() == Event.EventType.MESSAGE_UPDATED) {
            if (event.getData() == null || !(event.getData() instanceof MessageModel))
                return;
            MessageModel model = (MessageModel) event.getData();
            if (model.getThreadId() == mThread.getThreadId()) {
                updateMessagesAdapterView(model.getId());
                magicCardsShown = false;
                magicCardsDismissed = true;
                validThread = true;
                getTiles();
            }
        } else if (event.getEventType() == Event.EventType.UPDATE_CHAT) {
            mView.populateToolbar();
        } else if (event.getEventType() == Event.EventType.WEBSITE_UPDATED) {
            if (magicCardPosition >= 0) {
                updateMessagesAdapterView(magicCardPosition);
            }
        } else if (event.getEventType() == Event.EventType.THREAD_STORED) {
            readThread();
        } else if (event.getEventType() == Event.EventType.QUITE_APP) {
            if (mView != null)
                mView.quitApp();
        } else if (event.getEventType() == Event.EventType.RELOAD_FAST_CONTACTS) {
            showFastContacts();
        } else if (event.getEventType() == Event.EventType.UN_UPDATED_MESSAGES) {
            if (mView == null || event.getData() == null)
                return;
            ArrayList<MessageModel> models = (ArrayList<MessageModel>) event.getData();
            // Only messages for the open, valid thread are added, judged by the first message's
            // thread id.
            if (models.size() > 0 && mThread != null && validThread && mThread.getThreadId() == models.get(0).getThreadId()) {
                if (mView != null)
                    for (MessageModel model : models) {
                        calculateWeight(true, model);
                        mView.addMessage(model);
                    }
                getTiles();
            }
        }
    }

    /**
     * Typed text that matches the same number pattern as isValidPhone becomes a tag at once.
     */
    @Override
    public void updateForInput(String text) {
        if (text.matches("^[+]?[0-9]{4,13}$")) {
            mView.addNewTag(text);
        }
    }

    @Override
    public void updateTagsFromContacts() {
        List<ContactTag> tags = mReadChatUseCase.getSavedTags();
        if (tags != null)
            for (ContactTag tag : tags)
                mView.addTag(tag);
    }

    /**
     * Toggles a tag. A tag not yet in the list is added, and its contact's number or its raw text
     * is recorded as selected. A tag already in the list whose contact is no longer selected is
     * removed and unrecorded. A ClassCastException raised in the block is printed and ignored.
     */
    @Override
    public void updateTagIfNeeded(List<? extends Tag> tagList, ContactTag tag) {
        try {
            int index = tagList.indexOf(tag);
            if (index == -1) {
                mView.addTag(tag);
                if (tag.getContact() == null)
                    selectedContacts.add(tag.text);
                else
                    selectedContacts.add(tag.getContact().getPhoneNumber());
            } else if (tag.getContact() != null && !tag.getContact().isSelected()) {
                mView.removeTag(index);
                if (tag.getContact() == null)
                    selectedContacts.remove(tag.text);
                else
                    selectedContacts.remove(tag.getContact().getPhoneNumber());
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recipients changed, so the old thread stops being valid. With exactly one tag, its
     * contact number or raw text is looked up, and the thread found is announced through
     * THREAD_WANTED. With any other count, cards and the chat are cleared. The tag list is kept
     * only in the one-tag case.
     */
    @Override
    public void getThreadForTags(List<? extends Tag> tags) {
        validThread = false;
        if (tags.size() == 1) {
            mContactTags = (ArrayList<ContactTag>) tags;
            ContactTag phone = mContactTags.get(0);
            String address = phone.text;
            if (phone.getContact() != null)
                address = phone.getContact().getPhoneNumber();
            mReadChatUseCase.execute(ReadChatUseCase.Mode.GET_THREAD_ID, address, new Observer<ThreadModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ThreadModel threadModel) {
                    mEventBus.post(new Event<>(threadModel, Event.EventType.THREAD_WANTED));
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            dismissMagicCards();
            cancelInProgress();
            mView.clearChat();
        }
    }

    /**
     * Mirrors updateTagIfNeeded by dropping the tag's number, or its raw text, from the selected
     * contacts.
     */
    @Override
    public void removeTag(ContactTag tag) {
        if (tag.getContact() == null)
            selectedContacts.remove(tag.text);
        else
            selectedContacts.remove(tag.getContact().getPhoneNumber());
    }

    @Override
    public void setSearchAdapter(ChatContract.SearchAdapterView adapter) {
        this.mSearchAdapter = adapter;
    }

    @Override
    public void selectContact(ContactModel model) {
        mView.selectContact(model);
    }

    /**
     * viewPaused and viewResumed keep the thread's background flag in step with the view, but only
     * for a valid thread.
     */
    @Override
    public void viewPaused() {
        if (mThread != null && validThread)
            mThread.setBackground(true);
    }

    @Override
    public void viewResumed() {
        if (mThread != null && validThread)
            mThread.setBackground(false);
    }

    /**
     * Chooses recipients the same way as sendSms. The use case gets one string array holding the
     * number first and then every file path. Example: sendMMS("123456", "a.jpg", "b.mp4") passes
     * ["123456", "a.jpg", "b.mp4"].
     */
    @Override
    public void sendMMS(String phoneNo, String... filePath) {
        if (mThread != null && validThread) {
            ArrayList<String> args = new ArrayList<>();
            args.add(phoneNo);
            args.addAll(Arrays.asList(filePath));
            mManageSmsUseCase.execute(mSendSmsObserver, ManageSmsUseCase.Mode.SEND_MMS, args.toArray(new String[args.size()]));
        } else if (mContactTags != null && mContactTags.size() > 0) {
            ArrayList<ContactModel> list = new ArrayList<>();
            for (ContactTag tag : mContactTags) {
                if (tag.getContact() != null)
                    list.add(tag.getContact());
                else {
                    ContactModel model = new ContactModel();
                    model.setDisplayName(tag.text);
                    model.setPhoneNumber(tag.text);
                    list.add(model);
                }
            }
            ContactModel models[] = list.toArray(new ContactModel[list.size()]);
            ArrayList<String> args = new ArrayList<>();
            args.add(phoneNo);
            args.addAll(Arrays.asList(filePath));
            mManageSmsUseCase.execute(mSendNewSmsObserver, ManageSmsUseCase.Mode.SEND_MULTIPLE_MMS, models, args.toArray(new String[args.size()]));
        }
    }

    @Override
    public void attachContact(String id) {
        mView.attachContact(id);
    }

    /**
     * Replaces the target message of card requests. If the old target is still loading, it is
     * settled first so it does not stay loading. It gets DEFAULT if offline card data exists for
     * it, MC_LOCAL if its text contains an email, phone number or URL, and NO_MC otherwise.
     * Messages with an image URL always get NO_MC.
     */
    public void setMagicCardMessage(MessageModel mMagicCardMessage) {
        if (this.mMagicCardMessage != null) {
            if (mGetTilesUseCase.getMagicCardStatus(this.mMagicCardMessage) == IMessage.MagicCardStatus.LOADING) {
                boolean local = false, response = false;
                if (this.mMagicCardMessage.getImageUrl() == null) {
                    String text = this.mMagicCardMessage.getText();
                    response = mGetTilesUseCase.hasOfflineData(this.mMagicCardMessage.getId());
                    if (Utils.hasEmails(text) || Utils.hasPhones(text) || Utils.hasUrls(text))
                        local = true;
                }
                if (response)
                    this.mMagicCardMessage.setMagicCardStatus(IMessage.MagicCardStatus.DEFAULT);
                else if (local)
                    this.mMagicCardMessage.setMagicCardStatus(IMessage.MagicCardStatus.MC_LOCAL);
                else
                    this.mMagicCardMessage.setMagicCardStatus(IMessage.MagicCardStatus.NO_MC);
                updateMessagesAdapterView();
            }
        }
        this.mMagicCardMessage = mMagicCardMessage;
    }

    /**
     * Only text messages, those without an image URL, are passed to the view on click.
     */
    @Override
    public void messageClicked(MessageModel messageModel) {
        if (messageModel.getImageUrl() == null)
            mView.handleTextMessageClick(messageModel);
    }

    /**
     * A dropped tile is turned into a link, shortened through the tile use case and sent as a
     * message under a fixed intro line, with a progress dialog shown during the request. A dropped
     * message is sent again as its text. Other drops are ignored.
     */
    @Override
    public void handleDropOnSend(Object[] args) {
        if (args[0] instanceof TileModel) {
            Uri uri = getTileUri((TileModel) args[0]);
            mView.showProgressDialog(true);
            mGetTilesUseCase.execute(GetTilesUseCase.UseCaseType.URL_SHORTENER, uri.toString(), new Observer<ShortenerResponse>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ShortenerResponse shortenerResponse) {
                    mView.hideProgressDialog(null);
                    sendSms("Check out this card from Magic Chat\n" + shortenerResponse.getUrl());
                    mView.logEvent("Magic card shared", new JSONObject());
                }

                @Override
                public void onError(Throwable e) {
                    mView.hideProgressDialog("Something went wrong!");
                }

                @Override
                public void onComplete() {

                }
            });
        } else if (args[0] instanceof IMessage) {
            sendSms(((IMessage) args[0]).getText());
        }
    }

    /**
     * Works like handleDropOnSend, except that the text goes to the view's share action instead of
     * being sent as a message.
     */
    @Override
    public void handleDropOnShare(Object[] args) {
        if (args[0] instanceof TileModel) {
            Uri uri = getTileUri((TileModel) args[0]);
            mView.showProgressDialog(true);
            mGetTilesUseCase.execute(GetTilesUseCase.UseCaseType.URL_SHORTENER, uri.toString(), new Observer<ShortenerResponse>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ShortenerResponse shortenerResponse) {
                    mView.hideProgressDialog(null);
                    mView.shareTile("Check out this card from Magic Chat\n" + shortenerResponse.getUrl());
                }

                @Override
                public void onError(Throwable e) {
                    mView.hideProgressDialog("Something went wrong!");
                }

                @Override
                public void onComplete() {

                }
            });
        } else if (args[0] instanceof IMessage) {
            mView.shareTile(((IMessage) args[0]).getText());
        }
    }

    @Override
    public void requestLocation() {
        if (mView != null)
            mView.requestLocation();
    }

    /**
     * Builds the link for a tile. Two sources use fixed base addresses and pass the tile's link
     * through Utils.encryptMsg. Every other source uses the tile's own link and passes the tile's
     * JSON from the view through it. The result always goes into the u_q query parameter.
     */
    private Uri getTileUri(TileModel tileModel) {
        Uri uri;
        String encrypt, data = mView.getJsonString(tileModel);
        if (tileModel.getSource().equals("ub_phone")) {
            encrypt = Utils.encryptMsg(tileModel.getLink());
            uri = Uri.parse("http://shortlink.example/phone").buildUpon().appendQueryParameter("u_q", encrypt).build();
        } else if (tileModel.getSource().equals("ub_email")) {
            encrypt = Utils.encryptMsg(tileModel.getLink());
            uri = Uri.parse("http://shortlink.example/email").buildUpon().appendQueryParameter("u_q", encrypt).build();
        } else {
            encrypt = Utils.encryptMsg(data);
            uri = Uri.parse(tileModel.getLink()).buildUpon().appendQueryParameter("u_q", encrypt).build();
        }
        return uri;
    }

    /**
     * Reloads the cards for the current target message. The shown cards are dismissed, the
     * in-progress state cleared, the message reset to NO_MC and a new request started with both
     * flags true. isReloading turns the next hideMagicCardsInMessages call into a no-op, and
     * onError clears it as well.
     */
    @Override
    public void stopAnimateAndRefresh() {
        mMessagesAdapterView.dismissMagicCards();
        cancelInProgress();
        if (mMagicCardMessage != null) {
            if (mMagicCardMessage.isTileUrl())
                return;
            int position = mThread.getPosition(mMagicCardMessage);
            ArrayList<MessageModel> list = mThread.getPreviousFiveMessages(mMagicCardMessage);
            magicCardPositionInProgress = position;
            if (mMagicCardMessage.getText().isEmpty()) {
                return;
            }
            mMagicCardMessageIdInProgress = mMagicCardMessage.getId();
            if (!mGetTilesDisposable.isDisposed())
                mGetTilesDisposable.dispose();
            mMagicCardMessage.setMagicCardStatus(IMessage.MagicCardStatus.NO_MC);
            isReloading = true;
            mGetTilesUseCase.execute(list, true, true, mGetTilesObserver);
        }
    }

    @Override
    public void forwardToContacts(String text) {
        if (mView != null)
            mView.forwardToContacts(text);
    }

    @Override
    public void requestWritePermission(ImageLoader.PermissionListener listener) {
        if (mView != null)
            mView.requestWritePermission(listener);
    }

    /**
     * Fetches a tile for a link in a message and gives it to the given adapter view. On error, the
     * main messages adapter shows the plain link instead.
     */
    @Override
    public void getTileFromUrl(final ChatContract.AdapterView adapterView, final IMessage messageModel, String url) {
        mGetTilesUseCase.execute(GetTilesUseCase.UseCaseType.GET_TILE_FROM_URL, url, new Observer<TileModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(TileModel tileModel) {
                adapterView.setTileModel(tileModel, messageModel);
            }

            @Override
            public void onError(Throwable e) {
                mMessagesAdapterView.showLink(messageModel);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
