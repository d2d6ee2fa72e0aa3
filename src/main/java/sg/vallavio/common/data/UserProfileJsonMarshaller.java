/*
 * Reads and writes UserProfile JSON with a Gson that carries LocalDate adapters for the birth
 * date. Reading rejects a parsed profile that has no id.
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

public class UserProfileJsonMarshaller extends JsonMarshaller<UserProfile>{

    /**
     * The constructor replaces this default instance, so only the Gson with the adapters is ever
     * used.
     */
    private Gson gson = new Gson();

    public UserProfileJsonMarshaller() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
        gsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateDeserializer());
        gson = gsonBuilder.create();
    }
    @Override
    public UserProfile fromJson(String json) {
        UserProfile profile = null;
        if (json == null) {
            throw new ConfigParserException("json cannot from null");
        }
        try {
            // UserProfile has no no-argument constructor, so fields absent from the JSON stay
            // null, and a missing id then fails isValid.
            profile = gson.fromJson(json, UserProfile.class);
            // Empty input makes Gson return null, which is rejected as invalid too.
            if (profile == null || !profile.isValid()) {
                throw new ConfigParserException("UserProfile is invalid");
            }
        } catch (JsonSyntaxException e) {
            throw new ConfigParserException(e);
        }
        return profile;
    }

    @Override
    public String toJson(UserProfile userProfile) {
        if (userProfile == null) {
            throw new ConfigParserException("userprofile cannot be null");
        }
        return gson.toJson(userProfile);
    }
}
