/*
 * Static helpers shared by the client's screens. They render rounded thumbnails, build catalog
 * Items, normalize URLs for arcgis.com and other servers, persist the last map in the ArcGISApp
 * shared preferences, resolve app directories on external or internal storage, and build
 * quick-action popups whose click listeners route back into openWebMap, openItem and
 * favoriteAddOrRemove2. saveMap writes the MAPID, MAPURLS and MAP_STATE keys, the restore methods
 * read them and clearSavedMap removes them, so those key strings must stay identical across all of
 * these methods. The only field is logTag; shared state lives in the preferences and in
 * MapDetailsActivity's static item.
 */
package com.esri.android.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.esri.android.client.webmap.KeyValuePair;
import com.esri.android.map.MapView;
import com.esri.core.internal.catalog.Catalog;
import com.esri.core.internal.catalog.Item;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.Field;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.Set;

public class MapUtils {
    /**
     * Tag used by every Log call here and in LoadItemTask. It joins the app name to the simple
     * class name, giving ArcGISApp.MapUtils.
     */
    static final String logTag = "ArcGISApp." + MapUtils.class.getSimpleName();

    /**
     * Converts a value specified in a dimension resource, typically in dp
     * units, to its pixel equivalent according to device density.
     */
    public static int dpToPx(Resources res, int dp) {
        final float scale = res.getDisplayMetrics().density;
        // The cast truncates toward zero. For example, 10 dp at density 1.5 gives 15 px, while 3
        // dp at 1.5 gives 4.5 and becomes 4.
        return (int) (dp * scale);
    }

    /**
     * Captures the current drawing cache of a MapView and returns the bitmap.
     * This is expensive due to the numerous bitmap allocations required for
     * capturing the thumbnail image.
     */
    public static Bitmap captureMapThumbnail(Resources res, MapView mapView, float x, float y) {
        Bitmap result = null;
        try {
            int width = (int) res.getDimension(R.dimen.find_webmap_item_thumbnail_width);
            int height = (int) res.getDimension(R.dimen.find_webmap_item_thumbnail_height);
            float round = res.getDimension(R.dimen.item_info_thumbnail_round_corner);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // inPurgeable requests a purgeable bitmap; the icon is read here only for its height.
            Bitmap found_icon = BitmapFactory.decodeResource(res, R.drawable.found_feature, options);

            int foundHeight = found_icon.getHeight();
            int padY = (int) res.getDimension(R.dimen.found_features_thumbnail_padding);

            // Offsets that center x/y in the thumbnail.
            float offsetX = (width >> 1) - x;
            // Drawing the whole map at these offsets puts map point (x, y) at the thumbnail's
            // center, shifted down by half the icon height and up by half the padding. Example:
            // width 120 and x 400 give offsetX = 60 - 400 = -340. Height 100, icon 20, padY 10 and
            // y 300 give offsetY = ((100 + 20) >> 1) - 300 - 5 = -245.
            float offsetY = ((height + foundHeight) >> 1) - y - (padY >> 1);

            // Full-color ARGB_8888 target, whereas createRoundedThumbnail uses ARGB_4444.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Compute rect and round rect objects
            final Rect r = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(r);

            // Create a paint object used for antialiasing.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xff424242);

            Canvas canvas = new Canvas(result);
            canvas.drawARGB(0, 0, 0, 0);
            // Clearing to transparent and then filling the rounded rect sets the alpha mask. The
            // SRC_IN draw below keeps map pixels only inside that shape, which gives the rounded
            // corners.
            canvas.drawRoundRect(rectF, round, round, paint);

            // Must not display callout otherwise it shows in thumbnail.
            boolean wasShowing = mapView.getCallout().isShowing();
            // The callout is hidden only around the cache rebuild and is shown again right after,
            // so it is missing from the captured image only.
            if (wasShowing) {
                mapView.getCallout().hide();
            }

            // With the callout hidden, get the drawing cache.
            mapView.destroyDrawingCache();
            // Destroying the cache first makes the rebuild capture the current frame instead of
            // reusing an older cache.
            mapView.buildDrawingCache();
            if (wasShowing) {
                mapView.getCallout().show();
            }

            Bitmap mapBitmap = mapView.getDrawingCache();
            // Set the paint mode to SRC_IN so that we use the non-transparent
            // pixels from the incoming bitmap at the location specified by the
            // rect.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (mapBitmap != null) {
                canvas.drawBitmap(mapBitmap, offsetX, offsetY, paint);
                mapBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError from any of the allocations above yields null instead of
            // crashing, so callers must accept a null bitmap.
            result = null;
        }

        return result;
    }

