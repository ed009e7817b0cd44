/*
 * A browsable text field whose browse dialog is an expression builder, seeded with the field's
 * current text and with the physical table held as its data.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.workspace.visuals.ExpressionBuilderTab;

import java.util.ArrayList;

public class WsExpressionTextField extends WsAbstractBrowsableTextField {
    
    private static final long serialVersionUID = 1L;
	private WAdminResource bundle = WAdminResource.getBundle(WsExpressionTextField.class);
    

    public WsExpressionTextField(PhysicalTable tbl, String sExpression) {
        super(sExpression, tbl);
    }

    /**
     * Pop up the Expression Builder.
     */
    protected void showDialog() {
        // The table list holds that one table, or stays empty when no table is set.
        ArrayList tables = new ArrayList(1);
        PhysicalTable physicalTable = (PhysicalTable) getData();
        
        if (physicalTable != null) {
            tables.add(physicalTable);
        }

        String expression = m_txt.getText();
        
        // The builder gets an empty first list and the table list. Its text is set before the
        // dialog opens, so editing starts from the field's value.
        ExpressionBuilderTab tabExpressionBuilder = new ExpressionBuilderTab(new ArrayList(), tables, false);
        tabExpressionBuilder.setExpression(expression);
        
        WAStandardDialog dialog = new WAStandardDialog(Workspace.getWorkspace(), bundle.getString("WsExpressionTextField.ExpressionBuilder.Title.txt"), true, tabExpressionBuilder);
        dialog.setResizable(true);
        dialog.show();
        // A return value of OK replaces the text with the built expression. Any other result leaves
        // the text unchanged.
        if (dialog.getReturnValue() == WAStandardDialog.OK) {
            m_txt.setText(tabExpressionBuilder.getExpression());
        }
        
        // Focus returns to the field whatever the dialog's result.
        m_txt.requestFocus();
    }

}
