/*
 * Holds the integer ids that each observable factory hands to its loader manager, grouped by query
 * kind: all items, all ids, items by parent, single items by id and per-id counts, plus blocks for
 * notification channels, the play queue, selected items and prayer infos. Values 1 through 66 are
 * each used once, except 18. They must stay unique within one loader manager, because restarting a
 * loader with an id already in use replaces that loader and its callbacks, so two queries sharing
 * a number would cancel each other.
 */
package sg.vallavio.config.listeners;

/**
 * Different loader ids.
 */
public class LoaderIds {
    // Root loaders
    //
    // all items
    public final static int ALL_ADSWIZZ = 1;
    /**
     * Ids 1 to 12 each load the whole list of one content type; ALL_PLAYOUT_HISTORY is the
     * select-all id that the playout history factory hands to its list base class.
     */
    public final static int ALL_DJS = 2;
    public final static int ALL_EVENTS = 3;
    public final static int ALL_FEEDS = 4;
    public final static int ALL_PHOTO_ALBUMS = 5;
    public final static int ALL_PLAYLISTS = 6;
    public final static int ALL_PLAYOUT_HISTORY = 7;
    public final static int ALL_PRODUCTS = 8;
    public final static int ALL_PROGRAMMES = 9;
    public final static int ALL_STATIONS = 10;
    public final static int ALL_USERS = 11;
    public final static int ALL_VIDEO_PLAYLISTS = 12;
    // all ids
    public final static int ALL_DJS_IDS = 13;
    public final static int ALL_EVENTS_IDS = 14;
    public final static int ALL_FEEDS_IDS = 15;
    public final static int ALL_PHOTO_ALBUMS_IDS = 16;
    public final static int ALL_PLAYLISTS_IDS = 17;
    // spare: id=18
    public final static int ALL_PRODUCTS_IDS = 19;
    public final static int ALL_PROGRAMMES_IDS = 20;
    public final static int ALL_STATIONS_IDS = 21;
    public final static int ALL_USERS_IDS = 22;
    public final static int ALL_VIDEO_PLAYLISTS_IDS = 23;

    // Item by parent (always uses a list)
    //
    public final static int ADSWIZZ_BY_PARENT_ID = 32;
    /**
     * The by-parent block runs from 24 to 35, and ADSWIZZ_BY_PARENT_ID above takes 32, which sits
     * after the rest of this list, so a new entry here must skip it.
     */
    public final static int DJS_BY_PARENT_ID = 24;
    public final static int EVENTS_BY_PARENT_ID = 25;
    public final static int FEEDS_BY_PARENT_ID = 26;
    public final static int PHOTO_ALBUMS_BY_PARENT_ID = 27;
    public final static int PLAYLISTS_BY_PARENT_ID = 28;
    public final static int PROGRAMMES_BY_PARENT_ID = 29;
    public final static int STATIONS_BY_PARENT_ID = 30;
    public final static int VIDEO_PLAYLISTS_BY_PARENT_ID = 31;
    // (descendants) other list
    public final static int PLAYOUT_BY_PARENT_ID = 33;
    public final static int PRODUCTS_BY_PARENT_ID = 34;
    public final static int USERS_BY_PARENT_ID = 35;

    // Single items
    //
    public final static int DJ_BY_ID = 36;
    public final static int EVENT_BY_ID = 37;
    public final static int FEED_BY_ID = 38;
    public final static int PHOTO_ALBUM_BY_ID = 39;
    public final static int PLAYLIST_BY_ID = 40;
    public final static int PROGRAMME_BY_ID = 41;
    public final static int STATION_BY_ID = 42;
    public final static int VIDEO_PLAYLIST_BY_ID = 43;

    // Countables
    //
    public final static int PLAYOUT_HISTORY_COUNT_ID = 56;
    /**
     * Count ids run from 48 to 57 but are split: PLAYOUT_HISTORY_COUNT_ID takes 56 and
     * NOTIFICATION_CHANNELS_COUNT_ID takes 57, while 44 to 47 belong to the notification channel
     * block below.
     */
    public final static int DJS_COUNT_ID = 48;
    public final static int EVENTS_COUNT_ID = 49;
    public final static int FEEDS_COUNT_ID = 50;
    public final static int PHOTOS_ALBUM_COUNT_ID = 51;
    public final static int PLAYLISTS_COUNT_ID = 52;
    public final static int PROGRAMMES_COUNT_ID = 53;
    public final static int STATIONS_COUNT_ID = 54;
    public final static int VIDEO_PLAYLISTS_COUNT_ID = 55;

    // Notification channels
    public final static int ALL_NOTIFICATION_CHANNELS = 44;
    public final static int ALL_NOTIFICATION_CHANNELS_IDS = 45;
    public final static int NOTIFICATION_CHANNELS_BY_PARETN_ID = 46;
    public final static int NOTIFICATION_CHANNEL_BY_ID = 47;
    /**
     * Takes 57, after the count block, because 48 to 56 are already used; the notification channel
     * factory passes it as its count id.
     */
    public final static int NOTIFICATION_CHANNELS_COUNT_ID = 57;

    // Play queue and item selection
    public final static int ALL_PLAY_QUEUE_IDS = 58;
    /**
     * The play queue factory passes ALL_PLAY_QUEUE_IDS as its select-all id and this one as its
     * by-parent id.
     */
    public final static int PLAY_QUEUE_BY_PARENT_ID = 59;
    public final static int ALL_SELECTED_ITEM_IDS = 60;
    public final static int SELECTED_ITEM_BY_PARENT_ID = 61;

    // Prayer infos
    public static final int ALL_PRAYER_INFOS = 62;
    public static final int ALL_PRAYER_INFO_IDS = 63;
    public static final int PRAYER_INFO_BY_PARENT_ID = 64;
    public static final int PRAYER_INFO_BY_ID = 65;
    /**
     * This is the highest id in use, so a new loader id can start at 67 or take the spare 18.
     */
    public static final int PRAYER_INFOS_COUNT_ID = 66;
}
