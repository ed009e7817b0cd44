/*
 * Runs a paged SQL query or a paged distinct-value lookup for the session named by a uuid, and
 * copies each helper's rows and column metadata into a representation object. Each call builds a
 * new helper, so no query state carries over from one call to the next.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.DistinctResults;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.utilities.SQLDistinctUtilities;
import com.ralnoro.ep.sascoder.utilities.SQLUtilities;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlService {
	SasWorkspaceService sasWorkspaceService;
	Logger logger = LogManager.getLogger(this.getClass());

	/**
	 * The uuid, full query text and paging window go unchanged to SQLUtilities; the returned
	 * object carries its rows plus column names, sizes, labels and the untrimmed column names.
	 */
	public QueryResults getResults(String uuid, String fullQuery, int startRow, int numRows) throws Exception {
		SQLUtilities q = new SQLUtilities(uuid, fullQuery, startRow, numRows);
		Vector<Vector<String>> s = q.getResults();

		QueryResults r = new QueryResults();
		r.setRows(s);
		r.setColNames(q.getColumns());
		r.setColSizes(q.getColSizes());
		r.setColLabels(q.getColLabels());
		r.setUntrimmedColNames(q.getUntrimmedColumns());
		return r;
	}

	/**
	 * Looks up values for one column of libref.member, with type passed through unchanged; unlike
	 * getResults, the result also records the total row count and first row for paging.
	 */
	public DistinctResults getDistinctValues(String uuid, String libref, String member, String column, String type, int startRow, int numRows)
			throws Exception {
		SQLDistinctUtilities q = new SQLDistinctUtilities(uuid, libref, member, column, type, startRow, numRows);
		Vector<Vector<String>> s = q.getResults();

		DistinctResults r = new DistinctResults();
		r.setRows(s);
		r.setColNames(q.getColumns());
		r.setColSizes(q.getColSizes());
		r.setColLabels(q.getColLabels());
		r.setTotalRowCount(q.getTotalRowCount());
		r.setFirstRow(q.getFirstRow());
		return r;
	}

	public SasWorkspaceService getSasWorkspaceService() {
		return sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService sasWorkspaceService) {
		this.sasWorkspaceService = sasWorkspaceService;
	}
}
