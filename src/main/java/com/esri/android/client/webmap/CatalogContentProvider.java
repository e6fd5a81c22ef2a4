/*
 * Exposes a SQLite table of web maps as a content provider, and also serves files under the app's
 * cache directory. A UriMatcher sorts URIs into the whole collection or one row by numeric id. For
 * a single row, delete, update and query narrow to that id. Each completed write notifies
 * observers of the URI. The database helper all methods use is created in onCreate, which the
 * platform calls first.
 */
package com.esri.android.client.webmap;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.esri.android.client.MapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CatalogContentProvider extends ContentProvider {

  private WebMapDatabaseHelper databaseHelper;

  public static final Uri CONTENT_URI = Uri.parse("content://com.esri.provider.catalog/webmaps");
  private static final UriMatcher uriMatcher;
  private static HashMap projectionMap;
  private static final int MAPS = 1;
  private static final int MAP_ID = 2;

  static {
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI("com.esri.provider.catalog", "webmaps", MAPS);
    uriMatcher.addURI("com.esri.provider.catalog", "webmaps/#", MAP_ID);

    projectionMap = new HashMap();
    projectionMap.put("_id", "_id");
    projectionMap.put("title", "title");
    projectionMap.put("snippet", "snippet");
    projectionMap.put("item", "item");
  }

  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    int CODE = uriMatcher.match(uri);

    int count;
    switch (CODE) {
    case MAPS:
      count = db.delete("webmaps", where, whereArgs);
      break;
    case MAP_ID:
      String id = (String) uri.getPathSegments().get(1);
      // A caller's where clause is wrapped in parentheses and ANDed with the id, so id 7 with
      // where title=? gives _id=7 AND (title=?).
      count = db.delete("webmaps", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    // Observers are notified even when count is zero.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(Uri uri) {
    int CODE = uriMatcher.match(uri);
    switch (CODE) {
    case MAPS:
      return "vnd.android.cursor.dir/vnd.esri.webmap";
    case MAP_ID:
      return "vnd.android.cursor.item/vnd.esri.webmap";
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    // The second argument is the null-column hack SQLite uses only when values is empty.
    long rowId = db.insert("webmaps", "webmap", values);

    // insert returns -1 on failure; a positive id becomes the new row URI, e.g. row 7 gives
    // .../webmaps/7.
    if (rowId > 0L) {
      Uri mapUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
      getContext().getContentResolver().notifyChange(mapUri, null);
      return mapUri;
    }

    throw new SQLException("Failed to insert row into " + uri);
  }

  @Override
  public boolean onCreate() {
    databaseHelper = new WebMapDatabaseHelper(getContext(), "catalog.db");
    return true;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    String cacheDirPath = MapUtils.getAppDirectory(getContext(), "cache");
    File baseDir = new File(cacheDirPath);
    List<String> pathSegments = uri.getPathSegments();
    // All segments but the last become subfolders under cache and the last is the file name, so a
    // path a/b/c.png maps to cache/a/b/c.png.
    for (int i = 0; i < pathSegments.size() - 1; i++) {
      cacheDirPath = cacheDirPath + "/" + pathSegments.get(i);
    }
    File cacheDir = new File(cacheDirPath);
    File filename = new File(cacheDirPath, uri.getLastPathSegment());
    // Canonical paths resolve .. segments, so a URI that would land outside the cache directory is
    // rejected before any folder or file is created.
    if (!isWithinDirectory(baseDir, filename))
      throw new FileNotFoundException("Invalid path " + uri);
    if (!cacheDir.exists())
      cacheDir.mkdirs();
    if (!filename.exists()) {
      try {
        // A missing file is created empty; a creation failure is only printed, and open below
        // throws FileNotFoundException if the file still cannot be opened.
        filename.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // 536870912 = write-only, 268435456 = read-only; both together give read-write
    int accessmode = mode.contains("w") ? 536870912 : 0;
    if (mode.contains("r"))
      accessmode |= 268435456;
    return ParcelFileDescriptor.open(filename, accessmode);
  }

  private static boolean isWithinDirectory(File baseDir, File file) {
    try {
      String basePath = baseDir.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      // The trailing separator keeps a sibling such as cache2 from matching the prefix of cache.
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return filePath.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  public Cursor query(Uri uri, String projection[], String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("webmaps");

    int CODE = uriMatcher.match(uri);
    switch (CODE) {
    case MAPS:
      break;
    case MAP_ID:
      qb.appendWhere("_id=" + uri.getPathSegments().get(1));
      break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    String orderBy;
    // Without a sort order, rows come newest first by the modified column.
    if (TextUtils.isEmpty(sortOrder))
      orderBy = "modified DESC";
    else
      orderBy = sortOrder;

    SQLiteDatabase db = databaseHelper.getReadableDatabase();
    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
    // Ties the cursor to the requested URI so later notifyChange calls on it can trigger a
    // requery.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    SQLiteDatabase db = databaseHelper.getWritableDatabase();
    int CODE = uriMatcher.match(uri);

    int count;
    switch (CODE) {
    case MAPS:
      count = db.update("webmaps", values, where, whereArgs);
      break;
    case MAP_ID:
      String id = (String) uri.getPathSegments().get(1);
      count = db.update("webmaps", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
      break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
}
