// Stand-in for the compute server client library's interface IHostSystem (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

public interface IHostSystem extends org.omg.CORBA.Object {
	String DNSName();

	void GetInfo(StringSeqHolder software, VariableArray2dOfStringHolder hardware);
}
