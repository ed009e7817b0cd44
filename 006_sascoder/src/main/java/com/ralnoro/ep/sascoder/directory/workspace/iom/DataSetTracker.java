/*
 * Keeps the set of library members seen during a run, each keyed by DataSet.getKey and numbered in
 * order of first arrival. buildDataList returns them sorted by that number.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.rest.representations.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DataSetTracker {
	ConcurrentHashMap<String, DataSet> _dataTable = new ConcurrentHashMap<String, DataSet>();
	AtomicInteger _nextIndex;

	public DataSetTracker() {
		reset();
	}

	public void reset() {
		// Both the map and the counter are replaced, so numbering restarts at 1 for the next run.
		_dataTable = new ConcurrentHashMap<String, DataSet>();
		_nextIndex = new AtomicInteger(0);
	}

	public void add(String library, String member) {
		// Members that DataSet.isDataSetOrView rejects are not recorded at all.
		if (DataSet.isDataSetOrView(member)) {
			DataSet newData = new DataSet(library, member);
			DataSet existingData = _dataTable.putIfAbsent(newData.getKey(),
					newData);
			// putIfAbsent returns null only for a new key, so a repeated add keeps the original
			// index. For example, add(A), add(B), add(A) gives A index 1 and B index 2. A member
			// that is removed and added again gets the next higher index.
			if (null == existingData)
				newData.setIndex(_nextIndex.incrementAndGet());
		}
	}

	public void remove(String library, String member) {
		DataSet removeData = new DataSet(library, member);

		_dataTable.remove(removeData.getKey());
	}

	public DataSet[] buildDataList() {
		List<DataSet> dataList = new ArrayList<DataSet>(_dataTable.values());
		Collections.sort(dataList, new DataSetIndexComparator());
		return dataList.toArray(new DataSet[dataList.size()]);
	}
}
