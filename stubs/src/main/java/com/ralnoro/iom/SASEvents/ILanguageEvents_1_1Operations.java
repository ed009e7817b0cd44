// Stand-in for the compute server client library's event interface ILanguageEvents_1_1 (operations the server calls back).
package com.ralnoro.iom.SASEvents;


public interface ILanguageEvents_1_1Operations {
	void ProcStart(String procname);

	void SubmitComplete(int sasrc);

	void ProcComplete(String procname);

	void DatastepStart();

	void DatastepComplete();

	void StepError();

	void GlobalstmtComplete(String stmt);

	void GlobalstmtError(String stmt);
}
