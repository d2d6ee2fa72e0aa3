/*
 * Supplies the list element type for Playlist JSON and relies on the base class's no-argument
 * constructor for its Gson setup.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.playlists.Playlist;

public class PlaylistJsonMarshaller extends GsonListJsonMarshaller<Playlist>
{

    @Override
    public Type getType()
    {
        return new TypeToken<List<Playlist>>()
        {
        }.getType();
    }
}
