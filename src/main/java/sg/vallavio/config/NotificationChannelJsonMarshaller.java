/*
 * Gson list marshaller for notification channels; the base class drops entries that fail isValid,
 * such as those without an id.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class NotificationChannelJsonMarshaller extends GsonListJsonMarshaller<NotificationChannel> {

    @Override
    public Type getType() {
        return new TypeToken<List<NotificationChannel>>(){}.getType();
    }
}
