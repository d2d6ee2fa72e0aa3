/*
 * Supplies the notification channel content URI and JSON marshaller to the shared identifiable
 * observable base, and configures that base with the five notification channel loader ids.
 */
package sg.vallavio.config.listeners;

import android.net.Uri;

import java.util.List;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.NotificationChannelJsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class NotificationChannelsObservable extends IdentifiableObservableFactory<NotificationChannel> {
    private String authority;

    public NotificationChannelsObservable(String authority) {
        // The ids go in the order every list factory here uses: all items, by parent, all ids,
        // single by id, then count.
        super(LoaderIds.ALL_NOTIFICATION_CHANNELS, LoaderIds.NOTIFICATION_CHANNELS_BY_PARETN_ID,
            LoaderIds.ALL_NOTIFICATION_CHANNELS_IDS, LoaderIds.NOTIFICATION_CHANNEL_BY_ID,
            LoaderIds.NOTIFICATION_CHANNELS_COUNT_ID);
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return RadioactiveContentProvider.getNorificationChannelsUri(authority);
    }

    @Override
    public JsonMarshaller<List<NotificationChannel>> getMarshaller() {
        return new NotificationChannelJsonMarshaller();
    }
}
