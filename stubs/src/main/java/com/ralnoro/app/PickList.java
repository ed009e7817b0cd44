// Stand-in for com.ralnoro.app.PickList of the maker's library: the list of plug-ins an
// application picks from the installation repository, one "name [version]" a line ('#' starts
// a comment).
package com.ralnoro.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PickList {
    private final List<String[]> m_entries = new ArrayList<String[]>();

    public PickList(InputStream in) throws IOException {
        this(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public PickList(Reader in) throws IOException {
        BufferedReader r = new BufferedReader(in);
        try {
            for (String line; (line = r.readLine()) != null;) {
                int iHash = line.indexOf('#');
                String s = (iHash < 0 ? line : line.substring(0, iHash)).trim();
                if (s.length() > 0)
                    m_entries.add(s.split("\\s+", 2));
            }
        } finally {
            r.close();
        }
    }

    /** Entries as {name} or {name, version}. */
    public List<String[]> getEntries() {
        return m_entries;
    }
}
