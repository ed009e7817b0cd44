package com.ralnoro.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class SASFormatTest {

    @Test
    void dateFormatWritesTheSasDateByWidth() {
        // SAS date 22280 is 31 December 2020 (days since 1 January 1960)
        assertEquals("31DEC2020", SASFormat.getInstance("DATE9.", Locale.US).format(22280.0));
        // The same day at width 10, year first with dashes.
        assertEquals("2020-12-31", SASFormat.getInstance("YYMMDDD10.", Locale.US).format(22280.0));
    }

    @Test
    void widthOutsideTheFormatsRangeIsRefused() {
        // Width 2 is too narrow for the DATE format, so getInstance2 throws.
        assertThrows(InvalidFormatWidthException.class, () -> SASFormat.getInstance2("DATE2.", Locale.US));
    }

    @Test
    void lowerCaseNameSmallSecondFractionAndShortDayName() throws Exception {
        // A lower-case format name is accepted.
        assertEquals("31DEC2020", SASFormat.getInstance2("date9.", Locale.US).format(22280.0));
        // SAS datetime 1893456000 is 1 January 2020 00:00:00; a tenth of a millisecond is added
        assertEquals(" 01JAN2020:00:00:00.0001", SASFormat.getInstance("DATETIME24.4", Locale.US).format(1893456000.0001));
        // the day name is cut to the width, as DOWNAME3. does
        assertEquals("Thu", SASFormat.getInstance("ENGDFDWN3.", Locale.US).format(22280.0));
    }
}
