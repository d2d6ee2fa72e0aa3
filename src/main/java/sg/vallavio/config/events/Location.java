/*
 * Holds a map point as primitive doubles, which are 0.0 when unset, with equality and hashing both
 * based on the exact bits of each coordinate.
 */
package sg.vallavio.config.events;

/**
 * Where an event takes place: a point and an optional description.
 */
public class Location {
    private double latitude;
    private double longitude;
    private String description;

    public Location() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location location = (Location) o;

        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, which matches the
        // bit-based hashCode below.
        if (Double.compare(location.latitude, latitude) != 0) return false;
        if (Double.compare(location.longitude, longitude) != 0) return false;
        return description != null ? description.equals(location.description) : location.description == null;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(latitude);
        // Folds the 64 bits into 32 by XOR of the two halves; for -0.0 the bits 0x8000000000000000
        // give Integer.MIN_VALUE, while 0.0 gives 0.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }
}
