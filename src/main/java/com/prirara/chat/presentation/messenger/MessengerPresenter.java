/*
 * Keeps the in-memory list of message threads behind a conversation list screen and drives its
 * view and adapter view from that list. A full read through ReadThreadsUseCase calls back into
 * this presenter as an Observer: each thread is routed to the visible list or to an archived side
 * list, then gets a contact-name lookup. EventBus events (new messages, thread requests, contact
 * changes, deletions) change the same lists on the main thread, and most paths end by re-sorting
 * and redrawing. subscribe(view, adapterView) must come before readSms, because the callbacks use
 * both views. unsubscribe cancels every pending subscription and clears the views.
 */
package com.prirara.chat.presentation.messenger;

import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import com.prirara.chat.common.Utils;
import com.prirara.chat.domain.entities.ContactModel;
import com.prirara.chat.domain.entities.MessageModel;
import com.prirara.chat.domain.entities.MmsModel;
import com.prirara.chat.domain.entities.ThreadModel;
import com.prirara.chat.domain.events.Event;
import com.prirara.chat.domain.usecase.ManageSmsUseCase;
import com.prirara.chat.domain.usecase.messenger.ReadThreadsUseCase;
import com.prirara.chat.presentation.core.BaseContract;
import com.prirara.chat.presentation.core.BasePresenter;
import com.stfalcon.chatkit.commons.models.IMessage;

import icepick.State;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the Observer of the full thread read itself, so onSubscribe, onNext, onError and
 * onComplete below belong to that read.
 */
public class MessengerPresenter extends BasePresenter implements MessengerContract.Presenter, Observer<ThreadModel> {

    MessengerContract.View mView;
    MessengerContract.AdapterView mAdapterView;

    ReadThreadsUseCase mReadMessagesUseCase;
    ManageSmsUseCase mManageSmsUseCase;

    /**
     * Marked for Icepick state saving; only this list carries the annotation, so selection,
     * archives and the archive-mode flag are not part of the saved state.
     */
    @State
    ArrayList<ThreadModel> mMessages = new ArrayList<>();
    /**
     * Holds exactly the threads whose isSelected flag is true; selectItem and unselectAllItems
     * change both together, and isSelectionMode is simply "this list is non-empty".
     */
    private ArrayList<ThreadModel> mSelectedThreads = new ArrayList<>();
    /**
     * Threads that the full read found in archivedIds; they are kept out of mMessages, and
     * saveArchives hands them to the use case.
     */
    private ArrayList<ThreadModel> mArchived = new ArrayList<>();

    /**
     * Set on each readSms call; unarchiveThreads only works when it is true, and the UNARCHIVED
     * event is ignored when it is true.
     */
    private boolean isArchives;
    /**
     * Subscription of the running full read, stored either by onSubscribe below or by
     * mNewThreadsObserver. Disposables.empty() starts out not disposed, so the MESSAGE event
     * cannot start a new-threads read until a first read has completed and disposed it.
     */
    Disposable mDisposable = Disposables.empty();
    Disposable mSingleThreadDisposable = Disposables.empty();
    Disposable mDeleteThreadsDisposable = Disposables.empty();
    /**
     * One container for all per-thread contact lookups. A disposed CompositeDisposable disposes
     * anything added to it later, so CONTACTS_UPDATED replaces it with a fresh one after
     * disposing.
     */
    CompositeDisposable mReadContactDisposables = new CompositeDisposable();
    /**
     * Set to null by unsubscribe, which is why saveRecentContacts checks it; several paths post
     * through EventBus.getDefault() directly instead.
     */
    EventBus mEventBus = EventBus.getDefault();

    /**
     * Thread ids as strings, compared in onNext against getThreadId() + "". When it is filled from
     * an array, Arrays.asList gives a fixed-size view.
     */
    List<String> archivedIds = new ArrayList<>();

    @Inject
    public MessengerPresenter(ReadThreadsUseCase readMessagesUseCase, ManageSmsUseCase manageSmsUseCase) {
        this.mReadMessagesUseCase = readMessagesUseCase;
        this.mManageSmsUseCase = manageSmsUseCase;
    }

    @Override
    public void subscribe(MessengerContract.View view, MessengerContract.AdapterView adapterView) {
        mView = view;
        mAdapterView = adapterView;

        // Registers onEvent with the bus. unsubscribe unregisters it, and EventBus rejects
        // registering the same subscriber twice, so each subscribe needs a matching unsubscribe.
        mEventBus.register(this);
    }

