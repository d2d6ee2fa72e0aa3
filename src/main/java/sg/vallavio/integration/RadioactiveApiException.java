/*
 * A checked exception that the API client throws for a wrapped RetrofitError or a null response;
 * its constructors pass message and cause to Exception.
 */
package sg.vallavio.integration;

public class RadioactiveApiException extends Exception {
    public RadioactiveApiException() {
    }

    public RadioactiveApiException(String detailMessage) {
        super(detailMessage);
    }

    public RadioactiveApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RadioactiveApiException(Throwable throwable) {
        super(throwable);
    }
}
