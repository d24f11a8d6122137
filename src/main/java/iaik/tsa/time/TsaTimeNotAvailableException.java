package iaik.tsa.time;

/**
 * Thrown if the TSA has no trusted time to issue.
 */
public class TsaTimeNotAvailableException extends Exception {

    /**
     * Constructor.
     * 
     * @param message
     *            The reason.
     */
    public TsaTimeNotAvailableException(String message) {
        super(message);
    }
}
