// Stand-in for the compute (workspace) server: one in-process workspace per connection. It serves the
// language, file and data services, its host's facts (GetInfo, DNSName) and the options set on it. It runs
// no program code of its own language.
package com.ralnoro.iom.server;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFormatService;
import com.ralnoro.iom.SAS.IHostSystem;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IODS;
import com.ralnoro.iom.SAS.IOptionService;
import com.ralnoro.iom.SAS.IUtilities;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspace_1_1;
import com.ralnoro.iom.SAS.IOptionServicePackage.DataType;
import com.ralnoro.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.ralnoro.iom.SAS.IOptionServicePackage.GetError;
import com.ralnoro.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.ralnoro.iom.SAS.IOptionServicePackage.SetError;
import com.ralnoro.iom.SAS.IOptionServicePackage.SetErrorSeqHolder;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsOperations;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Operations;
import com.ralnoro.iom.SASEvents.ILanguageLogEventOperations;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Operations;
import com.ralnoro.iom.SASIOMCommon.ISessionControl;
import com.ralnoro.iom.SASIOMDefs.BooleanSeqHolder;
import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.iom.orb.ConnectionPoints;
import com.ralnoro.iom.orb.IOMObject;

public class Workspace extends IOMObject implements IWorkspace_1_1, ISessionControl, IUtilities, IHostSystem,
		IOptionService, IFormatService, IODS, ConnectionPointContainer {
	private final String id = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
	private final String user;
	private final Locale locale;
	private final ConnectionPoints events = new ConnectionPoints(ILanguageEvents_1_1Operations.class,
			ILanguageLogEventOperations.class, IODSFileEvents_1_1Operations.class, IDataServiceMemEventsOperations.class);
	/** The session encoding is this machine's: the stand-in keeps and hands out text in it */
	private final Map<String, String> options = new ConcurrentHashMap<>(Map.of("ENCODING", java.nio.charset.Charset.defaultCharset().name()));
	private final LanguageService language;
	private final FileService files;
	private final DataService data;

	public Workspace(String user, Locale locale) {
		this.user = user;
		this.locale = locale;
		this.language = new LanguageService(this);
		this.files = new FileService();
		this.data = new DataService(this);
	}

	ConnectionPoints events() {
		return events;
	}

	String user() {
		return user;
	}

	Locale locale() {
		return locale;
	}

	@Override public String UniqueIdentifier() { return id; }
	@Override public String Name() { return id; }
	@Override public ILanguageService LanguageService() { return language; }
	@Override public IDataService DataService() { return data; }
	@Override public IFileService FileService() { return files; }
	@Override public IUtilities Utilities() { return this; }
	@Override public IODS ODS() { return this; }
	@Override public IHostSystem HostSystem() { return this; }
	@Override public IOptionService OptionService() { return this; }
	@Override public IFormatService FormatService() { return this; }

	/** Another workspace for the same user. */
	@Override
	public IWorkspace GetNewWorkspace() {
		return new Workspace(user, locale);
	}

	@Override
	public void Close() {
		language.close();
		data.close();
	}

	@Override
	public void Kill(int options) {
		// The options argument is ignored, so a kill does no more than Close.
		Close();
	}

	@Override
	public void FindConnectionPoint(CP_ID cpId, ConnectionPointHolder holder) {
		events.find(cpId, holder);
	}

	@Override
	public String DNSName() {
		try {
			return InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	/** software: version, long version, OS name, OS version, architecture; hardware: processors, memory. */
	@Override
	public void GetInfo(StringSeqHolder software, VariableArray2dOfStringHolder hardware) {
		// These entries describe the Java runtime and the operating system, not a server release.
		software.value = new String[] { System.getProperty("java.specification.version"),
				System.getProperty("java.vm.version"), System.getProperty("os.name"), System.getProperty("os.version"),
				System.getProperty("os.arch") };
		hardware.value = new String[][] { { "processors", String.valueOf(Runtime.getRuntime().availableProcessors()) },
				{ "memory", String.valueOf(Runtime.getRuntime().maxMemory()) } };
	}

	/** The process id of the server, as its job id. */
	String jobId() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		return name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
	}

	@Override
	public void GetOptions(String[] names, DataTypeSeqHolder types, BooleanSeqHolder isPortable,
			BooleanSeqHolder isStartupOnly, StringSeqHolder values, LongSeqHolder errorIndices,
			GetErrorSeqHolder errorCodes, StringSeqHolder errorMessages) {
		int n = names.length;
		types.value = new DataType[n];
		isPortable.value = new boolean[n];
		isStartupOnly.value = new boolean[n];
		values.value = new String[n];
		java.util.List<Integer> missing = new java.util.ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Every option is reported as a portable string option that is not startup-only,
			// whatever its real type.
			types.value[i] = DataType.DataTypeString;
			isPortable.value[i] = true;
			String value = options.get(names[i].toUpperCase(Locale.ROOT));
			values.value[i] = value == null ? "" : value;
			if (value == null) {
				missing.add(i);
			}
		}
		errorIndices.value = missing.stream().mapToInt(Integer::intValue).toArray();
		errorCodes.value = new GetError[missing.size()];
		errorMessages.value = new String[missing.size()];
		for (int i = 0; i < missing.size(); i++) {
			errorCodes.value[i] = GetError.GetErrorUnknownOption;
			errorMessages.value[i] = "Option " + names[missing.get(i)] + " has not been set.";
		}
	}

	@Override
	public void SetOptions(String[] names, String[] values, LongSeqHolder errorIndices, SetErrorSeqHolder errorCodes,
			StringSeqHolder errorMessages) {
		// Any name is stored with any value, and no error is ever reported. The server's option
		// service rejects unknown options and values it cannot take.
		for (int i = 0; i < names.length; i++) {
			options.put(names[i].toUpperCase(Locale.ROOT), values[i]);
		}
		errorIndices.value = new int[0];
		errorCodes.value = new SetError[0];
		errorMessages.value = new String[0];
	}
}
