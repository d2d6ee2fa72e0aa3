/*
 * Gson list marshaller for photo albums; getType builds the List of PhotoAlbum token that Gson
 * parses against.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.photos.PhotoAlbum;

public class PhotoAlbumJsonMarshaller extends GsonListJsonMarshaller<PhotoAlbum> {
    @Override
    public Type getType() {
        return new TypeToken<List<PhotoAlbum>>(){}.getType();
    }
}
