/*
 * Gson list marshaller for DJ entries; getType gives the full List of DJ type despite erasure.
 */
package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.djs.DJ;

public class DJsJsonMarshaller extends GsonListJsonMarshaller<DJ> {

    @Override
    public Type getType() {
        // A new anonymous TypeToken is built on every call.
        return new TypeToken<List<DJ>>() {
        }.getType();
    }
}
