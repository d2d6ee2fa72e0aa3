/*
 * The one Gson object, built in the constructor, serves both directions. Each direction rejects
 * null input with ConfigParserException, and reading also wraps Gson syntax errors in that
 * exception.
 */
package sg.vallavio.common.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.joda.time.LocalDate;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.LocalDateDeserializer;
import sg.vallavio.config.LocalDateSerializer;

/**
 * Converts SelectedItem to and from JSON with Gson, with LocalDate registered for the date adapters.
 */
public class SelectedItemJsonMarshaller extends JsonMarshaller<SelectedItem> {

    private Gson gson;

    public SelectedItemJsonMarshaller() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
        gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateDeserializer());
        // Lets NaN and infinite floating-point values be written instead of making Gson throw.
        gson = gsonBuilder.serializeSpecialFloatingPointValues().create();
    }

    @Override
    public SelectedItem fromJson(String json) {
        SelectedItem selectedItem = null;
        if (json == null) {
            throw new ConfigParserException("json cannot from null");
        }
        try {
            // Empty input makes Gson return null, which is passed back unchecked, unlike in the
            // UserProfile marshaller.
            selectedItem = gson.fromJson(json, SelectedItem.class);
        } catch (JsonSyntaxException e) {
            throw new ConfigParserException(e);
        }
        return selectedItem;
    }

    @Override
    public String toJson(SelectedItem selectedItem) {
        if (selectedItem == null) {
            throw new ConfigParserException("SelectedItem cannot be null");
        }
        return gson.toJson(selectedItem);
    }
}
