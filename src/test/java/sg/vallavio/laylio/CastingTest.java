/*
 * Drives the live player and the podcast screens through a cast session, using the Cast
 * framework's shared CastContext under Robolectric. The first test taps the toolbar's media-route
 * item and waits until the receiver plays the station and local playback reaches STOPPED. It then
 * plays an episode and uses download all to check what is appended to the receiver's queue. The
 * second test connects a session before any screen exists, changes the queue on the receiver, and
 * waits for the app's stored queue to follow. receiver() reads the current session's
 * RemoteMediaClient on every call, so it needs a connected session.
 */
package sg.vallavio.laylio;

import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.laylio.common.chromecast.ChromeCastHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The toolbar's cast button on the live player, and the play queue sent to the receiver during a
 * cast session.
 */
@RunWith(RobolectricTestRunner.class)
public class CastingTest {
    /**
     * The rule comes from MusicServiceHost.loggedInWithStation with the laylio-fm station and
     * PlaybackType.STATION. The live player in the first test plays that station.
     */
    @Rule
    public final ExternalResource login = MusicServiceHost.loggedInWithStation("laylio-fm", PlaybackType.STATION);
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The cast context is one per process: each test starts with a new one, without the listeners
     * of the screens of the tests before, and leaves none connected.
     */
    @Before
    @After
    public void newCastContext() throws ReflectiveOperationException {
        // Setting this private static field to null by reflection lets the next
        // CastContext.getSharedInstance build a new context. If the field is renamed,
        // getDeclaredField throws NoSuchFieldException, which is a ReflectiveOperationException.
        Field sharedInstance = CastContext.class.getDeclaredField("sharedInstance");
        sharedInstance.setAccessible(true);
        sharedInstance.set(null, null);
    }

    @Test
    public void theCastButtonCastsTheStationAndPlayNowAndDownloadAllSendTheQueueToTheReceiver() throws Exception {
        MusicServiceHost.start(app);
        final List<PlayerState> states = MusicServiceHost.playerStates();
        ActivityController<StreamPlayerActivity> player = Robolectric.buildActivity(StreamPlayerActivity.class).setup();
        // The service's start commands are delivered only after the player screen has been set up.
        // The wait then looks for PLAYING in the list of states.
        MusicServiceHost.deliverStartCommands(app);
        AppHost.waitUntil("the live stream", () -> states.contains(PlayerState.PLAYING));

        // The cast button is looked up on the toolbar's menu by R.id.media_route_menu_item. The
        // test waits until the item exists before performing its action.
        AppHost.waitUntil("the cast button",
                () -> player.get().getToolbar().getMenu().findItem(R.id.media_route_menu_item) != null);
        player.get().getToolbar().getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
        AppHost.waitUntil("the receiver to play", () -> receiver().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        assertTrue(receiver().getMediaInfo().getContentId().startsWith("http://127.0.0.1:8099/live/laylio-fm"));
        AppHost.waitUntil("the cast controls",
                () -> player.get().findViewById(R.id.cast_player_btn_group).getVisibility() == View.VISIBLE);
        // Start commands are delivered again on each poll, so commands sent after casting began
        // reach the service. Only the last state counts, because PLAYING is still earlier in the
        // list.
        AppHost.waitUntil("local playback to stop", () -> {
            MusicServiceHost.deliverStartCommands(app);
            return states.get(states.size() - 1) == PlayerState.STOPPED;
        });

        // AppHost.next pauses the player, starts the detail screen with the product playlist
        // intent, and then stops the player.
        PlaylistsDetailActivity detail = AppHost.next(player, PlaylistsDetailActivity.class, PodcastsHost.productPlaylist(app)).get();
        // Row 0 is the header that holds the menu button, so row 1 is the first episode, get(0) of
        // the playlist items. The receiver must load that item's URL as its content id.
        PodcastsHost.tap(PodcastsHost.row(detail, 1));

        String episode = PodcastsHost.playlistItems(app, "laylio").get(0).getUrlString();
        AppHost.waitUntil("the episode on the receiver", () -> receiver().getMediaInfo().getContentId().equals(episode));
        assertEquals(1, receiver().getMediaStatus().getQueueItems().size());

        // download all appends the episode not queued yet, and asks about the queued one
        PodcastsHost.useNetwork(app, ConnectivityManager.TYPE_WIFI);
        // The dialog's message must equal duplicate_item_add_msg. Afterwards the receiver's queue
        // holds 2 items: the episode being played and the one download all appended.
        PodcastsHost.openPopupMenu(PodcastsHost.row(detail, 0).findViewById(R.id.playlist_detail_header_menu_btn));
        PodcastsHost.clickPopupMenuItem(R.id.download_all);
        AppHost.waitUntil("the duplicate dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.duplicate_item_add_msg).equals(
                        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(2, receiver().getMediaStatus().getQueueItems().size());
    }

    /**
     * The screens and helpers made while a cast device is already connected join its session.
     */
    @Test
    public void aScreenOpenedDuringACastSessionFollowsTheReceiverAndAnItemWithNoImagePlaysThere() throws Exception {
        // The advertising id keys the stored queue: both storeStationsQueue and the later
        // queueTitles call take it.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        PodcastsHost.storeStationsQueue(app, adId);
        MusicServiceHost.start(app);
        // The session is connected before the detail screen is built, so the screen finds it
        // already open.
        CastContext.getSharedInstance(app).getSessionManager().connect();

        PlaylistsDetailActivity detail = Robolectric.buildActivity(PlaylistsDetailActivity.class, PodcastsHost.productPlaylist(app)).setup().get();
        PodcastsHost.tap(PodcastsHost.row(detail, 1));
        // getMediaStatus is null until the receiver has loaded something, so it is checked before
        // the queue size is read.
        AppHost.waitUntil("the queue on the receiver", () -> receiver().getMediaStatus() != null
                && receiver().getMediaStatus().getQueueItems().size() == 3);
        // On the receiver the episode is paused, another sender drops it, and the item after it
        // is played.
        receiver().pause();
        receiver().queueRemoveItem(receiver().getCurrentItem().getItemId(), null);
        receiver().play();
        // The star marks the current item. After the paused episode is removed from the receiver,
        // the current item is the one that followed it.
        AppHost.waitUntil("the app's queue to follow the receiver", () -> PodcastsHost.queueTitles(app, adId)
                .equals(Arrays.asList("Monday highlights", PodcastsHost.EPISODE_1, "*A voice from 1968")));

        String url = "http://127.0.0.1:8099/aod/laylio-podcasts/episode-2.wav";
        // A PlaylistItem parsed from JSON with only a title and a url, so it has no image. The
        // ChromeCastHelper built here plays on the connected session, and the receiver's content
        // id must become that url.
        new ChromeCastHelper(app).play(new Gson().fromJson("{\"title\": \"No image\", \"url\": \"" + url + "\"}", PlaylistItem.class));
        assertEquals(url, receiver().getMediaInfo().getContentId());
    }

    private RemoteMediaClient receiver() {
        return CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient();
    }
}
