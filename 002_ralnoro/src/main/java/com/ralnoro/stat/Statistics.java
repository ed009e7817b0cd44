/*
 * Defines 39 named statistic constants, each with a distinct integer value from 1 to 39, using the
 * linked-list pattern of the base Enum class. Each constructor call pushes the new instance onto
 * the front of a static chain headed by first, so the chain ends up in reverse declaration order,
 * with CSS first and VAR last. Lookups by index, value or name pass that head to the base class.
 * Serialization writes only the integer value and maps it back to the shared instance.
 */
package com.ralnoro.stat;

import com.ralnoro.util.Countable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class Statistics extends com.ralnoro.util.Enum implements Countable {

    public int count() { return count; } // return number of enums

    public Statistics getNext() { return (Statistics) next; }

    public com.ralnoro.util.Enum getNextEnum() { return next; }

    public int getIndex() { return getIndex(this, first); }

    // typed wrappers around the generic Enum lookups
    public static Statistics   get(int index) { return (Statistics) get(   index, first); }
    public static Statistics getEnum(int value) { return (Statistics) getEnum(value, first); }
    public static Statistics   get(String name) {
        return (Statistics) get(name, first); }

    public void write(ObjectOutputStream os) throws IOException {
        os.writeInt(getValue()); }
    public static Statistics read(ObjectInputStream is) throws IOException {
        // When getEnum gives back null for a value it cannot map, read throws IOException, so
        // callers never receive a null constant.
        int value = is.readInt(); Statistics enum_ = getEnum(value);
        if (enum_ == null) { throw new IOException(); } return enum_; }

    public static Statistics  getFirst() { return first; }
    public static Statistics[]  getEnums() {
        // The array is sized by the declared count rather than by walking the chain, so count must
        // equal the number of constructor calls; here 39 slots are filled in chain order, with CSS
        // at 0 and VAR at 38.
        Statistics[] enums = new Statistics[ count ]; int i = 0;
        for (Statistics e = getFirst(); e != null; e = e.getNext()) {
            enums[ i++ ] = e;
        }
        return enums;
    }
    /**
     * This field must stay above the constants, because static initializers run in textual order;
     * placed after them, it would reset the head to null once all 39 were linked.
     */
    private static Statistics first = null; // head of list (like Enum.first)

    private Statistics(String name, int value) { // constructor
        // VAR is built first, so its next is null and it ends the chain; each later constant
        // points at the previous head, which leaves CSS as the final head.
        super(name, value); next = first; first = this; } // link to chain

    /**
     * This is a compile-time constant, so its value is available even before the static constant
     * fields below are initialized.
     */
    public static final int  count = 39; // number of enums

    public static final Statistics VAR =
        new Statistics("VAR", 39);
    public static final Statistics USS =
        new Statistics("USS", 38);
    public static final Statistics UCLM =
        new Statistics("UCLM", 37);
    public static final Statistics T =
        new Statistics("T", 36);
    public static final Statistics SUMWGT =
        new Statistics("SUMWGT", 35);
    public static final Statistics SUM =
        new Statistics("SUM", 34);
    public static final Statistics STDMEAN =
        new Statistics("STDMEAN", 33);
    public static final Statistics STDERR =
        new Statistics("STDERR", 32);
    public static final Statistics STD =
        new Statistics("STD", 31);
    public static final Statistics SKEWNESS =
        new Statistics("SKEWNESS", 30);
    public static final Statistics SIGNRANK =
        new Statistics("SIGNRANK", 29);
    public static final Statistics RANGE =
        new Statistics("RANGE", 28);
    public static final Statistics QRANGE =
        new Statistics("QRANGE", 27);
    public static final Statistics Q3 =
        new Statistics("Q3", 26);
    public static final Statistics Q1 =
        new Statistics("Q1", 25);
    public static final Statistics PROBT =
        new Statistics("PROBT", 24);
    public static final Statistics PROBS =
        new Statistics("PROBS", 23);
    public static final Statistics PROBN =
        new Statistics("PROBN", 22);
    public static final Statistics PROBM =
        new Statistics("PROBM", 21);
    public static final Statistics P99 =
        new Statistics("P99", 20);
    public static final Statistics P95 =
        new Statistics("P95", 19);
    public static final Statistics P90 =
        new Statistics("P90", 18);
    public static final Statistics P5 =
        new Statistics("P5", 17);
    public static final Statistics P10 =
        new Statistics("P10", 16);
    public static final Statistics P1 =
        new Statistics("P1", 15);
    public static final Statistics NORMAL =
        new Statistics("NORMAL", 14);
    public static final Statistics NOBS =
        new Statistics("NOBS", 13);
    public static final Statistics NMISS =
        new Statistics("NMISS", 12);
    public static final Statistics N =
        new Statistics("N", 11);
    public static final Statistics MSIGN =
        new Statistics("MSIGN", 10);
    public static final Statistics MODE =
        new Statistics("MODE", 9);
    public static final Statistics MIN =
        new Statistics("MIN", 8);
    public static final Statistics MEDIAN =
        new Statistics("MEDIAN", 7);
    public static final Statistics MEAN =
        new Statistics("MEAN", 6);
    public static final Statistics MAX =
        new Statistics("MAX", 5);
    public static final Statistics LCLM =
        new Statistics("LCLM", 4);
    public static final Statistics KURTOSIS =
        new Statistics("KURTOSIS", 3);
    public static final Statistics CV =
        new Statistics("CV", 2);
    public static final Statistics CSS =
        new Statistics("CSS", 1);

} // end (Statistics) Enum
