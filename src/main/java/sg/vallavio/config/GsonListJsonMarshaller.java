package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Marshals JSON arrays to and from lists of a validatable type using Gson,
 * with the list type supplied by {@link #getType()}.
 */

public abstract class GsonListJsonMarshaller<T extends Validatable> extends JsonMarshaller<List<T>> implements JsonDeserializer<List<T>> {
    /**
     * The subclass supplies the element type through getType because generic type arguments are
     * erased at runtime.
     */
    private Gson gson;

    protected GsonListJsonMarshaller() {
        this(new Gson());

    }

    protected GsonListJsonMarshaller(final Gson gson) {
        this.gson = gson;
    }

    @Override
    public List<T> fromJson(String jsonString) {
        // Parsing never throws: bad syntax or null input yields an empty list, unlike the
        // single-object marshallers.
        List<T> validItems = new ArrayList<T>();

        List<T> parsedItems;
        try {
            parsedItems = gson.fromJson(jsonString, getType());
            if (parsedItems == null) {
                return validItems;
            }
        } catch (JsonSyntaxException e) {
            return validItems;
        }

        //only accept valid entries; invalid ones are skipped.
        for (T item : parsedItems) {
            // Invalid entries are dropped silently, so the result may be shorter than the JSON
            // array.
            // A null element in the JSON array is skipped like an invalid one.
            if (item != null && item.isValid()) {
                validItems.add(item);
            }
        }

        return validItems;
    }

    @Override
    public String toJson(List<T> toSerialize) {
        //check if the items in the list are all valid.
        if (toSerialize == null) {
            throw new ConfigParserException("cannot maks json from null list");
        } else {
            // Serialization is all or nothing: one invalid item rejects the whole list, the
            // opposite of fromJson's filtering.
            for (Validatable item : toSerialize) {
                if (!item.isValid()) {
                    throw new ConfigParserException("invalid item");
                }
            }
        }

        return gson.toJson(toSerialize, getType());
    }

    @Override
    public List<T> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        return fromJson(jsonElement.toString());
    }


    public abstract Type getType();
}
