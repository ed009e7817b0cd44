// Stand-in for the compute server client library's interface ILanguageService_1_1 (served in-process by the stand-in).
package com.ralnoro.iom.SAS;

public interface ILanguageService_1_1 extends ILanguageService {
	boolean FlushLogPerStep();

	void FlushLogPerStep(boolean flushLogPerStep);
}
