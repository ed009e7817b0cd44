// Stand-in for com.ralnoro.MissingValues of the maker's library, with only the members this project calls:
// the missing values of a SAS number, each one object that shows as SAS shows it.
package com.ralnoro;

public class MissingValues {
    /** The plain missing value, shown as "." */
    public static final MissingValues Dot = new MissingValues(".");

    /** The special missing value ._ */
    public static final MissingValues __ = new MissingValues("_");

    /** A blank (character) missing value */
    public static final MissingValues _BLANK_ = new MissingValues(" ");

    /** The special missing values .A to .Z, shown as their letter */
    public static final MissingValues A = new MissingValues("A");
    public static final MissingValues B = new MissingValues("B");
    public static final MissingValues C = new MissingValues("C");
    public static final MissingValues D = new MissingValues("D");
    public static final MissingValues E = new MissingValues("E");
    public static final MissingValues F = new MissingValues("F");
    public static final MissingValues G = new MissingValues("G");
    public static final MissingValues H = new MissingValues("H");
    public static final MissingValues I = new MissingValues("I");
    public static final MissingValues J = new MissingValues("J");
    public static final MissingValues K = new MissingValues("K");
    public static final MissingValues L = new MissingValues("L");
    public static final MissingValues M = new MissingValues("M");
    public static final MissingValues N = new MissingValues("N");
    public static final MissingValues O = new MissingValues("O");
    public static final MissingValues P = new MissingValues("P");
    public static final MissingValues Q = new MissingValues("Q");
    public static final MissingValues R = new MissingValues("R");
    public static final MissingValues S = new MissingValues("S");
    public static final MissingValues T = new MissingValues("T");
    public static final MissingValues U = new MissingValues("U");
    public static final MissingValues V = new MissingValues("V");
    public static final MissingValues W = new MissingValues("W");
    public static final MissingValues X = new MissingValues("X");
    public static final MissingValues Y = new MissingValues("Y");
    public static final MissingValues Z = new MissingValues("Z");

    private final String text;

    private MissingValues(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }

    /** The text shown for a missing value: "." for the plain one, the letter or "_" for a special one, a blank for _BLANK_ */
    public static String toDisplayString(MissingValues value, java.util.Locale locale) {
        return value.text;
    }
}
