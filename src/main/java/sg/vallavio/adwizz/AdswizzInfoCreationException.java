/*
 * Checked exception that carries only a detail message.
 */
package sg.vallavio.adwizz;

public class AdswizzInfoCreationException extends Exception {

    public AdswizzInfoCreationException(final String detailMessage) {
        super(detailMessage);
    }
}