    /**
     * Returns a rounded thumbnail of the image data, or null if the data is
     * missing, cannot be decoded or memory runs out.
     */
    public static Bitmap createRoundedThumbnail(Resources res, byte[] imageData) {
        Bitmap result = null;
        try {
            int width = (int) res.getDimension(R.dimen.find_webmap_item_thumbnail_width);
            int height = (int) res.getDimension(R.dimen.find_webmap_item_thumbnail_height);
            float round = res.getDimension(R.dimen.item_info_thumbnail_round_corner);

            Bitmap imageBitmap = null;
            if (imageData != null) {
                imageBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                if (imageBitmap != null) {
                    // ARGB_4444 uses half the memory per pixel of ARGB_8888.
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

                    // Compute rect and round rect objects
                    final Rect r = new Rect(0, 0, width, height);
                    final RectF rectF = new RectF(r);

                    // Create a paint object used for antialiasing.
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(0xff424242);

                    Canvas canvas = new Canvas(result);
                    canvas.drawARGB(0, 0, 0, 0);
                    canvas.drawRoundRect(rectF, round, round, paint);

                    // Set the paint mode to SRC_IN so that we use the
                    // non-transparent
                    // pixels from the incoming bitmap at the location specified
                    // by the
                    // rect.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    // Using the same rect as source and destination draws the image's top-left
                    // width-by-height region without scaling.
                    canvas.drawBitmap(imageBitmap, r, r, paint);
                    imageBitmap.recycle();
                }
            }
        } catch (OutOfMemoryError e) {
            result = null;
        }

        return result;
    }

    /**
     * Moves the cursor to the given row and pairs its item column as key with its title column as
     * value. The row must exist and the cursor must have both columns.
     */
    public static KeyValuePair readWebMapEntry(Cursor c, int position) {
        // Read the item id and title at the given row.
        c.moveToPosition(position);
        String itemId = c.getString(c.getColumnIndex("item"));
        String title = c.getString(c.getColumnIndex("title"));
        return new KeyValuePair(itemId, title);
    }

    public static Item getItem(String id, String userName, String password, String mapUrl) {
        Item result = null;

        if (id != null) {
            try {
                URL url;
                if (mapUrl != null && !mapUrl.contains("www.arcgis.com")) {
                    if (mapUrl.contains("/content/items/")) {
                        mapUrl = mapUrl.substring(0, mapUrl.indexOf("/content/items/"));
                    }

                    // Ensure starts with protocol.
                    if (!mapUrl.startsWith("http://") && !mapUrl.startsWith("https://")) {
                        mapUrl = "http://" + mapUrl;
                    }
                    url = new URL(mapUrl);
                } else if (userName == null || "".equals(userName) || password == null || "".equals(password)) {
                    url = new URL("http://www.arcgis.com");
                } else {
                    url = new URL("https://www.arcgis.com/sharing/content/items/" + id);
                }

                // Use the credentials when both are given, otherwise an
                // anonymous catalog.
                if (userName != null && password != null && userName.length() != 0 && password.length() != 0) {
                    result = Item.newInstance(url, userName, password);
                } else {
                    Catalog catalog = new Catalog(url);
                    result = Item.newInstance(id, catalog);
                }

                if (result != null) {
                    // Cause the thumbnail to be loaded.
                    result.getThumbnail();
                }
            } catch (Exception e) {
                result = null;
                Log.e(logTag, "Unable to construct an Item", e);
            }
        }
        return result;
    }

