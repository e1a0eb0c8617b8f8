/*
 * Turns messages into requests for the tiles back-end and caches the answers through
 * SharedPreferenceManager. Every network call is moved to the io scheduler here, so callers only
 * choose where to observe. getTiles and getTilesOffline form a pair: a fresh list is stored by
 * saveTiles under a message id, and getTilesOffline reads it back by the id of the first message,
 * flagged offline. Cards fetched by url are cached the same way, and error logging is
 * fire-and-forget.
 */
package com.prirara.chat.data;

import android.content.Context;
import android.provider.Telephony;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirara.chat.R;
import com.prirara.chat.domain.entities.DataListBean;
import com.prirara.chat.domain.entities.MessageModel;
import com.prirara.chat.domain.entities.ReferencedRequest;
import com.prirara.chat.domain.entities.ShortenerResponse;
import com.prirara.chat.domain.entities.TileModel;
import com.prirara.chat.domain.entities.TileRequest;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;

/**
 * Magic cards from the tiles back-end, kept per message id in SharedPreferenceManager's offline
 * store. One instance serves the whole application.
 */
public class TileRepository {

    private final TileApi mApi;
    private final Gson mGson;
    private final Context mContext;

    public TileRepository(Retrofit retrofit, Gson gson, Context context) {
        // newBuilder() keeps the injected Retrofit's client, Gson converter and Rx adapter and
        // changes only the base url; the shared instance itself is left untouched.
        mApi = retrofit.newBuilder().baseUrl(context.getString(R.string.tiles_base_url)).build()
                .create(TileApi.class);
        mGson = gson;
        mContext = context;
    }

    /**
     * Sends the messages, newest first, and answers with the cards for the newest one.
     */
    public Observable<DataListBean<TileModel>> getTiles(ArrayList<MessageModel> messages) {
        JsonArray data = new JsonArray();
        for (MessageModel message : messages) {
            JsonObject item = new JsonObject();
            item.addProperty("messageId", message.getId());
            item.addProperty("message", message.getText());
            item.addProperty("from", message.getSenderNumber());
            // Any type other than inbox, such as sent, outbox or failed, is reported as sent by
            // the user.
            item.addProperty("sentByMe", message.getType() != Telephony.Sms.MESSAGE_TYPE_INBOX);
            item.addProperty("date", message.getDate());
            data.add(item);
        }
        // subscribeOn moves the HTTP call to an io thread; no observeOn is applied, so results
        // arrive on that thread unless the caller switches.
        return mApi.getTiles(new TileRequest(mContext, data)).subscribeOn(Schedulers.io());
    }

    /**
     * The stored cards of the newest message; null when none are stored.
     */
    public DataListBean<TileModel> getTilesOffline(ArrayList<MessageModel> messages) {
        // Only the first message's id is looked up, so the list must be newest first, as getTiles
        // expects; null or empty input gives null instead of throwing.
        if (messages == null || messages.isEmpty()) return null;
        DataListBean<TileModel> results = SharedPreferenceManager.getInstance(mContext).getResults(mGson, messages.get(0).getId());
        // The flag is set on the object handed back, so the caller can tell cached cards from a
        // fresh answer.
        if (results != null) results.setOffline(true);
        return results;
    }

    public void saveTiles(DataListBean<TileModel> tiles, MessageModel message) {
        SharedPreferenceManager.getInstance(mContext).saveTiles(mGson, tiles, message.getId());
    }

    public boolean hasOfflineData(String messageId) {
        return SharedPreferenceManager.getInstance(mContext).hasResult(mGson, messageId);
    }

    public Observable<ShortenerResponse> shortenUrl(String url) {
        return mApi.shortenUrl(url).subscribeOn(Schedulers.io());
    }

    public Observable<DataListBean<TileModel>> referencedCall(String reference) {
        return mApi.referencedCall(new ReferencedRequest(reference)).subscribeOn(Schedulers.io());
    }

    /**
     * The card behind a card link, fetched once and then kept under the link.
     */
    public Observable<TileModel> getTileFromUrl(final String url) {
        TileModel saved = SharedPreferenceManager.getInstance(mContext).getTileFromUrl(mGson, url);
        // A cache hit is emitted at once on the subscriber's thread, with no network call.
        if (saved != null) return Observable.just(saved);
        // doOnNext stores the card only after a successful answer, so a failed request is never
        // cached and the next call tries the network again.
        return mApi.getTileFromUrl(url).subscribeOn(Schedulers.io()).doOnNext(new Consumer<TileModel>() {
            @Override
            public void accept(TileModel tileModel) {
                SharedPreferenceManager.getInstance(mContext).saveTileForUrl(mGson, url, tileModel);
            }
        });
    }

    /**
     * Reports the error to the back-end; a failed report is dropped.
     */
    public void logError(String errorMessage) {
        JsonObject error = new JsonObject();
        error.addProperty("error", errorMessage);
        // onErrorResumeNext swaps any failure for an empty stream, so the handler-less subscribe()
        // never hits RxJava's global error handler; the returned Disposable is discarded.
        mApi.logError(error).subscribeOn(Schedulers.io()).onErrorResumeNext(Observable.<JsonObject>empty()).subscribe();
    }

    public boolean isMagicCardsDisabled() {
        return SharedPreferenceManager.getInstance(mContext).isMagicCardDisabled();
    }

    public IMessage.MagicCardStatus getMagicCardStatus(MessageModel messageModel) {
        return messageModel.getMagicCardStatus(mContext);
    }
}