    @Override
    public void readSms(boolean storagePermissionGranted, boolean isArchives) {
        this.isArchives = isArchives;
        if (storagePermissionGranted) {
            if (!isArchives) {
                // Loaded before the read starts because onNext needs it to decide, per thread,
                // between mMessages and mArchived; a null result keeps the previous list.
                String archivedIds[] = mReadMessagesUseCase.getArchivedIds();
                if (archivedIds != null)
                    this.archivedIds = Arrays.asList(archivedIds);

                // Cancels any read still running, so two full reads never feed onNext at the same
                // time.
                if (!mDisposable.isDisposed())
                    mDisposable.dispose();

                mReadMessagesUseCase.execute(MessengerPresenter.this);
            } else {
                mMessages.addAll(mReadMessagesUseCase.getArchives());
                mView.showNoItems(mMessages.size() == 0);

                mAdapterView.updateAdapterView();
            }
        } else {
            mView.requestPermission();
        }
    }

    @Override
    public int getAdapterCount() {
        return mMessages.size();
    }

    @Override
    public void populateViewHolder(MessengerContract.ViewHolder viewHolder, int position) {
        ThreadModel thread = mMessages.get(position);

        viewHolder.displayTime(thread.getTime());
        viewHolder.displayTitle(thread.getTitle());
        viewHolder.displayMessage(thread.getLastMessage(false));

        if (thread.getLastMessageStatus() == IMessage.MessageStatus.FAILED) {
            viewHolder.showError();
        } else if (thread.getUnreadCount() > 0) {
            String count = thread.getUnreadCount() + "";
            viewHolder.showUnreadBubble(thread.getUnreadCount() > 10 ? "10+" : count);
        } else {
            viewHolder.hideNotifierLayout();
        }

        String firstLetter = thread.getSenderFirstLetter();

        // A selected row shows the selection state instead of any avatar. Otherwise the first
        // available source wins: contact URI, then contact id with letter and color, then an
        // unknown avatar when there is no first letter, then the letter on its color.
        if (thread.isSelected()) {
            viewHolder.setSelected();
        } else {
            if (thread.getContactUri() != null) {
                viewHolder.setAvatarImageFromUri(thread.getContactUri());
            } else if (thread.getContactId() != null) {
                viewHolder.setAvatarImageFromId(thread.getContactId(), firstLetter, thread.getColorIndex());
            } else if (firstLetter.isEmpty()) {
                viewHolder.setAvatarUnknown();
            } else {
                viewHolder.setAvatarText(firstLetter, thread.getColorIndex());
            }
        }
    }

    @Override
    public void populateViewHolder(MessengerContract.BaseViewHolder viewHolder, ThreadModel thread, String searchableText) {
        viewHolder.displayTime(thread.getTime());
        viewHolder.displayTitle(thread.getTitle());

        String snippet = thread.getSnippet();

        if (searchableText != null && !searchableText.isEmpty()) {
            // contains is case-sensitive, so a query that differs only in case leaves the snippet
            // unchanged.
            if (snippet.contains(searchableText)) {
                // Trimming happens only when split gives exactly two parts, that is, when the
                // query occurs once and is not at the very end. String.split drops trailing empty
                // strings, so "see you tomorrow" with query "tomorrow" yields one part, and a
                // double occurrence yields three.
                String split[] = snippet.split(Pattern.quote(searchableText));
                if (split.length == 2) {
                    String textBefore = split[0];
                    String textAfter = split[1];

                    // Keeps only the last 10 characters before the match. For "please call the
                    // office back today" and query "back", the 23-character prefix becomes "...he
                    // office ", giving "...he office back today".
                    if (textBefore.length() > 10) {
                        textBefore = "..." + textBefore.substring(split[0].length() - 10);
                    }

                    snippet = textBefore + searchableText + textAfter;
                }
            }
        }

        viewHolder.displayMessage(snippet);

        String firstLetter = thread.getSenderFirstLetter();

        if (thread.getContactUri() != null) {
            viewHolder.setAvatarImageFromUri(thread.getContactUri());
        } else if (thread.getContactId() != null) {
            viewHolder.setAvatarImageFromId(thread.getContactId(), firstLetter, thread.getColorIndex());
        } else if (firstLetter.isEmpty()) {
            viewHolder.setAvatarUnknown();
        } else {
            viewHolder.setAvatarText(firstLetter, thread.getColorIndex());
        }
    }

    @Override
    public boolean isSelectionMode() {
        return mSelectedThreads.size() > 0;
    }

    @Override
    public void selectItem(int position) {
        ThreadModel thread = mMessages.get(position);

        if (thread.isSelected()) {
            thread.setSelected(false);
            mSelectedThreads.remove(thread);
        } else {
            thread.setSelected(true);
            mSelectedThreads.add(thread);
        }

        mAdapterView.updateAdapterView(position);
        mView.manageActionMode(mSelectedThreads.size());
    }

