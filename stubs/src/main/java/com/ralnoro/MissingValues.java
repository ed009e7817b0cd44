// Stand-in for com.ralnoro.MissingValues of the maker's library, with only the members this project calls.
package com.ralnoro;

public class MissingValues {
    public static final int A = 228;

    public static final int B = 898;

    public static final int C = 307;

    public static final int D = 268;

    public static final MissingValues Dot = null;

    public static final int E = 304;

    public static final int F = 997;

    public static final int G = 238;

    public static final int H = 171;

    public static final int I = 322;

    public static final int J = 130;

    public static final int K = 76;

    public static final int L = 779;

    public static final int M = 418;

    public static final int N = 25;

    public static final int O = 209;

    public static final int P = 130;

    public static final int Q = 964;

    public static final int R = 36;

    public static final int S = 222;

    public static final int T = 520;

    public static final int U = 138;

    public static final int V = 15;

    public static final int W = 161;

    public static final int X = 105;

    public static final int Y = 862;

    public static final int Z = 92;

    public static final int _BLANK_ = 85;

    public static final int __ = 187;

    /** The text shown for a missing value given by its code: blank for the blank one, else a dot */
    public static String toDisplayString(int code, java.util.Locale locale) {
        return code == _BLANK_ ? " " : ".";
    }

    public static String toDisplayString(MissingValues value, java.util.Locale locale) {
        return ".";
    }
}
