/*
 * Stateless static helpers used across the app: reading bytes, text, images and audio length from
 * uris; sizing cards from display metrics; finding emails, URLs and phone numbers in message text;
 * normalising numbers and addresses; and small system calls for notifications, vibration and
 * settings. Most readers go through getBytesFromUri, which turns read failures into an empty
 * array, so the decode helpers test for a null bitmap rather than catching. The patterns are
 * compiled once into static fields, and Pattern may be shared across threads.
 */
package com.prirara.chat.common;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.data.SharedPreferenceManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {

    /**
     * Host of the links that carry a magic card (see ChatPresenter.getTileUri).
     */
    private static final String TILE_HOST = "shortlink.example";

    /**
     * An optional plus, a digit, five or more digits or separators, and a closing digit, so at
     * least seven characters; getPhones then also requires seven digits.
     */
    private static final Pattern PHONE = Pattern.compile("(\\+?\\d[\\d\\-\\s().]{5,}\\d)");

    /**
     * Captures what lies between the first pair of angle brackets.
     */
    private static final Pattern ADDR_SPEC = Pattern.compile("<([^>]*)>");

    private Utils() {
    }

    /**
     * Stores the event with its data through SharedPreferenceManager.storeLogs.
     */
    public static void logEvent(Context context, String eventName, JSONObject eventData) {
        JsonObject log = new JsonObject();
        log.addProperty("eventName", eventName);
        // A null data object is stored as an empty object; the data is parsed into a Gson tree so
        // it sits in the log as nested JSON, not as a quoted string.
        log.add("eventData", new JsonParser().parse(eventData == null ? "{}" : eventData.toString()));
        SharedPreferenceManager.storeLogs(context, log);
    }

    public static float convertDpToPixel(Context context, float dp) {
        // DENSITY_DEFAULT is 160 dpi, so 10 dp on a 480 dpi screen gives 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A card is a third of the screen wide, so two and a half fit beside the strip's leading
     * space, and three quarters as high as it is wide.
     */
    public static float getMagicCardWidth(Context context) {
        // On a 1080 px wide screen a card is 360 px wide and 270 px high.
        return getScreenWidth(context) / 3;
    }

    public static float getMagicCardHeight(Context context) {
        return getMagicCardWidth(context) * 3 / 4;
    }

    /**
     * From the content resolver for content uris, else from the file extension (a query such as
     * "?ts=..." is ignored). Null when neither tells.
     */
    public static String getMimeType(Context context, String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String path = uri.getPath() != null ? uri.getPath() : url;
        // Spaces are escaped first because getFileExtensionFromUrl rejects file names that contain
        // them.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.replace(" ", "%20"));
        if (extension == null || extension.isEmpty()) {
            // Fallback when MimeTypeMap finds no extension: whatever follows the last dot in the
            // path.
            int dot = path.lastIndexOf('.');
            extension = dot >= 0 ? path.substring(dot + 1) : "";
        }
        // Lower-casing with Locale.US maps "PHOTO.JPG" to "jpg" under any device locale; an
        // unknown extension gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    /**
     * The bytes behind a content, file or plain path uri; an empty array when they cannot be read.
     */
    public static byte[] getBytesFromUri(Context context, String url) {
        Uri uri = Uri.parse(url);
        // A bare path such as "/sdcard/a.txt" has no scheme, so it is read as a file uri.
        if (uri.getScheme() == null) uri = Uri.fromFile(new File(url));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // A null stream from the resolver skips the loop and yields an empty array.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            return new byte[0];
        }
    }

    /**
     * JPEG bytes of the image, at falling quality until they fit in maxBytes; null when the image
     * cannot be decoded.
     */
    public static byte[] compressBitmap(Context context, Uri uri, int maxBytes) {
        byte[] source = getBytesFromUri(context, uri.toString());
        // An empty array from an unreadable uri decodes to null and ends the call here.
        Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Tries quality 100, 90 and so on down to 10 and stops at the first size within maxBytes;
        // if even quality 10 is too large, those bytes are returned anyway.
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxBytes && quality > 0);
        return out.toByteArray();
    }

    public static Uri getPhotoUriFromPersonId(String personId) {
        // A null or non-numeric id gives null; otherwise the result is the contact's uri with the
        // photo directory appended.
        if (personId == null) return null;
        try {
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(personId));
            return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Bitmap getCircleBitmapFromContentUri(Context context, String url) {
        byte[] bytes = getBytesFromUri(context, url);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) return null;
        // The square takes the shorter side: a 200x300 image gives 200x200, cut from the top-left
        // corner rather than the centre.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The opaque circle is drawn first; SRC_IN then keeps the image's pixels only where the
        // circle is, leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static String getTextFromContentUri(Context context, String url) {
        // An unreadable uri gives an empty string, not null.
        return new String(getBytesFromUri(context, url), StandardCharsets.UTF_8);
    }

    /**
     * "m:ss" of the audio behind the uri; null when it cannot be read.
     */
    public static String getAudioDuration(Context context, String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(url));
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) return null;
            // Seconds are truncated: 125400 ms gives 125 s, shown as "2:05".
            long seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(millis));
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Released in every case; release can throw IOException, which is swallowed so it
                // never hides the result.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Does nothing when the notification service is unavailable.
        if (manager != null) manager.cancel(id);
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancelAll();
    }

    public static boolean deleteDir(File dir) {
        if (dir == null) return false;
        File[] children = dir.listFiles();
        if (children != null) {
            // Depth first: a directory can be deleted only once it is empty, so its children go
            // first; their own results are ignored.
            for (File child : children) deleteDir(child);
        }
        // True only when this file or directory itself was removed; for a plain file listFiles is
        // null and it is deleted directly.
        return dir.delete();
    }

    /**
     * Percent-escapes decoded; a "+" stays a plus, as in phone numbers.
     */
    public static String getUrlDecoded(String text) {
        return Uri.decode(text);
    }

    /**
     * The number without formatting characters, e.g. "+1 (650) 555-0100" gives "+16505550100".
     * Anything that is not a phone number (an email address) is kept as it is.
     */
    public static String normalizeNumber(String number) {
        // Null becomes an empty string, not null.
        if (number == null) return "";
        if (isEmailAddress(number)) return number;
        String normalized = PhoneNumberUtils.normalizeNumber(number);
        // When normalisation leaves nothing, the input is returned unchanged.
        return normalized == null || normalized.isEmpty() ? number : normalized;
    }

    public static boolean isEmailAddress(String address) {
        return address != null && Patterns.EMAIL_ADDRESS.matcher(extractAddrSpec(address)).matches();
    }

    /**
     * The bare address of "Name &lt;addr@host&gt;"; the text itself when it has no angle brackets.
     */
    public static String extractAddrSpec(String address) {
        Matcher m = ADDR_SPEC.matcher(address);
        // Only the first bracket pair is used; the result is trimmed either way.
        return m.find() ? m.group(1).trim() : address.trim();
    }

    /**
     * The date column holds milliseconds for SMS and seconds for MMS: values below 10^11 (a date
     * in 1973 as milliseconds) are taken as seconds.
     */
    public static long getMilliSeconds(long date) {
        // Example: 1700000000 (seconds) becomes 1700000000000, while a value already in
        // milliseconds is returned as it is.
        return date < 100000000000L ? date * 1000 : date;
    }

    public static String getRelativeDate(long date) {
        // Measured against the current clock at minute resolution.
        return DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static boolean hasEmails(String text) {
        return !getEmails(text).isEmpty();
    }

    public static boolean hasPhones(String text) {
        return !getPhones(text).isEmpty();
    }

    public static boolean hasUrls(String text) {
        return !getUrls(text).isEmpty();
    }

    public static ArrayList<String> getEmails(String text) {
        return find(Patterns.EMAIL_ADDRESS, text);
    }

    public static ArrayList<String> getUrls(String text) {
        return find(Patterns.WEB_URL, text);
    }

    /**
     * Runs of at least seven digits, with the usual separators between them.
     */
    public static ArrayList<String> getPhones(String text) {
        ArrayList<String> phones = new ArrayList<>();
        for (String candidate : find(PHONE, text)) {
            if (candidate.replaceAll("\\D", "").length() >= 7) phones.add(candidate.trim());
        }
        return phones;
    }

    private static ArrayList<String> find(Pattern pattern, String text) {
        ArrayList<String> found = new ArrayList<>();
        // Null text yields an empty list, so the has and get helpers accept null.
        if (text == null) return found;
        Matcher m = pattern.matcher(text);
        while (m.find()) found.add(m.group());
        return found;
    }

    /**
     * A message whose first link carries a magic card: a link on the card host, or one with a u_q
     * parameter, alone or in the app's sent-card text.
     */
    public static boolean isTileUrl(String text) {
        if (text == null) return false;
        ArrayList<String> urls = getUrls(text);
        // Only the first link in the message is checked, and it must start with an http or https
        // scheme, so a bare "example.com" match is rejected.
        if (urls.isEmpty() || !urls.get(0).matches("(?i)^https?://.*")) return false;
        Uri uri = Uri.parse(urls.get(0));
        return TILE_HOST.equalsIgnoreCase(uri.getHost()) || uri.getQueryParameter("u_q") != null;
    }

    /**
     * Distance in metres between two points, with their elevations, by the haversine formula.
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        // Kilometres; the arc is multiplied by 1000 below to give metres, so the elevations must
        // be in metres too.
        final int earthRadius = 6371;
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double distance = earthRadius * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1000;
        double height = el1 - el2;
        // The height difference is combined with the surface distance as the legs of a right
        // triangle. The argument order is both latitudes, then both longitudes, then both
        // elevations.
        return Math.sqrt(distance * distance + height * height);
    }

    /**
     * Ten digits, or eleven starting with 1, once formatting is removed.
     */
    public static boolean isUSNumber(String number) {
        if (number == null) return false;
        String digits = number.replaceAll("[^0-9]", "");
        // Example: "+1 (650) 555-0100" has eleven digits starting with 1, so it counts.
        return digits.length() == 10 || (digits.length() == 11 && digits.startsWith("1"));
    }

    /**
     * URL-safe Base64 of the text, for the u_q link parameter; reversed where the link comes back.
     */
    public static String encryptMsg(String text) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP leaves out line breaks,
        // so the result can go into a query parameter.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        // One 50 ms pulse; before API 26 the duration-only call is the one available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(50);
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * "https://www.yelp.com/biz/x" gives "Yelp". A link that is not a valid URI throws.
     */
    public static String getCapitalizedDomainName(String url) throws URISyntaxException {
        String host = new URI(url).getHost();
        // A URI with no host, such as a mailto link, gives an empty string.
        if (host == null) return "";
        String[] parts = host.replaceFirst("^www\\.", "").split("\\.");
        String name = parts.length > 1 ? parts[parts.length - 2] : parts[0];
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
    }

    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        // NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An inline image: a "data:image/...;base64," url.
     */
    public static boolean is64String(String url) {
        return url != null && url.startsWith("data:image") && url.contains(";base64,");
    }

    public static Bitmap base64StringToBitmap(String url) {
        // The payload is everything after the first comma; a url without a comma has indexOf -1,
        // so it is decoded whole. Bytes that are not an image give a null bitmap.
        byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
