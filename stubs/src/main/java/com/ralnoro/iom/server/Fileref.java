// Stand-in for the compute server's fileref: a name for a file of this machine, with its file information and
// binary or text streams on it.
package com.ralnoro.iom.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileInfo_1_1;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SAS.IFileInfoPackage.Status;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.orb.IOMObject;

public class Fileref extends IOMObject implements IFileref, IFileInfo_1_1 {
	private final String name;
	private final File file;

	Fileref(String name, File file) {
		this.name = name;
		this.file = file;
	}

	@Override public String FilerefName() { return name; }
	@Override public String PhysicalName() { return file.getPath(); }
	@Override public double Filesize() { return file.length(); }
	@Override public long ModifiedTime() { return file.lastModified(); }

	/** 0 when the file or directory exists, 1 when only its directory does, 6 when the path is not valid. */
	@Override
	public int StatusValue() {
		Status status = file.exists() ? Status.StatusFileExists
				: file.getAbsoluteFile().getParentFile() != null && file.getAbsoluteFile().getParentFile().isDirectory()
						? Status.StatusFileNotFound : Status.StatusPathNotValid;
		return status.value();
	}

	@Override
	public String StatusMessage() {
		switch (StatusValue()) {
		case 0:
			return "";
		case 1:
			return "ERROR: Physical file does not exist, " + file.getPath() + ".";
		default:
			return "ERROR: Invalid physical name " + file.getPath() + ".";
		}
	}

	@Override
	public void GetInfoProperties(StringSeqHolder keys, StringSeqHolder values) {
		// Only these three properties are given, whatever the file is.
		keys.value = new String[] { "Filename", "File Size (bytes)", "Last Modified" };
		values.value = new String[] { file.getPath(), String.valueOf(file.length()),
				new java.util.Date(file.lastModified()).toString() };
	}

	@Override
	public IBinaryStream OpenBinaryStream(StreamOpenMode mode) {
		try {
			// The studio folders (preferences, ...) are made by code the server runs at sign-in, which this
			// stand-in does not run: a write makes its missing folders
			if (mode != StreamOpenMode.StreamOpenModeForReading && file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			return new BinaryStream(new RandomAccessFile(file, mode == StreamOpenMode.StreamOpenModeForReading ? "r" : "rw"),
					mode);
		} catch (IOException e) {
			throw new GenericError("ERROR: Unable to open " + file.getPath() + ": " + e.getMessage());
		}
	}

	@Override
	public ITextStream OpenTextStream(StreamOpenMode mode, int recordLength) {
		try {
			return mode == StreamOpenMode.StreamOpenModeForReading
					? new TextStream(new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)), null, 0)
					: new TextStream(null, new OutputStreamWriter(new FileOutputStream(file,
							mode == StreamOpenMode.StreamOpenModeForAppending), StandardCharsets.UTF_8), recordLength);
		} catch (IOException e) {
			throw new GenericError("ERROR: Unable to open " + file.getPath() + ": " + e.getMessage());
		}
	}

	private static final class BinaryStream extends IOMObject implements IBinaryStream {
		private final RandomAccessFile data;

		BinaryStream(RandomAccessFile data, StreamOpenMode mode) throws IOException {
			this.data = data;
			if (mode == StreamOpenMode.StreamOpenModeForWriting) {
				data.setLength(0);
			} else if (mode == StreamOpenMode.StreamOpenModeForAppending) {
				data.seek(data.length());
			}
		}

		/** An empty sequence marks the end of the file. */
		@Override
		public void Read(int numBytes, OctetSeqHolder bytes) {
			try {
				byte[] buffer = new byte[numBytes];
				int read = data.read(buffer);
				bytes.value = read <= 0 ? new byte[0] : Arrays.copyOf(buffer, read);
			} catch (IOException e) {
				throw new GenericError("ERROR: " + e.getMessage());
			}
		}

		@Override
		public void Write(byte[] bytes) {
			try {
				data.write(bytes);
			} catch (IOException e) {
				throw new GenericError("ERROR: " + e.getMessage());
			}
		}

		@Override
		public void Close() {
			try {
				data.close();
			} catch (IOException e) {
				throw new GenericError("ERROR: " + e.getMessage());
			}
		}
	}

	private static final class TextStream extends IOMObject implements ITextStream {
		private final BufferedReader in;
		private final Writer out;
		private final int recordLength;

		TextStream(BufferedReader in, Writer out, int recordLength) {
			this.in = in;
			this.out = out;
			this.recordLength = recordLength;
		}

		/** Reads up to numLines lines; fewer mark the end of the file. No line is cut, so none is marked. */
		@Override
		public void ReadLines(int numLines, LongSeqHolder marks, StringSeqHolder lines) {
			try {
				List<String> read = new ArrayList<>();
				String line;
				while (read.size() < numLines && (line = in.readLine()) != null) {
					read.add(line);
				}
				lines.value = read.toArray(new String[0]);
				marks.value = new int[0];
			} catch (IOException e) {
				throw new GenericError("ERROR: " + e.getMessage());
			}
		}

		@Override
		public void Write(String text) {
			try {
				out.write(text);
			} catch (IOException e) {
				throw new GenericError("ERROR: " + e.getMessage());
			}
		}

		/** Writes the lines; a line longer than the record length (when one is set) is cut and its index listed. */
		@Override
		public void WriteLines(String[] lines, LongSeqHolder truncatedLines) {
			List<Integer> truncated = new ArrayList<>();
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				if (recordLength > 0 && line.length() > recordLength) {
					line = line.substring(0, recordLength);
					truncated.add(i);
				}
				Write(line + System.lineSeparator());
			}
			truncatedLines.value = truncated.stream().mapToInt(Integer::intValue).toArray();
		}

		@Override
		public void Close() {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				throw new GenericError("ERROR: " + e.getMessage());
			}
		}
	}
}
