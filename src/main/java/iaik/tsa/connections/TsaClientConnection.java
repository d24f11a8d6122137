package iaik.tsa.connections;

/**
 * Interface for Time Stamp client connections.
 *
 */
public interface TsaClientConnection
{
	/**
	 * Sends a request to the Time Stamp server and waits for its response.
	 *
	 * @param	request
	 *			DER encoded Time Stamp Request
	 * @return	DER encoded Time Stamp Response
	 * @throws	Exception
	 *			Thrown if the connection fails or the server answers with an error.
	 */
	public byte [] sendAndReceiveData(byte [] request) throws Exception;
}
