// Stand-in for the compute server client library's interface IBinaryStream (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;

public interface IBinaryStream extends org.omg.CORBA.Object {
	void Read(int numBytes, OctetSeqHolder data);

	void Write(byte[] data);

	void Close();
}
