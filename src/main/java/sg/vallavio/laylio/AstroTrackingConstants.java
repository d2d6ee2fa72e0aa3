/*
 * String constants for analytics tracking: key names, event types, screen names, event categories
 * and event actions, plus a few attribute labels and a preferences name. Each constant is a fixed
 * literal, and these strings carry the text that is sent, so changing one changes what the reports
 * see.
 */
package sg.vallavio.laylio;

public class AstroTrackingConstants {

    /**
     * Key names; the next two values are the event types "openScreen" and "userAction".
     */
    public static final String GTM_TAGS_EVENT = "event";
    public static final String GTM_TAGS_EVENT_OPEN_SCREEN = "openScreen";
    public static final String GTM_TAGS_EVENT_USER_ACTION = "userAction";
    public static final String GTM_TAGS_SCREEN_NAME = "screenName";
    /**
     * Key under which the app user ID is sent.
     */
    public static final String GTM_TAGS_APP_USER_ID = "appUserId";

    /**
     * The only key here outside the GTM_TAGS group.
     */
    public static final String ADOBE_TAGS_APP_NAME = "android_app_name";

    /**
     * The label, category and action key names come next; each is paired below with sets of
     * values.
     */
    public static final String GTM_TAGS_EVENT_LABEL = "eventLabel";
    /**
     * Label value for events that have no label text.
     */
    public static final String GTM_TAGS_EVENT_LABEL_EMPTY = "";

    public static final String GTM_TAGS_EVENT_CATEGORY = "eventCategory";

    public static final String GTM_TAGS_EVENT_ACTION = "eventAction";

    /**
     * Screen name values. Some match category values below ("Player", "News"), but they are
     * separate constants, so either one can change without affecting the other.
     */
    public static final String GTM_TAGS_SCREEN_CONTACT_US = "Contact Us";
    public static final String GTM_TAGS_SCREEN_LAST_10_SONGS = "Last 10 Songs";
    public static final String GTM_TAGS_SCREEN_DJS = "Djs";
    public static final String GTM_TAGS_SCREEN_SHOWS = "Shows";
    public static final String GTM_TAGS_SCREEN_STATIONS = "Stations";
    public static final String GTM_TAGS_SCREEN_PHOTO_GALLERY = "Photo Gallery";
    public static final String GTM_TAGS_SCREEN_NEWS = "News";
    public static final String GTM_TAGS_SCREEN_PODCASTS = "Podcasts";
    public static final String GTM_TAGS_SCREEN_EVENTS = "Events";
    public static final String GTM_TAGS_SCREEN_PLAYER = "Player";
    public static final String GTM_TAGS_SCREEN_VIDEO_GALLERY = "Video Gallery";
    public static final String GTM_TAGS_SCREEN_LOGIN = "Login";


    /**
     * Event category values, one for each area of the app.
     */
    public static final String GTM_TAGS_EVENT_CATEGORY_PLAYER = "Player";
    public static final String GTM_TAGS_EVENT_CATEGORY_EVENTS = "Events";
    public static final String GTM_TAGS_EVENT_CATEGORY_SIDE_MENU = "Side Menu";
    public static final String GTM_TAGS_EVENT_CATEGORY_CONTACT_US = "Contact Us";
    public static final String GTM_TAGS_EVENT_CATEGORY_NEWS = "News";
    public static final String GTM_TAGS_EVENT_CATEGORY_LAST_10_SONGS = "Last 10 Songs";
    public static final String GTM_TAGS_EVENT_CATEGORY_DJS = "DJs";
    public static final String GTM_TAGS_EVENT_CATEGORY_SHOWS = "Shows";
    public static final String GTM_TAGS_EVENT_CATEGORY_STATIONS = "Stations";
    public static final String GTM_TAGS_EVENT_CATEGORY_PODCASTS = "Podcasts";
    public static final String GTM_TAGS_EVENT_CATEGORY_PHOTO_GALLERY = "Photo Gallery";
    public static final String GTM_TAGS_EVENT_CATEGORY_VIDEO_GALLERY = "Video Gallery";
    public static final String GTM_TAGS_EVENT_CATEGORY_LOGIN = "Login";