    @Override
    public void deleteSelectedMessages() {
        ArrayList<String> threadIds = new ArrayList<>();
        ThreadModel selectedTutorialModel = null;

        for (ThreadModel thread : mSelectedThreads) {
            if (thread.getThreadId() != ThreadModel.TUTORIAL_THREAD_ID) {
                threadIds.add(thread.getThreadId() + "");
            } else {
                for (MessageModel messageModel : thread.getMessages()) {
                    mReadMessagesUseCase.deleteTutorialMessage(messageModel.getMessageId());
                }

                selectedTutorialModel = thread;
            }
        }

        if (selectedTutorialModel != null) {
            mMessages.remove(selectedTutorialModel);

            mSelectedThreads.remove(selectedTutorialModel);
            mAdapterView.updateAdapterView();
        }

        // When only the tutorial thread was selected, nothing is sent to the use case, so the
        // leftover selection is cleared here instead of in the observer's onComplete.
        if (threadIds.size() != 0) {
            // Cancels any earlier delete still running; its observer would otherwise keep removing
            // rows while the new one starts.
            if (!mDeleteThreadsDisposable.isDisposed())
                mDeleteThreadsDisposable.dispose();

            mManageSmsUseCase.execute(mDeleteThreadsObserver, ManageSmsUseCase.Mode.DELETE_THREADS, threadIds.toArray(new String[threadIds.size()]));
        } else if (mSelectedThreads.size() > 0) {
            unselectAllItems();
        }
    }

    @Override
    public void unselectAllItems() {
        for (int i = mSelectedThreads.size() - 1; i >= 0; i--) {
            mSelectedThreads.get(i).setSelected(false);
            mSelectedThreads.remove(i);
        }

        mAdapterView.updateAdapterView();
    }

    @Override
    public int getSelectedCount() {
        return mSelectedThreads.size();
    }

    @Override
    public void showChatScreen(int position) {
        ThreadModel thread = mMessages.get(position);

        mReadMessagesUseCase.save(thread);

        thread.resetUnreadCounter();

        mView.showChatScreen(false);

        mAdapterView.updateAdapterView(position);
    }

    @Override
    public void showChatScreen(ThreadModel thread, boolean fromLauncher) {
        if (mView != null && mReadMessagesUseCase != null && mAdapterView != null) {
            mReadMessagesUseCase.save(thread);

            thread.resetUnreadCounter();

            mAdapterView.updateAdapterView();

            mView.showChatScreen(fromLauncher);
        }
    }

    @Override
    public void unarchiveThreads() {
        if (!isArchives) {
            return;
        }

        if (mSelectedThreads != null) {
            mMessages.removeAll(mSelectedThreads);

            for (ThreadModel model : mSelectedThreads) {
                mReadMessagesUseCase.removeArchive(model.getThreadId() + "");
                mEventBus.post(new Event<>(model, Event.EventType.UNARCHIVED));
            }

            mAdapterView.updateAdapterView();
            mView.showNoItems(mMessages.size() == 0);
        }
    }

    @Override
    public void archiveThreads() {
        String threadToArchives = "";

        if (mSelectedThreads != null) {
            for (ThreadModel thread : mSelectedThreads) {
                if (mSelectedThreads.indexOf(thread) == 0) {
                    threadToArchives += thread.getThreadId();
                } else {
                    threadToArchives += "," + thread.getThreadId();
                }
            }

            if (!threadToArchives.isEmpty()) {
                mReadMessagesUseCase.archiveThread(threadToArchives);

                mArchived.addAll(mSelectedThreads);

                Collections.sort(mArchived, new ThreadModel.ThreadComparator());

                mMessages.removeAll(mSelectedThreads);

                mAdapterView.updateAdapterView();
            }
        }

    }

    @Override
    public void markAllAsRead() {
        if (mMessages != null) {
            for (ThreadModel threadModel : mMessages) {
                threadModel.setUnreadCounter(0);
            }

            mAdapterView.updateAdapterView();
        }

        mReadMessagesUseCase.markAllAsRead();
    }

    @Override
    public void contactPermissionGranted(boolean granted) {
        mReadMessagesUseCase.contactPermissionGranted(granted);
    }

    @Override
    public void showThreadIfNeeded(ThreadModel model) {
        // -1 marks a thread that does not exist yet
        if (model.getThreadId() == -1)
            return;

        int pos = mMessages.indexOf(model);

        if (pos > -1)
            model = mMessages.get(pos);

        mReadMessagesUseCase.save(model);
        mView.showChatScreen(false);
    }

