/*
 * Sorts DataSet objects in ascending order of their tracker-assigned index, which is the order in
 * which they were first recorded.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.rest.representations.DataSet;

import java.util.Comparator;

public class DataSetIndexComparator implements Comparator<DataSet> {
	public int compare(DataSet dataSet1, DataSet dataSet2) {
		return dataSet1.getIndex() - dataSet2.getIndex();
	}
}
