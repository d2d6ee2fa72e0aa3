/*
 * Gson list marshaller for news Feed entries; the list type token is built once and cached in a
 * field.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.news.Feed;

public class FeedsJsonMarshaller extends GsonListJsonMarshaller<Feed> {
    private final Type feedListType;

    public FeedsJsonMarshaller() {
        this.feedListType = new TypeToken<List<Feed>>() {
        }.getType();
    }

    @Override
    public Type getType() {
        return feedListType;
    }

}
