package sg.vallavio.adwizz;

import sg.vallavio.config.Validatable;

/**
 * A companion ad to show: the HTML the ad server returned and how long to show it, in
 * milliseconds.
 */
public class AdswizzCompanionDisplay implements Validatable {

    private final String rawHtmlResponse;
    /**
     * Milliseconds; zero or less makes the display invalid.
     */
    private final int adsDuration;

    public AdswizzCompanionDisplay(String rawHtmlResponse, int adsDuration) {
        this.rawHtmlResponse = rawHtmlResponse;
        this.adsDuration = adsDuration;
    }

    public String getRawHtmlResponse() {
        return rawHtmlResponse;
    }

    public int getAdsDuration() {
        return adsDuration;
    }

    /**
     * Only a display with HTML and a positive duration can be shown.
     */
    @Override
    public boolean isValid() {
        // The null check comes before isEmpty, so a missing response counts as invalid instead of
        // throwing.
        return rawHtmlResponse != null && !rawHtmlResponse.isEmpty() && adsDuration > 0;
    }
}
