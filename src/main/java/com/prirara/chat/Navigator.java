/*
 * Starts each screen with an explicit intent from the caller's activity and passes options as
 * intent extras. Compose sharing is different: its text, uri and compose flag go through
 * StaticDataRepository rather than extras, so they must be saved before the chat screen starts.
 * Contact picking returns its result to the calling activity's onActivityResult under
 * CONTACT_PICKER_REQUEST.
 */
package com.prirara.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.prirara.chat.data.StaticDataRepository;
import com.prirara.chat.presentation.chat.ChatActivity;
import com.prirara.chat.presentation.composer.ComposerActivity;
import com.prirara.chat.presentation.contacts.ContactsActivity;
import com.prirara.chat.presentation.messenger.MessengerActivity;
import com.prirara.chat.presentation.settings.SettingsActivity;

/**
 * Opens the app's screens. The thread a chat screen shows is the one persisted in
 * StaticDataRepository before the call.
 */
public class Navigator {

    /**
     * Boolean extra on the chat intent; chatScreenForCompose always passes true.
     */
    public static final String EXTRA_OPEN_KEYBOARD = "open_keyboard";
    /**
     * Matches the contact picker request code that BaseComposerActivity handles.
     */
    public static final int CONTACT_PICKER_REQUEST = 1002;

    public void chatScreen(Activity activity, boolean openKeyboard) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(EXTRA_OPEN_KEYBOARD, openKeyboard);
        activity.startActivity(intent);
    }

    /**
     * The shared text and uri are read back by the chat screen's presenter.
     */
    public void chatScreenForCompose(Activity activity, String text, Uri uri) {
        // All three values are saved before the activity is launched, because startActivity
        // returns at once and the chat screen may read them as soon as it starts; compose is set
        // last, after the text and uri it refers to.
        StaticDataRepository.getInstance().saveSharingText(text);
        StaticDataRepository.getInstance().saveSharingUri(uri);
        StaticDataRepository.getInstance().setCompose(true);
        chatScreen(activity, true);
    }

    public void composerScreen(Activity activity) {
        activity.startActivity(new Intent(activity, ComposerActivity.class));
    }

    public void settingsScreen(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public void archiveScreen(Activity activity) {
        Intent intent = new Intent(activity, MessengerActivity.class);
        // Opens the same MessengerActivity as the main list, with the boolean "archives" extra set
        // to true.
        intent.putExtra("archives", true);
        activity.startActivity(intent);
    }

    public void pickContacts(Activity activity, String search) {
        Intent intent = new Intent(activity, ContactsActivity.class);
        intent.putExtra("pick_contact", true);
        intent.putExtra("search", search);
        // Launched for a result so the chosen contact comes back to the caller under
        // CONTACT_PICKER_REQUEST; a null search is still put as an extra.
        activity.startActivityForResult(intent, CONTACT_PICKER_REQUEST);
    }

    /**
     * A saved contact opens in the contacts app by its id, found from the number; an unsaved
     * number opens the new-contact form.
     */
    public void phoneContactScreen(Activity activity, String number, boolean saved) {
        // Stays null when the number is not marked saved or the lookup finds no row, and both
        // cases fall through to the new-contact form below.
        Intent intent = null;
        if (saved) {
            // The number is Uri-encoded so characters such as '+' and '#' survive as one path
            // segment; only the _ID column is asked for, and try-with-resources closes the cursor
            // even when no row matches.
            try (Cursor contact = activity.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number)), new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
                // When several contacts share the number, the first row returned is the one
                // opened.
                if (contact != null && contact.moveToFirst()) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.getString(0)));
                }
            }
        }
        if (intent == null) {
            // The insert form opens with the phone field filled in; the user still confirms the
            // save in the contacts app.
            intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        }
        activity.startActivity(intent);
    }
}
