/*
 * App-wide constants; CACHE_MAX_SIZE works out to 10*1024*1024 = 10,485,760.
 */
package sg.vallavio;

/**
 * Global Constants
 */
public abstract class Constants {

	public static final String EMPTY_SONG_ID = "empty.song.id";
	public static final int CACHE_MAX_SIZE = 10*1024*1024;
	public static String LOG_TAG = "RADIOactive";
}
