// Stand-in for the compute server's data service: librefs kept on an embedded H2 database, one schema per
// libref (WORK in memory; a libref assigned to a folder shows the folder's *.csv files as tables). The
// dictionary views SASHELP.VTABLE and VCOLUMN are views on H2's catalog; SASHELP.VMACRO holds the stand-in's
// macro variables. Librefs report the server's default engine V9 unless assigned with another.
package com.ralnoro.iom.server;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SAS.LNameNoAssign;
import com.ralnoro.iom.SAS.IDataServicePackage.NoLibrary;
import com.ralnoro.iom.SAS.IDataServicePackage.NoWorkDeassign;
import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointContainer;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.orb.IOMObject;

public class DataService extends IOMObject implements IDataService, ConnectionPointContainer {
	private static final String CATALOG_FILTER = "TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'SASHELP', 'PUBLIC')";
	private final Workspace workspace;
	private final String url;
	private final Connection keeper;
	private final Map<String, Libref> librefs = new LinkedHashMap<>();

	DataService(Workspace workspace) {
		this.workspace = workspace;
		this.url = "jdbc:h2:mem:iom_" + workspace.UniqueIdentifier() + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
		try {
			keeper = connect();
			try (Statement st = keeper.createStatement()) {
				st.execute("CREATE SCHEMA WORK");
				st.execute("CREATE SCHEMA SASHELP");
				st.execute("CREATE TABLE PUBLIC.CSV_MEMBERS (LIBNAME VARCHAR, MEMNAME VARCHAR, PATH VARCHAR)");
				st.execute("CREATE TABLE SASHELP.VMACRO (SCOPE VARCHAR, NAME VARCHAR, VALUE VARCHAR)");
				st.execute("CREATE VIEW SASHELP.VTABLE AS SELECT T.TABLE_SCHEMA LIBNAME, T.TABLE_NAME MEMNAME, "
						+ "CASE WHEN T.TABLE_TYPE = 'VIEW' AND C.MEMNAME IS NULL THEN 'VIEW' ELSE 'DATA' END MEMTYPE, "
						+ "COALESCE(T.REMARKS, '') MEMLABEL FROM INFORMATION_SCHEMA.TABLES T LEFT JOIN PUBLIC.CSV_MEMBERS C "
						+ "ON C.LIBNAME = T.TABLE_SCHEMA AND C.MEMNAME = T.TABLE_NAME WHERE T." + CATALOG_FILTER);
				// Every numeric column reports length 8 here, while the server's dictionary gives
				// each variable's stored length, which can be less than 8.
				st.execute("CREATE VIEW SASHELP.VCOLUMN AS SELECT TABLE_SCHEMA LIBNAME, TABLE_NAME MEMNAME, "
						+ "COLUMN_NAME NAME, CASE WHEN DATA_TYPE LIKE 'CHAR%' OR DATA_TYPE LIKE 'VARCHAR%' THEN 'char' "
						+ "ELSE 'num' END TYPE, CASE WHEN DATA_TYPE LIKE 'CHAR%' OR DATA_TYPE LIKE 'VARCHAR%' "
						+ "THEN LEAST(CHARACTER_MAXIMUM_LENGTH, 32767) ELSE 8 END LENGTH, ORDINAL_POSITION VARNUM, "
						+ "COALESCE(REMARKS, '') LABEL FROM INFORMATION_SCHEMA.COLUMNS WHERE " + CATALOG_FILTER);
			}
			String host;
			try {
				host = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				host = "localhost";
			}
			// SYSVER takes the Java specification version and SYSSCP the JVM's os.name here, not
			// the server's own release and platform values that the real automatic macro variables
			// hold.
			String[][] macros = { { "SYSUSERID", workspace.user() }, { "SYSUSERNAME", workspace.user() },
					{ "SYSHOSTNAME", host }, { "SYSJOBID", workspace.jobId() }, { "SYSSCP", System.getProperty("os.name") },
					{ "SYSVER", System.getProperty("java.specification.version") } };
			try (PreparedStatement ps = keeper.prepareStatement("INSERT INTO SASHELP.VMACRO VALUES ('AUTOMATIC', ?, ?)")) {
				for (String[] macro : macros) {
					ps.setString(1, macro[0]);
					ps.setString(2, macro[1]);
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new GenericError("ERROR: The data service could not start: " + e.getMessage());
		}
		librefs.put("WORK", new Libref(this, "WORK", "V9", null));
		librefs.put("SASHELP", new Libref(this, "SASHELP", "V9", null));
	}

	/** A new connection to this workspace's database. */
	public Connection connect() throws SQLException {
		return new org.h2.Driver().connect(url, new Properties());
	}

	/** The JDBC URL of this workspace's database, for the stand-in's SQL connection. */
	public String url() {
		return url;
	}

	Workspace workspace() {
		return workspace;
	}

	Connection keeper() {
		return keeper;
	}

	@Override
	public synchronized ILibref AssignLibref(String name, String engine, String physicalName, String options) {
		String key = name.trim().toUpperCase(Locale.ROOT);
		if (!key.matches("[A-Z_][A-Z0-9_]{0,7}")) {
			throw new GenericError("ERROR: Libref " + name + " is not valid.");
		}
		File folder = physicalName == null || physicalName.trim().isEmpty() ? null : FileService.file(physicalName.trim());
		if (folder != null && !folder.isDirectory()) {
			throw new NoLibrary("ERROR: Library " + key + " does not exist.");
		}
		// The engine name is only recorded and never checked, and the options argument is ignored,
		// whereas the server's libref assignment applies options and rejects an unknown engine.
		String kind = engine == null || engine.trim().isEmpty() ? "V9" : engine.trim().toUpperCase(Locale.ROOT);
		try (Statement st = keeper.createStatement()) {
			st.execute("CREATE SCHEMA IF NOT EXISTS \"" + key + "\"");
		} catch (SQLException e) {
			throw new GenericError("ERROR: " + e.getMessage());
		}
		Libref libref = new Libref(this, key, kind, folder);
		librefs.put(key, libref);
		libref.refresh();
		return libref;
	}

	@Override
	public synchronized ILibref UseLibref(String name) {
		Libref libref = librefs.get(name.trim().toUpperCase(Locale.ROOT));
		if (libref == null) {
			throw new LNameNoAssign("ERROR: Libref " + name.trim().toUpperCase(Locale.ROOT) + " is not assigned.");
		}
		libref.refresh();
		return libref;
	}

	@Override
	public synchronized void DeassignLibref(String name) {
		String key = name.trim().toUpperCase(Locale.ROOT);
		if (key.equals("WORK") || key.equals("SASHELP")) {
			throw new NoWorkDeassign("ERROR: Libref " + key + " cannot be deassigned.");
		}
		if (librefs.remove(key) == null) {
			throw new LNameNoAssign("ERROR: Libref " + key + " is not assigned.");
		}
		try (Statement st = keeper.createStatement();
				PreparedStatement ps = keeper.prepareStatement("DELETE FROM PUBLIC.CSV_MEMBERS WHERE LIBNAME = ?")) {
			st.execute("DROP SCHEMA IF EXISTS \"" + key + "\" CASCADE");
			ps.setString(1, key);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new GenericError("ERROR: " + e.getMessage());
		}
	}

	@Override
	public synchronized void ListLibrefs(StringSeqHolder names) {
		names.value = librefs.keySet().toArray(new String[0]);
	}

	/** Brings the tables of every folder libref in line with the folders' *.csv files. */
	public synchronized void refresh() {
		for (Libref libref : librefs.values()) {
			libref.refresh();
		}
	}

	/** Names of the members (tables and views) of a libref's schema. */
	List<String> members(String schema) {
		List<String> names = new ArrayList<>();
		try (PreparedStatement ps = keeper.prepareStatement(
				"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME")) {
			ps.setString(1, schema);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new GenericError("ERROR: " + e.getMessage());
		}
		return names;
	}

	@Override
	public void FindConnectionPoint(CP_ID cpId, ConnectionPointHolder holder) {
		workspace.events().find(cpId, holder);
	}

	void close() {
		try (Statement st = keeper.createStatement()) {
			st.execute("SHUTDOWN");
		} catch (SQLException e) {
			// already closed
		}
	}
}
