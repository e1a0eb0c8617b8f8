package com.prirara.chat.domain.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.prirara.chat.AndroidApplication;
import com.prirara.chat.domain.entities.ContactModel;

/**
 * Sends the text of a RESPOND_VIA_MESSAGE (EXTRA_TEXT) to the number of its smsto: data, then
 * stops; with no number or text it only stops.
 */
public class QuickResponseService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String number = intent != null && intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        String text = intent != null ? intent.getStringExtra(Intent.EXTRA_TEXT) : null;
        if (number != null && !number.isEmpty() && text != null && !text.isEmpty()) {
            ContactModel contact = new ContactModel();
            contact.setPhoneNumber(number);
            ((AndroidApplication) getApplication()).getApplicationComponent().chatRepository()
                    .sendMultipleSms(new ContactModel[]{contact}, text).subscribe();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null means clients cannot bind to this service.
        return null;
    }
}
