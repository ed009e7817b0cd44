// Stand-in for com.ralnoro.util.Enum of the maker's library, with only the members this project calls.
package com.ralnoro.util;

public class Enum {
    private final String name;

    private final int value;

    /** The next constant of the subclass's chain, which the subclass links */
    protected Enum next;

    protected Enum(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    /** Position of e in the chain starting at first, or -1 */
    protected static int getIndex(Enum e, Enum first) {
        int i = 0;
        for (Enum x = first; x != null; x = x.next, i++)
            if (x == e)
                return i;
        return -1;
    }

    /** The constant at the position in the chain starting at first, or null */
    protected static Enum get(int index, Enum first) {
        Enum x = first;
        for (int i = 0; x != null && i < index; i++)
            x = x.next;
        return index < 0 ? null : x;
    }

    /** The constant with the value in the chain starting at first, or null */
    protected static Enum getEnum(int value, Enum first) {
        for (Enum x = first; x != null; x = x.next)
            if (x.value == value)
                return x;
        return null;
    }

    /** The constant with the name in the chain starting at first, or null */
    protected static Enum get(String name, Enum first) {
        for (Enum x = first; x != null; x = x.next)
            if (x.name.equals(name))
                return x;
        return null;
    }
}
