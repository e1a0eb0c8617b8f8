/*
 * Service started for each incoming SMS. It inserts the parcelled message through
 * InsertMessageUseCase, and for each stored message the use case emits, it posts a MESSAGE event
 * and a high-priority notification that opens MessengerActivity on that thread. The conversation
 * check reads the thread persisted in StaticDataRepository. Every exit path stops only its own
 * start request.
 */
package com.prirara.chat.domain.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.prirara.chat.AndroidApplication;
import com.prirara.chat.R;
import com.prirara.chat.common.Constants;
import com.prirara.chat.common.Utils;
import com.prirara.chat.dagger.component.WidgetComponent;
import com.prirara.chat.dagger.module.ServiceModule;
import com.prirara.chat.data.StaticDataRepository;
import com.prirara.chat.domain.entities.ContactModel;
import com.prirara.chat.domain.entities.MessageModel;
import com.prirara.chat.domain.entities.ThreadModel;
import com.prirara.chat.domain.events.Event;
import com.prirara.chat.domain.usecase.chat.GetTilesUseCase;
import com.prirara.chat.domain.usecase.receivers.InsertMessageUseCase;
import com.prirara.chat.presentation.messenger.MessengerActivity;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Stores an SMS delivered to the default app (the "message" extra, from SMSReceiver), posts it to
 * the open screens as a MESSAGE event and shows a notification, unless its conversation is open.
 */
public class NotificationService extends Service {

    /**
     * Channel id for every notification; the channel is created on first use on Android 8.0 and
     * later, then reused.
     */
    private static final String CHANNEL = "com.prirara.chat.channel";

    @Inject
    GetTilesUseCase mGetTilesUseCase;

    @Inject
    InsertMessageUseCase mInsertMessageUseCase;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injected in onCreate, which always runs before the first onStartCommand, so the use
        // cases are set when the first intent arrives.
        WidgetComponent.Initializer.init(((AndroidApplication) getApplicationContext()).getApplicationComponent(),
                new ServiceModule(this)).inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, or one without the "message" extra, just ends this start request.
        MessageModel message = intent == null ? null : (MessageModel) intent.getParcelableExtra("message");
        if (message == null) {
            // stopSelf(startId) stops the service only if no newer start has arrived, so finishing
            // one message never cuts short another that is still being inserted.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        mInsertMessageUseCase.execute(message, new Observer<MessageModel>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(MessageModel stored) {
                // The event carries the message the use case emitted, not the incoming one, and it
                // goes out before the notification is built.
                EventBus.getDefault().post(new Event<>(stored, Event.EventType.MESSAGE));
                sendNotification(stored);
            }

            @Override
            public void onError(Throwable e) {
                stopSelf(startId);
            }

            @Override
            public void onComplete() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void sendNotification(MessageModel message) {
        ThreadModel selected = StaticDataRepository.getInstance().readPersisted();
        if (selected != null && message.getThreadId() == selected.getThreadId()) {
            return;
        }
        Context context = this;
        // The thread handed to MessengerActivity is built from the message alone; a non-empty
        // sender number also adds a one-contact list and sets the phone number, otherwise neither
        // is set.
        ThreadModel thread = new ThreadModel(context, message);
        if (message.getSenderNumber() != null && !message.getSenderNumber().isEmpty()) {
            ContactModel contact = new ContactModel();
            contact.setPhoneNumber(message.getSenderNumber());
            thread.addContacts(contact);
            thread.setPhoneNumber(message.getSenderNumber());
        }
        // The title falls back to the raw sender number when no person name is set; the thread's
        // address uses the same value.
        String title = message.getPersonName() != null ? message.getPersonName() : message.getSenderNumber();
        thread.setAddress(title);
        Intent intent = new Intent(context, MessengerActivity.class);
        intent.putExtra(Constants.THREAD, thread);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the thread id as the request code gives each conversation its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes its extras with this thread, and FLAG_IMMUTABLE stops
        // other apps from changing them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, message.getThreadId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and after creation their importance and vibration are
        // in the user's hands, so these settings apply only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
        Bitmap avatar = message.getContactImage() != null
                ? Utils.getCircleBitmapFromContentUri(context, message.getContactImage()) : null;
        // Falls back to the bundled avatar when there is no contact image or the circle bitmap
        // comes back null.
        if (avatar == null) {
            avatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar);
        }
        // setDefaults and setPriority matter only before Android 8.0; from then on, the channel's
        // importance governs sound, vibration and heads-up display.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setAutoCancel(true)
                .setWhen(message.getDate())
                .setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(avatar)
                .setContentTitle(title)
                .setContentText(message.getSmsBody())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Keyed by message id, so each message gets its own notification and a repeat of the same
        // id replaces it.
        manager.notify(message.getMessageId(), builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
