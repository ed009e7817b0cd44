// Stand-in for the compute server client library's interface ILibref (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

public interface ILibref extends org.omg.CORBA.Object {
	String Name();

	void ListDataSets(StringSeqHolder names);

	void DeleteMember(String name, String type, String password);

	void LevelInfo(boolean[] fieldInclusionMask, StringSeqHolder engineNames, VariableArray2dOfLongHolder engineAttrs,
			LongSeqHolder libraryAttrs, StringSeqHolder physicalNames, VariableArray2dOfStringHolder infoPropertyNames,
			VariableArray2dOfStringHolder infoPropertyValues);

	IDataSet OpenDataSet(int flags, String name, String options, String[] passwords, StringHolder label,
			StringHolder type, DateTimeHolder created, DateTimeHolder modified, IntHolder recordLength,
			StringHolder compression, IntHolder bookmarkLength, IntHolder logicalCount, IntHolder physicalCount,
			IntHolder attributes);
}
