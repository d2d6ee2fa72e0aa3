package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.stations.Station;

/**
 * A list marshaller for stations; invalid stations are skipped when parsing and rejected when
 * writing.
 */
public class StationJsonMarshaller extends GsonListJsonMarshaller<Station> {
    @Override
    public Type getType() {
        // The anonymous subclass keeps the List<Station> element type, which Gson needs to build
        // Station objects rather than maps.
        return new TypeToken<List<Station>>() {
        }.getType();
    }
}
