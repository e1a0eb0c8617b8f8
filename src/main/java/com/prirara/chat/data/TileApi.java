/*
 * Retrofit interface for the tiles back-end. Each method returns an Observable that sends its
 * request only when subscribed. POST bodies are serialized by the Gson converter, card lists come
 * wrapped in DataListBean, and the two GET calls pass their url as an encoded query parameter.
 */
package com.prirara.chat.data;

import com.google.gson.JsonObject;
import com.prirara.chat.domain.entities.DataListBean;
import com.prirara.chat.domain.entities.ReferencedRequest;
import com.prirara.chat.domain.entities.ShortenerResponse;
import com.prirara.chat.domain.entities.TileModel;
import com.prirara.chat.domain.entities.TileRequest;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The tiles back-end, at the base url of the tiles_base_url setting.
 */
public interface TileApi {

    @POST("tiles")
    Observable<DataListBean<TileModel>> getTiles(@Body TileRequest request);

    @POST("tiles/referenced")
    Observable<DataListBean<TileModel>> referencedCall(@Body ReferencedRequest request);

    @GET("shorten")
    Observable<ShortenerResponse> shortenUrl(@Query("url") String url);

    @GET("tile")
    Observable<TileModel> getTileFromUrl(@Query("url") String url);

    /**
     * The body is the JsonObject built by TileRepository.logError, holding a single "error"
     * property.
     */
    @POST("log")
    Observable<JsonObject> logError(@Body JsonObject error);
}
