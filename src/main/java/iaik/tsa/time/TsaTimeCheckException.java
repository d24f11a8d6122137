package iaik.tsa.time;

/**
 * Thrown if the local clock differs too much from the time servers.
 */
public class TsaTimeCheckException extends Exception {

    /**
     * Constructor.
     * 
     * @param message
     *            The reason.
     */
    public TsaTimeCheckException(String message) {
        super(message);
    }
}
