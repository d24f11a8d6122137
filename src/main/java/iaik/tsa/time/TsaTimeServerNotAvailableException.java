package iaik.tsa.time;

/**
 * Thrown if not enough time servers are available, or the time zone is not.
 */
public class TsaTimeServerNotAvailableException extends Exception {

    /**
     * Constructor.
     * 
     * @param message
     *            The reason.
     */
    public TsaTimeServerNotAvailableException(String message) {
        super(message);
    }
}
