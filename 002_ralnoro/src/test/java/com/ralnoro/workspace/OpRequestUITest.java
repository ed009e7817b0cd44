/*
 * Checks that OpRequestUI.exec calls the named method on the target object and returns its result,
 * even when the only argument is null.
 */
package com.ralnoro.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class OpRequestUITest {

    @Test
    void execPassesANullArgument() {
        // runs the operation on its thread without the progress display
        OpRequestUI ui = new OpRequestUI() {
            public void execute(Runnable runOperation) {
                m_threadOperation = new Thread(runOperation);
                m_threadOperation.start();
            }
        };
        List<Object> list = new ArrayList<>();

        // List.add returns true, so exec gives Boolean.TRUE, and the list then holds exactly one
        // null element.
        assertEquals(Boolean.TRUE, ui.exec(list, "add", new Object[] {null}));
        assertEquals(Collections.singletonList(null), list);
    }
}
