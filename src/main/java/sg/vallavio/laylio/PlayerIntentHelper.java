package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Helper class for centralizing intent persistence (e.g. the last selected station or playlist etc)
 * in the default shared preferences.
 */
public class PlayerIntentHelper {

  private final static String PLAYER_INTENT_KEY = "player_intent";
  public final static String SELECTED_STATION_KEY = "selected_station";
  public final static String SELECTED_STATION_NAME = "selected_station_name";

  private static final String SELECTED_PLAYLIST_KEY = "selected_playqueue";
  private final static String SELECTED_ITEM_URL_KEY = "selected_item_url";

  private final Context context;

  public PlayerIntentHelper(Context context) {
    this.context = context;
  }

  /**
   * All player state is kept as one intent URI string. An empty or unparsable value gives null.
   * Every returned intent has CLEAR_TOP, which replaces any flags it was stored with.
   */
  public Intent getPlayerIntent() {
    Intent intent = null;
    String preference = PreferenceManager
        .getDefaultSharedPreferences(context).getString(PLAYER_INTENT_KEY, "");
    if (!preference.isEmpty()) {
      try {
        intent = Intent.parseUri(preference, Intent.URI_INTENT_SCHEME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      } catch (URISyntaxException e1) {
        // Ignore and return null
      }
    }
    return intent;
  }


  /**
   * Get last known stationId
   *
   * @return the station id, or an empty string if none is stored
   */
  public String getSelectedStationId() {
    return getStringFromIntent(getPlayerIntent(), SELECTED_STATION_KEY, "");
  }

  /**
   * Get last known stationName
   *
   * @return the station name, or an empty string if none is stored
   */
  public String getSelectedStationName() {
    return getStringFromIntent(getPlayerIntent(), SELECTED_STATION_NAME, "");
  }

  /**
   * Remember the last station id across activities.
   */
  public void setSelectedStation(String stationId, String stationName) {
    Intent intent = getPlayerIntent();
    if (intent == null) {
      intent = new Intent(context, StreamPlayerActivity.class);
    }
    // A stored intent is reused and retargeted. Extras written earlier, such as a playlist id,
    // stay alongside the station.
    intent.setClass(context, StreamPlayerActivity.class);
    intent.putExtra(SELECTED_STATION_KEY, stationId);
    intent.putExtra(SELECTED_STATION_NAME, stationName);
    PreferenceManager
        .getDefaultSharedPreferences(context)
        .edit()
        .putString(PLAYER_INTENT_KEY, intent.toUri(Intent.URI_INTENT_SCHEME))
        .commit();
  }


  public void setSelectedPlaylistId(String playQueueId) {
    Intent intent = getPlayerIntent();
    if (intent == null) {
      intent = new Intent(context, FilePlayerActivity.class);
    }
    intent.putExtra(SELECTED_PLAYLIST_KEY, playQueueId);
    // Same reuse as in setSelectedStation: any stored station extras remain alongside the playlist
    // id.
    intent.setClass(context, FilePlayerActivity.class);
    PreferenceManager
        .getDefaultSharedPreferences(context)
        .edit()
        .putString(PLAYER_INTENT_KEY, intent.toUri(Intent.URI_INTENT_SCHEME))
        .commit();
  }

  /**
   * Playlist state.
   */
  public String getSelectedPlaylistId() {
    return getStringFromIntent(getPlayerIntent(), SELECTED_PLAYLIST_KEY, "");
  }

  public URL getSelectedPlaylistItemUrl() {
    URL url = null;
    try {
      // With nothing stored the empty string is not a valid URL, so this returns null.
      url = new URL(getStringFromIntent(getPlayerIntent(), SELECTED_ITEM_URL_KEY, ""));
    } catch (MalformedURLException ignore) {
    }
    return url;
  }

  // Get a string extra from an intent, returning 'fallback' if the intent or the extra is
  // missing.
  private String getStringFromIntent(Intent intent, String key, String fallback) {
    if (intent != null) {
      String value = intent.getStringExtra(key);
      if (value != null) {
        fallback = value;
      }
    }
    return fallback;
  }

}
