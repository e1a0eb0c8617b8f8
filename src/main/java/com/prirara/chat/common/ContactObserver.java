/*
 * A ContentObserver whose callbacks run on the main looper. Every change, whatever its uri or
 * selfChange value, becomes a CONTACTS_UPDATED event with null data on the default EventBus. It
 * only posts once it has been registered with a content resolver.
 */
package com.prirara.chat.common;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.prirara.chat.domain.events.Event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts CONTACTS_UPDATED whenever the contacts store changes, so open screens refresh names and
 * photos.
 */
public class ContactObserver extends ContentObserver {

    public ContactObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onChange(boolean selfChange) {
        EventBus.getDefault().post(new Event<>(null, Event.EventType.CONTACTS_UPDATED));
    }
}
