package sg.vallavio.adwizz;

import java.io.Serializable;

/**
 * The metadata that an audio-on-demand file carries from a position on, in milliseconds. The
 * metadata is URL-encoded text whose space-separated fields become ICY metadata fields, e.g.
 * " metadata=adswizzContext=abc durationMilliseconds=30000 insertionType=midroll"; an empty
 * string means none.
 */
public class AODMetadataItem implements Serializable {

    private static final long serialVersionUID = 5923357016286304529L;

    /**
     * Stored as int milliseconds, so the largest position is Integer.MAX_VALUE ms, about 24.8
     * days.
     */
    private final int position;
    private final String metadata;

    public AODMetadataItem(int position, String metadata) {
        this.position = position;
        this.metadata = metadata;
    }

    public int getPosition() {
        return position;
    }

    public String getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AODMetadataItem that = (AODMetadataItem) o;

        if (position != that.position) return false;
        // Null-safe comparison of the metadata; hashCode below uses the same two fields.
        return metadata != null ? metadata.equals(that.metadata) : that.metadata == null;
    }

    @Override
    public int hashCode() {
        // For example, position 1 with null metadata hashes to 31 * 1 + 0 = 31.
        int result = position;
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        return result;
    }
}
