/*
 * Declares the analytics hooks the app calls for screens, playback and content selection, each one
 * an abstract void method that a concrete tracker must implement. The only shared state is the
 * application context taken at construction, which subclasses reach through getContext. A caller
 * holds one tracker and invokes the hook that matches the user action. The subclass decides
 * whether to record or ignore each call, as LaylioTracker does for many of them.
 */
package sg.vallavio.laylio.common.tracking;

import android.content.Context;

import sg.vallavio.service.RadioactiveServiceClient;

/**
 * This is the abstract version of the tracker used to send all types of
 * tracking event.
 */
public abstract class AbstractTracker {
    /**
     * Holds the process-wide application context rather than the context passed in, so the tracker
     * can outlive a screen without keeping it alive.
     */
    private Context context;

    /**
     * Constructor
     *
     * @param context The context of the application.
     */
    public AbstractTracker(Context context) {
        // The argument must not be null, since getApplicationContext is called on it straight
        // away.
        this.context = context.getApplicationContext();
    }

    protected Context getContext() {
        return this.context;
    }

    public abstract void trackApplicationStart();

    public abstract void trackLoginScreenOpenScreen();

    public abstract void trackLoginScreenButtonClick(String title);

    public abstract void trackLoginWithFacebook();

    /**
     * Playback hooks take the station key first and the name second; trackStationSelected below
     * takes the name first and the id second, so callers must watch the argument order.
     */
    public abstract void trackPlaybackStart(String stationKey, String stationName);

    public abstract void trackPlaybackStop(String stationKey, String stationName);

    public abstract void trackPlaybackPlay(String stationKey, String stationName);

    public abstract void trackStationsListView();

    /**
     * LaylioTracker reads only the id from this call.
     */
    public abstract void trackStationSelected(String stationName, String stationId);

    public abstract void trackStreamPlayerView();

    /**
     * Receives a RadioactiveServiceClient along with the station values; LaylioTracker's override
     * leaves all three unused.
     */
    public abstract void trackStreamPlayerAtFixedPeriod(String stationId, String stationName, RadioactiveServiceClient client);

    /**
     * Progress is a plain int with no range fixed here; LaylioTracker ignores it.
     */
    public abstract void trackStreamPlayerProgress(String stationId, String stationName, int progress);

    public abstract void trackDJsLandingView();

    public abstract void trackDJsView(String stationName, String id);

    public abstract void trackDJsDetailView(String stationId, String djId, String djName, String djSlug, String image);

    public abstract void trackProgrammesLandingView();

    public abstract void trackProgrammesView(String stationName, String stationId);

    public abstract void trackProgrammesListView(String programmeType);

    public abstract void trackProgrammesCalendarView(String programmeId);

    /**
     * LaylioTracker uses viewType itself as the event name, so the values callers pass here become
     * distinct analytics events.
     */
    public abstract void trackProgrammesViewType(String stationName, String stationId, String viewType);

    public abstract void trackProgrammesDetailView(String stationId, String programmeId, String programmeTitle);

    public abstract void trackEventsLandingView();

    public abstract void trackEventsView(String eventsName, String id);

    public abstract void trackEventsDetailView(String eventTitle, String eventId, String eventType);

    public abstract void trackFeedsLandingView();

    public abstract void trackFeedsDetailView(String feedTitle, String feedId, String categoryId);

    public abstract void trackFeedItemsDetail(String newsTitle, String newsId, String categoryId, String feedItemType);

    public abstract void trackFeedItemExpanded(String newsTitle);

    public abstract void trackFeedItemTapped(String newsTitle);

    public abstract void trackPhotoAlbumsLandingView();

    public abstract void trackPhotoAlbumView(String photoAlbumName, String id);

    public abstract void trackPhotoAlbumDetailView(String photoAlbumTitle, String photoAlbumId, String id);

    public abstract void trackPhotoView(String photoAlbumId, String photoName, String photoId, String photoLink);

    public abstract void trackNextPhotoView(String photoAlbumId, String photoId);

    public abstract void trackPreviousPhotoView(String photoAlbumId, String photoId);

    /**
     * Size is given alongside the photo id, presumably the album length, but nothing here fixes
     * its meaning and LaylioTracker ignores it.
     */
    public abstract void trackIndexOfPhotoView(String photoAlbumId, String photoId, int size);

    public abstract void trackVideosLandingView();

    public abstract void trackVideoAlbumView(String videoAlbumName, String id);

    public abstract void trackVideoAlbum(String videoAlbumTitle, String videoAlbumId, String id);

    /**
     * LaylioTracker logs only the title from these six arguments.
     */
    public abstract void trackVideoView(String videoId, String videoTitle, String videoType, String videoCategory, String videoLink, int size);

    public abstract void trackVideoPlaybackPlay(String videoName);

    public abstract void trackVideoPlaybackStop(String videoName);

    public abstract void trackVideoPlaybackStart(String videoName);

    public abstract void trackVideoAtFixedPeriod(String videoName);

    /**
     * The only hook with no stop target argument; it pairs with trackVideoAtFixedPeriod, and both
     * are no-ops in LaylioTracker.
     */
    public abstract void stopTrackVideoAtFixedPeriod();

    public abstract void trackVideoPlaybackComplete(String videoName);

    public abstract void trackContactUsLandingView();

    public abstract void trackContactUsDetailView(String contactUsTitle, String id);

    public abstract void trackContactUsButtonClick(String buttonClickName);

    public abstract void trackMiniPlayerExpanded(String stationId, String stationName);

    /**
     * Carries percentage, size and position together; size and position are final in this
     * signature only, which does not bind overrides.
     */
    public abstract void trackXPercentOfVideoPlayed(String videoId, String videoTitle, String videoType, String videoCategory, int percentage, String videoLink, final int size, final int position);

    public abstract void trackLast10SongsLandingView();

    public abstract void trackLast10SongsView(String stationId, String stationName);

    public abstract void trackPlaylistsLandingView();

    public abstract void trackPlaylistsView(String playlistName, String id);

    public abstract void trackPlaylistDetailView(String playlistTitle, String playlistId, String podcastType);

    public abstract void trackPlaylistItemSelect(String audioName);

    public abstract void trackPlaylistItemPlay(String audioName);

    public abstract void trackPlaylistItemStop(String audioName);

    public abstract void trackPlaylistItemStart(String audioName);

    /**
     * Mirrors trackStreamPlayerAtFixedPeriod for playlist audio, again taking a service client.
     */
    public abstract void trackPlaylistItemAtFixedPeriod(String audioName, RadioactiveServiceClient client);

    public abstract void trackPlaylistItemProgress(String audioName, int progress);

    public abstract void trackPlaylistItemComplete(String audioName);

    /**
     * LaylioTracker sends this and trackPlaylistItemPlay as the same event with the same parameter
     * key.
     */
    public abstract void trackPodcastPlayed(String podcastName);

    public abstract void trackSideMenuSelectedItem(String itemName);

    /**
     * The open-screen hooks take no arguments, so any detail a subclass reports must come from its
     * own state; LaylioTracker leaves all of them empty.
     */
    public abstract void trackEventOpenScreen();

    public abstract void trackFeedOpenScreen();

    public abstract void trackPhotoAlbumOpenScreen();

    public abstract void trackVideosOpenScreen();

    public abstract void trackPodcastsOpenScreen();

    public abstract void trackContactUsOpenScreen();

    public abstract void trackDJsOpenScreen();

    public abstract void trackProgrammesOpenScreen();

    public abstract void trackLast10SongsOpenScreen();
}
