// Stand-in for the compute server client library's interface IFileInfo (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface IFileInfo extends org.omg.CORBA.Object {
	int StatusValue();

	String StatusMessage();

	String PhysicalName();

	double Filesize();

	long ModifiedTime();

	void GetInfoProperties(StringSeqHolder keys, StringSeqHolder values);
}
