package iaik.tsa;

/**
 * A Time Stamp server connection to which a TsaHook is attached.
 */
public interface TsaHookUp
{
	/**
	 * Sets the hook executed on every request.
	 *
	 * @param	hook
	 *			Hook instance
	 * @throws	IllegalArgumentException
	 *			Thrown if no hook is given.
	 */
	public void setHook(TsaHook hook) throws IllegalArgumentException;

	/**
	 * Removes the hook.
	 *
	 * @param	hook
	 *			Hook instance
	 * @throws	IllegalArgumentException
	 *			Thrown if no hook is set.
	 */
	public void removeHook(TsaHook hook) throws IllegalArgumentException;
}
