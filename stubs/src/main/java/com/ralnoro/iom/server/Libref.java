// Stand-in for the compute server's libref: one schema of the workspace's H2 database. A libref assigned to a
// folder shows each *.csv file of the folder as a table (a view on H2's CSVREAD).
package com.ralnoro.iom.server;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

import com.ralnoro.iom.SAS.IDataSet;
import com.ralnoro.iom.SAS.ILibref;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsOperations;
import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.iom.orb.IOMObject;

public class Libref extends IOMObject implements ILibref {
	private final DataService data;
	private final String name;
	private final String engine;
	private final File folder;

	Libref(DataService data, String name, String engine, File folder) {
		this.data = data;
		this.name = name;
		this.engine = engine;
		this.folder = folder;
	}

	@Override
	public String Name() {
		return name;
	}

	@Override
	public void ListDataSets(StringSeqHolder names) {
		refresh();
		names.value = data.members(name).toArray(new String[0]);
	}

	@Override
	public void DeleteMember(String member, String type, String password) {
		String key = member.trim().toUpperCase(Locale.ROOT);
		if (!data.members(name).contains(key)) {
			throw new GenericError("ERROR: File " + name + "." + key + " does not exist.");
		}
		try (Statement st = data.keeper().createStatement();
				PreparedStatement csv = data.keeper().prepareStatement("SELECT PATH FROM PUBLIC.CSV_MEMBERS WHERE LIBNAME = ? AND MEMNAME = ?")) {
			// a member that is a file of the library's folder goes with its file
			csv.setString(1, name);
			csv.setString(2, key);
			try (ResultSet rs = csv.executeQuery()) {
				if (rs.next() && !new File(rs.getString(1)).delete()) {
					throw new GenericError("ERROR: File " + name + "." + key + " could not be deleted.");
				}
			}
			st.execute("DROP TABLE IF EXISTS \"" + name + "\".\"" + key + "\" CASCADE");
			st.execute("DROP VIEW IF EXISTS \"" + name + "\".\"" + key + "\" CASCADE");
		} catch (SQLException e) {
			throw new GenericError("ERROR: " + e.getMessage());
		}
		data.workspace().events().fire(IDataServiceMemEventsOperations.class, l -> l.MemberDelete(name, key));
	}

	/** One level: engine, attributes (4 temporary, 1 read-only, 0 user library), folder and its properties. */
	@Override
	public void LevelInfo(boolean[] fieldInclusionMask, StringSeqHolder engineNames, VariableArray2dOfLongHolder engineAttrs,
			LongSeqHolder libraryAttrs, StringSeqHolder physicalNames, VariableArray2dOfStringHolder infoPropertyNames,
			VariableArray2dOfStringHolder infoPropertyValues) {
		String path = folder == null ? "" : folder.getPath();
		engineNames.value = new String[] { engine };
		engineAttrs.value = new int[][] { {} };
		libraryAttrs.value = new int[] { name.equals("WORK") ? 4 : name.equals("SASHELP") ? 1 : 0 };
		physicalNames.value = new String[] { path };
		infoPropertyNames.value = new String[][] { { "Physical Name" } };
		infoPropertyValues.value = new String[][] { { path } };
	}

	@Override
	public IDataSet OpenDataSet(int flags, String member, String options, String[] passwords, StringHolder label,
			StringHolder type, DateTimeHolder created, DateTimeHolder modified, IntHolder recordLength,
			StringHolder compression, IntHolder bookmarkLength, IntHolder logicalCount, IntHolder physicalCount,
			IntHolder attributes) {
		refresh();
		DataSet dataSet = new DataSet(data, name, member.trim().toUpperCase(Locale.ROOT));
		label.value = dataSet.Label();
		type.value = "DATA";
		created.value = dataSet.DateCreated();
		modified.value = dataSet.DateModified();
		recordLength.value = 0;
		compression.value = "";
		bookmarkLength.value = 0;
		attributes.value = 0;
		dataSet.GetRecordCounts(logicalCount, physicalCount);
		return dataSet;
	}

	/** Makes the views on the folder's *.csv files match the files now there. */
	synchronized void refresh() {
		if (folder == null) {
			return;
		}
		Map<String, String> present = new HashMap<>();
		File[] files = folder.listFiles((dir, file) -> file.toLowerCase(Locale.ROOT).endsWith(".csv"));
		for (File file : files == null ? new File[0] : files) {
			String base = file.getName().substring(0, file.getName().length() - 4).toUpperCase(Locale.ROOT);
			present.put(base, file.getAbsolutePath());
		}
		try (PreparedStatement list = data.keeper().prepareStatement("SELECT MEMNAME, PATH FROM PUBLIC.CSV_MEMBERS WHERE LIBNAME = ?");
				PreparedStatement remove = data.keeper().prepareStatement("DELETE FROM PUBLIC.CSV_MEMBERS WHERE LIBNAME = ? AND MEMNAME = ?");
				PreparedStatement add = data.keeper().prepareStatement("INSERT INTO PUBLIC.CSV_MEMBERS VALUES (?, ?, ?)");
				Statement ddl = data.keeper().createStatement()) {
			list.setString(1, name);
			Map<String, String> known = new HashMap<>();
			try (ResultSet rs = list.executeQuery()) {
				while (rs.next()) {
					known.put(rs.getString(1), rs.getString(2));
				}
			}
			for (Map.Entry<String, String> entry : known.entrySet()) {
				if (!entry.getValue().equals(present.get(entry.getKey()))) {
					ddl.execute("DROP VIEW IF EXISTS \"" + name + "\".\"" + entry.getKey() + "\"");
					remove.setString(1, name);
					remove.setString(2, entry.getKey());
					remove.executeUpdate();
				}
			}
			for (Map.Entry<String, String> entry : present.entrySet()) {
				if (!entry.getValue().equals(known.get(entry.getKey()))) {
					ddl.execute("CREATE OR REPLACE VIEW \"" + name + "\".\"" + entry.getKey().replace("\"", "\"\"")
							+ "\" AS SELECT * FROM CSVREAD('" + entry.getValue().replace("'", "''") + "')");
					add.setString(1, name);
					add.setString(2, entry.getKey());
					add.setString(3, entry.getValue());
					add.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new GenericError("ERROR: " + e.getMessage());
		}
	}
}
