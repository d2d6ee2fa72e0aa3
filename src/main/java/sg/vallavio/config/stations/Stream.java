/*
 * Pairs a stream address, kept as a string, with its format; the Uri given is turned into text on
 * construction and parsed back on each getUri call.
 */
package sg.vallavio.config.stations;

import android.net.Uri;

import java.io.Serializable;

import sg.vallavio.common.data.StreamFormat;

public class Stream implements Serializable {
    private static final long serialVersionUID = 5475248690317457762L;

    private String url = null;

    private StreamFormat format = null;

    public Stream(Uri uri, StreamFormat format) {
        // The uri must be non-null, since its toString is called here.
        this.url = uri.toString();
        this.format = format;
    }

    public boolean isValid() {
        return this.url != null && this.format != null;
    }

    public Uri getUri() {
        // Each call parses a new Uri from the stored text.
        return Uri.parse(this.url);
    }

    public String getUriString() {
        return this.url;
    }

    public StreamFormat getFormat() {
        return this.format;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                Stream stream = (Stream) o;
                if (url != null ? !url.equals(stream.url) : stream.url != null) {
                    result = false;
                } else {
                    // Formats are compared by reference, not with equals.
                    if (format != stream.format) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals checks, so equal streams hash alike.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (format != null ? format.hashCode() : 0);
        return result;
    }
}
