package com.ralnoro.workspace.visuals;

import com.ralnoro.expressions.visuals.CustomTabInterface;
import com.ralnoro.expressions.visuals.ExpressionBuilderInterface;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.expression.ExpressionPanel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Page that builds an expression: the expression panel with its functions tab, and a columns tab
 * offering the given columns and the columns of the given tables for insertion.
 */
public class ExpressionBuilderTab extends WAPropertyTab {
	private static final long serialVersionUID = 1L;
	private static WAdminResource bundle = WAdminResource.getBundle(ExpressionBuilderTab.class);

	private ExpressionPanel m_pnlExpression;

	/**
	 * @param lColumns        Columns offered as they are
	 * @param lTables         Tables (PhysicalTable) whose columns are offered
	 * @param bQualifyColumns true to put the table name before a table's column, as in TABLE.COLUMN
	 */
	public ExpressionBuilderTab(List lColumns, List lTables, boolean bQualifyColumns) {
		super(bundle.getString("ExpressionBuilderTab.Title.txt"));

		ColumnsTab tabColumns = new ColumnsTab();
		// One try covers both loops: a failure stops adding at that point, the columns added so
		// far stay, and the tab is still built.
		try {
			for (int iColumn = 0; iColumn < lColumns.size(); iColumn++) {
				// Each list element must be a Column, or the cast throws.
				tabColumns.m_mdlColumns.addElement(((Column)lColumns.get(iColumn)).getSASColumnName());
			}
			for (int iTable = 0; iTable < lTables.size(); iTable++) {
				PhysicalTable table = (PhysicalTable)lTables.get(iTable);
				// With qualifying on, column QTY of table ORDERS is offered as "ORDERS.QTY".
				String sPrefix = bQualifyColumns ? table.getSASTableName() + "." : "";
				List lTableColumns = table.getColumns();
				for (int iColumn = 0; iColumn < lTableColumns.size(); iColumn++) {
					tabColumns.m_mdlColumns.addElement(sPrefix + ((Column)lTableColumns.get(iColumn)).getSASColumnName());
				}
			}
		} catch (MdException ex) {
			Workspace.getDefaultLogger().error("", ex);
		} catch (RemoteException ex) {
			Workspace.getDefaultLogger().error("", ex);
		}

		// The columns tab is filled before it is handed to the expression panel.
		m_pnlExpression = new ExpressionPanel();
		m_pnlExpression.addCustomTab(tabColumns, bundle.getString("ExpressionBuilderTab.Columns.txt"),
				bundle.getString("ExpressionBuilderTab.Columns.ToolTip.txt"));
		setLayout(new BorderLayout());
		add(m_pnlExpression, BorderLayout.CENTER);
	}

	public void setExpression(String sExpression) {
		m_pnlExpression.setExpressionText(sExpression);
	}

	public String getExpression() {
		return m_pnlExpression.getExpressionText();
	}

	/**
	 * Lists the column names; the selected one is inserted by the insert button or a double click.
	 */
	private static class ColumnsTab extends JPanel implements CustomTabInterface {
		private static final long serialVersionUID = 1L;

		/**
		 * The enclosing constructor fills this model directly.
		 */
		private DefaultListModel m_mdlColumns = new DefaultListModel();
		private JList m_lstColumns = new JList(m_mdlColumns);
		private ExpressionBuilderInterface m_builder;

		ColumnsTab() {
			super(new BorderLayout());
			m_lstColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Every selection change, clearing included, lets the builder check the insert button
			// again.
			m_lstColumns.addListSelectionListener(ev -> {
				if (m_builder != null) m_builder.insertExpressionTextChanged();
			});
			m_lstColumns.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent ev) {
					// A double click inserts only under the insert button's own condition, a
					// selection.
					if (ev.getClickCount() == 2 && m_builder != null && isInsertButtonEnabled()) {
						m_builder.insertExpressionText(getInsertText());
					}
				}
			});
			add(new JScrollPane(m_lstColumns), BorderLayout.CENTER);
		}

		public boolean isInsertButtonEnabled() {
			return m_lstColumns.getSelectedValue() != null;
		}

		public void setExpressionBuilder(ExpressionBuilderInterface builder) {
			m_builder = builder;
		}

		/**
		 * Null when nothing is selected.
		 */
		public String getInsertText() {
			return (String)m_lstColumns.getSelectedValue();
		}
	}
}
