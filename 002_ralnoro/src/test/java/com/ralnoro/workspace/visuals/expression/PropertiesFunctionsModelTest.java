/*
 * Checks that a functions model, loaded from a test resource with the SQL prefix, files each
 * function under its category with its display name and insert text, and leaves out a function
 * whose category is unknown. It also checks that an expression panel writes back the divider
 * location it restored.
 */
package com.ralnoro.workspace.visuals.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WorkspaceFile;

import org.junit.jupiter.api.Test;

class PropertiesFunctionsModelTest {

    @Test
    void functionsAreFiledUnderTheirCategoryWithTheTextTheyInsert() {
        PropertiesFunctionsModel mdl = new PropertiesFunctionsModel();
        // Both tests load the same resource, so the counts asserted below depend on what it
        // contains.
        mdl.load(new WAdminResource(ExpressionPanel.class, "TestFunctions"), PropertiesFunctionsModel.SQL_LANGUAGE_PREFIX);

        Function substr = mdl.findCategory("Character").getFunctions()[0];
        assertEquals("SUBSTR", substr.getDisplayName());
        assertEquals("SUBSTR(<character>, <position>)", substr.getInsertString());
        // Aggregate functions keep their argument in the name
        assertEquals("COUNT(argument)", mdl.findCategory("Aggregate").getFunctions()[0].getDisplayName());
    }

    @Test
    void aFunctionOfAnUnknownCategoryIsLeftOut() {
        PropertiesFunctionsModel mdl = new PropertiesFunctionsModel();
        mdl.load(new WAdminResource(ExpressionPanel.class, "TestFunctions"), PropertiesFunctionsModel.SQL_LANGUAGE_PREFIX);

        // Two functions are expected in all, and findCategory is expected to return null for
        // "Statistics" rather than an empty category.
        assertEquals(2, mdl.getAllFunctions().length);
        assertEquals(null, mdl.findCategory("Statistics"));
    }

    @Test
    void settingsOfAPanelWithoutFunctionsTabAreSavedAndRestored() {
        ExpressionPanel pnl = new ExpressionPanel(2);
        WorkspaceFile appDefaults = new WorkspaceFile();
        appDefaults.setPropertyInt("Expr.DividerLocation", 120);
        pnl.restoreSettings("Expr", appDefaults);
        pnl.saveSettings("Expr", appDefaults);
        // The default of -1 makes the assertion fail if saving removed the key instead of writing
        // 120 back.
        assertEquals(120, appDefaults.getPropertyInt("Expr.DividerLocation", -1));
    }
}
