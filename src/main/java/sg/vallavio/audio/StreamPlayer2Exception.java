package sg.vallavio.audio;

/**
 * Checked exception raised when the player cannot be set up.
 */
public class StreamPlayer2Exception extends Exception {

    public StreamPlayer2Exception(String detailMessage) {
        super(detailMessage);
    }
}
