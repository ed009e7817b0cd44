// Stand-in for the compute server client library's interface IOptionService (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.ralnoro.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.ralnoro.iom.SAS.IOptionServicePackage.SetErrorSeqHolder;
import com.ralnoro.iom.SASIOMDefs.BooleanSeqHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface IOptionService extends org.omg.CORBA.Object {
	void GetOptions(String[] names, DataTypeSeqHolder types, BooleanSeqHolder isPortable, BooleanSeqHolder isStartupOnly,
			StringSeqHolder values, LongSeqHolder errorIndices, GetErrorSeqHolder errorCodes, StringSeqHolder errorMessages);

	void SetOptions(String[] names, String[] values, LongSeqHolder errorIndices, SetErrorSeqHolder errorCodes,
			StringSeqHolder errorMessages);
}