    @Override
    public void subscribe(BaseContract.View view) {
        throw new UnsupportedOperationException("Use subscribe(View view, AdapterView adapterView)");
    }

    @Override
    public void unsubscribe() {
        mEventBus.unregister(MessengerPresenter.this);
        if (!mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        if (!mSingleThreadDisposable.isDisposed()) {
            mSingleThreadDisposable.dispose();
        }

        if (!mDeleteThreadsDisposable.isDisposed()) {
            mDeleteThreadsDisposable.dispose();
        }

        if (!mReadContactDisposables.isDisposed()) {
            mReadContactDisposables.dispose();
        }


        mView = null;
        mAdapterView = null;
        mEventBus = null;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mReadMessagesUseCase.removeRecentContacts();
        mDisposable = d;
    }

    @Override
    public void onNext(ThreadModel thread) {
        ThreadModel savedThread = mReadMessagesUseCase.getSavedThread();

        if (thread != null) {
            if (thread.equals(savedThread)) {
                // A thread saved from a number lookup has no snippet or date; the read gives them.
                savedThread.setSnippet(thread.getSnippet());
                savedThread.setDate(thread.getDate());
                thread = savedThread;
            }
        }

        // A thread already in either list is not added or looked up again; only a visible one has
        // its row redrawn.
        int index = mMessages.indexOf(thread);
        int archivedIndex = mArchived.indexOf(thread);

        boolean isArchived = archivedIds.indexOf(thread.getThreadId() + "") != -1;

        if (index == -1 && archivedIndex == -1) {
            if (!isArchived) {
                mMessages.add(thread);
                // Fires exactly when the visible list reaches its 15th thread, so recent contacts
                // can be gathered before the read ends; onComplete requests them again for the
                // full list.
                if (mMessages.size() == 15)
                    mView.getRecentContactsAfterDelay();
            } else {
                mArchived.add(thread);
            }

            // Called for archived arrivals as well, since they also pass through this branch.
            mAdapterView.addToAdapterView();
            EventBus.getDefault().post(new Event<>(thread, Event.EventType.UPDATE_THREAD));
        } else {
            if (index != -1)
                mAdapterView.updateAdapterView(index);
            return;
        }

        // The tutorial thread is shown but skips the contact lookup.
        if (thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID)
            return;

        ArrayList<ContactModel> contactModels = thread.getContacts();

        // A final copy of the thread, needed by the anonymous observer, which cannot use the
        // reassigned variable.
        ThreadModel finalThread = thread;

        // The lookup emits ContactModel results for this thread's contacts. A thread with one
        // contact takes the first non-blank display name as its address. A thread with several
        // contacts rebuilds its title by appending each result, so all of them are listed.
        mReadMessagesUseCase.execute(contactModels, ReadThreadsUseCase.Mode.READ_CONTACT, new Observer<ContactModel>() {

            boolean updated = false;

            @Override
            public void onSubscribe(Disposable d) {
                mReadContactDisposables.add(d);

                // Group threads start from an empty address so the appends in onNext build the
                // title from scratch; single-contact threads keep their current address unless a
                // name is found.
                if (finalThread.getContacts().size() != 1) {
                    finalThread.setAddress("");
                }
            }

            @Override
            public void onNext(ContactModel contact) {
                // Copies the resolved name, URI and id into the thread's own matching
                // ContactModel, matched by equals, so later code such as saveRecentContacts sees
                // the names.
                final int index = finalThread.getContacts().indexOf(contact);

                if (finalThread.getContacts() != null && index > -1) {
                    ContactModel contactModel = finalThread.getContacts().get(index);
                    contactModel.setDisplayName(contact.getDisplayName());
                    contactModel.setContactUri(contact.getContactUri());
                    contactModel.setId(contact.getId());
                }

                // For a group, each result appends ", " when the title is not empty, then the
                // contact's display name, or its phone number when the name is blank. The last
                // non-blank URI wins as the avatar.
                if (finalThread.getContacts().size() != 1) {
                    if (!finalThread.getTitle().isEmpty())
                        finalThread.setAddress(finalThread.getTitle() + ", ");

                    if (contact.getDisplayName() != null && !contact.getDisplayName().trim().isEmpty()) {
                        finalThread.setAddress(finalThread.getTitle() + contact.getDisplayName());
                    } else {
                        finalThread.setAddress(finalThread.getTitle() + contact.getPhoneNumber());
                    }

                    if (contact.getContactUri() != null && !contact.getContactUri().trim().isEmpty()) {
                        finalThread.setContactUri(contact.getContactUri());
                    }

                    // A group counts as changed after any result, even one with no name or URI.
                    updated = true;
                } else {
                    if (contact.getDisplayName() != null && !contact.getDisplayName().trim().isEmpty()) {
                        finalThread.setAddress(contact.getDisplayName());
                        updated = true;
                    }

                    if (contact.getContactUri() != null && !contact.getContactUri().trim().isEmpty()) {
                        finalThread.setContactUri(contact.getContactUri());
                        updated = true;
                    }
                }


            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                if (updated) {
                    int index = mMessages.indexOf(finalThread);
                    mAdapterView.updateAdapterView(index);
                }
            }
        });

    }

    @Override
    public void onError(Throwable e) {
        mView.onError();
    }

    @Override
    public void onComplete() {
        handleNewMessage();

        if (!mDisposable.isDisposed())
            mDisposable.dispose();
    }

    @Override
    public void saveArchives() {
        mReadMessagesUseCase.saveArchives(mArchived);
    }

    @Override
    public void processSchemeUri(String url) {
        String address = null;
        boolean body = false;

        if (url.contains("smsto:")) {
            address = url.replace("smsto:", "");
            address = Utils.getUrlDecoded(address);
        } else if (url.contains("sms:")) {
            address = url.replace("sms:", "");
            address = Utils.getUrlDecoded(address);
        } else if (url.contains("mmsto:")) {
            address = url.replace("mmsto:", "");
            address = Utils.getUrlDecoded(address);
        } else if (url.contains("mms:")) {
            address = url.replace("mms:", "");
            address = Utils.getUrlDecoded(address);
        } else if (url.contains("sms_body:")) {
            address = url.replace("sms_body:", "");
            address = Utils.getUrlDecoded(address);

            body = true;
        }

        if (address != null) {
            if (body && mView != null) {
                mView.composeNew(address);
            } else {
                mManageSmsUseCase.execute(new Observer<ThreadModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ThreadModel threadModel) {
                        // Prefers the instance already in mMessages, so unread resets and redraws
                        // act on the row the user sees.
                        if (mView != null && threadModel != null) {
                            if (mMessages.contains(threadModel)) {
                                int index = mMessages.indexOf(threadModel);
                                ThreadModel realThreadModel = mMessages.get(index);

                                showChatScreen(realThreadModel, true);
                            } else {
                                showChatScreen(threadModel, true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }, ManageSmsUseCase.Mode.GET_THREAD, address);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            // Cancels all pending lookups and starts one for every visible thread; archived
            // threads are not refreshed. The observer is the same as in onNext, except that a
            // group clears its address on its first result instead of in onSubscribe.
            case CONTACTS_UPDATED:
                if (!mReadContactDisposables.isDisposed())
                    mReadContactDisposables.dispose();

                mReadContactDisposables = new CompositeDisposable();
                for (ThreadModel thread : mMessages) {
                    mReadMessagesUseCase.execute(thread.getContacts(), ReadThreadsUseCase.Mode.READ_CONTACT, new Observer<ContactModel>() {

                        boolean updated = false;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mReadContactDisposables.add(d);
                        }

                        @Override
                        public void onNext(ContactModel contact) {
                            if (thread.getContacts().size() != 1) {
                                // The title is built again from the first contact on.
                                if (!updated)
                                    thread.setAddress("");
                                if (!thread.getTitle().isEmpty())
                                    thread.setAddress(thread.getTitle() + ", ");

                                if (contact.getDisplayName() != null && !contact.getDisplayName().trim().isEmpty()) {
                                    thread.setAddress(thread.getTitle() + contact.getDisplayName());
                                } else {
                                    thread.setAddress(thread.getTitle() + contact.getPhoneNumber());
                                }

                                if (contact.getContactUri() != null && !contact.getContactUri().trim().isEmpty()) {
                                    thread.setContactUri(contact.getContactUri());
                                }

                                // Marks a group changed and, through the check above, stops later
                                // results from clearing the title again.
                                updated = true;
                            } else {
                                if (contact.getDisplayName() != null && !contact.getDisplayName().trim().isEmpty()) {
                                    thread.setAddress(contact.getDisplayName());
                                    updated = true;
                                }

                                if (contact.getContactUri() != null && !contact.getContactUri().trim().isEmpty()) {
                                    thread.setContactUri(contact.getContactUri());
                                    updated = true;
                                }
                            }


                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            // Also posts UPDATE_CHAT so that an open chat can refresh the names it
                            // shows.
                            if (updated) {
                                int index = mMessages.indexOf(thread);
                                mAdapterView.updateAdapterView(index);
                                mEventBus.post(new Event<>(null, Event.EventType.UPDATE_CHAT));
                            }
                        }
                    });
                }
                break;

            case MESSAGE:
                MessageModel model = (MessageModel) event.getData();

                // An id of -1 means the thread is not known locally. A new read is started only
                // when mDisposable is disposed, that is, when no read is in flight;
                // mNewThreadsObserver stores its own subscription there.
                if (model.getThreadId() == -1) {
                    if (mDisposable.isDisposed()) {
                        mReadMessagesUseCase.execute(true, mNewThreadsObserver);
                    }

                    break;
                }

                // Builds a thread from the incoming message, starting from the view's fresh thread
                // model: sender number as contact and phone, person name or number as address, one
                // more unread, and the message date. Listed threads are matched by equals against
                // this model.
                ThreadModel threadModel = mView.getNewThread();
                threadModel.setThreadId(model.getThreadId());

                if (model.getSenderNumber() != null && !model.getSenderNumber().isEmpty()) {
                    ContactModel contactModel = new ContactModel();
                    contactModel.setPhoneNumber(model.getSenderNumber());

                    threadModel.addContacts(contactModel);
                    threadModel.setPhoneNumber(model.getSenderNumber());
                }

                if (model.getPersonName() != null) {
                    threadModel.setAddress(model.getPersonName());
                } else {
                    threadModel.setAddress(model.getSenderNumber());
                }

                threadModel.setUnreadCounter(threadModel.getUnreadCount() + 1);

                model.setUnread(true);

                threadModel.setPhoneNumber(model.getSenderNumber());

                threadModel.setDate(model.getDate());

                if (!model.isMms()) {
                    threadModel.getMessages().add(model);
                } else {
                    for (MmsModel parts : model.getMmsParts()) {
                        MessageModel messageModel = new MessageModel(model, parts);
                        // Each MMS part becomes its own message, and only the last part has
                        // hideDate set: with 3 parts, indexes 0 and 1 get false and index 2 gets
                        // true.
                        boolean hideDate = model.getMmsParts().indexOf(parts) == model.getMmsParts().size() - 1;
                        messageModel.hideDate(hideDate);
                        threadModel.addMessage(messageModel);
                    }
                }

                // An unknown thread is appended as built. For a known thread, only messages it
                // lacks are merged: each one moves the date forward and, when it is an inbox
                // message, adds one unread. UPDATE_THREAD is posted only after something was
                // merged.
                int index = mMessages.indexOf(threadModel);

                boolean updated = false;

                if (index == -1) {
                    mMessages.add(threadModel);
                } else {
                    ThreadModel existingThreadModel = mMessages.get(index);

                    for (MessageModel currentMessage : threadModel.getMessages()) {
                        if (existingThreadModel.getMessages().indexOf(currentMessage) == -1) {
                            // post the event only if we have any new messages to add
                            existingThreadModel.addMessage(currentMessage);
                            existingThreadModel.setDate(currentMessage.getDate());
                            if (currentMessage.getType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                                existingThreadModel.incrementUnreadCount();
                            }
                            updated = true;
                        }
                    }

                    if (updated)
                        EventBus.getDefault().post(new Event<>(existingThreadModel, Event.EventType.UPDATE_THREAD));
                }

                handleNewMessage();
                break;

            // Only the main list reacts: a thread found in mArchived but not in mMessages moves
            // back, and handleNewMessage sorts it into place.
            case UNARCHIVED:
                if (isArchives)
                    break;

                threadModel = (ThreadModel) event.getData();
                int archivedIndex = mArchived.indexOf(threadModel);
                index = mMessages.indexOf(threadModel);

                if (index == -1 && archivedIndex != -1) {
                    mMessages.add(mArchived.get(archivedIndex));
                    mArchived.remove(archivedIndex);
                }

                handleNewMessage();
                break;

            case MESSAGE_UPDATED:
                // Finds the row through a probe thread that has only the message's thread id set,
                // relying on equals to match it against listed threads.
                if (event.getData() != null && event.getData() instanceof MessageModel) {
                    MessageModel messageModel = (MessageModel) event.getData();
                    ThreadModel thread = new ThreadModel();
                    thread.setThreadId(messageModel.getThreadId());

                    index = mMessages.indexOf(thread);

                    mAdapterView.updateAdapterView(index);
                }
                break;

            case UPDATE_MESSAGES:
                // A known thread takes over the incoming unread counter. An unknown one is added,
                // with the saved instance used in place of an equal incoming thread so the chat
                // screen keeps the same object.
                if (event.getData() != null && event.getData() instanceof ThreadModel) {
                    ThreadModel updatedThread = (ThreadModel) event.getData();
                    index = mMessages.indexOf(updatedThread);

                    if (index > -1) {
                        ThreadModel existingModel = mMessages.get(index);
                        existingModel.setUnreadCounter(updatedThread.getUnreadCounter());
                    }

                    if (index == -1) {
                        ThreadModel savedModel = mReadMessagesUseCase.getSavedThread();

                        if (savedModel != null && savedModel.equals(updatedThread)) {
                            mMessages.add(savedModel);
                        } else {
                            mMessages.add(updatedThread);
                        }
                    }
                }

                handleNewMessage();
                break;

            case ADD_THREAD:
                threadModel = (ThreadModel) event.getData();
                // A new thread is inserted at the front, with the saved instance used when it is
                // equal. Its messages-to-be-added flag is cleared before it enters the list.
                if (!mMessages.contains(threadModel)) {
                    threadModel.setMessagesToBeAdded(false);
                    ThreadModel savedModel = mReadMessagesUseCase.getSavedThread();

                    if (savedModel != null && savedModel.equals(threadModel)) {
                        mMessages.add(0, savedModel);
                    } else {
                        mMessages.add(0, threadModel);
                    }
                } else {
                    index = mMessages.indexOf(threadModel);
                    ThreadModel existingModel = mMessages.get(index);
                    existingModel.setDate(threadModel.getDate());

                    // Read before the flag is cleared just below; in the reverse order it would
                    // always be false.
                    boolean addToBeAdded = threadModel.areMessagesToBeAdded();

                    threadModel.setMessagesToBeAdded(false);

                    ArrayList<MessageModel> messages = new ArrayList<>();

                    // Merges only the messages the listed thread lacks, marking each with the
                    // incoming flag. When the flag was set, the newly merged ones are also posted
                    // as UN_UPDATED_MESSAGES.
                    for (MessageModel messageModel : threadModel.getMessages()) {
                        if (!existingModel.getMessages().contains(messageModel)) {
                            messageModel.setToBeAdded(addToBeAdded);
                            existingModel.addMessage(messageModel);

                            if (addToBeAdded)
                                messages.add(messageModel);
                        }
                    }

                    if (messages.size() > 0 && addToBeAdded)
                        mEventBus.post(new Event<>(messages, Event.EventType.UN_UPDATED_MESSAGES));
                }

                handleNewMessage();
                break;

            case REQUEST_THREAD:
                threadModel = (ThreadModel) event.getData();
                boolean found = false;

                for (ThreadModel thread : mMessages) {
                    // PhoneNumberUtils.compare matches numbers that differ in formatting. The
                    // first match wins and has its unread counter reset. THREAD then carries the
                    // listed instance, while NEW_THREAD carries the requested model unchanged.
                    if (PhoneNumberUtils.compare(thread.getPhoneNumber(), threadModel.getPhoneNumber())) {
                        thread.resetUnreadCounter();
                        mAdapterView.updateAdapterView();
                        threadModel = thread;
                        found = true;
                        break;
                    }
                }

                if (found) {
                    mEventBus.post(new Event<>(threadModel, Event.EventType.THREAD));
                } else {
                    mEventBus.post(new Event<>(threadModel, Event.EventType.NEW_THREAD));
                }
                break;

            case THREAD_WANTED:
                // Stores the listed instance as the saved thread and then announces THREAD_STORED,
                // so the listener can fetch it; nothing is posted when the thread is not listed.
                threadModel = (ThreadModel) event.getData();

                index = mMessages.indexOf(threadModel);

                if (index > -1) {
                    ThreadModel thread = mMessages.get(index);
                    mReadMessagesUseCase.save(thread);

                    mEventBus.post(new Event<>(null, Event.EventType.THREAD_STORED));
                }
                break;

            case DELETE_THREAD:
                // Removal goes through equals, so a model equal to a listed thread removes the
                // listed one.
                threadModel = (ThreadModel) event.getData();
                mMessages.remove(threadModel);

                mAdapterView.updateAdapterView();
                break;


            case QUITE_APP:
                // The view may already be cleared by unsubscribe; then the event is ignored.
                if (mView != null)
                    mView.quitApp();
                break;
        }
    }

    /**
     * Each emission is one deleted thread id as text, parsed back into a probe thread that has
     * only its id set. Removing that probe drops the matching entry from both the list and the
     * selection.
     */
    private Observer<String> mDeleteThreadsObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {
            mDeleteThreadsDisposable = d;
        }

        @Override
        public void onNext(String s) {
            ThreadModel threadModel = new ThreadModel();
            threadModel.setThreadId(Integer.parseInt(s));
            mMessages.remove(threadModel);
            mSelectedThreads.remove(threadModel);

            mAdapterView.updateAdapterView();
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            if (mSelectedThreads.size() > 0)
                unselectAllItems();

            mView.manageActionMode(mSelectedThreads.size());
        }
    };

    /**
     * Keeps the last thread emitted and, on completion, saves it, resets its unread count and
     * opens the chat screen for it.
     */
    Observer<ThreadModel> mSingleThreadObserver = new Observer<ThreadModel>() {

        ThreadModel mThread;

        @Override
        public void onSubscribe(Disposable d) {
            mSingleThreadDisposable = d;
        }

        @Override
        public void onNext(ThreadModel threadModel) {
            mThread = threadModel;
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            mReadMessagesUseCase.save(mThread);
            mThread.resetUnreadCounter();

            mAdapterView.updateAdapterView();

            mView.showChatScreen(false);
        }
    };

    /**
     * Observer for the incremental read started by the MESSAGE event. It stores its subscription
     * in mDisposable, which keeps a second read from starting until onComplete disposes it.
     */
    Observer<ThreadModel> mNewThreadsObserver = new Observer<ThreadModel>() {

        // One instance of this observer is reused for every incremental read, so this list keeps
        // threads from earlier reads too; a later emission for a thread it added itself is ignored
        // instead of merged.
        ArrayList<ThreadModel> mNewlyAdded = new ArrayList<>();

        @Override
        public void onSubscribe(Disposable d) {
            mDisposable = d;
        }

        @Override
        public void onNext(ThreadModel threadModel) {
            int index = mMessages.indexOf(threadModel);

            if (index == -1) {
                mMessages.add(threadModel);
                mNewlyAdded.add(threadModel);
                EventBus.getDefault().post(new Event<>(threadModel, Event.EventType.UPDATE_THREAD));
            } else {
                if (mNewlyAdded.indexOf(threadModel) == -1) {
                    ThreadModel existingModel = mMessages.get(index);

                    for (MessageModel currentMessage : threadModel.getMessages()) {
                        if (existingModel.getMessages().indexOf(currentMessage) == -1) {
                            // post the event only if we have any new messages to add
                            existingModel.addMessage(currentMessage);
                            existingModel.setDate(currentMessage.getDate());
                            if (currentMessage.getType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                                existingModel.incrementUnreadCount();
                            }
                            EventBus.getDefault().post(new Event<>(existingModel, Event.EventType.UPDATE_THREAD));
                        }
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            mView.onError();
        }

        @Override
        public void onComplete() {
            handleNewMessage();

            if (!mDisposable.isDisposed())
                mDisposable.dispose();
        }
    };

    @Override
    public void saveRecentContacts() {
        if (mView == null)
            return;

        // delete previous saved list if any
        mReadMessagesUseCase.getRecentContacts().clear();

        outerLoop:
        for (ThreadModel model : mMessages) {
            // The cap of 6 is checked only between threads, so a group thread can push the list
            // past it; 5 collected plus 3 from one group gives 8.
            if (mReadMessagesUseCase.getRecentContacts().size() >= 6)
                break outerLoop;

            if (model.getContacts() != null) {
                for (ContactModel contactModel : model.getContacts()) {
                    if (contactModel.getDisplayName() != null
                            && !contactModel.getDisplayName().isEmpty()
                            && !mReadMessagesUseCase.getRecentContacts().contains(contactModel)
                            && contactModel.getPhoneNumber() != null
                            && Utils.normalizeNumber(contactModel.getPhoneNumber()).matches("^[+]?[0-9]{4,13}$")) {
                        mReadMessagesUseCase.getRecentContacts().add(contactModel);
                    }
                }
            }
        }

        // mEventBus is null after unsubscribe, so the reload is announced only while subscribed.
        if (mEventBus != null)
            mEventBus.post(new Event<>(null, Event.EventType.RELOAD_FAST_CONTACTS));
    }

    /**
     * Shared tail of list changes: sorts by ThreadComparator, updates the empty state, redraws
     * everything and asks the view to gather recent contacts again. It uses mView and mAdapterView
     * without checks, so it needs a subscribed presenter.
     */
    private void handleNewMessage() {
        Collections.sort(mMessages, new ThreadModel.ThreadComparator());
        mView.showNoItems(mMessages.size() == 0);

        mAdapterView.updateAdapterView();

        mView.getRecentContactsAfterDelay();
    }
}
