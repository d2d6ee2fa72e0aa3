package sg.vallavio.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Stores the app's content in SQLite, one table per content type. Every table holds rows of
 * (id, json): the id is the key the value was stored under (a product, station, playlist or user
 * id) and json is the value as written by the type's JsonMarshaller. A table is addressed as
 * content://authority/table, and every change is notified on that Uri.
 */
public class RadioactiveContentProvider extends ContentProvider {
    public static final String ID_COLUMN = "id";
    public static final String JSON_COLUMN = "json";

    private static final String DATABASE_NAME = "radioactive.db";
    private static final int DATABASE_VERSION = 1;

    private static final String PRODUCTS = "products";
    private static final String STATIONS = "stations";
    private static final String ADSWIZZ_ZONES = "adswizz_zones";
    private static final String FEEDS = "feeds";
    private static final String DJS = "djs";
    private static final String PHOTO_ALBUMS = "photo_albums";
    private static final String PLAYOUT_HISTORY = "playout_history";
    private static final String EVENTS = "events";
    private static final String PLAYLISTS = "playlists";
    private static final String PROGRAMMES = "programmes";
    private static final String VIDEO_PLAYLISTS = "video_playlists";
    private static final String NOTIFICATION_CHANNELS = "notification_channels";
    private static final String PRAYER_INFOS = "prayer_infos";
    private static final String USER_PROFILE = "user_profile";
    private static final String USER_PLAY_QUEUE = "user_play_queue";
    private static final String SELECTED_ITEM = "selected_item";

    /**
     * Also the allow-list for Uris: getTable rejects any table not named here, and the database
     * helper creates one table for each.
     */
    private static final List<String> TABLES = Arrays.asList(PRODUCTS, STATIONS, ADSWIZZ_ZONES, FEEDS, DJS,
            PHOTO_ALBUMS, PLAYOUT_HISTORY, EVENTS, PLAYLISTS, PROGRAMMES, VIDEO_PLAYLISTS, NOTIFICATION_CHANNELS,
            PRAYER_INFOS, USER_PROFILE, USER_PLAY_QUEUE, SELECTED_ITEM);

    private SQLiteOpenHelper databaseHelper;

    public static Uri getProductsUri(String authority) {
        return getUri(authority, PRODUCTS);
    }

    public static Uri getStationsUri(String authority) {
        return getUri(authority, STATIONS);
    }

    public static Uri getAdswizzZonesUri(String authority) {
        return getUri(authority, ADSWIZZ_ZONES);
    }

    public static Uri getFeedsUri(String authority) {
        return getUri(authority, FEEDS);
    }

    public static Uri getDJsUri(String authority) {
        return getUri(authority, DJS);
    }

    public static Uri getPhotoAlbumsUri(String authority) {
        return getUri(authority, PHOTO_ALBUMS);
    }

    public static Uri getPlayoutHistoryUri(String authority) {
        return getUri(authority, PLAYOUT_HISTORY);
    }

    public static Uri getEventsUri(String authority) {
        return getUri(authority, EVENTS);
    }

    public static Uri getPlaylistsUri(String authority) {
        return getUri(authority, PLAYLISTS);
    }

    public static Uri getProgrammesUri(String authority) {
        return getUri(authority, PROGRAMMES);
    }

    public static Uri getVideoPlaylistsUri(String authority) {
        return getUri(authority, VIDEO_PLAYLISTS);
    }

    /**
     * The misspelled name is the one its callers use.
     */
    public static Uri getNorificationChannelsUri(String authority) {
        return getUri(authority, NOTIFICATION_CHANNELS);
    }

    public static Uri getPrayerInfosUri(String authority) {
        return getUri(authority, PRAYER_INFOS);
    }

    public static Uri getUserProfileUri(String authority) {
        return getUri(authority, USER_PROFILE);
    }

    public static Uri getUserPlayQueueUri(String authority) {
        return getUri(authority, USER_PLAY_QUEUE);
    }

    public static Uri getSelectedItemUri(String authority) {
        return getUri(authority, SELECTED_ITEM);
    }

    private static Uri getUri(String authority, String table) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(table).build();
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database is opened on the first read or write.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The table comes from getTable, checked against TABLES; projection, selection and sort
        // order go to SQLite as given.
        Cursor cursor = databaseHelper.getReadableDatabase()
                .query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Loaders holding this cursor reload when the table's Uri is notified.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // A dir type, one per table, since each table Uri addresses a set of rows.
        return "vnd.android.cursor.dir/vnd.sg.vallavio." + getTable(uri);
    }

    /**
     * Writes the row, replacing any row with the same id, so inserting is also how a value is
     * updated.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The id column is the primary key, so CONFLICT_REPLACE deletes the old row with that id
        // before writing.
        long rowId = databaseHelper.getWritableDatabase()
                .insertWithOnConflict(getTable(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Notified after the write, so reloading observers read the new row.
        getContext().getContentResolver().notifyChange(uri, null);
        // The appended number is SQLite's row id, not the id column; getTable still resolves this
        // Uri because it reads only the first segment.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = databaseHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * The table is the first path segment; any other Uri is rejected, so no caller's text reaches
     * the SQL as a table name.
     */
    private String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !TABLES.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return segments.get(0);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created; table names come from TABLES, so
            // only fixed names reach this SQL.
            for (String table : TABLES) {
                db.execSQL("CREATE TABLE " + table + " (" + ID_COLUMN + " TEXT PRIMARY KEY, " + JSON_COLUMN + " TEXT)");
            }
        }

        /**
         * Version 1 is the only schema so far, so there is nothing to upgrade from.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
