/*
 * Wraps the Uri of a prayer's media. The constructor rejects null, and equality and hashCode
 * depend on that Uri alone.
 */
package sg.vallavio.config.calltoprayer;

import android.net.Uri;

import java.io.Serializable;

public class PrayerMedia implements Serializable {

    private static final long serialVersionUID = 3889345183798016432L;

    private Uri url;

    public PrayerMedia(Uri url) {
        if (url == null) {
            throw new IllegalArgumentException("Cannot init PrayerMedia with null");
        }
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        // Starts true for the same-reference case and is set false for null, another class or a
        // different url. Two null urls count as equal.
        boolean result = true;

        if (this != o) {
            if (o != null && getClass() == o.getClass()) {
                final PrayerMedia that = (PrayerMedia) o;

                if (url != null) {
                    result = url.equals(that.url);
                } else if (that.url != null) {
                    result = false;
                }
            }
            else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
