/*
 * Unchecked exception the marshallers throw for unparseable or invalid config, so callers are not
 * forced to catch it.
 */
package sg.vallavio.config;

public class ConfigParserException extends RuntimeException {
    public ConfigParserException() {
    }

    public ConfigParserException(String detailMessage) {
        super(detailMessage);
    }

    public ConfigParserException(Throwable throwable) {
        super(throwable);
    }

    public ConfigParserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
