/*
 * Feeds a horizontal RecyclerView of content tiles, each built from a TileModel and drawn with one
 * of several per-source layouts. In presenter mode the list holds a leading spacer, one item per
 * tile, then a trailing spacer, and tiles are fetched from the presenter by index (adapter
 * position minus one). Without a presenter it shows a single item: a placeholder until
 * setTileModel supplies one tile and its message. getItemViewType maps each tile's source string
 * to a view type, onCreateViewHolder inflates the matching layout at a fixed tile width, and
 * onBindViewHolder resets click handling before filling the views. Tile holders also open the
 * matching app or web page on click, and start a drag on long press.
 */
package com.prirara.chat.presentation.chat;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.prirara.chat.R;
import com.prirara.chat.common.Utils;
import com.prirara.chat.domain.entities.TileModel;
import com.prirara.chat.view.JSWebView;
import com.prirara.chat.view.RoundedShadowBuilder;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class MainRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChatContract.AdapterView {

    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder. Several
     * sources share one type, so one holder class may have to handle more than one source:
     * "googlemaps" and "waze" share the maps type, and four sources share the "venmo" type.
     */
    private static final int VIEW_TYPE_EMPTY_START = 1001;
    private static final int VIEW_TYPE_EMPTY_END = 1002;
    private static final int VIEW_TYPE_TILE = 1003;
    private static final int VIEW_TYPE_TILE_AMAZON = 1004;
    private static final int VIEW_TYPE_TILE_YELP = 1005;
    private static final int VIEW_TYPE_TILE_GOOGLE_MAPS = 1006;
    private static final int VIEW_TYPE_TILE_UBER = 1007;
    private static final int VIEW_TYPE_TILE_VENMO = 1008;
    private static final int VIEW_TYPE_TILE_SHARE_CONTACT = 1009;
    private static final int VIEW_TYPE_TILE_EAT24 = 1010;
    private static final int VIEW_TYPE_TILE_FANDANGO = 1011;
    private static final int VIEW_TYPE_TILE_FLIGHT_TICKETS = 1012;
    private static final int VIEW_TYPE_TILE_LINKED_IN = 1013;
    private static final int VIEW_TYPE_TILE_PHONE = 1014;
    private static final int VIEW_TYPE_TILE_REVIEW = 1015;
    private static final int VIEW_TYPE_TILE_SEPHORA = 1016;
    private static final int VIEW_TYPE_TILE_TMDB = 1017;
    private static final int VIEW_TYPE_TILE_TWITTER = 1018;
    private static final int VIEW_TYPE_TILE_WEBSITE = 1019;
    private static final int VIEW_TYPE_TILE_WIKIPEDIA = 1020;
    private static final int VIEW_TYPE_TILE_MISSING_LOCATION = 1021;
    private static final int VIEW_TYPE_TILE_CALENDAR = 1022;
    private static final int VIEW_TYPE_PLACE_HOLDER = 1023;

    /**
     * Used for resources, permission checks, starting activities and image loading. Activities are
     * started with FLAG_ACTIVITY_NEW_TASK in several places, so this context does not have to be
     * an Activity.
     */
    private Context mContext;
    /**
     * Width of the leading spacer item, fixed once in the constructor from the screen and tile
     * widths.
     */
    private int startEmptyWidth;
    private int endEmptyWidth;
    /**
     * Pixel width forced onto every inflated tile layout, so each tile type has the same width in
     * the row.
     */
    private int tileWidth;
    /**
     * Single-tile mode state, set together by setTileModel. mTile is bound and clicked in place of
     * a presenter tile. mMessage becomes the drag payload when no presenter exists.
     */
    private IMessage mMessage;
    private TileModel mTile;
    /**
     * Null when the single-argument constructor is used. Every branch in the adapter checks this
     * field to choose between list mode and single-tile mode.
     */
    private ChatContract.Presenter mChatPresenter;

    /**
     * Rebinds every visible item after the presenter's tile list has changed, because the adapter
     * reads all of its data from the presenter on each bind.
     */
    @Override
    public void updateAdapterView(){
        notifyDataSetChanged();
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with its corners rounded by the given radius
     * in pixels. The same value is used as both the x and y radius. The input bitmap is drawn into
     * the copy and is not changed.
     */
    protected Bitmap getRoundedBitmap(Bitmap bitmap, int pixels) {
        // create a new bitmap with the same dimensions
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // draw the bitmap into the new one as a rounded rect using an anti-alised paint
        Canvas canvas = new Canvas(outputBitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Rect rect = new Rect(0,0,bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // Paints an opaque rounded rectangle that covers the whole canvas. For a 200x200 input
        // with pixels = 20, only the corner areas outside the 20 px arcs stay transparent.
        canvas.drawRoundRect(rectF, pixels, pixels, p);

        // overwrite mode means anything drawn is set the colour AND alpha of the rounded rect !
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // With SRC_IN, the source pixels are kept only where the rounded rectangle already has
        // alpha, so the picture takes the rectangle's shape and the corners stay clear.
        canvas.drawBitmap(bitmap, 0, 0, p);

        return outputBitmap;
    }

    /**
     * List-mode constructor. The spacer widths are fixed here, once, so a later change in screen
     * width is not picked up by this adapter instance.
     */
    public MainRecyclerViewAdapter(Context context, ChatContract.Presenter chatPresenter) {
        this.mContext = context;
        this.mChatPresenter = chatPresenter;

        float screenWidth = Utils.getScreenWidth(context);
        tileWidth = (int)Utils.getMagicCardWidth(context);
        // The leading spacer takes whatever the screen leaves after two and a half tiles. Example:
        // a screen 1080 px wide with 300 px tiles gives 1080 - 750 = 330 px, so at scroll zero the
        // spacer plus 2.5 tiles fill the width.
        startEmptyWidth = (int)(screenWidth - (2.5f * tileWidth));
        // The trailing spacer is a fixed 10 dp margin, converted to pixels through Utils.
        endEmptyWidth = (int)(Utils.convertDpToPixel(context, 10f));
    }

    /**
     * Single-tile constructor with no presenter. getItemCount then returns 1, and that item is a
     * placeholder until setTileModel is called.
     */
    public MainRecyclerViewAdapter(Context context) {
        this.mContext = context;

        float screenWidth = Utils.getScreenWidth(context);
        tileWidth = (int)Utils.getMagicCardWidth(context);
        startEmptyWidth = (int)(screenWidth - (2.5f * tileWidth));
        endEmptyWidth = (int)(Utils.convertDpToPixel(context, 10f));
    }

    /**
     * Switches single-tile mode from the placeholder to a real tile. Once mTile is non-null,
     * getItemViewType returns the tile's own type, and the full refresh recreates the item with
     * that layout.
     */
    @Override
    public void setTileModel(TileModel tileModel, IMessage message) {
        mTile = tileModel;
        mMessage = message;
        notifyDataSetChanged();
    }

    /**
     * Converts the drag event's view-local coordinates to screen coordinates by adding the
     * top-left corner of the item's visible rectangle on screen.
     */
    public static Point getTouchPositionFromDragEvent(View item, DragEvent event) {
        Rect rItem = new Rect();
        item.getGlobalVisibleRect(rItem);
        // Example: visible rect left 100, top 400, and event (25.6, 10.4) give Math.round results
        // 26 and 10, so the point is (126, 410).
        return new Point(rItem.left + Math.round(event.getX()), rItem.top + Math.round(event.getY()));
    }

    /**
     * Base holder shared by all real tile layouts. It binds the common image, corner icon, overlay
     * and card views, and owns the touch, long-press drag, selection and click behaviour.
     * Subclasses only fill in their own views in onBind.
     */
    public abstract class TileViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tileImage) protected ImageView tileImageView;
        @BindView(R.id.cornerImageView) protected ImageView tileCornerImageView;
        @BindView(R.id.overlay_view) protected View overlayView;
        @BindView(R.id.cv) protected CardView cv;

        /**
         * Finger position within the item at the last ACTION_DOWN. It is recorded so that the drag
         * shadow started by a later long press is anchored where the finger went down.
         */
        int mEventTouchXCoord;
        int mEventTouchYCoord;
        /**
         * Tile index into the presenter list: adapter position minus one, set on each bind. In
         * single-tile mode it is always 0, which passes the click bounds check against a count of
         * 1.
         */
        int position;

        /*
        * When selected is set to true we are not accepting click events
         */
        private boolean selected;

        public TileViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // A long press starts a system drag of this tile, with a rounded shadow built from the
            // item view and the stored touch point. Drop targets are handed the tile itself, or
            // the message in single-tile mode.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The clip data carries empty label and text, so the real payload travels only
                    // in the drag's local state.
                    ClipData dragData = ClipData.newPlainText("", "");
                    View.DragShadowBuilder myShadow = new RoundedShadowBuilder(itemView, mEventTouchXCoord, mEventTouchYCoord);
                    TileModel tileModel;
                    // Looks the tile up from the presenter by this holder's stored index, or takes
                    // the single tile when there is no presenter.
                    if (mChatPresenter != null){
                        tileModel = mChatPresenter.getTile(position);
                    }
                    else {
                        tileModel = mTile;
                    }

                    // Returning false leaves the long press unconsumed, so these sources never
                    // start a drag.
                    if (tileModel.getSource().equals("calendar") || tileModel.getSource().equals("ub_phone") ||
                        tileModel.getSource().equals("ub_email")|| tileModel.getSource().equals("share_contact")){
                        //These tiles cannot be dragged
                        return false;
                    }

                    // Turns on the card's drawing cache just before the drag starts.
                    cv.setDrawingCacheEnabled(true);
                    // The one-element array passed as local state holds the TileModel in list mode
                    // but the IMessage in single-tile mode, so receivers must check the element's
                    // type.
                    Object[] tileData;
                    if (mChatPresenter != null) {
                        tileData = new Object[]{tileModel};
                    } else {
                        tileData = new Object[]{mMessage};
                    }
                    // Flags 0 means a plain drag with no global drag or URI permission flags.
                    itemView.startDrag(dragData, myShadow, tileData, 0);

                    return true;
                }
            });

            // Only records the ACTION_DOWN position. Masking with ACTION_MASK strips the pointer
            // index bits, so a multi-touch down event is not matched here.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    final int action = event.getAction();
                    switch (action & MotionEvent.ACTION_MASK)
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            mEventTouchXCoord = (int) event.getX();
                            mEventTouchYCoord = (int) event.getY();
                            break;
                        }
                    }
                    // Returns false so the view still processes the event and its click and
                    // long-click listeners still fire.
                    return false;
                }
            });
        }

        /**
         * Stores the flag and applies it at once. onBindViewHolder applies the stored flag again
         * on every bind.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            handleSelection();
        }

        /**
         * Shows or hides the overlay and enables or disables clicking from the selected flag. It
         * is run on every bind because recycled holders keep the listener and state from their
         * previous tile.
         */
        public void handleSelection(){
            if (selected){
                overlayView.setVisibility(View.VISIBLE);
            }
            else {
                overlayView.setVisibility(View.GONE);
            }
            // Clears any earlier listener first, so a selected tile is left with no listener at
            // all rather than the one from a previous bind.
            itemView.setOnClickListener(null);
            itemView.setClickable(!selected);
            itemView.setFocusable(!selected);

            if (selected){
                //We are not handling onClick events for selected tile
                return;
            }

            // Dispatches a click by the tile's source string. The tile is looked up when the click
            // happens, not when the tile is bound, so it reflects the presenter's list at click
            // time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // In single-tile mode the count is fixed at 1, so the only valid index is 0.
                    int tilesCount = 1;
                    if (mChatPresenter != null){
                        tilesCount = mChatPresenter.getTilesCount();
                    }
                    // Drops clicks whose stored index is stale. Example: with 3 tiles, index 3 or
                    // -1 returns here without doing anything.
                    if (position >= tilesCount || position < 0){
                        return;
                    }

                    TileModel tileModel;
                    if (mChatPresenter != null){
                        tileModel = mChatPresenter.getTile(position);
                    }
                    else {
                        tileModel = mTile;
                    }

                    // A tile with no source is not actionable, and no analytics event is logged
                    // for it.
                    String type = tileModel.getSource();
                    if (type == null)
                        return;
                    JSONObject eventData = new JSONObject();
                    // Logs an analytics event named after the source, with an empty JSON payload,
                    // before any action runs.
                    Utils.logEvent(mContext, "Magic Card clicked - " + type, eventData);

                    // When the app package is installed and both coordinates exist, a deep link
                    // opens it with pickup at the current location and the tile's coordinates as
                    // drop-off. Otherwise a web link with the same parameters is tried. If either
                    // coordinate is missing, neither path starts anything.
                    if (type.equals("uber")){
                        if (Utils.isPackageInstalled("com.ubercab", mContext) && tileModel.getLatitude() != null && tileModel.getLongitude() != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("uber://?client_id=YOUR_UBER_CLIENT_ID&action=setPickup&pickup=my_location&dropoff[latitude]=" + tileModel.getLatitude() + "&dropoff[longitude]=" + tileModel.getLongitude()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            // A missing handler for the web link is swallowed silently, with no
                            // toast.
                            try{
                                if(tileModel.getLatitude() != null && tileModel.getLongitude() != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://m.uber.com/ul/?client_id=YOUR_UBER_CLIENT_ID&action=setPickup&pickup=my_location&dropoff[latitude]=" + tileModel.getLatitude() + "&dropoff[longitude]=" + tileModel.getLongitude()));
                                    mContext.startActivity(intent);
                                }
                            } catch (ActivityNotFoundException exception){
                            }
                        }
                    }
                    else if (type.equals("ub_phone")){
                        // Calls need the CALL_PHONE runtime permission. Without a link, a phone
                        // tile does nothing on click.
                        if (tileModel.getLink() != null) {
                            // Check if we have permission to make calls
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED){
                                //Without the permission, hand over to the chat screen to request it
                                Toast.makeText(mContext,
                                        "Messages app is not allowed to make calls, you can change that in your " +
                                                "settings.", Toast.LENGTH_LONG).show();
                                // Starts ChatActivity with this custom action, so that activity
                                // can ask for the permission. NEW_TASK is needed because the
                                // context may not be an Activity.
                                Intent settingsIntent = new Intent(mContext, ChatActivity.class);
                                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                settingsIntent.setAction("PHONE_CALL_PERMISSION_REQUEST");
                                mContext.startActivity(settingsIntent);
                            } else{
                                // ACTION_CALL places the call at once, without showing the dialer
                                // first, to the number stored in the tile's link.
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + tileModel.getLink()));
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    mContext.startActivity(callIntent);
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    else if (type.equals("ub_email")){
                        // Builds a mailto URI addressed to the tile's link and always shows a
                        // chooser, so the user picks the mail app even when a default is set.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",tileModel.getLink(), null));
                        try {
                            mContext.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                        }
                        catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "There are no email clients installed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (type.equals("calendar")){
                        // Opens an event editor pre-filled with what the tile knows. The MIME type
                        // targets calendar event items.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        long mStartTime = tileModel.getEventStartTime();
                        long mEndTime = tileModel.getEventEndTime();
                        // A time of 0 counts as unset, so that extra is left out and the calendar
                        // app picks its own default.
                        if (mStartTime != 0)
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mStartTime);
                        if (mEndTime != 0)
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mEndTime);
                        if (tileModel.getLocation() != null && !tileModel.getLocation().isEmpty())
                            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, tileModel.getLocation());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "There is no calendar app installed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (type.equals("waze")){
                        // Tries the link in the named navigation app first, by restricting the
                        // intent to its package.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(tileModel.getLink()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.waze");
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException exception){
                            // Clearing the package lets any app that handles the link open it. A
                            // second failure is ignored.
                            intent.setPackage(null);
                            try{
                                mContext.startActivity(intent);
                            }
                            catch (ActivityNotFoundException exception1){
                            }
                        }
                    }
                    else if (type.equals("venmo")){
                        // Opens the link in the named package. If that package is missing, openUrl
                        // opens the same link in a browser.
                        try {
                            Intent venmoIntent = new Intent(Intent.ACTION_VIEW);
                            venmoIntent.setData(Uri.parse(tileModel.getLink()));
                            venmoIntent.setPackage("com.venmo");
                            mContext.startActivity(venmoIntent);
                        } catch (ActivityNotFoundException exception){
                            //Venmo not installed, open web browser
                            openUrl(tileModel.getLink(), view.getContext());
                        }
                    }
                    else if (type.equals("share_contact")){
                        // Both these actions go through the presenter, so in single-tile mode
                        // these clicks do nothing.
                        if (mChatPresenter != null)
                            mChatPresenter.findContact(tileModel.getContactName());
                    }
                    else if (type.equals("missing_location")){
                        if (mChatPresenter != null)
                            mChatPresenter.requestLocation();
                    }
                    else if (type.equals("app")){
                        // For "app" tiles the link is expected to carry the target package id in
                        // its "id" query parameter. An installed package is launched directly, and
                        // every other case opens the link itself.
                        String link = tileModel.getLink();
                        // Example: a link ending in "?id=com.example.app" gives packageId
                        // "com.example.app". A link without that parameter gives null and goes
                        // straight to openUrl.
                        String packageId = Uri.parse(link).getQueryParameter("id");
                        if (packageId != null && Utils.isPackageInstalled(packageId, mContext)){
                            try {
                                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageId);
                                // A package without a launcher activity opens the link instead.
                                if (launchIntent == null)
                                    throw new ActivityNotFoundException();
                                mContext.startActivity(launchIntent);
                            }
                            catch (ActivityNotFoundException exception){
                                //App not found, open link in web browser
                                openUrl(tileModel.getLink(), mContext);
                            }
                        }
                        else {
                            //App not found, open link in web browser
                            openUrl(tileModel.getLink(), mContext);
                        }
                    }
                    else {
                        // Any other source just opens its link, if it has one.
                        if (tileModel.getLink() != null) {
                            openUrl(tileModel.getLink(), view.getContext());
                        }
                    }
                }
            });
        }

        /**
         * Shared binding run first by every subclass. It clears the large tile image for sources
         * outside the listed set, and shows the corner icon whenever the source is non-null.
         * Subclasses run after this and may hide the icon again.
         */
        public void onBind(TileModel tileModel) {
            String image = tileModel.getImage();
            String type = tileModel.getSource();

            if (image != null){
                // The big image is left untouched only for the listed sources. For any other
                // source with a non-null image it is set to transparent.
                if (type != null && (type.equals("ub_phone") || type.equals("ub_email") || type.equals("amazon") || type.equals("linkedin")
                        || type.equals("twitter") || type.equals("fandango") || type.equals("wikipedia")
                        || type.equals("googlemaps") || type.equals("uber") || type.equals("flightTickets")
                        || type.equals("eat24") || type.equals("venmo") || type.equals("ub_website")
                        || type.equals("calendar"))){
                    //Skip these sources for ub
                }
                else {
                    tileImageView.setImageResource(android.R.color.transparent);
                }
            }

            if (type != null) {
                    tileCornerImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Generic tile layout, used for a null or unrecognised source. The source still picks the
     * corner icon, the gradient visibility and the label shown in the description.
     */
    public class DefaultTileViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView tileTitle;
        @BindView(R.id.tileDescription) TextView tileDescription;
        @BindView(R.id.topContainerImageView2) ImageView tileTopContainerImageView2;
        @BindView(R.id.tileBottomContainer) RelativeLayout tileBottomContainer;
        @BindView(R.id.topContainerImageView) ImageView tileTopContainerImageView;
        @BindView(R.id.topContainerGradient) View tileTopContainerGradient;
        @BindView(R.id.rating) RatingBar tileRating;
        @BindView(R.id.price) TextView tilePrice;


        DefaultTileViewHolder(View itemView) {
            super(itemView);
            // Binds this subclass's own fields. The base constructor has already bound the shared
            // ones.
            ButterKnife.bind(this, itemView);
            tileTitle.setTypeface(Typeface.DEFAULT);
            tileDescription.setTypeface(Typeface.DEFAULT);
            tilePrice.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            String title = tileModel.getTitle();
            String description = tileModel.getDescription();
            String image = tileModel.getImage();

            final String type = tileModel.getSource();
            if (title != null) {
                tileTitle.setText(title);
            }

            if (description != null) {
                tileDescription.setText(description);
            }
            // The second image is hidden by default. Only the "video" case shows it again, as a
            // play button.
            tileTopContainerImageView2.setVisibility(View.GONE);
            // This overwrites the description set just above, so after this point the description
            // text comes only from the switch cases below. Sources with no case, "url" among them,
            // end with an empty description.
            tileDescription.setText("");


            // The large image is loaded only when both image and source are known.
            if (image != null && type != null) {
                loadImageToImageView(image,tileTopContainerImageView,type);
            }

            // A null source is mapped to "" so the switch cannot throw. It then matches no case
            // and leaves the defaults.
            switch (type == null ? "" : type){
                case "stubhub":
                    tileCornerImageView.setVisibility(View.GONE);
                    tileTopContainerGradient.setVisibility(View.GONE);
                    tileTopContainerImageView.setVisibility(View.VISIBLE);
                    tileDescription.setText(type.toUpperCase());
                    break;
                case "opentable":
                    // Resources.getDrawable(int, Theme) exists only from API 21. On older devices
                    // the corner icon is not replaced and keeps whatever it showed before.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fa_opentable, null));
                    }
                    tileCornerImageView.setVisibility(View.VISIBLE);
                    tileTopContainerGradient.setVisibility(View.GONE);
                    tileDescription.setText("OPENTABLE");
                    break;
                case "hotel":
                    tileTopContainerGradient.setVisibility(View.GONE);
                    tileTopContainerImageView.setVisibility(View.VISIBLE);
                    tileCornerImageView.setVisibility(View.VISIBLE);
                    tileCornerImageView.setImageResource(R.drawable.hotel);
                    tileDescription.setText("HOTELS - EDREAMS");
                    break;
                case  "video":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tileTopContainerImageView2.setVisibility(View.VISIBLE);
                        tileTopContainerImageView2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_button_3, null));
                    }
                    tileCornerImageView.setVisibility(View.GONE);
                    tileTopContainerGradient.setVisibility(View.GONE);
                    // Shows the link's domain as the description. If the link cannot be parsed,
                    // the trace is printed and the description stays empty.
                    try {
                        String domain = Utils.getCapitalizedDomainName(tileModel.getLink());
                        tileDescription.setText(domain);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
                case "news":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fa_read, null));
                    }
                    tileCornerImageView.setVisibility(View.GONE);
                    tileTopContainerGradient.setVisibility(View.GONE);
                    try {
                        String domain = Utils.getCapitalizedDomainName(tileModel.getLink());
                        tileDescription.setText(domain);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
                case "url":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fa_url, null));
                    }
                    tileCornerImageView.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /**
     * Product tile. The title, price and image come from the tile, and the description is always
     * cleared.
     */
    public class AmazonViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView amazonTileTitle;
        @BindView(R.id.tileDescription) TextView amazonTileDescription;
        @BindView(R.id.imageView) ImageView amazonTileImageView;
        @BindView(R.id.price) TextView amazonTilePrice;

        AmazonViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            amazonTileTitle.setTypeface(Typeface.DEFAULT);
            amazonTileDescription.setTypeface(Typeface.DEFAULT);
            amazonTilePrice.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            amazonTileTitle.setText(tileModel.getTitle());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.amazon, null));
            }

            // The literal string "null" counts as no price. In that case the price view is not
            // written and keeps its earlier text.
            if (tileModel.getPrice() != null && !tileModel.getPrice().equals("null")) {
                amazonTilePrice.setText(tileModel.getPrice());
            }
            loadImageToImageView(tileModel.getImage(),amazonTileImageView,tileModel.getSource());
            amazonTileDescription.setText("");
        }
    }

    /**
     * Listing tile with a title line and a subtitle line.
     */
    public class YelpViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView yelpTileTitle;
        @BindView(R.id.tileSubTitle) TextView yelpTileSubtitle;
        @BindView(R.id.imageView) ImageView yelpTileImageView;

        YelpViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            yelpTileTitle.setTypeface(Typeface.DEFAULT);
            yelpTileSubtitle.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            // With neither description nor address, the title gets two lines. Otherwise the
            // description is used as a one-line title and the address goes below it.
            if (tileModel.getDescription() == null && tileModel.getAddress() == null) {
                yelpTileTitle.setText(tileModel.getTitle());
                yelpTileTitle.setMaxLines(2);
            } else {
                yelpTileTitle.setText(tileModel.getDescription());
                yelpTileTitle.setMaxLines(1);
                yelpTileSubtitle.setText(tileModel.getAddress());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.yelp, null));
            }

            // When the image is the fixed placeholder address checked here, the corner icon is
            // hidden.
            if (tileModel.getImage().contains("https://assets.example/yelp.jpg")) {
                tileCornerImageView.setVisibility(View.GONE);
            }

            loadImageToImageView(tileModel.getImage(),yelpTileImageView,tileModel.getSource());
        }
    }

    /**
     * Shared holder for the "googlemaps" and "waze" sources, which getTileViewType maps to the
     * same view type.
     */
    public class GoogleMapsViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView googlemapsTileTitle;
        @BindView(R.id.tileSubTitle) TextView googlemapsTileSubtitle;
        @BindView(R.id.imageView) ImageView googlemapsTileImageView;
        @BindView(R.id.locationType) ImageView googlemapsLocationImageView;
        @BindView(R.id.tileDescription) TextView googlemapsTileDescription;


        GoogleMapsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            googlemapsTileSubtitle.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            String type = tileModel.getSource();
            // Any other source matches neither case and gets only the base binding. A null source
            // would throw on this switch.
            switch (type) {
                case ("googlemaps"):
                    // set the default image will be overwritten if we have real image
                    googlemapsLocationImageView.setImageBitmap(null);
                    // The location-type icon is chosen inside this API 21 check, so on older
                    // devices the icon stays cleared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.googlemaps, null));
                        if(tileModel.getLocationType() != null) {
                            switch (tileModel.getLocationType())
                            {
                                case "supermarket":
                                case "store":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_shop, null));
                                    break;
                                case "store_franchise":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_shop, null));
                                    break;
                                case "coffee shop":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_coffee, null));
                                    break;
                                case "coffee_shop_franchise":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_coffee, null));
                                    break;
                                case "bar_item":
                                case "bar":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_bar, null));
                                    break;
                                case "restaurant_franchise":
                                case "restaurant":
                                case "restaurant_item":
                                case "food_item":
                                case "cuisine":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_restaurant, null));
                                    break;
                                case "bakery_item":
                                case "bakery":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_cupcake, null));
                                    break;
                                case "ice cream shop":
                                case "ice_cream_item":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_icecream, null));
                                    break;
                                case "candy shop":
                                case "candy_shop_item":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_sweets, null));
                                    break;
                                case "theater":
                                case "theater_location":
                                case "movie theater":
                                case "movie":
                                case "movie_event":
                                    googlemapsLocationImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_map_theater, null));
                                    break;
                                // Unknown location types leave the icon empty.
                                default:
                                    googlemapsLocationImageView.setImageBitmap(null);
                            }
                        }
                    }
                    // The tile title is shown in the subtitle view, while the title view is hidden
                    // and the description holds a fixed label.
                    googlemapsTileSubtitle.setText(tileModel.getTitle());
                    googlemapsTileTitle.setVisibility(View.GONE);
                    googlemapsTileDescription.setText("GOOGLE MAPS");
                    googlemapsTileDescription.setVisibility(View.VISIBLE);
                    loadImageToImageView(tileModel.getImage(),googlemapsTileImageView,tileModel.getSource());
                    break;
                // The maps source branch uses a different corner icon, and the location icon is
                // always cleared here.
                case ("waze"):
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_waze, null));
                    }
                    googlemapsTileTitle.setVisibility(View.GONE);
                    googlemapsTileTitle.setText("");
                    googlemapsTileDescription.setVisibility(View.VISIBLE);
                    googlemapsTileDescription.setText("WAZE");
                    googlemapsLocationImageView.setImageBitmap(null);
                    googlemapsTileSubtitle.setText(tileModel.getTitle());
                    loadImageToImageView(tileModel.getImage(),googlemapsTileImageView,tileModel.getSource());
                    break;
            }

        }
    }

    /**
     * Ride tile. The tile title is shown in the subtitle, and the price is shown after a fixed
     * product label.
     */
    public class UberViewHolder extends TileViewHolder {
        @BindView(R.id.tileSubTitle) TextView uberTileSubtitle;
        @BindView(R.id.tileTitle) TextView uberTileTitle;
        @BindView(R.id.imageView) ImageView uberTileImageView;
        @BindView(R.id.tileDescription) TextView uberTileDescription;

        UberViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            uberTileTitle.setTypeface(Typeface.DEFAULT);
            uberTileSubtitle.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.uber, null));
            }

            // to make sure the title is not visible for uber
            uberTileTitle.setVisibility(View.GONE);
            loadImageToImageView(tileModel.getImage(),uberTileImageView,tileModel.getSource());
            uberTileSubtitle.setText(tileModel.getTitle());
            // Example: price "12-15" gives "UberX - 12-15". A null price gives the bare label.
            if (tileModel.getPrice() == null) {
                uberTileDescription.setText("UberX");
            } else {
                uberTileDescription.setText("UberX - " + tileModel.getPrice());
            }
        }
    }

    /**
     * Wikipedia tile. The description view always shows a fixed label, and the title view shows
     * the description or the title.
     */
    public class WikipediaViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView wikipediaTileTitle;
        @BindView(R.id.tileDescription) TextView wikipediaTileDescription;

        WikipediaViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            wikipediaTileTitle.setTypeface(Typeface.DEFAULT);
            wikipediaTileDescription.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wikipedia, null));
            }
            wikipediaTileDescription.setText("WIKIPEDIA");
            // A non-empty description is shown in preference to the title.
            if (!tileModel.getDescription().equals("")) {
                wikipediaTileTitle.setText(tileModel.getDescription());

            } else {
                wikipediaTileTitle.setText(tileModel.getTitle());
            }
        }
    }

    /**
     * Food tile with a title, an image and a fixed label.
     */
    public class Eat24ViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView eat24TileTitle;
        @BindView(R.id.tileDescription) TextView eat24TileDescription;
        @BindView(R.id.imageView) ImageView eat24TileImageView;

        Eat24ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            eat24TileDescription.setTypeface(Typeface.DEFAULT);
            eat24TileTitle.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.eat24, null));
            }
            eat24TileTitle.setText(tileModel.getTitle());
            loadImageToImageView(tileModel.getImage(),eat24TileImageView,tileModel.getSource());
            eat24TileDescription.setText("EAT24");
        }
    }

    /**
     * Shared holder for the "venmo", "app", "getyourguide" and "meetup" sources. Because one
     * holder is recycled across all four, each case resets padding, background and scale type, and
     * clears the corner icon.
     */
    public class VenmoViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView venmoTileTitle;
        @BindView(R.id.tileDescription) TextView venmoTileDescription;
        @BindView(R.id.price) TextView venmoTilePrice;
        @BindView(R.id.imageView) ImageView venmoTileImageView;

        VenmoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            venmoTileTitle.setTypeface(Typeface.DEFAULT);
            // Only these four sources reach this holder through getTileViewType. Any other source
            // would leave the views as the previous bind left them.
            switch (tileModel.getSource()){
                case "venmo":{
                    // No padding and a center crop so the image fills the frame. An "app" bind
                    // that reused this holder may have left padding behind, which is why it is
                    // reset here.
                    venmoTileImageView.setPadding(0, 0, 0, 0);
                    venmoTileImageView.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    venmoTileTitle.setText(tileModel.getTitle());
                    tileCornerImageView.setImageBitmap(null);
                    loadImageToImageView(tileModel.getImage(),venmoTileImageView,tileModel.getSource());
                    venmoTileDescription.setText("VENMO");
                    // Chooses the price text in order: converted price, then price with its
                    // currency, then bare price, then empty. Example: converted "12.50" gives
                    // "$12.50". Currency "EUR" with price "10" gives "10 EUR". Currency "dollars"
                    // with price "10" gives "$10".
                    String currency = tileModel.getConvertedPrice();
                    if (currency != null) {
                        currency = "$"+currency;
                    }else if (tileModel.getCurrency() != null && tileModel.getPrice() != null){
                        if (tileModel.getCurrency().equals("$") || tileModel.getCurrency().equals("dollars")) {
                            currency = "$" + tileModel.getPrice();
                        } else {
                            currency = tileModel.getPrice() + " " + tileModel.getCurrency();
                        }
                    }else if(tileModel.getPrice() != null){
                        currency = "$" + tileModel.getPrice();
                    }else {
                        currency = "";
                    }
                    venmoTilePrice.setText(currency);
                    break;
                }
                case "app":{
                    // App icons get 8 dp of padding on a white background and are scaled to fit
                    // inside, not cropped.
                    int padding = (int) Utils.convertDpToPixel(mContext, 8f);
                    venmoTileImageView.setPadding(padding, padding, padding, padding);
                    venmoTileImageView.setBackgroundColor(Color.WHITE);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    String link = tileModel.getLink();
                    // Same "id" query parameter that the click handler reads, so the label here
                    // matches what a click will do.
                    String packageId = Uri.parse(link).getQueryParameter("id");
                    String title = tileModel.getTitle();
                    // When the package is not installed, every "Open" in the title becomes
                    // "Install". Example: "Open Notes" becomes "Install Notes".
                    if (packageId != null && !Utils.isPackageInstalled(packageId, mContext)){
                        title = title.replace("Open", "Install");
                    }
                    venmoTileTitle.setText(title);
                    tileCornerImageView.setImageBitmap(null);
                    loadImageToImageView(tileModel.getImage(),venmoTileImageView,tileModel.getSource());
                    venmoTileDescription.setText("APP");
                    venmoTilePrice.setText("");
                    break;
                }
                // Same crop layout as "venmo" but with a warning-colour background, a fixed label
                // and no price.
                case "getyourguide":{
                    venmoTileImageView.setPadding(0, 0, 0, 0);
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    venmoTileImageView.setBackgroundColor(mContext.getResources().getColor(R.color.warningColor));

                    venmoTileTitle.setText(tileModel.getTitle());
                    tileCornerImageView.setImageBitmap(null);
                    loadImageToImageView(tileModel.getImage(), venmoTileImageView, tileModel.getSource());
                    venmoTileDescription.setText("GET YOUR GUIDE");
                    venmoTilePrice.setText("");
                    break;
                }
                case "meetup":{
                    venmoTileImageView.setPadding(0, 0, 0, 0);
                    venmoTileImageView.setBackgroundColor(mContext.getResources().getColor(R.color.warningColor));
                    venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    venmoTileTitle.setText(tileModel.getTitle());
                    tileCornerImageView.setImageBitmap(null);
                    loadImageToImageView(tileModel.getImage(),venmoTileImageView, tileModel.getSource());
                    venmoTileDescription.setText("MEETUP");
                    venmoTilePrice.setText("");
                    break;
                }
            }
        }
    }

    /**
     * Flight tile. The name field fills the airports label and description2 fills the cities
     * label.
     */
    public class FlightTicketsViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView flightTicketsTitle;
        @BindView(R.id.airportsLabel) TextView flightTicketsAirportsLabel;
        @BindView(R.id.airportsCitiesLabel) TextView flightTicketsCitiesLabel;
        @BindView(R.id.flightPrice) TextView flightTicketsPriceLabel;

        JSWebView webView;

        FlightTicketsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fa_plane, null));
            }

            // The corner icon gets uneven padding, 2 dp on the top and left and 6 dp on the bottom
            // and right, and keeps it on later binds because no other holder class shares this
            // one.
            int paddingTopLeft = (int) Utils.convertDpToPixel(mContext, 2f);
            int paddingBottomRight = (int) Utils.convertDpToPixel(mContext, 6f);
            tileCornerImageView.setPadding(paddingTopLeft, paddingTopLeft, paddingBottomRight, paddingBottomRight);
            flightTicketsAirportsLabel.setText(tileModel.getName());
            flightTicketsCitiesLabel.setText(tileModel.getDescription2());
            flightTicketsTitle.setText(tileModel.getTitle());

            // The literal "null" string counts as no price, and the label is then emptied.
            if (tileModel.getPrice() != null && !tileModel.getPrice().equals("null")) {
                flightTicketsPriceLabel.setText(tileModel.getPrice());
            } else {
                flightTicketsPriceLabel.setText("");
            }
        }
    }

    /**
     * Movie-ticket tile. The title is shown in the subtitle view and the title view is hidden.
     */
    public class FandangoViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView fandangoTileTitle;
        @BindView(R.id.tileSubTitle) TextView fandangoTileSubtitle;
        @BindView(R.id.imageView) ImageView fandangoTileImageView;
        @BindView(R.id.tileDescription) TextView fandangoTileDescription;

        FandangoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            fandangoTileTitle.setTypeface(Typeface.DEFAULT);
            fandangoTileSubtitle.setTypeface(Typeface.DEFAULT);
            fandangoTileDescription.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fandango, null));
            }
            fandangoTileTitle.setVisibility(View.GONE);
            fandangoTileSubtitle.setText(tileModel.getTitle());
            fandangoTileDescription.setText("FANDANGO");
            loadImageToImageView(tileModel.getImage(),fandangoTileImageView,tileModel.getSource());
        }
    }

    /**
     * Contact-detail tile for the "ub_phone" and "ub_email" sources. The link, a phone number or
     * an address, is shown as the description.
     */
    public class PhoneViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView phoneTileTitle;
        @BindView(R.id.tileSubtitle) TextView phoneSubtitle;
        @BindView(R.id.tileDescription) TextView phoneTileDescription;

        PhoneViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            final String type = tileModel.getSource();
            // Only these two sources map to this holder. A null source would throw on this switch.
            switch (type) {
                case "ub_phone":{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone, null));
                    }
                    phoneTileTitle.setText(tileModel.getTitle());
                    phoneTileDescription.setText(tileModel.getLink());
                    phoneSubtitle.setText("Phone");
                    break;
                }
                case "ub_email":{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.email, null));
                    }
                    phoneTileTitle.setText(tileModel.getTitle());
                    phoneTileDescription.setText(tileModel.getLink());
                    phoneSubtitle.setText("Email");
                    break;
                }
            }
        }
    }

    /**
     * Share-contact tile. No icon is shown, and the title is built from a string resource with the
     * contact name inserted.
     */
    public class ShareContactViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView shareContactTileTitle;


        ShareContactViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);
            // always remove the corner image view - we do not want any icon there
            tileCornerImageView.setImageDrawable(null);

            // format the title with the contact name
            shareContactTileTitle.setText(String.format(mContext.getString(R.string.share_tile_title),tileModel.getContactName()));
        }
    }

    /**
     * Shop tile. A literal "null" price leaves the price view unchanged.
     */
    public class SephoraViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView sephoraTileTitle;
        @BindView(R.id.tileDescription) TextView sephoraTileDescription;
        @BindView(R.id.price) TextView sephoraTilePrice;
        @BindView(R.id.imageView) ImageView sephoraTileImageView;

        SephoraViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            sephoraTilePrice.setTypeface(Typeface.DEFAULT);
            sephoraTileDescription.setTypeface(Typeface.DEFAULT);
            sephoraTileTitle.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            sephoraTileTitle.setText(tileModel.getTitle());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sephora, null));
            }

            if (tileModel.getPrice() != null && !tileModel.getPrice().equals("null")) {
                sephoraTilePrice.setText(tileModel.getPrice());
            }
            loadImageToImageView(tileModel.getImage(),sephoraTileImageView,tileModel.getSource());
            sephoraTileDescription.setText("SEPHORA");
        }
    }

    /**
     * Review tile with an optional star rating and the link's domain as the description.
     */
    public class ReviewViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView reviewTileTitle;
        @BindView(R.id.tileDescription) TextView reviewTileDescription;
        @BindView(R.id.topContainerImageView) ImageView reviewTileImageView;
        @BindView(R.id.rating) RatingBar reviewTileRating;

        ReviewViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            reviewTileTitle.setTypeface(Typeface.DEFAULT);
            reviewTileDescription.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            // The rating string must parse as a float; "null" or null skips it. The bar is only
            // ever set visible here, never hidden.
            if (tileModel.getRating() != null && !tileModel.getRating().equals("null")) {

                float rating = Float.parseFloat(tileModel.getRating());
                reviewTileRating.setRating(rating);
                reviewTileRating.setVisibility(View.VISIBLE);

            }
            // The corner icon is hidden only on API 21 and newer. Older devices keep the visible
            // icon from the base bind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setVisibility(View.GONE);
            }
            reviewTileTitle.setText(tileModel.getTitle());
            // Shows the capitalised domain of the link, for example as the site label. A link that
            // fails to parse leaves the old text in place.
            try {
                String domain = Utils.getCapitalizedDomainName(tileModel.getLink());
                reviewTileDescription.setText(domain);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            loadImageToImageView(tileModel.getImage(),reviewTileImageView,tileModel.getSource());
        }
    }

    /**
     * Uses only the shared base views. Its click goes to the presenter's location request.
     */
    public class MissingLocationViewHolder extends TileViewHolder {


        MissingLocationViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

        }
    }

    /**
     * Calendar tile. The title and the location row collapse when they are empty, and the time row
     * shows a date description or the raw start time.
     */
    public class CalendarViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView calendarTileTitle;
        @BindView(R.id.tileEvent) TextView calendarSubTileTitle;
        @BindView(R.id.tileDescription) TextView calendarTileLocation;
        @BindView(R.id.tileSubtitle) TextView calendarTileTime;
        @BindView(R.id.location_lyt) RelativeLayout calendarLocationLayout;
        @BindView(R.id.time_lyt) RelativeLayout calendarTimeLayout;



        CalendarViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.calendar_icon, null));
            }
            // A null or empty title removes the view from layout rather than showing a blank line.
            if (tileModel.getTitle() == null || tileModel.getTitle().isEmpty()){
                calendarTileTitle.setVisibility(View.GONE);
            }
            else {
                calendarTileTitle.setVisibility(View.VISIBLE);
                calendarTileTitle.setText(tileModel.getTitle());
            }
            calendarSubTileTitle.setText(tileModel.getEvent());
            // The date description is preferred. The start time is used only when the description
            // is null.
            if (tileModel.getDateDescription() != null) {
                calendarTileTime.setText(tileModel.getDateDescription());
            }
            else {
                calendarTileTime.setText(tileModel.getStartTime());
            }
            // The whole location row, icon included, is hidden when there is no location text.
            if (tileModel.getLocation() == null || tileModel.getLocation().isEmpty()){
                calendarLocationLayout.setVisibility(View.GONE);
            }
            else {
                calendarLocationLayout.setVisibility(View.VISIBLE);
                calendarTileLocation.setText(tileModel.getLocation());
            }
        }
    }

    /**
     * Website tile. The image is loaded in one of two ways, depending on the URL's file extension.
     */
    public class WebsiteViewHolder extends TileViewHolder{
        @BindView(R.id.tileTitle) TextView websiteTileTitle;
        @BindView(R.id.tileDescription) TextView websiteTileDescription;
        @BindView(R.id.imageView) ImageView websiteTileImageView;

        WebsiteViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);
            websiteTileTitle.setText(tileModel.getTitle());

            //Set default - no image
            tileCornerImageView.setImageBitmap(null);
            websiteTileImageView.setImageBitmap(null);


            // Favicons are often not opaque, so they get a managed background
            String extension = MimeTypeMap.getFileExtensionFromUrl(tileModel.getImage());
            // Example: an image URL ending in "favicon.ico" gives "ico" and takes the managed
            // path. A URL without a recognisable extension gives an empty string and takes the
            // center-crop path.
            if (extension != null && (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("ico"))){
                websiteTileImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                loadManagedImageToImageView(tileModel.getImage(),websiteTileImageView,tileModel.getSource());
            }
            else {
                websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                loadImageToImageView(tileModel.getImage(),websiteTileImageView,tileModel.getSource());
            }

            websiteTileDescription.setText(tileModel.getDescription());

        }
    }

    /**
     * Social post tile. Its image is loaded with a circle crop, because loadImageToImageView
     * checks for this source.
     */
    public class TwitterViewHolder extends TileViewHolder {
        @BindView(R.id.imageView) ImageView twitterImageView;
        @BindView(R.id.tileSubTitle) TextView twitterTileSubTitle;
        @BindView(R.id.tileTitle) TextView twitterTileTitle;

        TwitterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            twitterTileTitle.setTypeface(Typeface.DEFAULT);
            twitterTileSubTitle.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.twitter, null));
            }
            loadImageToImageView(tileModel.getImage(),twitterImageView,tileModel.getSource());
            twitterTileTitle.setText(tileModel.getTitle());
            twitterTileSubTitle.setText(tileModel.getDescription());
        }
    }

    /**
     * Movie tile with a rating rounded to half stars and a fixed label.
     */
    public class TmdbViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView tmdbTileTitle;
        @BindView(R.id.rating) RatingBar tmdbTileRating;
        @BindView(R.id.topContainerImageView) ImageView tmdbTileImageView;
        @BindView(R.id.tileDescription) TextView tmdbTileDescription;

        TmdbViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            tmdbTileTitle.setTypeface(Typeface.DEFAULT);
            tmdbTileDescription.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);

            if (tileModel.getRating() != null && !tileModel.getRating().equals("null")) {
                // Rounds down to the nearest half: "3.7" becomes 7.4, then 7, then 3.5, and "4.0"
                // stays 4.0. Casting to int truncates toward zero.
                float rating = (int)(Float.parseFloat(tileModel.getRating()) * 2) / 2f;
                tmdbTileRating.setRating(rating);
                tmdbTileRating.setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tmdb, null));
            }
            tmdbTileTitle.setText(tileModel.getTitle());
            tmdbTileDescription.setText("TMDb");
            loadImageToImageView(tileModel.getImage(), tmdbTileImageView, tileModel.getSource());
        }
    }

    /**
     * Profile tile. The image is circle-cropped and clipped to the view outline.
     */
    public class LinkedinViewHolder extends TileViewHolder {
        @BindView(R.id.tileTitle) TextView linkedinTileTitle;
        @BindView(R.id.tileSubtitle) TextView linkedinTileSubtitle;
        @BindView(R.id.imageView) ImageView linkedinImageView;

        LinkedinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            linkedinTileTitle.setTypeface(Typeface.DEFAULT);
            linkedinTileSubtitle.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public void onBind(TileModel tileModel) {
            super.onBind(tileModel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tileCornerImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.linkedin, null));
            }
            linkedinTileTitle.setText(tileModel.getTitle());
            linkedinTileSubtitle.setText(tileModel.getDescription());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setClipToOutline exists only from API 21, so older devices skip the clipping.
                linkedinImageView.setClipToOutline(true);
            }
            loadImageToImageView(tileModel.getImage(),linkedinImageView,tileModel.getSource());
        }
    }

    /**
     * Holder for the single placeholder item shown before a tile is set in single-tile mode. It
     * has no bind logic.
     */
    public class PlaceHolderViewHolder extends RecyclerView.ViewHolder {

        public PlaceHolderViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holder for the leading and trailing spacer items. Their only content is the width set in
     * onCreateViewHolder.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }



    /**
     * In list mode, two extra items hold the spacers. Example: 3 tiles give 5 items. Single-tile
     * mode always has exactly one item, either the placeholder or the tile.
     */
    @Override
    public int getItemCount() {
        if (mChatPresenter != null){
            return mChatPresenter.getTilesCount() + 2; // We need to add the start and end empty views
        }
        else {
            return 1;
        }
    }

    /**
     * Inflates the layout for the view type. Each tile layout has its width forced to tileWidth.
     * The spacers get their own widths, and any type not matched above falls to the spacer branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_TILE) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.default_tile, viewGroup, false);
            // Inflating with the parent but attachToRoot false gives the view layout params of the
            // parent's type, which are then given the fixed tile width.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new DefaultTileViewHolder(v);
        }
        else if (viewType == VIEW_TYPE_TILE_AMAZON) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.amazon_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new AmazonViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_EAT24) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.eat24_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new Eat24ViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_FANDANGO) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fandango_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new FandangoViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_FLIGHT_TICKETS) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.flighttickets_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new FlightTicketsViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_GOOGLE_MAPS) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.googlemaps_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new GoogleMapsViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_PHONE) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.phone_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new PhoneViewHolder(v);
        }
        else if (viewType == VIEW_TYPE_TILE_LINKED_IN){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.linkedin_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new LinkedinViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_YELP) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.yelp_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new YelpViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_UBER) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.uber_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new UberViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_VENMO) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.venmo_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new VenmoViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_SHARE_CONTACT) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.sharecontact_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new ShareContactViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_REVIEW) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.review_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new ReviewViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_SEPHORA) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.sephora_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new SephoraViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_TMDB) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.tmdb_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new TmdbViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_WIKIPEDIA) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.wikipedia_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new WikipediaViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_WEBSITE) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.website_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new WebsiteViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_TWITTER) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.twitter_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new TwitterViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_MISSING_LOCATION) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.missing_location_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new MissingLocationViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_TILE_CALENDAR) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.calendar_tile, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = tileWidth;
            v.setLayoutParams(params);
            return new CalendarViewHolder(v);
        }
        else if (viewType == VIEW_TYPE_PLACE_HOLDER){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_tile_place_holder, viewGroup, false);
            // The placeholder has both width and height computed from Utils. The params are
            // changed in place, and requestLayout applies them.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = (int)Utils.getMagicCardWidth(viewGroup.getContext());
            params.height = (int)Utils.getMagicCardHeight(viewGroup.getContext());
            v.requestLayout();
            return new PlaceHolderViewHolder(v);
        }
        else {
            // Spacer branch. Only the start type gets the start width; the end type, and any type
            // not matched above, gets the end width.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_for_padding, viewGroup, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (viewType == VIEW_TYPE_EMPTY_START) {
                params.width = startEmptyWidth;
            }
            else {
                params.width = endEmptyWidth;
            }
            v.setLayoutParams(params);
            return new EmptyViewHolder(v);
        }
    }

    /**
     * Only tile holders are bound. Spacers and the placeholder have nothing to fill.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TileViewHolder) {
            TileViewHolder listedViewHolder = (TileViewHolder) viewHolder;

            TileModel tileModel;
            if (mChatPresenter != null){
                // Adapter position 0 is the leading spacer, so tile index = position - 1. Example:
                // position 1 binds tile 0.
                tileModel = mChatPresenter.getTile(position - 1);
            }
            else {
                tileModel = mTile;
            }
            if (mChatPresenter != null){
                listedViewHolder.position = position - 1;
            }
            else {
                listedViewHolder.position = 0;
            }
            // The click and overlay state is reset before the content is filled, so a recycled
            // holder never keeps the click handler or overlay from its previous tile.
            listedViewHolder.handleSelection();
            listedViewHolder.onBind(tileModel);
        }
    }


    /**
     * Loads an image string into the view. A string that Utils detects as base64 is decoded
     * directly. Sources "linkedin" and "twitter" are circle-cropped through Glide. Any other URL
     * is loaded through Glide as is.
     */
    private void loadImageToImageView(String url, final ImageView imageView, String source){
        if (url != null && !url.isEmpty()){
            // The base64 check comes before the network load, so inline image data is never passed
            // to Glide.
            if (Utils.is64String(url)){
                imageView.setImageBitmap(Utils.base64StringToBitmap(url));
            }
            else if(source.equals("linkedin")||source.equals("twitter")){
                Glide.with(mContext)
                        .load(url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            } else {
                Glide.with(mContext)
                        .load(url)
                        .into(imageView);
            }
        }
        else {
            // A null or empty URL clears the view, so a recycled view does not keep the previous
            // tile's image.
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Same as loadImageToImageView, except that plain URLs are first fetched as a bitmap and
     * passed to loadManagedImage, which picks a background colour from the pixels.
     */
    private void loadManagedImageToImageView(String url, final ImageView imageView, String source){
        if (url != null && !url.isEmpty()){
            if (Utils.is64String(url)){
                imageView.setImageBitmap(Utils.base64StringToBitmap(url));
            }
            else if(source.equals("linkedin")||source.equals("twitter")){
                Glide.with(mContext)
                        .load(url)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            } else {
                // Requesting a Bitmap gives the listener raw pixels to inspect. The target view is
                // still passed to Glide, so the request stays tied to that view.
                Glide.with(mContext)
                        .asBitmap()
                        .load(url)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide handle a failed load in its usual
                                // way.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                loadManagedImage(resource, imageView);
                                // Returning true tells Glide the resource was handled, so Glide
                                // does not set it on the view. loadManagedImage sets it after its
                                // check.
                                return true;
                            }
                        })
                        .into(imageView);
            }
        }
        else {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Scans the bitmap off the main thread and then shows it. An image made only of pure black and
     * pure white pixels gets a black background, any other image a transparent one.
     */
    private void loadManagedImage(final Bitmap bitmap, final ImageView imageView){
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Check whether the image only has white or black pixels
                int imageHeight = bitmap.getHeight();
                int imageWidth  = bitmap.getWidth();
                boolean onlyBlackAndWhite = true;

                // The scan walks column by column and stops at the first pixel that is neither
                // black nor white, so only an all-black-and-white image is scanned in full.
                outerloop:
                for (int col = 0; col < imageWidth; col++) {
                    for (int row = 0; row < imageHeight; row++){
                        // Masking with 0xffffff drops alpha, so only colour is compared. Example:
                        // 0x80FFFFFF masks to 0xFFFFFF and counts as white, and a fully
                        // transparent 0x00000000 counts as black.
                        int pixelRGB = (bitmap.getPixel(col, row) & 0xffffff);
                        if (pixelRGB != 0xffffff && pixelRGB != 0x000000){
                            onlyBlackAndWhite = false;
                            break outerloop;
                        }

                    }
                }
                return onlyBlackAndWhite;
            }

            @Override
            protected void onPostExecute(Boolean onlyBlackAndWhite) {
                super.onPostExecute(onlyBlackAndWhite);
                // onPostExecute runs on the main thread, so the view can be updated here. The
                // image is set in both branches and only the background differs.
                if (onlyBlackAndWhite){
                    imageView.setImageBitmap(bitmap);
                    imageView.setBackgroundColor(Color.BLACK);
                }
                else {
                    imageView.setImageBitmap(bitmap);
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        };
        // Runs on the platform's default AsyncTask executor.
        task.execute();
    }

    /**
     * In list mode, position 0 is the start spacer and position count + 1 is the end spacer.
     * Example: with 3 tiles, positions 0 and 4 are spacers and 1 to 3 are tiles.
     */
    @Override
    public int getItemViewType(int position) {
        if (mChatPresenter != null) {
            if (position == 0) {
                return VIEW_TYPE_EMPTY_START;
            } else if (position == mChatPresenter.getTilesCount() + 1) {
                return VIEW_TYPE_EMPTY_END;
            } else {
                return getTileViewType(position);
            }
        }
        else if (mTile != null){
            // Single-tile mode ignores the position and uses the one stored tile.
            return getTileViewType(position);
        }
        // Reached only when there is neither a presenter nor a tile: the placeholder shown before
        // setTileModel.
        return VIEW_TYPE_PLACE_HOLDER;
    }

    /**
     * Maps a tile's source string to its view type. The tile is looked up the same way as in
     * onBindViewHolder, so list-mode positions are offset by one.
     */
    public int getTileViewType(int position){
        TileModel tileModel;
        if (mChatPresenter != null){
            tileModel = mChatPresenter.getTile(position - 1);
        }
        else {
            tileModel = mTile;
        }


        // A null source uses the generic tile layout, which handles null safely.
        if (tileModel.getSource() == null) {
            return VIEW_TYPE_TILE;
        }
        switch (tileModel.getSource()) {
            case "amazon":
                return VIEW_TYPE_TILE_AMAZON;
            case "yelp":
                return VIEW_TYPE_TILE_YELP;
            case "googlemaps":
            // Sources that share a type must also be handled inside the shared holder's onBind, so
            // a source added here may need a case there too.
            case "waze":
                return VIEW_TYPE_TILE_GOOGLE_MAPS;
            case "uber":
                return VIEW_TYPE_TILE_UBER;
            case "venmo":
            case "app":
            case "getyourguide":
            case "meetup":
                return VIEW_TYPE_TILE_VENMO;
            case "share_contact":
                return VIEW_TYPE_TILE_SHARE_CONTACT;
            case "eat24":
                return VIEW_TYPE_TILE_EAT24;
            case "fandango":
                return VIEW_TYPE_TILE_FANDANGO;
            case "flightTickets":
                return VIEW_TYPE_TILE_FLIGHT_TICKETS;
            case "linkedin":
                return VIEW_TYPE_TILE_LINKED_IN;
            case "ub_phone":
            case "ub_email":
                return VIEW_TYPE_TILE_PHONE;
            case "review":
                return VIEW_TYPE_TILE_REVIEW;
            case "sephora":
                return VIEW_TYPE_TILE_SEPHORA;
            case "tmdb":
                return VIEW_TYPE_TILE_TMDB;
            case "wikipedia":
                return VIEW_TYPE_TILE_WIKIPEDIA;
            case "missing_location":
                return VIEW_TYPE_TILE_MISSING_LOCATION;
            case "ub_website":
                return VIEW_TYPE_TILE_WEBSITE;
            case "calendar":
                return VIEW_TYPE_TILE_CALENDAR;
            case "twitter":
                return VIEW_TYPE_TILE_TWITTER;
            // Unrecognised sources fall back to the generic tile, whose onBind handles only a few
            // known strings.
            default:
                return VIEW_TYPE_TILE;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The item id equals the adapter position, so ids shift whenever items are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Opens the URL with a view intent, in a new task because the context may not be an Activity.
     */
    private void openUrl(String url, Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the intent to this package tries that browser first.
        intent.setPackage("com.android.chrome");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Clearing the package lets any app that handles the link open it. This second start
            // is not guarded, so if nothing can handle the URL the exception reaches the caller.
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }
}
