/*
 * Gives the base class the List of VideoPlaylist type, builds a fresh TypeToken on each getType
 * call and keeps the inherited default construction.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.videos.VideoPlaylist;

public class VideoPlaylistJsonMarshaller extends GsonListJsonMarshaller<VideoPlaylist>
{

    @Override
    public Type getType()
    {
        return new TypeToken<List<VideoPlaylist>>()
        {
        }.getType();
    }
}
