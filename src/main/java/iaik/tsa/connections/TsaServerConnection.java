package iaik.tsa.connections;

import iaik.tsa.TsaHook;
import iaik.tsa.TsaHookUp;

import java.io.IOException;

/**
 * Abstract class for Time Stamp Server connections.
 *
 */
public abstract class TsaServerConnection implements TsaHookUp
{
	protected TsaHook hook_;

	/**
	 * Sets a hook instance to the server. The service provided by the hook will be executed when a request is received.
	 *
	 * @param	hook
	 *			Hook instance
	 * @throws	IllegalArgumentException
	 *			Thrown if no hook is given.
	 */
	public void setHook(TsaHook hook) throws IllegalArgumentException
	{
		if(hook instanceof TsaHook) {
			hook_ = hook;
		}
		else {
			throw new IllegalArgumentException("Use removeHook to detach the hook");
		}
	}

	/**
	 * Removes the hook
	 *
	 * @param	hook
	 *			Hook instance
	 *
	 * @throws	IllegalArgumentException
	 *			Thrown if no hook is set
	 */
	public void removeHook(TsaHook hook) throws IllegalArgumentException
	{
		if(hook_ instanceof TsaHook){
			hook_ = null;
		}
		else {
			throw new IllegalArgumentException("Cannot remove hook");
		}
	}

	/**
	 * Abstract method to receive and to execute at the same time the Time Stamp Request
	 *
	 * @exception 	IOException
	 *				Thrown if some error occured with the underlying connection.
	 */
	public abstract void receiveAndSendData() throws IOException;

}
