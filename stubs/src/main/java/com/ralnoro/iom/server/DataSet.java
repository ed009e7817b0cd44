// Stand-in for the compute server's open data set: a table or view of the workspace's H2 database, described
// from H2's catalog.
package com.ralnoro.iom.server;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.IntHolder;

import com.ralnoro.iom.SAS.IDataSet;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.ShortSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.orb.IOMObject;

public class DataSet extends IOMObject implements IDataSet {
	/** Column types as the data set interface gives them. */
	public static final int NUMERIC = 0;
	public static final int CHARACTER = 1;

	private final DataService data;
	private final String libref;
	private final String member;
	private final String label;
	private final String csvPath;
	private final long opened = System.currentTimeMillis();

	DataSet(DataService data, String libref, String member) {
		this.data = data;
		this.libref = libref;
		this.member = member;
		String[] row = row("SELECT T.REMARKS, C.PATH FROM INFORMATION_SCHEMA.TABLES T LEFT JOIN PUBLIC.CSV_MEMBERS C "
				+ "ON C.LIBNAME = T.TABLE_SCHEMA AND C.MEMNAME = T.TABLE_NAME WHERE T.TABLE_SCHEMA = ? AND T.TABLE_NAME = ?");
		if (row == null) {
			throw new GenericError("ERROR: File " + libref + "." + member + ".DATA does not exist.");
		}
		this.label = row[0] == null ? "" : row[0];
		this.csvPath = row[1];
	}

	private String[] row(String sql) {
		try (PreparedStatement ps = data.keeper().prepareStatement(sql)) {
			ps.setString(1, libref);
			ps.setString(2, member);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null;
			}
		} catch (SQLException e) {
			throw new GenericError("ERROR: " + e.getMessage());
		}
	}

	@Override public String Name() { return member; }
	@Override public String Label() { return label; }

	/** A CSV member has its file's time; H2 keeps no times for its tables, so those have the time of opening. */
	@Override
	public long DateCreated() {
		return csvPath != null ? new File(csvPath).lastModified() : opened;
	}

	@Override
	public long DateModified() {
		return DateCreated();
	}

	@Override
	public void GetRecordCounts(IntHolder logicalCount, IntHolder physicalCount) {
		try (Statement st = data.keeper().createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM \"" + libref + "\".\"" + member + "\"")) {
			rs.next();
			logicalCount.value = rs.getInt(1);
			// The physical count is always the same as the logical count here. A data set on the
			// server also counts its deleted observations in the physical count.
			physicalCount.value = logicalCount.value;
		} catch (SQLException e) {
			throw new GenericError("ERROR: " + e.getMessage());
		}
	}

	@Override
	public void GetColumnDefs(boolean[] fieldInclusionMask, IntHolder numberColumns, StringSeqHolder names,
			LongSeqHolder types, LongSeqHolder lengths, StringSeqHolder labels, StringSeqHolder formatNames,
			ShortSeqHolder formatWidths, ShortSeqHolder formatDecimals, ShortSeqHolder formatLengths,
			StringSeqHolder informatNames, ShortSeqHolder informatWidths, ShortSeqHolder informatDecimals,
			OctetSeqHolder sortedBy) {
		List<String[]> columns = new ArrayList<>();
		try (PreparedStatement ps = data.keeper().prepareStatement(
				"SELECT NAME, TYPE, LENGTH, LABEL FROM SASHELP.VCOLUMN WHERE LIBNAME = ? AND MEMNAME = ? ORDER BY VARNUM")) {
			ps.setString(1, libref);
			ps.setString(2, member);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					columns.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
				}
			}
		} catch (SQLException e) {
			throw new GenericError("ERROR: " + e.getMessage());
		}
		int n = columns.size();
		numberColumns.value = n;
		names.value = new String[n];
		types.value = new int[n];
		lengths.value = new int[n];
		labels.value = new String[n];
		formatNames.value = new String[n];
		informatNames.value = new String[n];
		formatWidths.value = new short[n];
		formatDecimals.value = new short[n];
		formatLengths.value = new short[n];
		informatWidths.value = new short[n];
		informatDecimals.value = new short[n];
		sortedBy.value = new byte[n];
		for (int i = 0; i < n; i++) {
			String[] c = columns.get(i);
			names.value[i] = c[0];
			types.value[i] = "char".equals(c[1]) ? CHARACTER : NUMERIC;
			lengths.value[i] = Integer.parseInt(c[2]);
			labels.value[i] = c[3];
			// The format and informat names are always empty and their widths are zero. sortedBy
			// is all zero, and fieldInclusionMask is ignored, so every field is filled. The server
			// gives each column its own formats.
			formatNames.value[i] = "";
			informatNames.value[i] = "";
		}
	}

	@Override
	public void Close() {
	}
}
