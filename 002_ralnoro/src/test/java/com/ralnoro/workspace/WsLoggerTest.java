/*
 * Checks that WsLogger.setConsoleLogging with false silences a named logger's console output, even
 * when the console appender sits on the root logger and not on that logger.
 */
package com.ralnoro.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.jupiter.api.Test;

class WsLoggerTest {

    @Test
    void disablingTheConsoleStopsAnInheritedConsoleAppender() {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped only while the appender is built, so the appender writes into the
        // byte buffer and the test's own output stays on the real console.
        System.setOut(new PrintStream(console, true));
        ConsoleAppender rootConsole = new ConsoleAppender(new PatternLayout("%m%n"));
        System.setOut(out);
        rootConsole.setName("System.out");
        Logger.getRootLogger().addAppender(rootConsole);
        try {
            WsLogger.setConsoleLogging("com.ralnoro.console", false);
            Logger.getLogger("com.ralnoro.console").error("not shown");
            assertEquals("", console.toString());
        } finally {
            // Removing the appender restores the shared root logger for later tests.
            Logger.getRootLogger().removeAppender(rootConsole);
        }
    }
}
