package sg.vallavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerOpsTest {

    @Test
    public void completedDownloadOfAnItemIsFoundByItsUuidAndPlaysFromItsFile() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManagerOps ops = new DownloadManagerOps(context);
        UUID item = UUID.nameUUIDFromBytes("http://127.0.0.1:8099/aod/laylio-podcasts/episode-1.wav".getBytes());
        UUID other = UUID.nameUUIDFromBytes("http://127.0.0.1:8099/aod/laylio-podcasts/episode-2.wav".getBytes());
        ops.downloadPlaylistItem(Uri.parse("http://127.0.0.1:8099/media/podcasts/episode-2.wav"), other);
        long id = ops.downloadPlaylistItem(Uri.parse("http://127.0.0.1:8099/media/podcasts/episode-1.wav"), item);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = Shadows.shadowOf(downloadManager).getRequest(id);
        assertFalse(ops.getLocalUriByUUID(item).isSuccessful());

        Shadows.shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        assertEquals(DownloadStatus.SUCCESS, ops.getDownloadStatusByUUID(item));
        assertEquals(Shadows.shadowOf(request).getDestination().toString(), ops.getLocalUriByUUID(item).get());
        assertFalse(ops.getLocalUriByUUID(other).isSuccessful());
    }
}
