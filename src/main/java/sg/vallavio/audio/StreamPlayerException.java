/*
 * A checked exception that carries only a message; the BASS player's constructor throws it when
 * library initialisation fails.
 */
package sg.vallavio.audio;

public class StreamPlayerException extends Exception {

    public StreamPlayerException(String detailMessage) {
        super(detailMessage);
    }
}
