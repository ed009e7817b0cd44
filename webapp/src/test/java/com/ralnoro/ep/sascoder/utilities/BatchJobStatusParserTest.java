/*
 * Checks parseCsvToStatus on quoted CSV text: the last full row gives the status, while a short
 * row or null input gives null.
 */
package com.ralnoro.ep.sascoder.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralnoro.ep.sascoder.rest.representations.BatchJobStatus;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;

import org.junit.jupiter.api.Test;

/**
 * A background job's status file (rows written by the code SASUtils wraps around the job) is read
 * back after a new sign-in.
 */
class BatchJobStatusParserTest {

    @Test
    void lastRowOfTheStatusFileGivesTheStatus() {
        // The first row's values differ from the expected ones, so the last row wins. The second
        // file name uses doubled quotes and a comma inside quotes, which must come back as my
        // "big", job.sas.
        String csv = "\"1700000000000\",\"old.sas\",\"10\",\"BatchJobQueued\"\n"
                + "\"1700000000000\",\"my \"\"big\"\", job.sas\",\"5000\",\"BatchJobComplete\"\n";
        BatchJobStatus status = BatchJobStatusParser.parseCsvToStatus(csv);
        assertEquals("1700000000000", status.getStartTime());
        assertEquals("my \"big\", job.sas", status.getFileName());
        assertEquals("5000", status.getTimeTaken());
        assertEquals(MessageType.BatchJobComplete, status.getStatus());
    }

    @Test
    void fileWithoutCompleteRowGivesNoStatus() {
        // A row with only two fields lacks the time and status columns, and null input is
        // accepted, both giving null.
        assertNull(BatchJobStatusParser.parseCsvToStatus("\"1700000000000\",\"job.sas\"\n"));
        assertNull(BatchJobStatusParser.parseCsvToStatus(null));
    }
}