    /**
     * Event action values for video, photo gallery, event, menu, news, song list, show, station
     * and login interactions.
     */
    public static final String GTM_TAGS_EVENT_ACTION_VIDEO_SELECT = "Video Select";
    public static final String GTM_TAGS_EVENT_ACTION_VIDEO_START = "Video Start";
    public static final String GTM_TAGS_EVENT_ACTION_VIDEO_COMPLETE = "Video Complete";
    public static final String GTM_TAGS_EVENT_ACTION_VIDEO_STOP = "Video Stop";
    public static final String GTM_TAGS_EVENT_ACTION_VIDEO_PLAY = "Video Play";
    public static final String GTM_TAGS_EVENT_ACTION_VIDEO_GALLERY_CATEGORY_SELECT = "Video Gallery Category Select";
    /**
     * Ends in a space, so a value appended to it stays separate: appending "5" gives "Video
     * Progress 5". The radio and podcast progress actions follow the same pattern.
     */
    public static final String GTM_TAGS_EVENT_ACTION_VIDEO_PROGRESS_X_MINUTES = "Video Progress ";
    public static final String GTM_TAGS_EVENT_ACTION_PHOTO_GALLERY_CATEGORY_SELECT = "Photo Gallery Category Select";
    public static final String GTM_TAGS_EVENT_ACTION_PHOTO_GALLERY_NEXT = "Photo Gallery Next";
    public static final String GTM_TAGS_EVENT_ACTION_PHOTO_GALLERY_PREVIOUS = "Photo Gallery Previous";
    public static final String GTM_TAGS_EVENT_ACTION_PHOTO_GALLERY_INDEX = "Photo Gallery Photo";
    public static final String GTM_TAGS_EVENT_ACTION_PHOTO_GALLERY_SELECT = "Photo Gallery Select";
    public static final String GTM_TAGS_EVENT_ACTION_EVENT_SELECT = "Event Select";
    public static final String GTM_TAGS_EVENT_ACTION_SIDE_MENU_CLICK = "Side Menu Click";
    public static final String GTM_TAGS_EVENT_ACTION_CONTACT_US = "Contact Us Click";
    public static final String GTM_TAGS_EVENT_ACTION_NEWS_ARTICLE_SELECT = "News Article Select";
    public static final String GTM_TAGS_EVENT_ACTION_NEWS_CATEGORY_SELECT = "News Category Select";
    public static final String GTM_TAGS_EVENT_ACTION_LAST_10_SONGS_STATION_SELECT = "Last 10 Songs Station Select";
    public static final String GTM_TAGS_EVENT_ACTION_SHOW_SELECT = "Show Select";
    public static final String GTM_TAGS_EVENT_ACTION_SHOW_VIEW_CHANGE = "Show View Change";
    public static final String GTM_TAGS_EVENT_ACTION_STATION_SELECT = "Station Select";
    public static final String GTM_TAGS_EVENT_ACTION_LOGIN_FROM_CLICK = "Login Form Click";

    /**
     * Radio playback actions: start, stop, play and periodic progress.
     */
    public static final String GTM_TAGS_EVENT_ACTION_RADIO_START = "Radio Start";
    public static final String GTM_TAGS_EVENT_ACTION_RADIO_STOP = "Radio Stop";
    public static final String GTM_TAGS_EVENT_ACTION_RADIO_PLAY = "Radio Play";
    public static final String GTM_TAGS_EVENT_ACTION_RADIO_PROGRESS_X_MINUTES = "Radio Progress ";

    /**
     * Podcast playback actions, which add a complete action that radio does not have.
     */
    public static final String GTM_TAGS_EVENT_ACTION_PODCAST_START = "Podcast Start";
    public static final String GTM_TAGS_EVENT_ACTION_PODCAST_STOP = "Podcast Stop";
    public static final String GTM_TAGS_EVENT_ACTION_PODCAST_COMPLETE = "Podcast Complete";
    public static final String GTM_TAGS_EVENT_ACTION_PODCAST_PLAY = "Podcast Play";
    public static final String GTM_TAGS_EVENT_ACTION_PODCAST_PROGRESS_X_MINUTES = "Podcast Progress ";

    /**
     * Actions for picking a station or category inside the DJ, podcast and show screens.
     */
    public static final String GTM_TAGS_EVENT_ACTION_DJ_STATION_SELECT = "DJ Station Select";
    public static final String GTM_TAGS_EVENT_ACTION_PODCAST_CATEGORY_SELECT = "Podcast Category Select";
    public static final String GTM_TAGS_EVENT_ACTION_PODCAST_SELECT = "Podcast Select";
    public static final String GTM_TAGS_EVENT_ACTION_SHOW_STATION_SELECT = "Show Station Select";

    /**
     * Attribute labels for the player state, the selected station name and the podcast title.
     */
    public static final String PLAYER_STATE = "Player State";
    public static final String SELECTED_STATION_NAME = "Select Station Name";
    public static final String SELECTED_PLAYLISTITEM_TITLE = "Podcast Title";

    /**
     * Preferences name string, kept with the tracking constants.
     */
    public static final String APP_USER_ID_PREFS = "appUserIdPrefs";
}
