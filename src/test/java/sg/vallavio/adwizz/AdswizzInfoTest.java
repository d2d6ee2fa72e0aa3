/*
 * Checks that MusicPlayer.getAdswizzInfoFromRawMetadata turns raw stream metadata into an
 * AdswizzInfo. Metadata that carries the ad's context, duration and insertion type gives back
 * those three values, and plain song metadata gives null.
 */
package sg.vallavio.adwizz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.audio.MusicPlayer;

/**
 * AdswizzInfo from the stream metadata, parsed the way the player hands it over.
 */
@RunWith(RobolectricTestRunner.class)
public class AdswizzInfoTest {

    private MusicPlayer musicPlayer;

    @Before
    public void setUp() {
        // Parsing the metadata needs no audio player.
        musicPlayer = new MusicPlayer(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void parsesAdMetadata() {
        // The ad fields come after metadata= as key=value pairs split by semicolons, following the
        // StreamTitle and StreamUrl entries.
        AdswizzInfo info = musicPlayer.getAdswizzInfoFromRawMetadata(
                "StreamTitle='';StreamUrl='';metadata=adswizzContext=ctx42;durationMilliseconds=30000;insertionType=midroll");

        assertNotNull(info);
        assertEquals("ctx42", info.getAdswizzContext());
        assertEquals(30000, info.getAdsDurationMillis());
        assertEquals("midroll", info.getInsertionType());
    }

    @Test
    public void rejectsSongMetadata() {
        // This string has only StreamTitle and StreamUrl and no metadata entry, so no AdswizzInfo
        // is made.
        assertNull(musicPlayer.getAdswizzInfoFromRawMetadata("StreamTitle='Artist - Title';StreamUrl='';"));
    }
}
