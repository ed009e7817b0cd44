// Stand-in for the compute server client library's interface ILanguageService (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface ILanguageService extends org.omg.CORBA.Object {
	void Submit(String code);

	void Reset();

	void ResetLogLineNumbers();

	void Cancel();

	boolean Async();

	void Async(boolean async);

	String FlushLog(int numChars);

	String FlushList(int numChars);

	void FlushLogLines(int numLines, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes,
			StringSeqHolder lines);

	void FlushListLines(int numLines, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes,
			StringSeqHolder lines);
}
