/*
 * Value object holding the chosen zone id and the set of subscribed prayer ids; equals and
 * hashCode compare by value, so two separate reads of the same preferences compare equal.
 */
package sg.vallavio.laylio.common.calltoprayer;

import java.util.HashSet;
import java.util.Set;

public class PrayerPrefs {
    //identifer for the chosen zone to be subbed.
    private String prayerZoneId;

    // prayer ids set for the user
    private Set<String> selectedPrayers;

    /**
     * Default used when no zone is stored: an empty zone id and an empty selection.
     */
    public PrayerPrefs() {
        this.prayerZoneId = "";
        this.selectedPrayers = new HashSet<>();
    }

    /**
     * Stores both arguments as given; the set is kept by reference, not copied.
     */
    public PrayerPrefs(String prayerZoneId, Set<String> selectedPrayers) {
        this.prayerZoneId = prayerZoneId;
        this.selectedPrayers = selectedPrayers;
    }

    public String getPrayerZoneId() {
        return prayerZoneId;
    }

    public Set<String> getSelectedPrayers() {
        return selectedPrayers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrayerPrefs that = (PrayerPrefs) o;

        // Compares both fields safely when they are null.
        if (prayerZoneId != null ? !prayerZoneId.equals(that.prayerZoneId) : that.prayerZoneId != null)
            return false;
        return selectedPrayers != null ? selectedPrayers.equals(that.selectedPrayers) : that.selectedPrayers == null;

    }

    @Override
    public int hashCode() {
        int result = prayerZoneId != null ? prayerZoneId.hashCode() : 0;
        result = 31 * result + (selectedPrayers != null ? selectedPrayers.hashCode() : 0);
        return result;
    }
}
