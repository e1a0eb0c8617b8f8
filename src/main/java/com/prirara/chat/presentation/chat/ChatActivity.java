/*
 * Screen for one SMS/MMS conversation, driven by ChatPresenter through the ChatContract.View calls
 * it implements. onCreate injects through a GuestComponent, wires adapters and listeners,
 * subscribes the presenter, then either enters compose mode or asks the presenter to read the
 * thread persisted in StaticDataRepository. Many view methods read that same persisted thread back
 * as the current conversation. User actions are forwarded to the presenter, which calls back to
 * fill the list, tags, fast answers and toolbar. Cards found by page scraping run in JSWebViews
 * kept in mWebViews until they report back or the screen is destroyed.
 */
package com.prirara.chat.presentation.chat;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.chat.R;
import com.prirara.chat.common.Utils;
import com.prirara.chat.dagger.component.GuestComponent;
import com.prirara.chat.data.StaticDataRepository;
import com.prirara.chat.domain.entities.ContactModel;
import com.prirara.chat.domain.entities.ContactTag;
import com.prirara.chat.domain.entities.LocationModel;
import com.prirara.chat.domain.entities.MessageModel;
import com.prirara.chat.domain.entities.ThreadModel;
import com.prirara.chat.domain.entities.TileModel;
import com.prirara.chat.presentation.contacts.ContactsActivity;
import com.prirara.chat.presentation.core.BaseContract;
import com.prirara.chat.presentation.core.composer.BaseComposerActivity;
import com.prirara.chat.view.JSWebView;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import butterknife.ButterKnife;
import io.reactivex.functions.Consumer;

/**
 * One conversation, or a new message while recipients are chosen (compose mode: tags, the fast
 * contacts grid and a contact search). Messages are read, sent and selected here; a message's
 * magic cards show in a strip under it, and a card dragged onto the bar at the top is sent, shared
 * or deleted.
 */
public class ChatActivity extends BaseComposerActivity implements ChatContract.View, MessageInput.InputListener {

    /**
     * The action that makes this screen ask for CALL_PHONE; it is checked both on the launching
     * intent and on intents re-delivered through onNewIntent.
     */
    public static final String ACTION_PHONE_CALL_PERMISSION = "PHONE_CALL_PERMISSION_REQUEST";

    @Inject
    ChatPresenter mChatPresenter;

    MessagesList mChatView;
    LinearLayout mFastAnswersLyt;
    TextView mFastAnswer1;
    TextView mFastAnswer2;
    TextView mFastAnswer3;
    ImageButton mTileSendButton;
    ImageButton mTileShareButton;
    RelativeLayout mTileShareOverlay;
    ImageButton mTileDeleteButton;
    RelativeLayout mTileDeleteLayout;
    RelativeLayout mTileShareLayout;
    RelativeLayout mTileSendLayout;
    LinearLayout mTileButtonsLayout;
    MaterialRippleLayout mActionClose;
    MaterialRippleLayout mActionShare;
    MaterialRippleLayout mActionCopy;
    MaterialRippleLayout mActionDelete;
    RelativeLayout mBottomBar;
    SearchView mSearchView;
    RelativeLayout mContentView;
    TagView mTagView;
    RelativeLayout mTagContainer;
    TextView mNoReplyText;
    RecyclerView mContactsList;

    /**
     * Built once in onCreate; getGuestComponent hands out this same instance.
     */
    private GuestComponent mGuestComponent;
    private CustomMessageListAdapter mMessagesAdapter;
    private FastContactsAdapter mFastContactsAdapter;
    private SearchAdapter mSearchAdapter;
    /**
     * Scrapes still running; each is removed when it reports back, and the rest are destroyed in
     * onDestroy.
     */
    private final List<JSWebView> mWebViews = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so runAfterDelay posts to the
     * main looper.
     */
    private final Handler mHandler = new Handler();
    private final Gson mGson = new Gson();
    private AlertDialog mProgressDialog;

