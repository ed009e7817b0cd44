// Stand-in for the compute server client library's interface ITextStream (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface ITextStream extends org.omg.CORBA.Object {
	void ReadLines(int numLines, LongSeqHolder lineLengths, StringSeqHolder lines);

	void Write(String text);

	void WriteLines(String[] lines, LongSeqHolder truncatedLines);

	void Close();
}