    /**
     * Maps a display value back to its coded-value key by comparing string forms. fromValue comes
     * back unchanged when the field has no CodedValueDomain or no entry matches. Example: coded
     * values {"1" -> "Open"} with fromValue "Open" return "1". fromValue must be non-null when
     * such a domain exists, because toString is called on it.
     */
    public static Object findCodedValueKey(Field field, Object fromValue) {
        Object result = fromValue;

        Domain domain = field.getDomain();
        if (domain != null && domain instanceof CodedValueDomain) {
            // Don't know the integrity of the key so use string values for
            // comparison.
            String fromString = fromValue.toString();
            if (fromValue instanceof Integer) {
                // Ensure the integer value doesn't have any groupings.
                fromString = Integer.toString((Integer) fromValue);
            }

            CodedValueDomain cvd = (CodedValueDomain) domain;
            Map<String, String> codedValues = cvd.getCodedValues();
            Set<String> keys = codedValues.keySet();

            // Walk all the keys to find a matching value.
            for (String key : keys) {
                String value = codedValues.get(key);
                if (fromString.equals(value)) {
                    result = key;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the MAPID written by saveMap, or a fixed default id when none is stored.
     * restoreMapURL's default URL refers to the same id.
     */
    public static String restoreMapID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE);
        String id = prefs.getString("MAPID", "c03a526d94704bfb839445e80de95495");
        return id;
    }

    /**
     * Returns <root>/ArcGISApp/<subDir>/, creating any missing directories. The root is external
     * storage when it is mounted, otherwise the app's private files directory. The path always
     * ends with a slash, so callers can append a file name directly.
     */
    public static String getAppDirectory(Context context, String subDir) {
        StringBuilder sb = new StringBuilder("/ArcGISApp/");
        sb.append(subDir);
        sb.append("/");

        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory() + sb.toString();
        } else {
            // No SD Card.
            path = context.getFilesDir().getAbsolutePath() + sb.toString();
        }

        // This will create all necessary directories outlined in path if they
        // don't exist.
        File f = new File(path);
        if (!f.exists()) {
            // Create this directory.
            f.mkdirs();
        }

        return path;
    }

    /**
     * Treats null and the text "null" in any letter case as absent and returns "" for both. Any
     * other string comes back unchanged: "NULL" gives "", while "nil" stays "nil".
     */
    public static String nullToEmpty(String value) {
        String result = value;
        if (value == null) {
            result = "";
        } else if (value.toLowerCase().equals("null")) {
            result = "";
        }
        return result;
    }

    /**
     * Opens the MapViewActivity and shows the web map information contained in
     * the provided entry.
     */
    public static void openWebMap(Context context, KeyValuePair entry, String server, String userName, String password) {
        // Start the MapViewActivity with this item id/url
        Intent intent = new Intent();
        intent.setClassName("com.esri.android.client", "com.esri.android.client.MapViewActivity");

        if (server != null) {
            intent.putExtra("MAPURLS", (server.startsWith("http") ? "" : "http://") + server
                + "/content/items/" + entry.getKey());
        } else {
            // Assumes Portal URL.
            intent.putExtra("MAPURLS", "http://www.arcgis.com/home/item.html?id=" + entry.getKey());
        }

        intent.putExtra("TITLE", entry.getValue());
        intent.putExtra("MAPID", entry.getKey());
        intent.putExtra("USERNAME", userName);
        intent.putExtra("PASSWORD", password);
        // REORDER_TO_FRONT brings an existing MapViewActivity forward instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The activity starts before the item details load. The task below then sets
        // MapDetailsActivity's item asynchronously, to null if getItem fails; its four strings
        // match getItem's parameter order.
        context.startActivity(intent);

        // Fetch the item details and cache them.
        new ShowItemDetailsTask().execute(new String[] { entry.getKey(), userName, password, server });
    }

    /**
     * Opens the MapViewActivity and shows the item contained in the provided
     * item object.
     */
    public static void openItem(Context context, Item item, String server, String userName, String password) {
        // Start the MapViewActivity with this item id/url
        Intent intent = new Intent();
        intent.setClassName("com.esri.android.client", "com.esri.android.client.MapViewActivity");
        if (server != null && !"".equals(server) && !server.contains("http://www.arcgis.com/home/item.html?id=")) {
            // Have to append item key.
            String newServer;
            if (server.startsWith("http://") || server.startsWith("https://")) {
                newServer = server;
            } else {
                newServer = "http://" + server;
            }

            // Detect whether they supplied the URL with "content/items".
            if (!newServer.contains("content/items")) {
                intent.putExtra("MAPURLS", newServer + "/content/items/" + item.getId());
            } else {
                intent.putExtra("MAPURLS", newServer);
            }
        } else {
            // Assumes Portal URL.
            intent.putExtra("MAPURLS", "http://www.arcgis.com/home/item.html?id=" + item.getId());
        }

        intent.putExtra("TITLE", item.getTitle());
        intent.putExtra("MAPID", item.getId());
        intent.putExtra("USERNAME", userName);
        intent.putExtra("PASSWORD", password);
        // Unlike openWebMap, the item is already loaded, so it is stored for the details screen
        // right away and no background fetch follows.
        MapDetailsActivity.setItem(item);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Writes MAPID and MAPURLS only when they are non-empty, so older values survive empty input.
     * A null or empty state removes MAP_STATE instead. commit writes synchronously.
     */
    public static void saveMap(Context context, String id, String url, String state) {
        SharedPreferences prefs = context.getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (id != null && !"".equals(id)) {
            editor.putString("MAPID", id);
        }

        if (url != null && !"".equals(url)) {
            editor.putString("MAPURLS", url);
        }

        if (state == null || "".equals(state)) {
            editor.remove("MAP_STATE");
        } else {
            editor.putString("MAP_STATE", state);
        }

        editor.commit();
    }

    public static void showWebMapQuickActions(View view, KeyValuePair entry) {
        MapUtils.showWebMapQuickActions(view, entry, null, null, null);
    }

    /**
     * Passes its server as the private overload's url, leaving server and userName null.
     */
    public static void showWebMapQuickActions(View view, KeyValuePair entry, String server) {
        MapUtils.showWebMapQuickActions(view, entry, server, null, null);
    }

    /**
     * Fills the private overload's server and userName slots and leaves url null.
     */
    public static void showWebMapQuickActions(View view, KeyValuePair entry, String server, String userName) {
        MapUtils.showWebMapQuickActions(view, entry, null, server, userName);
    }

    /**
     * Builds and shows a three-action popup for a history entry: open map, details, and a favorite
     * toggle. A null entry shows nothing. The one-slot progress array is shared with
     * WebMapDetailsClickListener and LoadItemTask, so the dialog created on click can be dismissed
     * by the task when loading ends.
     */
    private static void showWebMapQuickActions(View view, KeyValuePair entry, String url, String server,
        String userName) {
        if (entry != null) {
            final ProgressDialog[] progress = new ProgressDialog[1];

            final QuickActionPopup quickActions = new QuickActionPopup(view);

            final LayoutInflater layoutInflater = ((Activity) view.getContext()).getLayoutInflater();

            // Open map action.
            View quickView = layoutInflater.inflate(R.layout.viewmap_quickaction, null);
            quickActions.addItem(quickView);

            // Details action.
            View quickView2 = layoutInflater.inflate(R.layout.mapdetails_quickaction, null);
            quickActions.addItem(quickView2);

            final String userName_ = userName;
            final String password_ = server;
            final String url_ = url;

            // The open and details listeners both dismiss this same popup before acting.
            quickView.setOnClickListener(new OpenWebMapClickListener(quickActions, entry, url, server, userName));
            quickView2.setOnClickListener(new WebMapDetailsClickListener(quickActions, progress, view, url_, userName_,
                password_, entry));

            // Add/Remove as favorite action
            if (ArcGISApp.isFavorite(entry.getKey())) {
                quickView = layoutInflater.inflate(R.layout.dislike_quickaction, null);
            } else {
                quickView = layoutInflater.inflate(R.layout.like_quickaction, null);
            }

            quickActions.addItem(quickView);

            final String server1 = server;
            final String url1 = url;

            quickView.setOnClickListener(new WebMapClickListener(quickActions, entry, url1, server1));

            // Show the quick action list in response to the click event.
            quickActions.show();
        }
    }

    public static void showItemQuickActions(View view, Item item) {
        MapUtils.showItemQuickActions(view, item, null, null, null);
    }

    public static void showItemQuickActions(View view, Item item, String server) {
        MapUtils.showItemQuickActions(view, item, server, null, null);
    }

    public static void showItemQuickActions(View view, Item item, String server, String userName) {
        MapUtils.showItemQuickActions(view, item, null, server, userName);
    }

    /**
     * Builds the same three-action popup for an Item that is already loaded. No progress dialog is
     * needed, because the details listener reuses the item instead of loading it; a null item
     * shows nothing.
     */
    private static void showItemQuickActions(View view, Item item, String url, String server, String userName) {
        if (item != null) {
            final QuickActionPopup quickActions = new QuickActionPopup(view);

            final LayoutInflater layoutInflater = ((Activity) view.getContext()).getLayoutInflater();

            // Open map action.
            View quickView = layoutInflater.inflate(R.layout.viewmap_quickaction, null);
            quickActions.addItem(quickView);

            // Details action.
            View quickView2 = layoutInflater.inflate(R.layout.mapdetails_quickaction, null);
            quickActions.addItem(quickView2);
            quickView.setOnClickListener(new ItemOpenListener(quickActions, item, url, server, userName));
            quickView2.setOnClickListener(new MapDetailsClickListener(quickActions, server, userName, url, item));

            // Add/Remove as favorite action
            if (ArcGISApp.isFavorite(item.getId())) {
                quickView = layoutInflater.inflate(R.layout.dislike_quickaction, null);
            } else {
                quickView = layoutInflater.inflate(R.layout.like_quickaction, null);
            }

            quickActions.addItem(quickView);
            quickView.setOnClickListener(new FavoriteClickListener(quickActions, item, url, server));

            // Show the quick action list in response to the click event.
            quickActions.show();
        }
    }

    /**
     * Deletes a directory tree depth-first. Files and subdirectories are removed before their
     * parent so the directory is empty when its own delete runs. A missing path or a plain file is
     * left untouched.
     */
    private static void deleteRecursively(File f) {
        if (f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files.length == 0) {
                f.delete();
            } else {
                for (File xf : files) {
                    if (xf.isDirectory()) {
                        deleteRecursively(xf);
                    } else {
                        xf.delete();
                    }
                }

                f.delete();
            }
        }
    }

    /**
     * When src exists, copies it to dest with a single channel transfer, creating dest if needed;
     * a missing src does nothing and returns normally. Opening dest truncates it, so an older,
     * longer file is replaced rather than partly overwritten.
     */
    public static void copyFile(File src, File dest) throws IOException {
        if (src.exists()) {
            if (!dest.exists()) {
                dest.createNewFile();
            }

            FileInputStream fis = new FileInputStream(src);
            FileOutputStream fos = null;
            // The finally block closes both streams even if opening dest or the transfer throws.
            // fis is opened before the try, so a failure there leaves nothing open.
            try {
                fos = new FileOutputStream(dest);

                FileChannel in = fis.getChannel();
                FileChannel out = fos.getChannel();

                if (out != null && in != null) {
                    out.transferFrom(in, 0, in.size());
                }

                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } finally {
                fis.close();
                if (fos != null) {
                    fos.close();
                }
            }
        }
    }

    public static void favoriteAddOrRemove2(String itemId, String server, String userName) {
        if (itemId == null || "".equals(itemId)) {
            Log.w(logTag, "favoriteAddOrRemove - Item ID is null or empty. Cannot continue.");
        } else {
            if (!ArcGISApp.isFavorite(itemId)) {
                if (server == null || server.contains("www.arcgis.com")) {
                    if (userName != null) {
                        ArcGISApp.addFavorite(itemId, userName);
                    } else {
                        ArcGISApp.addFavorite2(itemId);
                    }
                } else {
                    try {
                        // Normalize the server address before any operation.
                        if (server.contains("/content/items/")) {
                            server = server.substring(0, server.indexOf("/content/items/"));
                        }

                        // Ensure starts with protocol.
                        if (!server.startsWith("http")) {
                            server = "http://" + server;
                        }

                        URL url = new URL(server);
                        ArcGISApp.addMobileServerFavorite(itemId, url);

                    } catch (MalformedURLException e) {
                        Log.e(logTag, "MalformedURLException in favoriteAddOrRemove()", e);
                    }

                }
            } else {
                ArcGISApp.removeFavorite2(itemId);
            }

            MyFavoritesActivity.refreshFavorites();
        }
    }

    /**
     * Returns the saved MAPURLS, or the arcgis.com item page for the same default id that
     * restoreMapID falls back to.
     */
    public static String restoreMapURL(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE);
        String url = prefs.getString("MAPURLS", "http://www.arcgis.com/home/item.html?id=c03a526d94704bfb839445e80de95495");

        return url;
    }

