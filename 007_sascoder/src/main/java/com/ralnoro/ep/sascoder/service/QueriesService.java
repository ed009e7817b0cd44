/*
 * Serves paged, filtered reads of a table: getResults passes the session id, table, start row, row
 * count and where clause to QueriesUtilities, then copies its rows and its column names, sizes and
 * labels into a QueryResults.
 */
package com.ralnoro.ep.sascoder.service;

import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.utilities.QueriesUtilities;
import com.ralnoro.ep.sascoder.webdms.service.sas.SasWorkspaceService;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QueriesService {

	SasWorkspaceService sasWorkspaceService;
	Logger logger = LogManager.getLogger(getClass());
	public QueriesService() {

	}

	public QueryResults getResults(String uuid, String table, int startRow,
					int numRows, String where) throws Exception {
		// A new helper is built for each call, so nothing is kept between requests.
		QueriesUtilities q = new QueriesUtilities(uuid, table, startRow, numRows, where);
		Vector<Vector<String>> s = q.getResults();
		QueryResults r = new QueryResults();
		r.setRows(s);
		r.setColNames(q.getColumns());
		r.setColSizes(q.getColSizes());
		r.setColLabels(q.getColLabels());
		return r;
	}
	public SasWorkspaceService getSasWorkspaceService() {
		return this.sasWorkspaceService;
	}

	public void setSasWorkspaceService(SasWorkspaceService ws) {
		this.sasWorkspaceService = ws;
	}


}
