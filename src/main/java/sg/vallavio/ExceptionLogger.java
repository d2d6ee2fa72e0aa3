package sg.vallavio;

/**
 * An interface for a tool to log an Exception
 */
public interface ExceptionLogger {
    /**
     * Implementations decide where and how the throwable is recorded.
     */
    public void log(Throwable throwable);
}
