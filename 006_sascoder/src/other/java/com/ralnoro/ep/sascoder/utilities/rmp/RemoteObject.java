/*
 * Base for callable remote objects: each instance gets a transferable "$"-prefixed IID, and
 * subclasses supply the cache key.
 */
package com.ralnoro.ep.sascoder.utilities.rmp;

import com.ralnoro.ep.sascoder.utilities.Util;

public abstract class RemoteObject
{
	@Remoting(Remoting.Level.TRANSFER)
	public String IID = String.format("$%s", Util.getUniqueKey(8, false));

	public abstract String getKey();
}