    /**
     * getAppDirectory creates the directory if it is missing, and deleteRecursively then removes
     * the subDir itself as well as its contents.
     */
    public static void clearAppDirectory(Context context, String subDir) {
        String topDirectory = getAppDirectory(context, subDir);
        File targetDirectory = new File(topDirectory);
        deleteRecursively(targetDirectory);
    }

    /**
     * Returns null when no state is saved, which is also how saveMap's removal of an empty state
     * reads back.
     */
    public static String restoreMapState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE);
        String state = prefs.getString("MAP_STATE", null);

        return state;
    }

    /**
     * Removes all three keys saveMap can write, so the restore methods fall back to their defaults
     * afterwards.
     */
    public static void clearSavedMap(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ArcGISApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("MAPURLS");
        editor.remove("MAP_STATE");
        editor.remove("MAPID");
        editor.commit();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetwork;
        boolean isConnected;

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected, and so does a network that exists but is not
        // yet connected.
        isConnected = (activeNetwork != null) && activeNetwork.isConnected();

        return isConnected;
    }

    /**
     * Builds a fixed file name inside the attachments directory, so every call returns the same
     * file. The file itself is not created here; only its directory is.
     */
    public static File getAttachmentTempFile(Context context) {
        String tempImagePath = getAppDirectory(context, "ArcGIS_Attachments");
        File tempImageFile = new File(tempImagePath, "ArcGISApp_TempAttachment.jpg");

        return tempImageFile;
    }
}
