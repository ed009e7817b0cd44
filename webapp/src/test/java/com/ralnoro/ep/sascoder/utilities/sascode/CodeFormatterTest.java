/*
 * Runs CodeFormatter over SAS text read from a StringReader and written into a StringWriter.
 * format returns null on success or a warning text. The output is compared exactly, tabs and
 * newlines included.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The code formatter's job: program text is split into statements and indented by step and block.
 */
class CodeFormatterTest {

    @Test
    void indentsStepsAndBlocks() throws Exception {
        StringWriter out = new StringWriter();
        String warning = new CodeFormatter(new StringReader(
            "data a; set b; if x>1 then do; y=2; end; run; proc print data=a; run;"), out, Locale.ENGLISH).format();
        assertNull(warning);
        // Statements inside a step get one tab. "if" is preceded by a blank line and broken after
        // "then", the do block goes one level deeper, and run returns to column zero followed by a
        // blank line.
        assertEquals("data a;\n\tset b;\n\n\tif x>1 then\n\t\tdo;\n\t\t\ty=2;\n\t\tend;\nrun;\n\n"
            + "proc print data=a;\nrun;\n\n", out.toString());
    }

    @Test
    void quotingFunctionWithBlankBeforeParenthesis() throws Exception {
        StringWriter out = new StringWriter();
        // The blank between %str and its parenthesis is dropped, and the semicolon inside the
        // parentheses does not end the title statement.
        assertNull(new CodeFormatter(new StringReader("title %str (a;b); data a; run;"), out, Locale.ENGLISH).format());
        assertEquals("title %str(a;b);\n\ndata a;\nrun;\n\n", out.toString());
    }

    @Test
    void unclosedQuoteIsReportedAndTheRestLeftAsIs() throws Exception {
        StringWriter out = new StringWriter();
        String warning = new CodeFormatter(new StringReader("data a; x='abc; run;"), out, Locale.ENGLISH).format();
        assertEquals("The quoted string that starts on line 1, character 11 is not closed; "
            + "the code was not formatted after it.", warning);
        assertEquals("data a;\n\tx='abc; run;", out.toString());
    }
}
