package sg.vallavio.adwizz;

import java.io.Serializable;

/**
 * An ad announced in the stream metadata: its ad context, its duration in milliseconds and its
 * insertion type, which names the ad break ("preroll", "midroll" or "postroll").
 */
public class AdswizzInfo implements Serializable {

    private static final long serialVersionUID = -2650346402474867453L;

    private final String adswizzContext;
    private final int adsDurationMillis;
    /**
     * Not validated; it may be empty or null.
     */
    private final String insertionType;

    /**
     * @throws AdswizzInfoCreationException when the context is empty or the duration is not
     *                                      positive, as for metadata that announces no ad
     */
    public AdswizzInfo(String adswizzContext, int adsDurationMillis, String insertionType)
            throws AdswizzInfoCreationException {
        // Validation comes before any field is set, so a rejected call never yields an object.
        if (adswizzContext == null || adswizzContext.isEmpty()) {
            throw new AdswizzInfoCreationException("no adswizzContext");
        }
        // For example, the 0 left by an unparsed duration is rejected, while 30000 is accepted.
        if (adsDurationMillis <= 0) {
            throw new AdswizzInfoCreationException("invalid ad duration " + adsDurationMillis);
        }

        this.adswizzContext = adswizzContext;
        this.adsDurationMillis = adsDurationMillis;
        this.insertionType = insertionType;
    }

    public String getAdswizzContext() {
        return adswizzContext;
    }

    public int getAdsDurationMillis() {
        return adsDurationMillis;
    }

    public String getInsertionType() {
        return insertionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdswizzInfo that = (AdswizzInfo) o;

        if (adsDurationMillis != that.adsDurationMillis) return false;
        // The constructor guarantees adswizzContext is non-null, so it is compared here, and
        // hashed below, without a null check.
        if (!adswizzContext.equals(that.adswizzContext)) return false;
        return insertionType != null ? insertionType.equals(that.insertionType) : that.insertionType == null;
    }

    @Override
    public int hashCode() {
        int result = adswizzContext.hashCode();
        result = 31 * result + adsDurationMillis;
        result = 31 * result + (insertionType != null ? insertionType.hashCode() : 0);
        return result;
    }
}
