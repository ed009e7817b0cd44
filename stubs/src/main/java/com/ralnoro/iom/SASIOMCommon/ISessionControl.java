// Stand-in for the compute server client library's session control interface of a workspace.
package com.ralnoro.iom.SASIOMCommon;

public interface ISessionControl extends org.omg.CORBA.Object {
	void Kill(int options);
}
