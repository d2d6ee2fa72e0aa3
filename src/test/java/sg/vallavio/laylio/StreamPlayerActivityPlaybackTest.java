/*
 * Drives the live player screen against a running music service and checks playback through the
 * player states that MusicServiceHost records and the lines the BASS player logs under the tag
 * "BASSPlayer". Each test starts the service and builds the activity through startPlayer, then
 * waits with AppHost.waitUntil for states, labels, channels or stream metadata, because playback
 * moves on off the test thread. The helpers bassPlays and lastChannel scan the whole log on every
 * call, so a count taken before an action and compared after it isolates the plays that action
 * caused. Tests that stop StandIn start it again in a finally block, so later tests find it
 * running.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.un4seen.bass.BASS;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import sg.vallavio.adwizz.AdswizzConfiguration;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.service.RadioactiveMusicService;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.service.ReconnectingState;
import sg.vallavio.utils.SelectedItemHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Live playback from the stream player, and the podcast queue played beside it, through
 * RadioactiveServiceClient, RadioactiveMusicService, MusicPlayer and BassStreamPlayer on the
 * BASS stand-in and the API stand-in's live stream and files.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerActivityPlaybackTest {
    /**
     * Logs in with laylio-fm as the chosen station, of playback type STATION, around each test.
     */
    @Rule
    public final ExternalResource login = MusicServiceHost.loggedInWithStation("laylio-fm", PlaybackType.STATION);
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Player states in the order the service reported them; set by startPlayer or directly by a
     * test, and null until then.
     */
    private List<PlayerState> states;
    /**
     * Service from the last startPlayer call; the notification and binder tests call it directly.
     */
    private RadioactiveMusicService service;

    @Test
    public void playsTheStationWithTheSongOfItsStreamAndStops() throws Exception {
        StreamPlayerActivity player = startPlayer().get();

        // The labels are joined exactly as streamSongs joins each JSON line, so the wait ends once
        // the screen shows any song from laylio-fm's live file.
        AppHost.waitUntil("a song of the stream",
                () -> streamSongs().contains(player.getArtistLabel().getText() + " - " + player.getTrackLabel().getText()));
        assertTrue(states.contains(PlayerState.PLAYING));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player__btn_stop).getVisibility());

        player.findViewById(R.id.player__btn_stop).performClick();
        AppHost.waitUntil("STOPPED", () -> states.contains(PlayerState.STOPPED));
        AppHost.waitUntil("the play button",
                () -> player.findViewById(R.id.player__btn_play).getVisibility() == View.VISIBLE);
        // the screen asks for the station more than once; one stop lets the device sleep
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aStreamLostWithTheNetworkDownReconnectsUpToTheLimitThenErrsAndAQueueAfterItGoesOn() throws Exception {
        ActivityController<StreamPlayerActivity> controller = startPlayer();
        StreamPlayerActivity player = controller.get();
        AppHost.waitUntil("a song of the stream",
                () -> streamSongs().contains(player.getArtistLabel().getText() + " - " + player.getTrackLabel().getText()));
        // BASS stream plays so far; the difference after the outage counts only the retry plays.
        int plays = bassPlays();

        // With StandIn stopped the stream is lost; the finally block starts it again even when the
        // 30000 ms wait times out.
        StandIn.stop();
        try {
            // the retries wait 1 s, 2 s and so on up to 4 s, 10 s in all
            AppHost.waitUntil("STOPPED after the error", 30000, () -> states.contains(PlayerState.STOPPED));
        } finally {
            StandIn.start();
        }
        // The last three states must be exactly these, in this order: the reconnection gives up
        // with ERROR and then settles on STOPPED.
        assertEquals(Arrays.asList(PlayerState.RECONNECTING, PlayerState.ERROR, PlayerState.STOPPED),
                states.subList(states.size() - 3, states.size()));
        // the reconnecting state's own and one for each further retry
        assertEquals(ReconnectingState.MAX_RETRIES, bassPlays() - plays);
        // Collects the message of each shown alert dialog, oldest first, so the last entry belongs
        // to the dialog shown most recently.
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            messages.add(Shadows.shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        assertTrue(messages.contains(application.getString(R.string.first_reconnecting_msg)));
        assertEquals(application.getString(R.string.second_reconnecting_msg), messages.get(messages.size() - 1));

        // the listener leaves the live player for its podcast queue, whose first item ends
        controller.pause();
        // playQueue returns the advertising id, which keys the stored queue that queueTitles reads
        // back.
        String adId = playQueue();
        // The last state, not any earlier one, must be PLAYING, because PLAYING was already
        // recorded for the station before the outage.
        AppHost.waitUntil("the podcast", () -> states.get(states.size() - 1) == PlayerState.PLAYING);
        // Seeking to position 9 is how the test makes the first queue item end.
        RadioactiveServiceClient.getInstance().doSeekToFilePosition(9);
        // The wait ends when the second queue title, index 1, starts with "*"; get(1) assumes the
        // queue still lists at least two items.
        AppHost.waitUntil("the next item", () -> PodcastsHost.queueTitles(application, adId).get(1).startsWith("*"));
    }

    @Test
    public void aQueuePlayedWhileTheStationReconnectsIsPlayedOnceTheNetworkIsBack() throws Exception {
        ActivityController<StreamPlayerActivity> controller = startPlayer();
        AppHost.waitUntil("PLAYING", () -> states.contains(PlayerState.PLAYING));
        controller.pause();

        // The outage begins only after the screen is paused, and the queue is requested once the
        // state list already holds RECONNECTING.
        StandIn.stop();
        try {
            AppHost.waitUntil("RECONNECTING", () -> states.contains(PlayerState.RECONNECTING));
            playQueue();
        } finally {
            StandIn.start();
        }
        // lastChannel returns 0 until a file play is logged, so the first check keeps
        // BASS_ChannelIsActive from being asked about channel 0.
        AppHost.waitUntil("the podcast playing", () -> lastChannel("BASS Play File,") > 0
                && BASS.BASS_ChannelIsActive(lastChannel("BASS Play File,")) == BASS.BASS_ACTIVE_PLAYING);
    }

    @Test
    public void focusRegainedAfterACallPlaysTheStationChosenLast() throws Exception {
        ActivityController<StreamPlayerActivity> controller = startPlayer();
        // playingStreamMetadata reads the ICY tags of the channel from the last "BASS Play," line,
        // so this waits on the live stream, not a podcast file.
        AppHost.waitUntil("laylio-fm", () -> playingStreamMetadata().contains("laylio-fm"));
        // Changes the chosen station in the content provider while laylio-fm is playing.
        new SelectedItemHelper(application, application.getString(R.string.product_id),
                application.getString(R.string.contentprovider_authority)).setPlayingAndSelectedStationId("laylio-gold");
        // the station list opens a new live player for the chosen station
        controller = AppHost.next(controller, StreamPlayerActivity.class, new Intent(application, StreamPlayerActivity.class));
        AppHost.waitUntil("laylio-gold", () -> playingStreamMetadata().contains("laylio-gold"));

        // a call takes the screen and, for its length, the audio focus
        controller.pause();
        // Listener of the most recent focus request made on the shadow AudioManager.
        AudioManager.OnAudioFocusChangeListener focus = Shadows.shadowOf(
                (AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss, as a call causes, must leave the player INTERRUPTED rather than
        // stopped.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        AppHost.waitUntil("INTERRUPTED", () -> states.get(states.size() - 1) == PlayerState.INTERRUPTED);
        // Counted after the interruption, so a later rise shows that regaining focus started a new
        // stream play.
        int plays = bassPlays();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);

        // a song's metadata, not the ad break's, which names no station
        AppHost.waitUntil("the station again", () -> bassPlays() > plays && playingStreamMetadata().contains("current_song"));
        // The new play's metadata must name laylio-gold, the station chosen last, not laylio-fm,
        // which the first screen played.
        assertTrue(playingStreamMetadata().contains("laylio-gold"));
    }

    @Test
    public void thePausedPodcastIsLetGoWhenTheLivePlayerPlaysTheStation() throws Exception {
        ActivityController<StreamPlayerActivity> controller = startPlayer();
        AppHost.waitUntil("PLAYING", () -> states.contains(PlayerState.PLAYING));
        controller.pause();
        playQueue();
        AppHost.waitUntil("the podcast", () -> lastChannel("BASS Play File,") > 0);
        // The podcast's channel number, kept for the checks made after the station starts.
        int podcast = lastChannel("BASS Play File,");
        RadioactiveServiceClient.getInstance().pause();
        AppHost.waitUntil("PAUSED", () -> states.get(states.size() - 1) == PlayerState.PAUSED);
        int plays = bassPlays();

        // Resuming the live screen makes it play its station again.
        controller.resume();
        AppHost.waitUntil("the station", () -> bassPlays() > plays && states.get(states.size() - 1) == PlayerState.PLAYING);
        // the podcast's channel is stopped and freed, not left paused beside the station's
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(podcast));
        // BASS_ChannelIsActive reports STOPPED for a freed handle as well; BASS_ERROR_HANDLE from
        // the call just before tells the two apart, so no BASS call may come between them.
        assertEquals(BASS.BASS_ERROR_HANDLE, BASS.BASS_ErrorGetCode());
    }

    @Test
    public void theNotificationPlaysAgainTheQueueThatTheListenerWentBackToFromTheStation() throws Exception {
        ActivityController<StreamPlayerActivity> controller = startPlayer();
        AppHost.waitUntil("PLAYING", () -> states.contains(PlayerState.PLAYING));
        controller.pause();
        playQueue();
        AppHost.waitUntil("the podcast", () -> lastChannel("BASS Play File,") > 0);
        // Plays counted before the screen comes back, so the wait below ends only on the station's
        // new play.
        int plays = bassPlays();
        controller.resume();
        AppHost.waitUntil("the station", () -> bassPlays() > plays);
        controller.pause();
        // The check below takes any larger channel number than this one as a new file play of the
        // queue.
        int podcast = lastChannel("BASS Play File,");
        RadioactiveServiceClient.getInstance().startPlayQueue(application.getContentResolver(),
                application.getString(R.string.product_id), application.getString(R.string.contentprovider_authority));
        AppHost.waitUntil("the podcast again", () -> lastChannel("BASS Play File,") > podcast);
        // Stops the queue so that the last state is STOPPED before the notification's command
        // arrives.
        RadioactiveServiceClient.getInstance().stop();
        AppHost.waitUntil("STOPPED", () -> states.get(states.size() - 1) == PlayerState.STOPPED);

        // Sends the play-stop action straight to onStartCommand, with flags 0 and start id 1; from
        // STOPPED it must start playing again.
        service.onStartCommand(new Intent(application, RadioactiveMusicService.class)
                .setAction(RadioactiveMusicService.ACTION_PLAYSTOP), 0, 1);
        AppHost.waitUntil("PLAYING", () -> states.get(states.size() - 1) == PlayerState.PLAYING);
    }

    @Test
    public void commandsReachTheServiceAgainOnceItIsBackAfterDyingDuringOne() throws Exception {
        ActivityController<StreamPlayerActivity> controller = startPlayer();
        AppHost.waitUntil("PLAYING", () -> states.contains(PlayerState.PLAYING));
        // Component under which Robolectric looks up the binder it hands to bindService.
        ComponentName component = new ComponentName(application, RadioactiveMusicService.class);
        // Transaction codes of the calls that reached the dead binder, in order.
        List<Integer> calls = new ArrayList<>();
        // the service's process is gone: every call to its binder fails
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(component, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Code 1 is IBinder.FIRST_CALL_TRANSACTION, the lowest code a generated interface
                // uses; the wait below looks for it.
                calls.add(code);
                // DeadObjectException is the RemoteException a binder call throws when the remote
                // process has died.
                throw new DeadObjectException();
            }
        });
        // Pausing and resuming makes the screen bind again and send its commands to the dead
        // binder.
        controller.pause().resume();
        // the screen asks the service to play its station again
        AppHost.waitUntil("the failed play", () -> calls.contains(1));

        // Puts the service's real binder back, so the next bind reaches the running service.
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(application, RadioactiveMusicService.class)));
        // A second pause and resume binds again; the stop click must then reach the service for
        // STOPPED to be recorded.
        controller.pause().resume();
        controller.get().findViewById(R.id.player__btn_stop).performClick();
        AppHost.waitUntil("STOPPED", () -> states.contains(PlayerState.STOPPED));
    }

    @Test
    public void aSyncWhilePlayingAsksForPlayOnlyOnce() throws Exception {
        StreamPlayerActivity player = startPlayer().get();
        // Each emitted AdswizzConfiguration is taken as one play request; the list is synchronized
        // because the waits below read it while emissions can add to it.
        List<AdswizzConfiguration> plays = Collections.synchronizedList(new ArrayList<AdswizzConfiguration>());
        RadioactiveServiceClient.getInstance().getAdswizzConfigurationObservable().subscribe(plays::add);
        AppHost.waitUntil("a song of the stream",
                () -> streamSongs().contains(player.getArtistLabel().getText() + " - " + player.getTrackLabel().getText()));

        // the sync reloads the screen's content, which gives a new player state: the song's
        // labels are set again, and play is not asked again
        player.getArtistLabel().setText("");
        // Logging in again is what runs the sync here.
        MusicServiceHost.login(application);
        AppHost.waitUntil("the synced state", () -> player.getArtistLabel().length() > 0);
        // Exactly one configuration, the one from the first play, so the sync asked for no second
        // play.
        assertEquals(1, plays.size());
    }

    @Test
    public void theShortcutsFollowThePlayingStationAndAStationMissingFromTheListHasNone() throws Exception {
        String authority = application.getString(R.string.contentprovider_authority);
        // laylio-fm has no podcasts of its own
        new ContentProviderHelper<>(application.getContentResolver(), RadioactiveContentProvider.getPlaylistsUri(authority),
                new PlaylistJsonMarshaller()).store("laylio-fm", new ArrayList<Playlist>());
        SelectedItemHelper selection = new SelectedItemHelper(application, application.getString(R.string.product_id), authority);
        // laylio-am is chosen first, so the screen opens on it.
        selection.setPlayingAndSelectedStationId("laylio-am");
        StreamPlayerActivity player = startPlayer().get();
        // the closed menu keeps its shown buttons invisible, and those it leaves out gone
        View djs = player.findViewById(R.id.djs_fab);
        View phone = player.findViewById(R.id.phone_fab);
        View playQueue = player.findViewById(R.id.playqueue_fab);
        // GONE, not INVISIBLE, is checked, since the closed menu keeps the buttons it shows
        // INVISIBLE.
        AppHost.waitUntil("no DJs and no phone", () -> djs.getVisibility() == View.GONE && phone.getVisibility() == View.GONE);

        // Changing the selection while the screen is open must switch the playing station and its
        // buttons.
        selection.setPlayingAndSelectedStationId("laylio-fm");
        AppHost.waitUntil("laylio-fm to play", () -> states.contains(PlayerState.PLAYING));
        // Not GONE rather than VISIBLE, because the menu stays closed and its shown buttons stay
        // INVISIBLE.
        AppHost.waitUntil("its DJs and phone, and no play queue", () -> djs.getVisibility() != View.GONE
                && phone.getVisibility() != View.GONE && playQueue.getVisibility() == View.GONE);

        // Choosing laylio-am again must turn the buttons back the other way.
        selection.setPlayingAndSelectedStationId("laylio-am");
        AppHost.waitUntil("no DJs and no phone, and the play queue", () -> djs.getVisibility() == View.GONE
                && phone.getVisibility() == View.GONE && playQueue.getVisibility() != View.GONE);
    }

    @Test
    public void theProgrammeLabelShowsAShowThatStartsWhileTheScreenIsOpen() throws Exception {
        // Monday 5 January 2026, 03:30 UTC; laylio-fm's Midday Mix runs from 04:00 to 05:00 UTC
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 1, 5, 3, 30, DateTimeZone.UTC).getMillis());
        // Virtual clock; its scheduled tasks run only when advanceTimeBy moves it.
        TestScheduler clock = new TestScheduler();
        try {
            // Starts the service directly rather than through startPlayer, so the scheduler hook
            // can be set between the service start and the activity build.
            MusicServiceHost.start(application);
            states = MusicServiceHost.playerStates();
            // the screen's timers run on the test's clock
            RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
            StreamPlayerActivity player = Robolectric.buildActivity(StreamPlayerActivity.class).setup().get();
            RxJavaHooks.setOnComputationScheduler(null);
            TextView label = player.getActiveProgrammeLabel();
            // At 03:30 no show is on, so the label holds the station's name, with its leading
            // space.
            AppHost.waitUntil("the station's name", () -> states.contains(PlayerState.PLAYING)
                    && label.getText().toString().equals(" Laylio FM"));

            // Joda's clock moves to 04:01 first, so whatever the timer runs reads a time inside
            // Midday Mix.
            DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 1, 5, 4, 1, DateTimeZone.UTC).getMillis());
            // Advancing the virtual clock by one minute fires any screen timer due within that
            // minute.
            clock.advanceTimeBy(1, TimeUnit.MINUTES);
            AppHost.waitUntil("the show's name", () -> label.getText().toString().equals(" Midday Mix"));
        } finally {
            // Both global hooks are undone whatever happens, since they would otherwise carry over
            // into later tests in the same JVM.
            RxJavaHooks.reset();
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    /**
     * Counts "BASSPlayer" log lines that start with "BASS Play,", one per stream play; "BASS Play
     * File," lines do not match, because a space follows "Play" there, so podcast plays are never
     * counted.
     */
    private static int bassPlays() {
        int plays = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BASSPlayer")) {
            if (item.msg.startsWith("BASS Play,")) {
                plays++;
            }
        }
        return plays;
    }

    private ActivityController<StreamPlayerActivity> startPlayer() {
        // The service is started and its state list taken before the activity is built, so the
        // screen's setup binds to a running service and its states are recorded.
        service = MusicServiceHost.start(application);
        states = MusicServiceHost.playerStates();
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // already resumed.
        return Robolectric.buildActivity(StreamPlayerActivity.class).setup();
    }

    /**
     * Plays the listener's queue of two station podcasts, as the podcast screens do; returns the
     * listener's id, which keys the queue.
     */
    private String playQueue() throws Exception {
        // The advertising id comes from the Play services client; the queue is stored under it.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(application).getId();
        PodcastsHost.storeStationsQueue(application, adId);
        RadioactiveServiceClient.getInstance().startPlayQueue(application.getContentResolver(),
                application.getString(R.string.product_id), application.getString(R.string.contentprovider_authority));
        return adId;
    }

    /**
     * The channel value that the player logged last with the message's start, or 0.
     */
    private static int lastChannel(String message) {
        // Each match overwrites the result, so the last matching line wins; the number after the
        // last space is parsed, so a line ending in " 42" gives 42, and a non-numeric tail throws
        // NumberFormatException.
        int channel = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BASSPlayer")) {
            if (item.msg.startsWith(message)) {
                channel = Integer.parseInt(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
            }
        }
        return channel;
    }

    /**
     * The last ICY metadata of the stream that the player started last, or "".
     */
    private static String playingStreamMetadata() {
        // With no stream play logged the channel is 0; anything other than a String from
        // BASS_ChannelGetTags, null included, gives "".
        Object tags = BASS.BASS_ChannelGetTags(lastChannel("BASS Play,"), BASS.BASS_TAG_META);
        return tags instanceof String ? (String) tags : "";
    }

    /**
     * "artist - track" of each song that the stand-in's live stream of the station announces.
     */
    private static List<String> streamSongs() {
        List<String> songs = new ArrayList<>();
        try {
            // The path is resolved against the working directory the tests run in.
            for (String line : Files.readAllLines(new File("stubs/radioactiveapi/data/live/laylio-fm.txt").toPath(),
                    StandardCharsets.UTF_8)) {
                // Only lines starting with "{" are taken as songs; the rest are skipped.
                if (line.startsWith("{")) {
                    JSONObject song = new JSONObject(line);
                    songs.add(song.getString("artist") + " - " + song.getString("track"));
                }
            }
        } catch (Exception e) {
            // A missing file, bad JSON or a missing key becomes an unchecked exception, so the
            // wait lambdas can call this method.
            throw new IllegalStateException(e);
        }
        return songs;
    }
}
