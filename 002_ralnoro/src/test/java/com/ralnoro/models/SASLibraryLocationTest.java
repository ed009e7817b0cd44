/*
 * Checks that SASLibraryLocation equality and hashing let a HashSet collapse equal locations,
 * including a null location against an empty one.
 */
package com.ralnoro.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SASLibraryLocationTest {

    @Test
    void equalLocationsAreOneInAHashSet() {
        Set<SASLibraryLocation> set = new HashSet<SASLibraryLocation>();
        set.add(new SASLibraryLocation("/data/sales", "SALES"));
        set.add(new SASLibraryLocation("/data/sales", "SALES"));
        // The second add, with the same path and name, leaves one entry, so equals and hashCode
        // agree for equal path and name.
        assertEquals(1, set.size());
        // a missing location equals an empty one, so it hashes alike
        set.add(new SASLibraryLocation(null, "WORK"));
        assertTrue(set.contains(new SASLibraryLocation("", "WORK")));
    }
}
