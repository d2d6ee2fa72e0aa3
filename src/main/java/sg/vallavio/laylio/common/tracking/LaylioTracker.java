/*
 * Sends a chosen subset of the tracking hooks to Facebook App Events and leaves the rest as empty
 * methods. The constructor enables SDK debug and app-event logging, records app activation, and
 * creates the one logger that every reporting method shares. Hooks either log a bare event name or
 * go through track, which attaches exactly one string parameter. Of each call's arguments, only
 * one value is ever sent, and the others are dropped.
 */
package sg.vallavio.laylio.common.tracking;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import sg.vallavio.service.RadioactiveServiceClient;

public class LaylioTracker extends AbstractTracker {
    /**
     * Created once in the constructor and reused for every event; no other state is kept.
     */
    private final AppEventsLogger logger;

    public LaylioTracker(final Context context) {
        super(context);
        // Debug mode together with the APP_EVENTS logging behavior makes the SDK print app-event
        // traffic to the device log.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Reports an app activation each time a tracker is constructed.
        AppEventsLogger.activateApp(context);
        this.logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Wraps one key and value in a fresh Bundle. For example, trackStationSelected("Radio", "42")
     * sends event "Station Selected" with "Station Id" set to "42". A null value is put into the
     * bundle as given.
     */
    private void track(final String eventName, final String paramName, final String paramValue) {
        Bundle params = new Bundle();
        params.putString(paramName, paramValue);
        logger.logEvent(eventName, params);
    }

    /**
     * Like every empty override below, this returns without logging anything.
     */
    @Override
    public void trackApplicationStart() {

    }

    @Override
    public void trackLoginScreenOpenScreen() {

    }

    @Override
    public void trackLoginScreenButtonClick(String title) {

    }

    @Override
    public void trackLoginWithFacebook() {
        // Logged with no parameters, so the event carries its name only.
        logger.logEvent("Login With Facebook");
    }

    @Override
    public void trackPlaybackStart(String stationKey, String stationName) {

    }

    @Override
    public void trackPlaybackStop(String stationKey, String stationName) {

    }

    @Override
    public void trackPlaybackPlay(String stationKey, String stationName) {

    }

    @Override
    public void trackStationsListView() {

    }

    @Override
    public void trackStationSelected(String stationName, String stationId) {
        // The station name argument is not sent; only the id reaches the event.
        track("Station Selected","Station Id", stationId);
    }

    @Override
    public void trackStreamPlayerView() {

    }

    @Override
    public void trackStreamPlayerAtFixedPeriod(final String stationKey, final String stationId, final RadioactiveServiceClient client) {

    }

    @Override
    public void trackStreamPlayerProgress(String stationKey, String stationId, int progress) {

    }

    @Override
    public void trackDJsLandingView() {
        logger.logEvent("DJs Landing View");
    }

    @Override
    public void trackDJsView(String stationName, String stationId) {
        // This parameter is named stationId here but fills the abstract method's id slot.
        track("DJs List View", "Station Id", stationId);
    }

    @Override
    public void trackDJsDetailView(String stationId, String djId, String djName, String djSlug, String image) {
        // Only the DJ name is sent; the station, id, slug and image are dropped.
        track("DJ SELECTED", "DJ Name", djName);
    }

    @Override
    public void trackProgrammesLandingView() {
        logger.logEvent("Shows Landing View");
    }

    @Override
    public void trackProgrammesView(String stationName, String stationId) {

    }

    @Override
    public void trackProgrammesListView(String programmeType) {

    }

    @Override
    public void trackProgrammesCalendarView(String programmeId) {

    }

    @Override
    public void trackProgrammesViewType(String stationName, String stationId, String viewType) {
        // The caller's viewType becomes the event name, so each distinct value shows up as a
        // separate event, all keyed by station id.
        track(viewType, "Station Id", stationId);
    }

    @Override
    public void trackProgrammesDetailView(String stationId, String programmeId, String programmeTitle) {
        // Keyed by title only, so two shows with the same title cannot be told apart in the data.
        track("Show Selected", "Show Title", programmeTitle);
    }

    @Override
    public void trackEventsLandingView() {
        logger.logEvent("Events Landing View");
    }

    @Override
    public void trackEventsView(String eventsName, String id) {
        track("Events List View", "Id", id);
    }

    @Override
    public void trackEventsDetailView(String eventTitle, String eventId, String eventType) {
        track("Event Selected", "Event Title", eventTitle);
    }

    @Override
    public void trackFeedsLandingView() {
        logger.logEvent("Feeds Landing View");
    }

    @Override
    public void trackFeedsDetailView(String feedTitle, String feedId, String categoryId) {
        // The feed title is sent under the "Category Title" key, and the category id is not used.
        track("Feeds Selected", "Category Title", feedTitle);
    }

    @Override
    public void trackFeedItemsDetail(String newsTitle, String newsId, String categoryId, String feedItemType) {

    }

    @Override
    public void trackFeedItemExpanded(String newsTitle) {
        track("Feed Item Expanded", "News Title", newsTitle);
    }

    @Override
    public void trackFeedItemTapped(String newsTitle) {
        track("Feed Item Tapped", "News Title", newsTitle);
    }

    @Override
    public void trackPhotoAlbumsLandingView() {
        logger.logEvent("Photo Gallery Landing View");
    }

    @Override
    public void trackPhotoAlbumView(String photoAlbumName, String id) {
        track("Photo Gallery List View", "Id", id);
    }

    @Override
    public void trackPhotoAlbumDetailView(String photoAlbumTitle, String photoAlbumId, String id) {
        // The parameter key mixes a space and an underscore; any reporting that filters on it must
        // match it exactly.
        track("Photo Gallery Selected", "Photo Album_Title", photoAlbumTitle);
    }

    @Override
    public void trackPhotoView(String photoAlbumId, String photoName, String photoId, String photoLink) {

    }

    @Override
    public void trackNextPhotoView(String photoAlbumId, String photoId) {

    }

    @Override
    public void trackPreviousPhotoView(String photoAlbumId, String photoId) {

    }

    @Override
    public void trackIndexOfPhotoView(String photoAlbumId, String photoId, int size) {

    }

    @Override
    public void trackVideosLandingView() {
        logger.logEvent("Video Playlists Landing View");
    }

    @Override
    public void trackVideoAlbumView(String videoAlbumName, String id) {

    }

    @Override
    public void trackVideoAlbum(String videoAlbumTitle, String videoAlbumId, String id) {
        track("Video Playlist Selected", "Playlist Title", videoAlbumTitle);
    }

    @Override
    public void trackVideoView(String videoId, String videoTitle, String videoType, String videoCategory, String videoLink, int size) {
        // Of the six arguments, only the title is sent, so type, category, link and size never
        // reach the event.
        track("Video Played", "Video Title", videoTitle);
    }

    @Override
    public void trackVideoPlaybackPlay(String videoName) {

    }

    @Override
    public void trackVideoPlaybackStop(String videoName) {

    }

    @Override
    public void trackVideoPlaybackStart(String videoName) {

    }

    @Override
    public void trackVideoAtFixedPeriod(String videoName) {

    }

    @Override
    public void stopTrackVideoAtFixedPeriod() {

    }

    @Override
    public void trackVideoPlaybackComplete(String videoName) {

    }

    @Override
    public void trackContactUsLandingView() {
        logger.logEvent("Contact Us Landing View");
    }

    @Override
    public void trackContactUsDetailView(String contactUsTitle, String id) {
        // Sends the id, not the contact title.
        track("Contact Us Detail View", "Id", id);
    }

    @Override
    public void trackContactUsButtonClick(String buttonClickName) {

    }

    @Override
    public void trackMiniPlayerExpanded(String stationId, String stationName) {

    }

    @Override
    public void trackXPercentOfVideoPlayed(String videoId, String videoTitle, String videoType, String videoCategory, int percentage, String videoLink, int size, int position) {

    }

    @Override
    public void trackLast10SongsLandingView() {
        logger.logEvent("Last 10 Songs Landing View");
    }

    @Override
    public void trackLast10SongsView(String stationId, String stationName) {
        // The event is keyed by station id; the name is not sent.
        track("Last 10 Songs Details", "Station Id", stationId);
    }

    @Override
    public void trackPlaylistsLandingView() {
        logger.logEvent("Podcasts Landing View");
    }

    @Override
    public void trackPlaylistsView(String playlistName, String id) {
        // The value under "Id" is the playlist name, and the id argument is not read.
        track("Podcast List View", "Id", playlistName);
    }

    @Override
    public void trackPlaylistDetailView(String playlistTitle, String playlistId, String podcastType) {
        track("Podcasts Selected", "Playlist Title", playlistTitle);
    }

    @Override
    public void trackPlaylistItemSelect(String audioName) {

    }

    @Override
    public void trackPlaylistItemPlay(String audioName) {
        // Uses the same event name and key as trackPodcastPlayed, so both calls add to one event
        // count.
        track("Podcast Played", "Podcast Title", audioName);
    }

    @Override
    public void trackPlaylistItemStop(String audioName) {

    }

    @Override
    public void trackPlaylistItemStart(String audioName) {

    }

    @Override
    public void trackPlaylistItemAtFixedPeriod(String audioName, RadioactiveServiceClient client) {

    }

    @Override
    public void trackPlaylistItemProgress(String audioName, int progress) {

    }

    @Override
    public void trackPlaylistItemComplete(String audioName) {

    }

    @Override
    public void trackPodcastPlayed(String podcastName) {
        // Identical in output to trackPlaylistItemPlay; callers that invoke both for one play log
        // it twice.
        track("Podcast Played", "Podcast Title", podcastName);
    }

    @Override
    public void trackSideMenuSelectedItem(String itemName) {

    }

    @Override
    public void trackEventOpenScreen() {

    }

    @Override
    public void trackFeedOpenScreen() {

    }

    @Override
    public void trackPhotoAlbumOpenScreen() {

    }

    @Override
    public void trackVideosOpenScreen() {

    }

    @Override
    public void trackPodcastsOpenScreen() {

    }

    @Override
    public void trackContactUsOpenScreen() {

    }

    @Override
    public void trackDJsOpenScreen() {

    }

    @Override
    public void trackProgrammesOpenScreen() {

    }

    /**
     * The last open-screen hook; like the others of its kind it logs nothing.
     */
    @Override
    public void trackLast10SongsOpenScreen() {

    }
}
