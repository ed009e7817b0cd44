package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.BatchJobStatus;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the status file a batch job writes when it ends (see SASUtils.wrapBatchSASCode): rows of
 * four double-quoted values, start time, file name, time taken (ms) and status, separated by commas.
 */
public class BatchJobStatusParser {

	/**
	 * Returns the status of the last row, or null when there is no complete row.
	 */
	public static BatchJobStatus parseCsvToStatus(String csv) {
		if (csv == null)
			return null;
		BatchJobStatus status = null;
		for (String line : csv.split("\\r?\\n")) {
			List<String> values = splitRow(line.trim());
			// Values beyond the fourth are ignored.
			if (values.size() < 4)
				continue;
			BatchJobStatus s = new BatchJobStatus();
			s.setStartTime(values.get(0));
			s.setFileName(values.get(1));
			s.setTimeTaken(values.get(2));
			// valueOf throws IllegalArgumentException unless the text is exactly a MessageType
			// name.
			s.setStatus(MessageType.valueOf(values.get(3)));
			status = s;
		}
		return status;
	}

	// Splits one row; a doubled quote inside a quoted value stands for one quote.
	private static List<String> splitRow(String row) {
		List<String> values = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < row.length(); i++) {
			char c = row.charAt(i);
			if (quoted) {
				// For example the quoted value "a""b" yields a"b.
				if (c == '"' && i + 1 < row.length() && row.charAt(i + 1) == '"') {
					value.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					value.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				values.add(value.toString());
				value.setLength(0);
			} else {
				value.append(c);
			}
		}
		// An empty row gives no values at all, so a blank line is skipped; a trailing comma still
		// adds an empty last value.
		if (row.length() > 0)
			values.add(value.toString());
		return values;
	}
}
