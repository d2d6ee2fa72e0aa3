/*
 * Points the single-object content provider observable at the user's play queue URI for the given
 * authority and decodes rows with the play queue marshaller.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class PlayQueueObservable extends ContentProviderObservable<PlayQueue> {
    private String authority;

    public PlayQueueObservable(String authority) {
        // ALL_PLAY_QUEUE_IDS goes in the select-all position, since the play queue has no separate
        // all-items id.
        super(LoaderIds.ALL_PLAY_QUEUE_IDS, LoaderIds.PLAY_QUEUE_BY_PARENT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getUserPlayQueueUri(authority);
    }

    @Override
    public JsonMarshaller<PlayQueue> getMarshaller() {
        return new PlayQueueJsonMarshaller();
    }
}