    /**
     * A null or empty path means nothing was recorded, so no MMS goes out; otherwise the audio
     * file is sent with empty text.
     */
    private final MessageInput.RecordListener mRecordListener = new MessageInput.RecordListener() {
        @Override
        public void onFinish(String path) {
            if (path != null && !path.isEmpty()) {
                mChatPresenter.sendMMS("", path);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        // Injection must come before setPresenter and the adapters, because they all take
        // mChatPresenter.
        mGuestComponent = GuestComponent.Initializer.init(getApplicationComponent(), getActivityModule());
        mGuestComponent.inject(this);
        setPresenter(mChatPresenter);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMessagesAdapter = new CustomMessageListAdapter(this, mRequestManager, mChatPresenter, mGson);
        mMessagesAdapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener<IMessage>() {
            @Override
            public void onMessageClick(IMessage message) {
                mChatPresenter.messageClicked((MessageModel) message);
            }
        });
        mMessagesAdapter.setSelectionListener(new MessagesListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int count) {
                // The bottom action bar (close, copy, share, delete) shows exactly while at least
                // one message is selected.
                mBottomBar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
        mChatView.setAdapter(mMessagesAdapter);

        mFastContactsAdapter = new FastContactsAdapter(this, mChatPresenter, mRequestManager);
        // Fast contacts are laid out three per row.
        mContactsList.setLayoutManager(new GridLayoutManager(this, 3));
        mContactsList.setAdapter(mFastContactsAdapter);

        setListeners();

        // The presenter is subscribed before the search adapter exists; setSearchAdapter hands the
        // adapter over afterwards.
        mChatPresenter.subscribe(this, mMessagesAdapter, mFastContactsAdapter);
        mSearchAdapter = new SearchAdapter(mChatPresenter, mRequestManager, this, null, false, null);
        mSearchView.setSuggestionsAdapter(mSearchAdapter);
        mChatPresenter.setSearchAdapter(mSearchAdapter);

        // Compose mode is chosen when the presenter asks for it or when no thread is persisted,
        // because readThread would have nothing to read.
        if (mChatPresenter.isCompose() || StaticDataRepository.getInstance().readPersisted() == null) {
            showCompose();
        } else {
            mChatPresenter.readThread();
        }
        // The launching intent is checked last; later intents reach handleAction through
        // onNewIntent.
        handleAction(getIntent());
    }

    private void setListeners() {
        mInput.setInputListener(this);
        setAttachmentsListener();
        addTextChangedListener();
        addOnGlobalLayoutListener();

        // One listener serves all three chips: the tapped chip's text replaces the input and the
        // chips hide.
        View.OnClickListener fastAnswer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillInput(((TextView) v).getText().toString());
                hideFastAnswers();
            }
        };
        mFastAnswer1.setOnClickListener(fastAnswer);
        mFastAnswer2.setOnClickListener(fastAnswer);
        mFastAnswer3.setOnClickListener(fastAnswer);

        mActionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectAllMessages();
            }
        });
        mActionCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), selectedTexts()));
                Toast.makeText(ChatActivity.this, R.string.copied, Toast.LENGTH_SHORT).show();
                unselectAllMessages();
            }
        });
        mActionShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSelected();
            }
        });
        mActionDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        // Each target reacts only to a drop carrying an Object[]; what the array holds and what
        // happens to it is up to the presenter.
        mTileSendLayout.setOnDragListener(new TileDropListener() {
            @Override
            void onDrop(Object[] data) {
                mChatPresenter.handleDropOnSend(data);
            }
        });
        mTileShareLayout.setOnDragListener(new TileDropListener() {
            @Override
            void onDrop(Object[] data) {
                mChatPresenter.handleDropOnShare(data);
            }
        });
        mTileDeleteLayout.setOnDragListener(new TileDropListener() {
            @Override
            void onDrop(Object[] data) {
                mChatPresenter.deleteObject(data);
            }
        });
        // Listening on the content view shows the three targets for any drag and hides them again
        // however it ends, including a drop outside them. Returning true to DRAG_STARTED is what
        // keeps later events, such as ENDED, coming.
        mContentView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                    mTileButtonsLayout.setVisibility(View.VISIBLE);
                } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    mTileButtonsLayout.setVisibility(View.GONE);
                    mTileShareOverlay.setVisibility(View.GONE);
                }
                return true;
            }
        });

        mTagView.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(TagView view, Tag tag, int position) {
                mTagView.remove(position);
                mChatPresenter.removeTag((ContactTag) tag);
                mFastContactsAdapter.updateAdapterView();
                mChatPresenter.getThreadForTags(mTagView.getTags());
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only submit trims the query and passes it to the presenter; typing alone changes
                // just the suggestions.
                mChatPresenter.updateForInput(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                searchContacts(text);
                return true;
            }
        });
    }

    /**
     * Drop targets for a dragged card; the drag carries its card (or message) in an Object[].
     */
    private abstract static class TileDropListener implements View.OnDragListener {
        abstract void onDrop(Object[] data);

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Drags started by other apps carry no local state, so they fail the instanceof check
            // and are ignored.
            if (event.getAction() == DragEvent.ACTION_DROP && event.getLocalState() instanceof Object[]) {
                onDrop((Object[]) event.getLocalState());
            }
            // Returning true for every event, DRAG_STARTED included, is what keeps this view
            // receiving the later DROP.
            return true;
        }
    }

    private void showCompose() {
        mTagContainer.setVisibility(View.VISIBLE);
        mContactsList.setVisibility(View.VISIBLE);
        setTitle(R.string.compose_text);
        // Known contacts become tags first; the thread lookup then runs only if that produced at
        // least one tag.
        mChatPresenter.updateTagsFromContacts();
        mChatPresenter.showFastContacts();
        if (mTagView.getTags().size() > 0) {
            mChatPresenter.getThreadForTags(mTagView.getTags());
        }
    }

    private void searchContacts(String text) {
        Cursor cursor = null;
        // Blank text or a missing contacts permission leaves the cursor null, which empties the
        // suggestions.
        if (text != null && !text.trim().isEmpty()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // The filter uri matches the trimmed, encoded text against contact names and numbers;
            // results are sorted by display name.
            cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(text.trim())),
                    new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        }
        // changeCursor closes the previous cursor, so earlier results need no separate close.
        mSearchAdapter.changeCursor(cursor);
    }

    private void handleAction(Intent intent) {
        if (intent != null && ACTION_PHONE_CALL_PERMISSION.equals(intent.getAction())) {
            // Only a refusal is reported; a grant is silent and takes effect on the next call
            // request.
            getPermissionsInstance().request(Manifest.permission.CALL_PHONE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) {
                    if (!granted) {
                        Toast.makeText(ChatActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAction(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mChatPresenter.viewResumed();
    }

    @Override
    protected void onPause() {
        // The draft is saved from the current input before the presenter is told the view paused.
        mChatPresenter.manageDraft(mInput.getInputEditText().getText().toString());
        mChatPresenter.viewPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        removeWebViews();
        mChatPresenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Call and contact info need an existing conversation, so they are left out while the tag
        // row shows; populateToolbar hides the row and calls invalidateOptionsMenu to rebuild the
        // menu.
        if (mTagContainer.getVisibility() != View.VISIBLE) {
            menu.add(0, R.id.action_call, 0, R.string.call).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, R.id.action_contact, 1, R.string.contact_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_call) {
            mChatPresenter.requestDialerView();
            return true;
        } else if (item.getItemId() == R.id.action_contact) {
            mChatPresenter.requestPhoneContactView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the typed text, or an MMS when attachments are waiting, once this is the default app.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        // When this isn't the default SMS app, false goes back to MessageInput, which then keeps
        // the typed text instead of clearing it.
        if (!requestForDefault(BaseContract.View.RequestDefaultType.SEND)) {
            return false;
        }
        List<String> attachments = mInput.getAttachments();
        // Any waiting attachment turns the send into one MMS carrying the typed text and all
        // attachments.
        if (attachments.isEmpty()) {
            mChatPresenter.sendSms(input.toString());
        } else {
            mChatPresenter.sendMMS(input.toString(), attachments.toArray(new String[0]));
        }
        return true;
    }

    @Override
    protected void enableAudio() {
        enableAudioRecorder(mRecordListener);
    }

    @Override
    public GuestComponent getGuestComponent() {
        return mGuestComponent;
    }

    @Override
    public String defaultEmojiText() {
        ThreadModel thread = StaticDataRepository.getInstance().readPersisted();
        // Null in compose mode when no thread is persisted.
        return thread == null ? null : thread.getLastMessage(true);
    }

    @Override
    public void addAttachment(String uri) {
        if (uri != null) {
            // Null uris are ignored; the MIME type passed along comes from Utils.getMimeType for
            // the uri.
            mInput.addAttachment(uri, Utils.getMimeType(this, uri));
        }
    }

    @Override
    public void fillInput(String text) {
        if (text != null) {
            mInput.getInputEditText().setText(text);
            mInput.getInputEditText().setSelection(text.length());
        }
    }

    @Override
    public void fillDraft(String draft) {
        fillInput(draft);
    }

    @Override
    public void showCarrierLabel() {
        mInput.showCarrierLabel(true);
    }

    @Override
    public void hideCarrierLabel() {
        mInput.showCarrierLabel(false);
    }

    @Override
    public void addTag(ContactModel contact) {
        // The presenter checks the current tags to decide whether to add this one; the grid
        // refresh and the thread lookup then follow the updated tag set.
        mChatPresenter.updateTagIfNeeded(mTagView.getTags(), new ContactTag(this, contact));
        mFastContactsAdapter.updateAdapterView();
        mChatPresenter.getThreadForTags(mTagView.getTags());
    }

    @Override
    public void addTag(ContactTag contact) {
        mTagContainer.setVisibility(View.VISIBLE);
        mTagView.addTag(contact);
    }

    @Override
    public void addNewTag(String name) {
        // The query is cleared first so the suggestions close before the tag for the typed name is
        // added.
        mSearchView.setQuery("", false);
        mChatPresenter.updateTagIfNeeded(mTagView.getTags(), new ContactTag(this, name));
        mChatPresenter.getThreadForTags(mTagView.getTags());
    }

    @Override
    public void removeTag(int position) {
        mTagView.remove(position);
    }

    @Override
    public void selectContact(ContactModel contactModel) {
        mSearchView.setQuery("", false);
        addTag(contactModel);
    }

    @Override
    public void pickContact(String data) {
        mNavigator.pickContacts(this, data);
    }

    @Override
    public void showDialer(String number) {
        // With CALL_PHONE granted, the number is called directly; otherwise the dialer opens with
        // it filled in.
        boolean canCall = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        startActivity(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    @Override
    public void showPhoneContact(String data, boolean saved) {
        mNavigator.phoneContactScreen(this, data, saved);
    }

    @Override
    public void populateToolbar() {
        ThreadModel thread = StaticDataRepository.getInstance().readPersisted();
        if (thread != null) {
            // The title, tag row and menu change only when a thread is persisted; the rebuilt menu
            // then gains call and contact info.
            setTitle(thread.getTitle());
            mTagContainer.setVisibility(View.GONE);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void setReplyDisabled(boolean disabled) {
        // The no-reply note and the input are always opposite: one shows while the other is gone.
        mNoReplyText.setVisibility(disabled ? View.VISIBLE : View.GONE);
        mInput.setVisibility(disabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void populateChatView() {
        mTagContainer.setVisibility(View.GONE);
        // Cleared first, so calling this again doesn't duplicate messages.
        mMessagesAdapter.clear();
        ThreadModel thread = StaticDataRepository.getInstance().readPersisted();
        if (thread != null) {
            mMessagesAdapter.addToEnd(thread.getMessages());
        }
    }

    @Override
    public void populateMessages(ArrayList<MessageModel> messages) {
        mMessagesAdapter.addToEnd(messages);
    }

    /**
     * The tutorial's messages arrive as if received, oldest first.
     */
    @Override
    public void showTutorial(ArrayList<MessageModel> messages) {
        // Runs from the last index down to 0; for example, [m2, m1, m0] is simulated as m0, then
        // m1, then m2.
        for (int i = messages.size() - 1; i >= 0; i--) {
            mChatPresenter.simulateSms(messages.get(i));
        }
    }

    @Override
    public void addMessage(MessageModel messageModel) {
        // In chatkit's reversed list, addToStart puts the message at position 0, the bottom, which
        // scrollToLast then brings into view.
        mMessagesAdapter.addToStart(messageModel);
        scrollToLast();
    }

    @Override
    public void addLastMessage() {
        ThreadModel thread = StaticDataRepository.getInstance().readPersisted();
        if (thread != null && !thread.getMessages().isEmpty()) {
            // Index 0 of the persisted thread's messages is treated as its newest.
            addMessage(thread.getMessages().get(0));
        }
    }

    @Override
    public int deleteMessage(String id) {
        return mMessagesAdapter.delete(id);
    }

    @Override
    public int getMessagesCount() {
        return mMessagesAdapter.getMessages().size();
    }

    @Override
    public void clearChat() {
        mMessagesAdapter.clear();
    }

    @Override
    public void updateChatView() {
        mMessagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void unselectAllMessages() {
        mMessagesAdapter.unselectAllItems();
        mBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void scrollToLast() {
        // Position 0 is the newest message, at the bottom of the reversed list.
        mChatView.scrollToPosition(0);
    }

    @Override
    public void scrollToInitialPosition(String id) {
        int position = mMessagesAdapter.getMessagePositionById(id);
        // An id the adapter doesn't hold gives a negative position, and nothing scrolls.
        if (position >= 0) {
            mChatView.scrollToPosition(position);
        }
    }

    @Override
    public int getFirstPosition() {
        // The cast holds because MessagesList uses a LinearLayoutManager; in its reversed order, a
        // result of 0 means the newest message is visible.
        return ((LinearLayoutManager) mChatView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public void highlightView(String id) {
        scrollToInitialPosition(id);
    }

    @Override
    public void handleTextMessageClick(MessageModel message) {
        mChatPresenter.showMagicCards(message, true);
    }

    @Override
    public void runAfterDelay(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fast answers are requested only if the screen hasn't started finishing by the
                // time the delay runs out.
                if (!isFinishing()) {
                    mChatPresenter.requestFastAnswers();
                }
            }
        }, delay);
    }

    @Override
    public void showFastAnswers(String answer1, String answer2, String answer3) {
        mFastAnswer1.setText(answer1);
        mFastAnswer2.setText(answer2);
        mFastAnswer3.setText(answer3);
        mFastAnswersLyt.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFastAnswers() {
        mFastAnswersLyt.setVisibility(View.GONE);
    }

    @Override
    public void cancelNotification(int notificationId) {
        Utils.cancelNotification(this, notificationId);
    }

    @Override
    public void enableInstabugNotification() {
        // The bug-report service announces itself only once; nothing to show here.
    }

    @Override
    public void showProgressDialog(boolean flag) {
        if (mProgressDialog == null) {
            // Built on the first call, so the cancelable flag of that call sticks; later calls
            // show the same dialog whatever flag they pass.
            mProgressDialog = new AlertDialog.Builder(this).setMessage(R.string.fetching_card).setCancelable(flag).create();
        }
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog(String message) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A null message dismisses silently; any other text is shown as a toast.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void attachContact(String vCardPath) {
        if (vCardPath != null) {
            mInput.addAttachment(vCardPath, "text/x-vcard");
        }
    }

    @Override
    public void addCalendarEvent(String title) {
        startActivity(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title));
    }

    /**
     * A file or content uri goes to the chosen contacts as an MMS, any other text as an SMS.
     */
    @Override
    public void forwardToContacts(String draft) {
        Intent intent = new Intent(this, ContactsActivity.class);
        // For example, "/path/x.jpg" or a content uri goes out as mms ["", draft], an empty text
        // plus the file, while "hello" goes out as sms ["hello"].
        if (draft.startsWith("file:") || draft.startsWith("content:") || draft.startsWith("/")) {
            intent.putExtra("mms", new String[]{"", draft});
        } else {
            intent.putExtra("sms", new String[]{draft});
        }
        startActivity(intent);
    }

    /**
     * The share chooser, offering this app's contacts screen ("share_tile") before other apps.
     */
    @Override
    public void shareTile(String data) {
        startShareChooser(data, new Intent(this, ContactsActivity.class).putExtra("share_tile", data));
    }

    /**
     * The share chooser for the text, offering the contacts screen's intent before other apps.
     */
    private void startShareChooser(String text, Intent contacts) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, getString(R.string.share_using));
        // EXTRA_INITIAL_INTENTS puts the contacts screen at the head of the chooser, ahead of the
        // apps that accept plain-text ACTION_SEND.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{contacts});
        startActivity(chooser);
    }

    /**
     * The selected messages' texts, oldest first.
     */
    private String selectedTexts() {
        StringBuilder text = new StringBuilder();
        List<IMessage> selected = mMessagesAdapter.getSelectedMessages();
        Collections.reverse(selected);
        for (IMessage message : selected) {
            // Null or empty texts, such as pure media messages, are skipped, and the rest are
            // joined with single newlines; "hi", an image, then "ok" gives "hi\nok".
            if (message.getText() == null || message.getText().isEmpty()) continue;
            if (text.length() > 0) text.append('\n');
            text.append(message.getText());
        }
        return text.toString();
    }

    /**
     * Texts go out as one shared text; the chooser also offers forwarding to contacts, oldest
     * first, and with media as one MMS: the texts first, then each attachment.
     */
    private void shareSelected() {
        ArrayList<String> sms = new ArrayList<>();
        ArrayList<String> mms = new ArrayList<>();
        List<IMessage> selected = mMessagesAdapter.getSelectedMessages();
        Collections.reverse(selected);
        for (IMessage message : selected) {
            // A message with media counts only as media, and its text is not added to sms; a
            // text-only message goes to sms.
            String media = ((MessageModel) message).getImageUrl();
            if (media != null) mms.add(media);
            else if (message.getText() != null && !message.getText().isEmpty()) sms.add(message.getText());
        }
        Intent forward = new Intent(this, ContactsActivity.class);
        if (!mms.isEmpty()) {
            // The joined text of all selected messages becomes the MMS's first element, e.g.
            // ["hi\nok", img1, img2]; without media, the forward carries each text as its own
            // element.
            mms.add(0, selectedTexts());
            forward.putExtra("mms", mms.toArray(new String[0]));
        } else forward.putExtra("sms", sms.toArray(new String[0]));
        // Other apps receive only the joined text, so the media itself travels only through the
        // contacts forward.
        startShareChooser(selectedTexts(), forward);
        unselectAllMessages();
    }

    private void confirmDelete() {
        // The selection is copied before the dialog opens, so the messages deleted are the ones
        // counted in its text.
        final ArrayList<MessageModel> selected = new ArrayList<>();
        for (IMessage message : mMessagesAdapter.getSelectedMessages()) {
            selected.add((MessageModel) message);
        }
        // The count both picks the plural form and fills its placeholder, e.g. 1 gives the
        // singular wording and 3 the plural with "3".
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_alert_title)
                .setMessage(getResources().getQuantityString(R.plurals.delete_messages_alert, selected.size(), selected.size()))
                .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting also needs default-app status; if it isn't granted, nothing is
                        // deleted.
                        if (requestForDefault(BaseContract.View.RequestDefaultType.DELETE)) {
                            mChatPresenter.deleteMessages(selected);
                        }
                    }
                })
                .setNegativeButton(R.string.no_button_title, null)
                .show();
    }

    @Override
    public void scrapeData(JsonObject dataObject, String messageId) {
        scrape(dataObject, messageId, false);
    }

    /**
     * The map image of an uber or waze card is scraped from the page the object names.
     */
    @Override
    public void requestUberImage(JsonObject jsonObject, String messageId) {
        scrape(jsonObject, messageId, true);
    }

    /**
     * Loads the page the object names; its card joins the strip, or updates the uber card.
     */
    private void scrape(JsonObject object, String messageId, final boolean uberImage) {
        // Kept in mWebViews so it stays referenced until it reports back or removeWebViews
        // destroys it.
        final JSWebView webView = new JSWebView(this, mGson, object, messageId);
        mWebViews.add(webView);
        webView.setOnDataParseListener(new JSWebView.OnDataParse() {
            @Override
            public void finished(TileModel tileModel, String id) {
                mWebViews.remove(webView);
                // The uberImage flag, captured when the scrape was created, chooses whether the
                // card updates an existing one or joins the strip.
                if (uberImage) {
                    mChatPresenter.updatedUber(tileModel, id);
                } else {
                    mChatPresenter.addTiles(tileModel, id);
                }
            }
        });
    }

    @Override
    public void removeWebViews() {
        // Every pending scrape is destroyed and the list emptied, so later finished callbacks have
        // nothing left to remove.
        for (JSWebView webView : mWebViews) {
            webView.destroy();
        }
        mWebViews.clear();
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void requestLocation() {
        getPermissionsInstance().request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    // Called with its result unused, so only the singleton's setup matters, now
                    // that location access is granted; the bottom cards follow.
                    LocationModel.getInstance(ChatActivity.this);
                    mChatPresenter.showMagicCardsAtBottom();
                }
            }
        });
    }

    @Override
    public boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public LocationModel getLocation() {
        return LocationModel.getInstance(this);
    }

    @Override
    public void requestWritePermission(final ImageLoader.PermissionListener permissionListener) {
        getPermissionsInstance().request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                // The permission result maps onto the loader's three callbacks: granted, denied,
                // or an error from the request itself.
                if (granted) permissionListener.permissionGranted();
                else permissionListener.permissionDenied();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                permissionListener.onError();
            }
        });
    }

    @Override
    public String getJsonString(TileModel tileModel) {
        // Uses the activity's own Gson, the same instance given to the message adapter and the
        // scrapes.
        return mGson.toJson(tileModel);
    }
}
