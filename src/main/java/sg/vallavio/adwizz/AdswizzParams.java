/*
 * Holds one listener's ad targeting values and renders them as Adswizz URL query strings. The
 * constructor requires a listener id and works out the age once from the birth date. Missing
 * values are marked by null, NaN coordinates or an age of -1, and every builder skips them. The
 * two streaming string builders combine getStreamingParamsValue and appendAdswizzRequiredParams,
 * then end with listenerid; prepareStreamUri appends that result to a stream URI.
 * prepareAodFileUri instead appends the separate list built by getAdswizzParamsForAodUrl.
 */
package sg.vallavio.adwizz;

import android.net.Uri;

import java.io.Serializable;
import java.util.Arrays;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import sg.vallavio.common.data.UserProfile;
import sg.vallavio.utils.StringUtils;

/**
 * Each of the params in Adswizz are to provide parameters during the streaming.
 */
public class AdswizzParams implements Serializable {

    private static final long serialVersionUID = -800616134589356176L;

    // Adswizz required Params
    private final String stationId;
    private final UserProfile.Gender gender;
    private final LocalDate dob;
    private final String[] tags;
    /**
     * The only required value. The constructor rejects null, so every builder can append it
     * without a check.
     */
    private final String listenerId;
    /**
     * Gates both the setLanguage flag and the lan array; languages are never sent while this is
     * false.
     */
    private final boolean setLanguage;
    private final String playerId;
    private final String[] languages;

    // additional params
    private final int age;
    /**
     * NaN means no coordinate; lat and lon are tested separately, so one can be sent without the
     * other.
     */
    private final double lat;
    private final double lon;
    private final String playlistId;

    /**
     * Leaves every optional value absent (nulls, false, NaN coordinates). The streaming strings
     * then carry only companionads and listenerid.
     */
    public AdswizzParams(String listenerId) {
        this(listenerId, null, null, null, null, null, false, null, Double.NaN, Double.NaN, null);
    }

    public AdswizzParams(String listenerId, String stationId, UserProfile.Gender gender,
                         LocalDate dob, String[] tags, String[] languages, boolean setLanguage,
                         String playerId,
                         double lat, double lon,
                         String playlistId) {

        // Every query string ends with listenerid, so a null id is refused here rather than when a
        // URL is built.
        if (listenerId == null) {
            throw new IllegalArgumentException("invalid params");
        }

        this.listenerId = listenerId;
        this.stationId = stationId;
        this.gender = gender;
        this.dob = dob;
        this.tags = tags;
        this.languages = languages;
        this.setLanguage = setLanguage;
        this.playerId = playerId;
        if (dob != null) {
            // yearsBetween counts only full years: a birth date one day short of its 24th
            // anniversary gives 23. A birth date more than a year in the future gives a negative
            // age, which the builders treat like no birth date.
            age = Years.yearsBetween(dob, new LocalDate()).getYears();
        } else {
            age = -1;
        }
        this.lat = lat;
        this.lon = lon;
        this.playlistId = playlistId;
    }

    public String getStationId() {
        return stationId;
    }

    public UserProfile.Gender getGender() {
        return gender;
    }

    public LocalDate getDob() {
        return dob;
    }

    public String[] getTags() {
        return tags;
    }

    public String getListenerId() {
        return listenerId;
    }

    public boolean isSetLanguage() {
        return setLanguage;
    }

    private String getPlayerId() {
        return playerId;
    }

