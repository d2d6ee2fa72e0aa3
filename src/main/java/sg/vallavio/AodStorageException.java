package sg.vallavio;

/**
 * Encapsulating exceptions that are thrown from FileInputStream and ObjectOutputStream classes
 */
public class AodStorageException extends Exception {

	/**
	 * Wraps stream and file errors from AODStorage, with or without a message and cause.
	 */
	public AodStorageException() {
		super();
	}

	public AodStorageException(String detailMessage) {
		super(detailMessage);
	}

	public AodStorageException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AodStorageException(Throwable throwable) {
		super(throwable);
	}
}
