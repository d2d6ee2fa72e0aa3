package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.service.ReconnectingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Live playback from the stream player, through RadioactiveServiceClient, RadioactiveMusicService,
 * MusicPlayer2 and BassStreamPlayer2 on the BASS stand-in and the API stand-in's live stream.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerActivityPlaybackTest {
    @Rule
    public final ExternalResource login = MusicServiceHost.loggedInWithStation("laylio-fm", PlaybackType.STATION);
    private final Application application = RuntimeEnvironment.getApplication();
    private List<PlayerState> states;

    @Test
    public void playsTheStationWithTheSongOfItsStreamAndStops() throws Exception {
        StreamPlayerActivity player = startPlayer();

        AppHost.waitUntil("a song of the stream",
                () -> streamSongs().contains(player.getArtistLabel().getText() + " - " + player.getTrackLabel().getText()));
        assertTrue(states.contains(PlayerState.PLAYING));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player__btn_stop).getVisibility());

        player.findViewById(R.id.player__btn_stop).performClick();
        AppHost.waitUntil("STOPPED", () -> states.contains(PlayerState.STOPPED));
        AppHost.waitUntil("the play button",
                () -> player.findViewById(R.id.player__btn_play).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aStreamLostWithTheNetworkDownReconnectsUpToTheLimitThenErrs() throws Exception {
        StreamPlayerActivity player = startPlayer();
        AppHost.waitUntil("a song of the stream",
                () -> streamSongs().contains(player.getArtistLabel().getText() + " - " + player.getTrackLabel().getText()));
        int plays = bassPlays();

        StandIn.stop();
        try {
            // the retries wait 1 s, 2 s and so on up to 5 s, 15 s in all
            AppHost.waitUntil("STOPPED after the error", 30000, () -> states.contains(PlayerState.STOPPED));
        } finally {
            StandIn.start();
        }
        assertEquals(Arrays.asList(PlayerState.RECONNECTING, PlayerState.ERROR, PlayerState.STOPPED),
                states.subList(states.size() - 3, states.size()));
        // the reconnecting state's own and one for each retry
        assertEquals(ReconnectingState.MAX_RETRIES + 1, bassPlays() - plays);
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            messages.add(Shadows.shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        assertTrue(messages.contains(application.getString(R.string.first_reconnecting_msg)));
        assertEquals(application.getString(R.string.second_reconnecting_msg), messages.get(messages.size() - 1));
    }

    private static int bassPlays() {
        int plays = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BASSPlayer")) {
            if (item.msg.startsWith("BASS Play,")) {
                plays++;
            }
        }
        return plays;
    }

    private StreamPlayerActivity startPlayer() {
        MusicServiceHost.start(application);
        states = MusicServiceHost.playerStates();
        return Robolectric.buildActivity(StreamPlayerActivity.class).setup().get();
    }

    /**
     * "artist - track" of each song that the stand-in's live stream of the station announces.
     */
    private static List<String> streamSongs() {
        List<String> songs = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File("stubs/radioactiveapi/data/live/laylio-fm.txt").toPath(),
                    StandardCharsets.UTF_8)) {
                if (line.startsWith("{")) {
                    JSONObject song = new JSONObject(line);
                    songs.add(song.getString("artist") + " - " + song.getString("track"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return songs;
    }
}
