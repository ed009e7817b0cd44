// Stand-in for the compute server's language service. It keeps the submitted code in its log as numbered
// source lines (it runs none of it), hands the log out through FlushLogLines/FlushLog, and tells the
// listeners advised on the workspace's connection points when a submit is complete.
package com.ralnoro.iom.server;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.ralnoro.iom.SAS.ILanguageService_1_1;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Operations;
import com.ralnoro.iom.SASEvents.ILanguageLogEventOperations;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Operations;
import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.orb.IOMObject;

public class LanguageService extends IOMObject implements ILanguageService_1_1, ConnectionPointContainer {
	private static final class Line {
		final LineType type;
		final String text;

		Line(LineType type, String text) {
			this.type = type;
			this.text = text;
		}
	}

	private final Workspace workspace;
	private final LinkedList<Line> log = new LinkedList<>();
	/** Events go out on one thread, as a single-threaded adapter receives them. */
	private final ExecutorService eventThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "workspace-events");
		t.setDaemon(true);
		return t;
	});
	private int lineNumber;
	private boolean async;
	private boolean flushLogPerStep;

	LanguageService(Workspace workspace) {
		this.workspace = workspace;
	}

	@Override
	public void Submit(String code) {
		List<Line> lines = new ArrayList<>();
		synchronized (this) {
			for (String text : code.split("\r?\n")) {
				lines.add(new Line(LineType.LineTypeSource, String.format("%-10d %s", ++lineNumber, text)));
			}
			if (!flushLogPerStep || !workspace.events().hasSinks(ILanguageLogEventOperations.class)) {
				log.addAll(lines);
				lines.clear();
			}
		}
		Runnable complete = () -> {
			if (!lines.isEmpty()) {
				CarriageControl[] cc = new CarriageControl[lines.size()];
				LineType[] types = new LineType[lines.size()];
				String[] texts = new String[lines.size()];
				for (int i = 0; i < texts.length; i++) {
					cc[i] = CarriageControl.CarriageControlNormal;
					types[i] = lines.get(i).type;
					texts[i] = lines.get(i).text;
				}
				workspace.events().fire(ILanguageLogEventOperations.class, l -> l.StepLogLines(cc, types, texts));
			}
			workspace.events().fire(ILanguageEvents_1_1Operations.class, l -> l.SubmitComplete(0));
			workspace.events().fire(IODSFileEvents_1_1Operations.class, IODSFileEvents_1_1Operations::ODSComplete);
		};
		if (async) {
			eventThread.execute(complete);
		} else {
			complete.run();
		}
	}

	@Override
	public synchronized void Reset() {
		lineNumber = 0;
	}

	@Override
	public synchronized void ResetLogLineNumbers() {
		lineNumber = 0;
	}

	/** Nothing runs, so there is never a step to stop. */
	@Override
	public void Cancel() {
	}

	@Override public synchronized boolean Async() { return async; }
	@Override public synchronized void Async(boolean async) { this.async = async; }
	@Override public synchronized boolean FlushLogPerStep() { return flushLogPerStep; }
	@Override public synchronized void FlushLogPerStep(boolean flushLogPerStep) { this.flushLogPerStep = flushLogPerStep; }

	@Override
	public synchronized void FlushLogLines(int numLines, CarriageControlSeqHolder carriageControls,
			LineTypeSeqHolder lineTypes, StringSeqHolder lines) {
		int n = Math.min(numLines, log.size());
		carriageControls.value = new CarriageControl[n];
		lineTypes.value = new LineType[n];
		lines.value = new String[n];
		for (int i = 0; i < n; i++) {
			Line line = log.removeFirst();
			carriageControls.value[i] = CarriageControl.CarriageControlNormal;
			lineTypes.value[i] = line.type;
			lines.value[i] = line.text;
		}
	}

	/** Up to numChars characters of the log, lines ended by a line feed; a longer line is handed out in parts. */
	@Override
	public synchronized String FlushLog(int numChars) {
		StringBuilder text = new StringBuilder();
		while (!log.isEmpty() && text.length() < numChars) {
			Line line = log.removeFirst();
			int room = numChars - text.length();
			if (line.text.length() + 1 <= room) {
				text.append(line.text).append('\n');
			} else {
				text.append(line.text, 0, Math.min(room, line.text.length()));
				log.addFirst(new Line(line.type, line.text.substring(Math.min(room, line.text.length()))));
			}
		}
		return text.toString();
	}

	/** The stand-in runs no code, so the listing stays empty. */
	@Override
	public String FlushList(int numChars) {
		return "";
	}

	@Override
	public void FlushListLines(int numLines, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes,
			StringSeqHolder lines) {
		// numLines is ignored, because there is never a listing to hand out.
		carriageControls.value = new CarriageControl[0];
		lineTypes.value = new LineType[0];
		lines.value = new String[0];
	}

	@Override
	public void FindConnectionPoint(CP_ID cpId, ConnectionPointHolder holder) {
		workspace.events().find(cpId, holder);
	}

	void close() {
		eventThread.shutdown();
	}
}
