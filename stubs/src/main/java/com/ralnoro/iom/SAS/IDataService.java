// Stand-in for the compute server client library's interface IDataService (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface IDataService extends org.omg.CORBA.Object {
	ILibref AssignLibref(String name, String engine, String physicalName, String options);

	ILibref UseLibref(String name);

	void DeassignLibref(String name);

	void ListLibrefs(StringSeqHolder names);
}
