/*
 * Receives data service member events and records each created, renamed or replaced member as a
 * DataResult in a list supplied through reset. Library references and member names are trimmed
 * before use, and deletions are ignored. Until reset gives a non-null list, or after it is reset
 * to null, events are only logged.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.directory.workspace.DataResult;
import com.ralnoro.iom.SASEvents._IDataServiceMemEventsImplBase;

import java.util.List;

import org.apache.log4j.Logger;

public class DataEventListener extends _IDataServiceMemEventsImplBase {
	private static final Logger _logger = Logger.getLogger(DataEventListener.class.getName());
	
	public DataEventListener() {
	}

	public void MemberCreate(String libref, String member) {
		libref = libref.trim();
		member = member.trim();
		addData(libref, member);
		_logger.debug(String.format("Data created: libref [%s] member [%s]", libref, member));
	}

	public void MemberDelete(String libref, String member) {
		// null op
	}

	public void MemberRename(String libref, String member) {
		libref = libref.trim();
		member = member.trim();
		addData(libref, member);
		_logger.debug(String.format("Data renamed: libref [%s] member [%s]", libref, member));
	}

	public void MemberReplace(String libref, String member) {
		libref = libref.trim();
		member = member.trim();
		addData(libref, member);
		_logger.debug(String.format("Data replaced: libref [%s] member [%s]", libref, member));
	}

	private void addData(String libref, String member) {
		// Locks on the listener so concurrent event callbacks append to the shared list one at a
		// time.
		synchronized(this) {
			List<DataResult> data = _dataList;
			if (null != data) {
				data.add(new DataResult(libref, removeDataSuffix(member)));
			}
		}
	}
	
	private String removeDataSuffix(String memberName) {
		// Both suffixes are five characters long, so "CLASS.DATA" becomes "CLASS"; other names
		// pass through unchanged.
		if (memberName.endsWith(".DATA") || memberName.endsWith(".VIEW")) {
			memberName = memberName.substring(0, memberName.length() - 5);
		}
		return memberName;
	}
	
	public void reset(List<DataResult> dataList) {
		_dataList = dataList;
	}

	List<DataResult> _dataList;
}
