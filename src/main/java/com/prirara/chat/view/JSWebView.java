/*
 * Turns one chat message's provider parameters into a TileModel result, either built directly or
 * scraped from a hidden web page, and passes it with the message id to OnDataParse.finished. The
 * four-argument constructor fills four static JSON tables from raw resources, installs the UlliBox
 * bridge and JSWebViewClient, and blocks images. Calling setOnDataParseListener then runs
 * loadUrlWithQueries, which fills the provider's URL template and either reports a tile at once or
 * loads the page. onPageFinished injects jQuery, the tables and the provider's selectors, then
 * runs scrap_script.js, whose returned JSON becomes the tile. loadFlightUrl is a separate path
 * that scrapes a price through the bridge and caches it in shared preferences.
 */
package com.prirara.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.R;
import com.prirara.chat.data.SharedPreferenceManager;
import com.prirara.chat.domain.entities.TileModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JSWebView extends WebView {

    /**
     * Title of the current flight search, used as the cache key for its price and passed back with
     * every price.
     */
    String mTitle;
    /**
     * Listener for the flight path only; it is set by loadFlightUrl and called from JSInterface.
     */
    OnFlightSearchListener mLinkedInListener;
    /**
     * Receives each tile result, or null when nothing could be built; it is set by
     * setOnDataParseListener and cleared by destroy.
     */
    private OnDataParse mDataParseListener;
    boolean feedRequested = false;
    /**
     * Returned with every result so the caller can match a tile to the message that asked for it.
     */
    private String mMessageId;

    /**
     * The layout constructors set only the context; no bridge, client or settings exist until
     * loadFlightUrl installs them.
     */
    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public JSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Static tables shared by every instance; each is read from its raw resource by the first
     * parameterized constructor and stays null if that read fails.
     */
    private static JsonObject sQueries;
    private static JsonObject sCuisineImagesYelp;
    private static JsonObject sCuisineImagesEat24;
    private static JsonObject sWebsiteLogos;
    /**
     * Provider key that selects both the entry in sQueries and the branch in loadUrlWithQueries;
     * loadFlightUrl overwrites it with "biggerpan_flight".
     */
    private String mKey;
    /**
     * The caller's own object, changed in place: url and selectors are removed, output_information
     * gets href and img, and convertedPrice may be added.
     */
    private JsonObject mParameters;
    private Context mContext;
    private Gson mGson;

    public JSWebView(Context context, Gson gson, JsonObject parameters, String messageId) {
        super(context);

        this.mMessageId = messageId;
        this.mContext = context;
        // Dropping these keys means the template and selectors come only from the queries table,
        // through getUrl and onPageFinished.
        if (parameters.has("url")) parameters.remove("url");
        if (parameters.has("selectors")) parameters.remove("selectors");
        this.mParameters = parameters;
        // A missing provider makes get return null, so this line throws a NullPointerException and
        // no view is built.
        this.mKey = mParameters.get("provider").getAsString();
        this.mGson = gson;

        // The tables must be loaded before any URL is built, because loadUrlWithQueries does
        // nothing while sQueries is null.
        loadQueries();
        loadCuisineYelpImages();
        loadCuisineEat24Images();
        loadWebsiteLogos();

        // Page scripts reach JSInterface as window.UlliBox.
        addJavascriptInterface(new JSInterface(), "UlliBox");
        setWebViewClient(new JSWebViewClient());
        setWebChromeClient(new WebChromeClient());
        // Images are neither fetched nor shown; JSWebViewClient also answers image and stylesheet
        // requests with empty bodies.
        getSettings().setBlockNetworkImage(true);
        getSettings().setLoadsImagesAutomatically(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36");
    }

    /**
     * Setting the listener is what starts the work: each call runs loadUrlWithQueries again, so
     * call it once, after construction.
     */
    public void setOnDataParseListener(OnDataParse dataParseListener) {
        this.mDataParseListener = dataParseListener;

        loadUrlWithQueries(mParameters);
    }

    /**
     * Each case fills the template from getUrl with its own parameters. Cases that can report a
     * tile without a page do so and return; the rest break to the shared tail, which loads the URL
     * or, if the URL is null, reports a tile built from mParameters. A key with no case keeps its
     * template unformatted and loads it as it stands.
     */
    public void loadUrlWithQueries(JsonObject parameters) {

        if (sQueries == null || parameters == null) {
            return;
        }

        String url = getUrl();
        String imgUrl = null;
        switch (mKey) {
            case "yelp":
            case "yelp_list":
                if (url != null && exists(parameters, "keywords") && exists(parameters,"location")) {
                    String keywords = parameters.get("keywords").getAsString(), location = parameters.get("location").getAsString();
                    // Keywords fill the first placeholder and location the second; for example
                    // keywords "sushi" and location "Paris" give template(sushi, Paris).
                    url = String.format(url, keywords, location);
                    // The image is chosen from the hash of the joined text, here "sushiParis"; a
                    // null image sends this case on to load and scrape the filled URL.
                    if ((imgUrl = getImageForYelp(keywords + location)) != null) {
                        JsonObject jsonObject = new JsonObject();
                        // getAsJsonObject hands back the nested object itself, so the properties
                        // added below also appear inside mParameters.
                        if (mParameters.has("output_information")) {
                            jsonObject = mParameters.getAsJsonObject("output_information");
                        }
                        jsonObject.addProperty("href", url);
                        jsonObject.addProperty("img", imgUrl);
                        jsonObject.addProperty("source", "yelp");
                        if (mParameters.has("title")) {
                            jsonObject.add("title", mParameters.get("title"));
                        }

                        if (mDataParseListener != null) {
                            // Gson maps href, img, source and title, plus any other
                            // output_information fields, onto TileModel.
                            TileModel tileModel = mGson.fromJson(jsonObject, TileModel.class);
                            mDataParseListener.finished(tileModel, mMessageId);
                        }
                        return;
                    }
                    // No image for yelp: the page of the url filled above is loaded and scraped.
                } else {
                    // With a listener the caller gets null and nothing is loaded; without one, url
                    // is nulled and the tail does nothing either.
                    if (mDataParseListener != null) {
                        mDataParseListener.finished(null, mMessageId);
                        return;
                    }
                    url = null;
                }
                break;
            case "opentable":
            case "eat24":
                if (url != null && exists(parameters, "keywords") && exists(parameters,"location")) {
                    String keywords = parameters.get("keywords").getAsString(), location = parameters.get("location").getAsString();
                    // The arguments are the other way round from the first two keys: location
                    // fills the first placeholder and keywords the second.
                    url = String.format(url, location, keywords);
                } else {
                    url = null; // Null url if keywords or location are not given
                }
                break;
            case "stubhub":
            case "fandango":
            case "fandango_movie_genre":
            case "fandango_celebrity":
            case "tmdb":
            case "youtube":
            case "meetup":
            case "google_maps":
                // These templates take a single placeholder, filled with the keywords.
                if (url != null && exists(parameters, "keywords")) {
                    url = String.format(url, parameters.get("keywords").getAsString());
                } else {
                    url = null; // Null url if keywords are not given
                }
                break;
            case "edreams":
                // A tile is always reported here without loading a page; its image is picked from
                // a fixed list by the keyword hash.
                if (url != null && exists(parameters, "keywords")) {
                    JsonObject jsonObject = new JsonObject();
                    String keywords = parameters.get("keywords").getAsString();
                    url = String.format(url, keywords);
                    if (mParameters.has("output_information")) {
                        jsonObject = mParameters.getAsJsonObject("output_information");
                    }
                    jsonObject.addProperty("href", url);
                    jsonObject.addProperty("img", getImageForEdreams(keywords));
                    jsonObject.addProperty("source", "hotel");
                    if (mParameters.has("title")) {
                        jsonObject.add("title", mParameters.get("title"));
                    } else {
                        // Default title, used when the parameters carry none.
                        jsonObject.addProperty("title", "Find hotel");
                    }

                    if (mDataParseListener != null) {
                        TileModel tileModel = mGson.fromJson(jsonObject, TileModel.class);
                        mDataParseListener.finished(tileModel, mMessageId);
                    }
                } else if (mDataParseListener != null) {
                    mDataParseListener.finished(null, mMessageId);
                }
                // The tile is reported above, so no page is loaded.
                return;
            case "getyourguide":
                if (url != null && exists(parameters, "keywords")) {
                    url = String.format(url, parameters.get("keywords").getAsString());
                    // Like the branch above, this builds a complete tile with an empty description
                    // and a fixed image, and loads no page.
                    JsonObject jsonObject = new JsonObject();
                    if (mParameters.has("title")) {
                        jsonObject.add("title", mParameters.get("title"));
                    } else {
                        jsonObject.addProperty("title", "Book tickets and tours");
                    }
                    jsonObject.addProperty("desc", "");
                    jsonObject.addProperty("img", "http://www.eu-startups.com/wp-content/uploads/2017/11/Get-Your-Guide-Funding.png");
                    jsonObject.addProperty("href", url);
                    jsonObject.addProperty("source", "getyourguide");

                    if (mDataParseListener != null) {
                        TileModel tileModel = mGson.fromJson(jsonObject, TileModel.class);
                        mDataParseListener.finished(tileModel, mMessageId);
                    }
                } else if (mDataParseListener != null) {
                    mDataParseListener.finished(null, mMessageId);
                }
                return;
            case "change_money":
                if (url != null && exists(parameters, "price") && exists(parameters, "currency")) {
                    String price = parameters.get("price").getAsString();
                    String currency = parameters.get("currency").getAsString();
                    // Price fills the first placeholder and currency the second; the scraped page
                    // later adds convertedPrice to the parameters.
                    url = String.format(url, price, currency);
                } else {
                    url = null;  // Null url if price or currency are not given
                }
                break;
            case "custom_provider":
                // This provider never loads a page; it always reports a null tile.
                if (mDataParseListener != null) {
                    mDataParseListener.finished(null, mMessageId);
                }
                return;
        }

        // Reached only by cases that break; a null URL, from missing inputs or a key with no
        // template, still yields a tile made from the raw parameters.
        if (url != null) {
            loadUrl(url);
        }
        else if (mDataParseListener != null) {
            TileModel tileModel = mGson.fromJson(mParameters, TileModel.class);
            mDataParseListener.finished(tileModel, mMessageId);
        }
    }

    /**
     * A key counts as present unless it is absent or JSON null, so an empty string passes.
     */
    private boolean exists(JsonObject parameters, String key) {
        return (parameters.has(key) && !parameters.get(key).isJsonNull());
    }

    /**
     * Backslashes are doubled first so the backslashes added by later replacements are not doubled
     * again; for example it's becomes it\'s. U+2028 and U+2029 are escaped because they end a
     * string literal in older JavaScript engines.
     */
    private static String escapeForSingleQuotedJs(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    // Utils
    private String getImageForEdreams(String keywords) {
        String[] list = {"https://s-ec.bstatic.com/xdata/images/hotel/square600/21250282.jpg?k=9446cf58c8f01fe0fdc2f55589ba7cbfff18081b9e6c746165011e3c109df87c&o=", "https://s-ec.bstatic.com/xdata/images/hotel/square600/89829359.jpg?k=05faac1718f39c2072e294d674025ac7857ac1be426f838c2957693fca26edba&o=", "https://t-ec.bstatic.com/xdata/images/hotel/square600/81497844.jpg?k=1d4d14fe7266006eff847c3b09d9f5efedf97fd3d552e21f47d22ca642273a55&o=", "https://s-ec.bstatic.com/xdata/images/hotel/square600/78455180.jpg?k=e83ed24f432d2fa4894222cebd2200788e5de2228f5c447b0851ee23a60e9a1b&o=", "https://s-ec.bstatic.com/xdata/images/hotel/square600/19842921.jpg?k=4c3702cc9adde23ac30f5302bb84b57b903f00ddc370aefd757cf5aad2782d09&o=", "https://t-ec.bstatic.com/xdata/images/hotel/square600/22885779.jpg?k=6a6ff2905dbd44e21a17b59665b9a72657a57833d8651c9c674f65742aa0993b&o=", "https://s-ec.bstatic.com/xdata/images/hotel/square600/60689053.jpg?k=d3cab6e4011c42d27e7bc9a38eb5d2375a42524621b5a85feeddb97c155243d9&o=", "https://t-ec.bstatic.com/xdata/images/hotel/square600/27109276.jpg?k=fbfa57ef957501ba99fb171ef55d56abd57a37ff1e7fb94e8a3f513e60deeee2&o=", "https://t-ec.bstatic.com/xdata/images/hotel/square600/52350214.jpg?k=9e15bbde9238ed7742440f56734ff15b0c21fa10992080198758d78ee448fc0d&o=", "https://s-ec.bstatic.com/xdata/images/hotel/square600/58246050.jpg?k=dcdf04c3b054b3acc812de669132ed8f8be6b34ce4ac0b0c48ce08bc02748147&o=", "https://s-ec.bstatic.com/xdata/images/hotel/square200/105495027.jpg?k=759672cfcc669c0257e4d088173b7a299fdd03391ccbd471aef9e3c1597249e7&o="};
        // The same keywords always pick the same entry, as the index comes only from the keyword
        // hash and the list length.
        int index = getIndexForUrl(keywords, list.length);
        return list[index];
    }

    /**
     * Sums the character codes and takes the remainder by length. For example "ab" gives 97 + 98 =
     * 195, and 195 % 11 = 8. A very long string can overflow the sum to a negative value, whose
     * negative remainder the range check resets to 0; null input or a non-positive length also
     * give 0.
     */
    private int getIndexForUrl(String url, int length) {
        if (url == null || length <= 0 ) {
            return 0;
        }

        int hash = 0;
        for (int i = 0; i < url.length(); i++) {
            hash += url.charAt(i);
        }

        int index = hash % length;

        int range = length - 1;
        if (index < 0 || index > range) {
            index = 0;
        }
        return index;
    }

    /**
     * Looks for a table key in order: the last location_type, then the entity types, where three
     * name-like types return null, then professional, then keywords. Each candidate is tried as it
     * is and with an s added, and the first match wins. If none match, or any step throws, the
     * "other" entry is used.
     */
    private String getImageForYelp(String url) {
        try {
            String type;

            if (mParameters.has("entity")) {

                JsonObject entities = mParameters.getAsJsonObject("entity");
                if (entities != null && entities.has("location_type")) {
                    JsonArray locationTypes = entities.getAsJsonArray("location_type");
                    if (locationTypes != null && locationTypes.size() > 0) {
                        // For example a last location_type of "Pizza" tries "pizza" first, then
                        // "pizzas".
                        type = locationTypes.get(locationTypes.size() - 1).getAsString().toLowerCase();
                        if (sCuisineImagesYelp.has(type)) {
                            return getYelpImage(type, url);
                        }
                        type += "s";
                        if (sCuisineImagesYelp.has(type)) {
                            return getYelpImage(type, url);
                        }
                    }
                }
                if (entities != null && entities.has("type")) {
                    JsonArray types = entities.getAsJsonArray("type");
                    if (types != null && types.size() > 0) {

                        for (int i=0; i < types.size(); i++) {
                            type = types.get(i).getAsString();
                            // Named places get no stock image, so the caller loads their page and
                            // scrapes it instead.
                            if (type != null && (type.equals("restaurant_name") || type.equals("coffee_shop_franchise") || type.equals("restaurant_franchise"))) {
                                return null;
                            }
                        }

                        type = types.get(types.size() - 1).getAsString().toLowerCase();
                        if (sCuisineImagesYelp.has(type)) {
                            return getYelpImage(type, url);
                        }
                        type += "s";
                        if (sCuisineImagesYelp.has(type)) {
                            return getYelpImage(type, url);
                        }
                    }
                }
                if (entities != null && entities.has("professional")) {
                    type = entities.get("professional").getAsString();
                    if (type != null) {
                        if (sCuisineImagesYelp.has(type)) {
                            return getYelpImage(type, url);
                        }
                        type += "s";
                        if (sCuisineImagesYelp.has(type)) {
                            return getYelpImage(type, url);
                        }
                    }
                }
            }

            if (mParameters.has("keywords")) {
                type = mParameters.get("keywords").getAsString().toLowerCase();
                if (type != null) {
                    if (sCuisineImagesYelp.has(type)) {
                        return getYelpImage(type, url);
                    }
                    // Words containing "man" try only the replaced form, for example "fireman" to
                    // "firemen"; replace changes every occurrence, and these words never get the s
                    // form.
                    if (type.contains("man")) {
                        String pluralType = type.replace("man", "men");
                        if (sCuisineImagesYelp.has(pluralType)) {
                            return getYelpImage(pluralType, url);
                        }
                    } else {
                        type += "s";
                        if (sCuisineImagesYelp.has(type)) {
                            return getYelpImage(type, url);
                        }
                    }
                }
            }

            return getYelpImage("other", url);

        } catch (Exception e) {
            // Falls back to the generic image below
        }

        return getYelpImage("other", url);
    }

    private String getYelpImage(String key, String url) {
        // The key must name a non-empty array in the table; the URL text only picks which element
        // is returned.
        JsonArray list = sCuisineImagesYelp.getAsJsonArray(key);
        int index = getIndexForUrl(url, list.size());
        return list.get(index).getAsString();
    }

    // End Utils

    @Override
    public String getUrl() {
        // Overrides WebView.getUrl to return the provider's template from sQueries rather than the
        // address of the loaded page, so any caller of getUrl on this view gets the template.
        if (mKey == null) {
            return null;
        }
        JsonObject object = sQueries.getAsJsonObject(mKey);
        return object != null && object.has("url") ? object.get("url").getAsString() : null;
    }

    /**
     * Runs only while the table is null, so the resource is read once per process; the whole
     * stream is read at once into a buffer sized by available().
     */
    public void loadQueries() {
        if (sQueries == null) {
            InputStream inputStream = mContext.getResources().openRawResource(R.raw.queries);
            try {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String queries = new String(buffer, "UTF-8");
                sQueries = new JsonParser().parse(queries).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as loadQueries; this table feeds both image selection and the page script.
     */
    public void loadCuisineYelpImages() {
        if (sCuisineImagesYelp == null) {
            InputStream inputStream = mContext.getResources().openRawResource(R.raw.cuisine_images_yelp);
            try {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String cuisineImages = new String(buffer, "UTF-8");
                sCuisineImagesYelp = new JsonParser().parse(cuisineImages).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This table and the logo table below are used only as globals for the page script in
     * onPageFinished.
     */
    public void loadCuisineEat24Images() {
        if (sCuisineImagesEat24 == null) {
            InputStream inputStream = mContext.getResources().openRawResource(R.raw.cuisine_images_eat24);
            try {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String cuisineImages = new String(buffer, "UTF-8");
                sCuisineImagesEat24 = new JsonParser().parse(cuisineImages).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadWebsiteLogos() {
        if (sWebsiteLogos == null) {
            InputStream inputStream = mContext.getResources().openRawResource(R.raw.websites_logos);
            try {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String webLogos = new String(buffer, "UTF-8");
                sWebsiteLogos = new JsonParser().parse(webLogos).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadFlightUrl(String title, String url, OnFlightSearchListener listener) {
        // A cached price for the title is reported at once; the page still loads, so the listener
        // can get onCompleted more than once.
        String price = SharedPreferenceManager.getInstance(getContext()).getPrice(title);
        if (price != null) {
            listener.onCompleted(title, price);
        }

        // JSInterface and onLoadResource read these fields when the page calls back.
        this.mTitle = title;
        this.mLinkedInListener = listener;
        this.mKey = "biggerpan_flight";

        // The XML constructors install no interface, client or settings, so this path sets them up
        // itself, with mKey "biggerpan_flight", the only key whose prices are handled.
        addJavascriptInterface(new JSInterface(), "UlliBox");

        setWebViewClient(new JSWebViewClient());

        setWebChromeClient(new WebChromeClient());

        getSettings().setJavaScriptEnabled(true);
        getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36");

        loadUrl(url);
    }

    /**
     * Reads a text asset line by line and runs it in the current page. Only scrap_script.js has
     * its result handled; any other script's result is ignored.
     */
    private void injectScriptFile(String scriptFile) {
        try {
            InputStream is = mContext.getAssets().open(scriptFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();
            String script = builder.toString();
            // evaluateJavascript hands the callback the JSON-encoded value of the script's last
            // expression, or the text "null" when there is none.
            evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // After destroy() the listener is gone and nothing is reported.
                    if (scriptFile.equals("js/scrap_script.js") && mDataParseListener != null) {
                        try {
                            if (s != null && !s.equals("null")) {
                                JsonObject result = new JsonParser().parse(s).getAsJsonObject();

                                // The currency key keeps its own parameters and adds only
                                // convertedPrice, so the tile still carries the original price and
                                // currency.
                                if (mKey.equals("change_money")) {
                                    if (result.has("convertedPrice")) {
                                        mParameters.add("convertedPrice", result.get("convertedPrice"));
                                    }
                                    TileModel tileModel = mGson.fromJson(mParameters, TileModel.class);
                                    mDataParseListener.finished(tileModel, mMessageId);
                                } else if (mKey.equals("yelp") || mKey.equals("yelp_list")) {
                                    // A scraped result without a name counts as no result and
                                    // reports null.
                                    if (result.has("name")) {
                                        if (result.get("name").getAsString() == null || s.equals("null")) {
                                            if (mDataParseListener != null) {
                                                mDataParseListener.finished(null, mMessageId);
                                            }
                                            return;
                                        }
                                        TileModel tileModel = mGson.fromJson(result, TileModel.class);
                                        if (mDataParseListener != null) {
                                            mDataParseListener.finished(tileModel, mMessageId);
                                        }
                                    } else {
                                        if (mDataParseListener != null) {
                                            mDataParseListener.finished(null, mMessageId);
                                        }
                                    }
                                } else {
                                    // For any other key the scraped object is mapped straight onto
                                    // the tile.
                                    TileModel tileModel = mGson.fromJson(result, TileModel.class);
                                    if (mDataParseListener != null) {
                                        mDataParseListener.finished(tileModel, mMessageId);
                                    }
                                }
                            }  else {
                                if (mDataParseListener != null) {
                                    // With no result, the currency key still reports its
                                    // unconverted parameters, while every other key reports null.
                                    if (!mKey.equals("change_money")) {
                                            mDataParseListener.finished(null, mMessageId);
                                    } else {
                                        TileModel tileModel = mGson.fromJson(mParameters, TileModel.class);
                                        mDataParseListener.finished(tileModel, mMessageId);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while parsing or mapping the result reports null.
                            mDataParseListener.finished(null, mMessageId);
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Clearing the listeners and data makes a script result that arrives after destroy report
        // nothing.
        mLinkedInListener = null;
        mDataParseListener = null;
        mParameters = null;
        mGson = null;
        mKey = null;
        mTitle = null;
        super.destroy();
    }

    @SuppressWarnings("unused")
    public class JSInterface {

        @JavascriptInterface
        public void onCompleted(String price) {
            // A price is handled only while the key is "biggerpan_flight"; it is reported and then
            // cached under the title.
            switch (mKey) {
                case "biggerpan_flight":
                    mLinkedInListener.onCompleted(mTitle, price);
                    SharedPreferenceManager.getInstance(getContext()).storePrice(mTitle, price);
                    break;
            }
        }

        @JavascriptInterface
        public void onError(String error) {
            mLinkedInListener.onError(error);
        }
    }

    /**
     * Drops stylesheet and image traffic, and after each page load injects the scripts that read
     * the page.
     */
    class JSWebViewClient extends WebViewClient {

        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            // The WebResourceRequest form is called only from API 21 on; below that every request
            // passes through unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                final Uri uri = request.getUrl();
                String url = uri.toString();
                String path = uri.getLastPathSegment();
                if (path == null) {
                    path = "";
                }
                // A request counts as a stylesheet if its URL has a /css/ segment or its last path
                // segment is css or ends in .css, for example /static/css/main.
                boolean isCss = url.contains("/css/") || (path.equals("css") || path.endsWith(".css"));
                boolean isImg = (url.endsWith(".ico") || path.endsWith(".jpg") || path.endsWith(".png")
                        || path.endsWith(".tif") || path.endsWith(".tiff") || path.endsWith(".gif") || path.endsWith(".jpeg")
                        || path.endsWith(".fpx") || path.endsWith(".pcd") || path.endsWith(".jif") || path.endsWith(".jfif")
                        || path.endsWith(".jp2") || path.endsWith(".jpx") || path.endsWith(".j2k") || path.endsWith(".j2c")
                        || path.endsWith(".pdf"));
                if (isCss || isImg) {
                    // An empty stream answers the request with no content, so the resource is
                    // never fetched over the network.
                    return new WebResourceResponse("", "", new InputStream() {
                        @Override
                        public int read() {
                            return -1;
                        }
                    });
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A blank page has nothing to scrape.
            if (url.equals("about:blank")) {
                return;
            }

            // jQuery is injected before the scrape script, and isNil is defined as a global for
            // it.
            injectScriptFile("js/jquery-2.2.4.min.js");
            loadUrl("javascript:function isNil(value) {\n" +
                    "return value == null;\n" +
                    "}");
            if (sQueries == null) {
                return;
            }
            // Only providers whose queries entry has selectors are scraped; the others load their
            // page but report nothing from it.
            JsonObject object = sQueries.getAsJsonObject(mKey);
            if (object != null && object.has("selectors")) {
                JsonObject selectors = object.getAsJsonObject("selectors");
                // Declares globals for scrap_script.js, each parsed from a single-quoted string
                // literal. Parameters are escaped with escapeForSingleQuotedJs; the selectors get
                // a backslash before each double quote, so {"a":"b"} becomes {\"a\":\"b\"}.
                String script =
                        String.format("let parameters = JSON.parse('%1$s');\n" +
                                "let cuisineImagesYelp = JSON.parse('%2$s');\n" +
                                "let cuisineImagesEat24 = JSON.parse('%3$s');\n" +
                                "let selectors = JSON.parse('%4$s');\n" +
                                "let selectorsKeys = Object.keys(selectors);\n" +
                                "let websitesLogos = JSON.parse('%5$s');\n",
                                escapeForSingleQuotedJs(mParameters.toString()),
                                sCuisineImagesYelp.toString(),
                                sCuisineImagesEat24.toString(),
                                selectors.toString().replaceAll("\\\"", "\\\\\""),
                                sWebsiteLogos.toString());
                // This runs before the scrape script is injected, so its globals exist when that
                // script runs.
                evaluateJavascript(script, null);
                injectScriptFile("js/scrap_script.js");
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            // On the flight key the price script runs again after every resource load, so the
            // bridge can report the same price many times.
            switch (mKey) {
                case "biggerpan_flight":
                    view.loadUrl("javascript:" +
                            "var flights = document.getElementsByClassName('gws-flights-results__floating-price gws-flights-results__price gws-flights-results__cheapest-price');" +
                            "if (flights != null && flights.length > 0) {" +
                            "var divObjects = flights[0].getElementsByTagName('DIV');" +
                            "if (divObjects != null && divObjects.length > 0) {" +
                            "var spanObjects = divObjects[0].getElementsByTagName('SPAN');" +
                            "if(spanObjects != null && spanObjects.length > 0) {" +
                            "var priceNode = spanObjects[spanObjects.length - 1];" +
                            "var price = priceNode.innerHTML;" +
                            "window.UlliBox.onCompleted(price);}}}");
                    break;
            }
        }
    }

    /**
     * Called once per request with the finished tile, or with null when nothing could be built,
     * together with the message id given at construction.
     */
    public interface OnDataParse {
        public void finished(TileModel tileModel, String messageId);
    }

    /**
     * Flight callbacks: onCompleted gets the search title and the price text from the page.
     */
    public interface OnFlightSearchListener {

        void onCompleted(String title, String price);

        void onError(String error);
    }
}
