/*
 * Tests how WsDBMSPanel builds LIBNAME option text from the chosen engine's panel, which engine
 * panel is shown, and that re-enabling a panel keeps its "Connection" border title.
 */
package com.ralnoro.workspace.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

class WsDBMSPanelTest {

    @Test
    void libnameOptionsFollowTheChosenEngine() {
        WsDBMSPanel pnl = new WsDBMSPanel();

        pnl.setEnginePanel(WsDBMSPanel.ENGINEORACLE);
        pnl.m_OracleType.setupPanel("scott", "tiger", "orcl", "");
        // With an empty schema no SCHEMA= option appears; filling it in adds SCHEMA= between
        // PASSWORD= and PATH=.
        assertEquals("USER= scott PASSWORD= tiger PATH= orcl", pnl.getlibnameparams());
        pnl.m_OracleType.setupPanel("scott", "tiger", "orcl", "hr");
        assertEquals("USER= scott PASSWORD= tiger SCHEMA= hr PATH= orcl", pnl.getlibnameparams());

        pnl.setEnginePanel(WsDBMSPanel.ENGINEPOSTGRES);
        // The null third argument adds no option, and the fourth becomes DATASRC=.
        pnl.m_PostgresType.setupPanel("u", "p", null, "pgdsn");
        assertEquals("USER= u PASSWORD= p DATASRC= pgdsn", pnl.getlibnameparams());

        pnl.setEnginePanel(WsDBMSPanel.ENGINESAS);
        pnl.m_SASType.setupPanel("/data/my \"lib\"");
        // The SAS engine option is the path in double quotes, with each double quote inside it
        // doubled.
        assertEquals("\"/data/my \"\"lib\"\"\"", pnl.getlibnameparams());

        // an engine number that is no engine gives no options
        pnl.setEnginePanel(99);
        assertEquals(" ", pnl.getlibnameparams());
    }

    @Test
    void eachDB2EngineHasItsOwnPanelAndCard() {
        WsDBMSPanel pnl = new WsDBMSPanel();
        assertSame(pnl.m_DB2OS390Type, pnl.getEngineSpecificPanel(WsDBMSPanel.ENGINEDB2OS390));

        pnl.setEnginePanel(WsDBMSPanel.ENGINEDB2OS390);
        // Each DB2 engine number switches to its own panel, which then becomes visible.
        assertTrue(pnl.m_DB2OS390Type.isVisible());
        pnl.setEnginePanel(WsDBMSPanel.ENGINEDB2UDB);
        assertTrue(pnl.m_DB2UDBType.isVisible());
    }

    @Test
    void enablingTheChosenEnginesPanelKeepsItsBorderTitle() {
        WsDBMSPanel pnl = new WsDBMSPanel();
        // The loop covers every engine number from ENGINESAS to ENGINEVERTICA, so it assumes these
        // numbers are consecutive.
        for (int engine = WsDBMSPanel.ENGINESAS; engine <= WsDBMSPanel.ENGINEVERTICA; engine++) {
            pnl.setEnginePanel(engine);
            pnl.disablePanel();
            pnl.enablepanel();
            assertEquals("Connection", ((TitledBorder) pnl.getEngineSpecificPanel(engine).getBorder()).getTitle());
        }
    }
}
