// Stand-in for the compute server client library's interface IFileref (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

public interface IFileref extends org.omg.CORBA.Object {
	String FilerefName();

	IBinaryStream OpenBinaryStream(StreamOpenMode mode);

	ITextStream OpenTextStream(StreamOpenMode mode, int lineSeparatorLength);
}
