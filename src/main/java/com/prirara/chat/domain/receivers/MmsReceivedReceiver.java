/*
 * Rebuilds a stored MMS from the MMS content provider and rebroadcasts it as an explicit intent to
 * MMSReceiver. Three queries run in order, each on the message's row id: its thread, its FROM
 * address, and its parts. A query that finds nothing only leaves its extra off the intent, so
 * MMSReceiver must cope with a missing thread_id, address or text.
 */
package com.prirara.chat.domain.receivers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.google.android.mms.pdu_alt.PduHeaders;

import java.util.ArrayList;
import java.util.List;

/**
 * The library stores each downloaded MMS and reports its uri here; MMSReceiver gets its thread
 * id, sender (the FROM address), part uris and text from the stored message.
 */
public class MmsReceivedReceiver extends com.klinker.android.send_message.MmsReceivedReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before super.onReceive because onMessageReceived gets no context of its own and
        // reads this field.
        mContext = context;
        super.onReceive(context, intent);
    }

    @Override
    protected void onMessageReceived(Uri messageUri) {
        // The uri's last path segment is the stored message's row id, which all three queries use.
        String id = messageUri.getLastPathSegment();
        Intent intent = new Intent(mContext, MMSReceiver.class).putExtra("notification_ind_uri", messageUri);
        try (Cursor mms = mContext.getContentResolver().query(Uri.parse("content://mms/" + id), new String[]{"thread_id"}, null, null, null)) {
            // try-with-resources skips close() on a null cursor, so a failed query just leaves
            // thread_id out instead of throwing.
            if (mms != null && mms.moveToFirst()) intent.putExtra("thread_id", mms.getLong(0));
        }
        try (Cursor addr = mContext.getContentResolver().query(Uri.parse("content://mms/" + id + "/addr"),
                new String[]{"address"}, "type = ?", new String[]{String.valueOf(PduHeaders.FROM)}, null)) {
            if (addr != null && addr.moveToFirst()) intent.putExtra("address", addr.getString(0));
        }
        List<Parcelable> parts = new ArrayList<>();
        try (Cursor part = mContext.getContentResolver().query(Uri.parse("content://mms/part"),
                new String[]{"_id", "ct", "text"}, "mid = ?", new String[]{id}, null)) {
            while (part != null && part.moveToNext()) {
                parts.add(Uri.parse("content://mms/part/" + part.getString(0)));
                // Every part's uri goes into mms_parts, text parts included; if several parts are
                // text/plain, the last one's text overwrites the earlier ones.
                if ("text/plain".equals(part.getString(1))) intent.putExtra("text", part.getString(2));
            }
        }
        mContext.sendBroadcast(intent.putExtra("mms_parts", parts.toArray(new Parcelable[0])));
    }
}
