// Stand-in for com.ralnoro.app.VersionSpec of the maker's library: a dotted version number
// such as 4.2.1, compared part by part.
package com.ralnoro.app;

public class VersionSpec implements Comparable<Object> {
    private final int[] m_parts;

    public VersionSpec(String sVersion) {
        String[] a = sVersion.trim().split("\\.");
        m_parts = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            String digits = a[i].replaceAll("[^0-9].*$", "");
            m_parts[i] = digits.length() == 0 ? 0 : Integer.parseInt(digits);
        }
    }

    /** Whether the other version is this one (missing trailing parts count as 0). */
    public boolean includes(Object other) {
        return compareTo(other) == 0;
    }

    public int compareTo(Object other) {
        VersionSpec v = other instanceof VersionSpec ? (VersionSpec) other : new VersionSpec(String.valueOf(other));
        for (int i = 0; i < Math.max(m_parts.length, v.m_parts.length); i++) {
            int a = i < m_parts.length ? m_parts[i] : 0;
            int b = i < v.m_parts.length ? v.m_parts[i] : 0;
            if (a != b)
                return a < b ? -1 : 1;
        }
        return 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_parts.length; i++)
            sb.append(i == 0 ? "" : ".").append(m_parts[i]);
        return sb.toString();
    }
}
