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
        assertEquals("2020-12-31", SASFormat.getInstance("YYMMDDD10.", Locale.US).format(22280.0));
    }

    @Test
    void widthOutsideTheFormatsRangeIsRefused() {
        assertThrows(InvalidFormatWidthException.class, () -> SASFormat.getInstance2("DATE2.", Locale.US));
    }
}
