// Stand-in for the compute server's FTP access method: a fileref on a file of an FTP server, named by the options
// HOST, PORT, CD, USER and PASS; the file is fetched from the server when it is opened for reading.
package com.ralnoro.iom.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;

final class FtpFileref extends Fileref {
	private static final Pattern OPTION = Pattern.compile("(\\w+)\\s*=\\s*('(?:[^']|'')*'|\\S+)");
	private final String name;
	private final String url;

	FtpFileref(String name, String file, String options) {
		super(name, new File(file));
		Map<String, String> o = new HashMap<>();
		Matcher m = OPTION.matcher(options);
		while (m.find()) {
			String v = m.group(2);
			o.put(m.group(1).toUpperCase(Locale.ROOT), v.startsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'") : v);
		}
		String cd = o.getOrDefault("CD", "").replaceAll("^/+|/+$", "");
		this.name = name;
		this.url = "ftp://" + enc(o.getOrDefault("USER", "anonymous")) + ":" + enc(o.getOrDefault("PASS", "")) + "@"
				+ o.getOrDefault("HOST", "localhost") + ":" + o.getOrDefault("PORT", "21") + "/" + (cd.isEmpty() ? "" : cd + "/") + file
				+ ";type=i";
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	@Override
	public IBinaryStream OpenBinaryStream(StreamOpenMode mode) {
		if (mode != StreamOpenMode.StreamOpenModeForReading) {
			throw new GenericError("ERROR: The FTP access method of this server only reads.");
		}
		try (InputStream in = new URL(url).openStream()) {
			File copy = File.createTempFile("ftp", null);
			copy.deleteOnExit();
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return new Fileref(name, copy).OpenBinaryStream(mode);
		} catch (IOException e) {
			throw new GenericError("ERROR: " + e.getMessage());
		}
	}
}