    public int getAge() {
        return age;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    /**
     * Builds the streaming params, joined with the given pair and name/value delimiters.
     */
    public String getStreamingParamsValue(String pairDelimiter, String nvDelimiter) {
        // Each present pair is followed by pairDelimiter, and companionads=true is always last, so
        // the result is never empty and never ends with a delimiter. With ";" and ":", a station
        // "s1" and no other values, it gives "stationid:s1;companionads:true". Values are not
        // encoded here; callers encode the whole string.
        StringBuilder builder = new StringBuilder();

        if (stationId != null) {
            builder.append("stationid");
            builder.append(nvDelimiter);
            builder.append(stationId);
            builder.append(pairDelimiter);
        }

        if (dob != null) {
            builder.append("dob_iso");
            builder.append(nvDelimiter);
            builder.append(dob.toString());
            builder.append(pairDelimiter);
        }

        if (gender != null) {
            builder.append("gender");
            builder.append(nvDelimiter);
            builder.append(gender.getGenderCode());
            builder.append(pairDelimiter);
        }

        // Each tag becomes its own pair under the same "tags" key, so two tags give two pairs, and
        // an empty array adds none.
        if (tags != null) {
            for (String tag : tags) {
                builder.append("tags");
                builder.append(nvDelimiter);
                builder.append(tag);
                builder.append(pairDelimiter);
            }
        }

        builder.append("companionads");
        builder.append(nvDelimiter);
        builder.append("true");
        return builder.toString();
    }

    /**
     * Builds the required Adswizz query params. A separating ampersand may need
     * to be added by the caller.
     */
    public String appendAdswizzRequiredParams() {
        // Every pair except lon ends with "&", so the result ends with "&" unless lon is present,
        // and is empty when nothing is set. The callers below check the last character before
        // adding listenerid.
        StringBuilder builder = new StringBuilder();

        if (setLanguage) {
            builder.append("setLanguage");
            builder.append("=");
            builder.append(StringUtils.URLEncode("true"));
            builder.append("&");
        }

        // lan requires both the flag and a non-empty array; an empty array sends setLanguage
        // alone.
        if (setLanguage && languages != null && languages.length > 0) {
            builder.append("lan");
            builder.append("=");
            builder.append(this.getArrayString(languages));
            builder.append("&");
        }

        if (stationId != null) {
            builder.append("aw_0_1st.stationid");
            builder.append("=");
            builder.append(StringUtils.URLEncode(stationId));
            builder.append("&");
        }

        if (playerId != null) {
            builder.append("playerid");
            builder.append("=");
            builder.append(StringUtils.URLEncode(playerId));
            builder.append("&");
        }

        // Skips the -1 no-birth-date marker and any negative age.
        if (age >= 0) {
            builder.append("aw_0_1st.age");
            builder.append("=");
            builder.append(StringUtils.URLEncode("" + age));
            builder.append("&");
        }

        if (gender != null) {
            builder.append("aw_0_1st.gender");
            builder.append("=");
            // The gender text is not URL-encoded, and every gender other than MALE is sent as
            // "female".
            builder.append(getGenderText(gender));
            builder.append("&");
        }

        if (!Double.isNaN(lat)) {
            builder.append("lat");
            builder.append("=");
            builder.append(StringUtils.URLEncode("" + lat));
            builder.append("&");
        }

        if (!Double.isNaN(lon)) {
            builder.append("lon");
            builder.append("=");
            // No trailing "&" here, which is why callers must check the final character.
            builder.append(StringUtils.URLEncode("" + lon));
        }

        return builder.toString();
    }

    private String getGenderText(UserProfile.Gender gender) {
        return gender == UserProfile.Gender.MALE ? "male" : "female";
    }

    /**
     * Builds a JSON-style array, encoding each piece in turn. For {"en","fr"}, the pieces encoded
     * are "[", "\"en\",", "\"fr\"" and "]", so the result is the encoded form of ["en","fr"]. An
     * empty array yields only the encoded "[" and "]".
     */
    private String getArrayString(String[] arr) {
        StringBuilder builder = new StringBuilder();

        // note this is to URLEncode the "[", not the arrays
        builder.append(StringUtils.URLEncode("["));

        for (int i = 0; i < arr.length; i++) {
            if (i != arr.length - 1) {
                builder.append(StringUtils.URLEncode("\"" + arr[i] + "\","));
            } else {
                builder.append(StringUtils.URLEncode("\"" + arr[i] + "\""));
            }
        }

        builder.append(StringUtils.URLEncode("]"));

        return builder.toString();
    }

    /**
     * Builds the streaming query string. The streaming params go under the
     * "awparams" name in this format.
     */
    public String getUrlencodedStreamingParamsString() {
        StringBuilder builder = new StringBuilder();

        // ";" and ":" keep all streaming pairs inside the single awparams value, and encoding the
        // whole string keeps its separators from splitting the outer query.
        String streamingParams = StringUtils.URLEncode(this.getStreamingParamsValue(";", ":"));

        if (!streamingParams.isEmpty()) {
            builder.append("awparams=");
            builder.append(streamingParams);
            builder.append("&");
        }

        builder.append(this.appendAdswizzRequiredParams());

        // The check picks the joining text so the result has neither "&&" nor a missing separator.
        // For example, if lon was appended last, no "&" remains and "&listenerid=" is used.
        if (builder.toString().charAt(builder.length() - 1) == '&') {
            builder.append("listenerid=");
        } else {
            builder.append("&listenerid=");
        }

        builder.append(StringUtils.URLEncode(listenerId));

        return builder.toString();
    }

    /**
     * Adds all the params, resulting in adhoc parameters for the Adswizz streaming
     */
    public String getUrlencodedAdHocParamsString() {
        StringBuilder builder = new StringBuilder();

        // Same streaming pairs as above, but built with "&" and "=" and not wrapped under
        // awparams.
        String adhocParams = StringUtils.URLEncode(this.getStreamingParamsValue("&", "="));

        if (!adhocParams.isEmpty()) {
            builder.append(adhocParams);
            builder.append("&");
        }

        builder.append(this.appendAdswizzRequiredParams());

        // The builder is not empty here, because the streaming value always contains companionads.
        if (builder.toString().charAt(builder.length() - 1) == '&') {
            builder.append("listenerid=");
        } else {
            builder.append("&listenerid=");
        }

        builder.append(StringUtils.URLEncode(listenerId));

        return builder.toString();
    }

    /**
     * A URI without query parameters gets "?" before the params; a URI that already has any gets
     * "&".
     */
    public Uri prepareStreamUri(Uri streamingUri) {

        if (streamingUri.getQueryParameterNames().isEmpty()) {
            return Uri.parse(streamingUri.toString() + "?" + this.getUrlencodedStreamingParamsString());
        }
        else {
            return Uri.parse(streamingUri.toString() + "&" + this.getUrlencodedStreamingParamsString());
        }
    }

    /**
     * Uses the same "?" or "&" choice as prepareStreamUri, but appends the on-demand param list
     * instead of the streaming one.
     */
    public Uri prepareAodFileUri(Uri aodUri) {
        if (aodUri.getQueryParameterNames().isEmpty()) {
            return Uri.parse(aodUri.toString() + "?" + this.getAdswizzParamsForAodUrl());
        }
        else {
            return Uri.parse(aodUri.toString() + "&" + this.getAdswizzParamsForAodUrl());
        }
    }

    /**
     * Builds the url for the aod params for adswizz
     */
    public String getAdswizzParamsForAodUrl() {
        // Puts listenerid first and sends tags as one encoded array under a single key, not as
        // repeated pairs. The setLanguage value goes unencoded, and playlistid comes last with no
        // trailing "&", so the result ends with "&" whenever playlistId is null.
        StringBuilder builder = new StringBuilder();

        // Always true, since the constructor rejects a null listenerId.
        if (this.listenerId != null) {
            builder.append("listenerid");
            builder.append("=");
            builder.append(StringUtils.URLEncode(listenerId));
            builder.append("&");
        }

        if (gender != null) {
            builder.append("aw_0_1st.gender");
            builder.append("=");
            builder.append(getGenderText(gender));
            builder.append("&");
        }

        if (age >= 0) {
            builder.append("aw_0_1st.age");
            builder.append("=");
            builder.append(StringUtils.URLEncode("" + age));
            builder.append("&");
        }

        if (tags != null && tags.length > 0) {
            builder.append("tags");
            builder.append("=");
            builder.append(this.getArrayString(tags));
            builder.append("&");
        }

        if (setLanguage) {
            builder.append("setLanguage");
            builder.append("=");
            builder.append("true");
            builder.append("&");
        }

        if (setLanguage && languages != null && languages.length > 0) {
            builder.append("lan");
            builder.append("=");
            builder.append(this.getArrayString(languages));
            builder.append("&");
        }

        if (playerId != null) {
            builder.append("playerid");
            builder.append("=");
            builder.append(StringUtils.URLEncode(playerId));
            builder.append("&");
        }

        if (!Double.isNaN(lat)) {
            builder.append("lat");
            builder.append("=");
            builder.append(StringUtils.URLEncode("" + lat));
            builder.append("&");
        }

        if (!Double.isNaN(lon)) {
            builder.append("lon");
            builder.append("=");
            builder.append(StringUtils.URLEncode("" + lon));
            builder.append("&");
        }

        if (playlistId != null) {
            builder.append("playlistid");
            builder.append("=");
            builder.append(playlistId);
        }

        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares every field, including the derived age. Arrays are compared by content, and
        // doubles by Double.compare, so two instances with NaN coordinates are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdswizzParams that = (AdswizzParams) o;

        if (age != that.age) return false;
        if (Double.compare(that.lat, lat) != 0) return false;
        if (Double.compare(that.lon, lon) != 0) return false;
        if (setLanguage != that.setLanguage) return false;
        if (stationId != null ? !stationId.equals(that.stationId) : that.stationId != null)
            return false;
        if (gender != that.gender) return false;
        if (dob != null ? !dob.equals(that.dob) : that.dob != null) return false;
        if (!Arrays.equals(tags, that.tags)) return false;
        if (listenerId != null ? !listenerId.equals(that.listenerId) : that.listenerId != null)
            return false;
        if (!Arrays.equals(languages, that.languages)) return false;
        if (playerId != null ? !playerId.equals(that.playerId) : that.playerId != null)
            return false;

        return playlistId != null ? playlistId.equals(that.playlistId) : that.playlistId == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike. Arrays are hashed by
        // content, and each double's bits are folded into an int with temp ^ (temp >>> 32).
        int result;
        long temp;
        result = stationId != null ? stationId.hashCode() : 0;
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (dob != null ? dob.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(tags);
        result = 31 * result + (listenerId != null ? listenerId.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(languages);
        result = 31 * result + (playerId != null ? playerId.hashCode() : 0);
        result = 31 * result + age;
        temp = Double.doubleToLongBits(lat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (setLanguage ? 1 : 0);
        result = 31 * result + (playlistId != null ? playlistId.hashCode() : 0);
        return result;
    }
}
