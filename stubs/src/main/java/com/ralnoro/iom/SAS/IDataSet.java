// Stand-in for the compute server client library's interface IDataSet (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import org.omg.CORBA.IntHolder;

import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.ShortSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface IDataSet extends org.omg.CORBA.Object {
	String Name();

	String Label();

	long DateCreated();

	long DateModified();

	void GetRecordCounts(IntHolder logicalCount, IntHolder physicalCount);

	void GetColumnDefs(boolean[] fieldInclusionMask, IntHolder numberColumns, StringSeqHolder names,
			LongSeqHolder types, LongSeqHolder lengths, StringSeqHolder labels, StringSeqHolder formatNames,
			ShortSeqHolder formatWidths, ShortSeqHolder formatDecimals, ShortSeqHolder formatLengths,
			StringSeqHolder informatNames, ShortSeqHolder informatWidths, ShortSeqHolder informatDecimals,
			OctetSeqHolder sortedBy);

	void Close();
}
