package iaik.tsa;

/**
 * Service that a Time Stamp server connection runs on every request it receives.
 *
 * @see TsaHookUp
 */
public interface TsaHook
{
	/**
	 * Executes the service on a request.
	 *
	 * @param	request
	 *			The request as received (for TCP/IP the DER encoded TimeStampReq).
	 * @param	zero_flag
	 *			True for a request (flag 0), false for a poll (flag 2).
	 * @return	The response to send back (for TCP/IP the DER encoded TimeStampResp).
	 * @throws	Exception
	 *			Thrown if no response can be made; the connection answers with an error message.
	 */
	public Object execute(Object request, boolean zero_flag) throws Exception;
}
