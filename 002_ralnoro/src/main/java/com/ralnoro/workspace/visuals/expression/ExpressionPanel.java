/*
 * Adapts the shared expression builder panel: it claims bit 0 of the tab flags for its own
 * functions tab, passes the remaining bits to the base panel, and adjusts the insert icon,
 * expression label and split sizes after construction. restoreSettings and saveSettings keep the
 * divider position, selected tab and functions tab state under one key prefix, with the functions
 * tab using a nested prefix.
 */
package com.ralnoro.workspace.visuals.expression;

import com.ralnoro.expressions.visuals.ExpressionBuilderPanel;
import com.ralnoro.workspace.WorkspaceFile;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Icon;

public class ExpressionPanel extends ExpressionBuilderPanel {
	private static final String DIVIDER_LOCATION_KEY = ".DividerLocation";
	private static final String SELECTED_TAB_KEY = ".SelectedTab";
	private static final String FUNCTIONS_TAB_KEY = ".FunctionsTab";
	private FunctionsTab m_tabFunctions;

	public ExpressionPanel() {
		// Default flags 3 set bits 0 and 1; bit 0 adds the functions tab here.
		this(3);
	}

	public ExpressionPanel(FunctionsModel mdlFunctions) {
		this(mdlFunctions, 3);
	}

	public ExpressionPanel(int fTabsShown) {
		this(null, fTabsShown);
	}

	public ExpressionPanel(FunctionsModel mdlFunctions, int fTabsShown) {
		// Bit 0 is cleared before the flags are passed on, so the base panel never sees the
		// functions-tab bit; for 3 it receives 2.
		super(fTabsShown & 0xFFFFFFFE);

		setValidationButtonVisible(true);

		setSingleButtonInsertMode(true);

		// Only with bit 0 set is m_tabFunctions created; when it is clear, the field stays null.
		if ((fTabsShown & 0x1) == 1) {
			// createDefaultFunctionsTab runs inside this constructor, so a subclass override runs
			// before that subclass's own fields are initialized.
			this.m_tabFunctions = createDefaultFunctionsTab(mdlFunctions);
			addCustomTab(this.m_tabFunctions, _functionsTabLabel,
					_functionsTabToolTip);
		}

		fixInsertIcon(null);
		fixExpressionLabel();
		fixDefaultSplitLocation();
	}

	protected void fixInsertIcon(Icon icon) {
		this.JButton_Insert_BeforeTabs.setIcon(icon);
	}

	protected void fixExpressionLabel() {
		this.JPanel_LabelAndExpression.add(this.JLabel_Expression,
				new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 16, 2,
						new Insets(0, 4, 4, 0), 0, 0));
	}

	private void fixDefaultSplitLocation() {
		Dimension dimTop = this.JPanel_ExpressionAndOkCancel
				.getPreferredSize();
		Dimension dimBottom = this.JPanel_Helpers.getPreferredSize();

		// Both halves get the average preferred height, so 300 and 100 become 200 each and the
		// divider starts midway.
		int height = (dimTop.height + dimBottom.height) / 2;
		dimTop.height = height;
		dimBottom.height = height;

		this.JPanel_ExpressionAndOkCancel.setPreferredSize(dimTop);
		this.JPanel_Helpers.setPreferredSize(dimBottom);
	}

	public int getInsertPosition() {
		return this._expressionTextPane.getSelectionStart();
	}

	public void selectExpressionText(int iStart, int iEnd) {
		this._expressionTextPane.select(iStart, iEnd);
	}

	public void restoreSettings(String settingsKeyPrefix,
			WorkspaceFile appDefaults) {
		this.JSplitPane_ExpressionAndTools.setDividerLocation(appDefaults
				.getPropertyInt(settingsKeyPrefix + ".DividerLocation", -1));

		int index = appDefaults.getPropertyInt(settingsKeyPrefix
				+ ".SelectedTab", 0);

		// Only the upper bound is checked; a stored index at or beyond the current tab count is
		// ignored.
		if (index < this.JTabbedPane_Chooser.getTabCount()) {
			this.JTabbedPane_Chooser.setSelectedIndex(index);
		}
		if (this.m_tabFunctions != null) {
			this.m_tabFunctions.restoreSettings(settingsKeyPrefix
					+ ".FunctionsTab", appDefaults);
		}
	}

	public void saveSettings(String settingsKeyPrefix, WorkspaceFile appDefaults) {
		appDefaults.setPropertyInt(settingsKeyPrefix
				+ ".DividerLocation", this.JSplitPane_ExpressionAndTools
				.getDividerLocation());

		appDefaults
				.setPropertyInt(settingsKeyPrefix + ".SelectedTab",
						this.JTabbedPane_Chooser.getSelectedIndex());

		if (this.m_tabFunctions != null) {
			this.m_tabFunctions.saveSettings(settingsKeyPrefix
					+ ".FunctionsTab", appDefaults);
		}
	}

	protected FunctionsTab createDefaultFunctionsTab(FunctionsModel mdlFunctions) {
		return new FunctionsTab(mdlFunctions);
	}

	public FunctionsTab getFunctionsTab() {
		return this.m_tabFunctions;
	}
}
