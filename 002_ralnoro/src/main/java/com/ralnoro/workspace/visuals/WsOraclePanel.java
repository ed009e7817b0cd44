/*
 * Builds a titled four-row connection form for user name, password, path and schema, with one
 * label and field per row placed by addRow. The constructor must create the widgets in initialize
 * before layoutWidgets adds them. setupPanel fills all four fields. The user name and password
 * getters return the text as typed. The path and schema getters turn the trimmed text into an
 * option fragment and return an empty string for a blank field.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Connection panel for Oracle: the user name and password, the path (the database's connect
 * name) and the schema.
 */
public class WsOraclePanel extends WsEngineSpecificPanel
{
	private static final long serialVersionUID = 1L;

	protected JLabel userLabel;
	protected JLabel passLabel;
	protected JLabel pathLabel;
	protected JLabel schemaLabel;
	protected JTextField m_userField;
	protected JPasswordField m_passwordField;
	protected JTextField m_pathField;
	protected JTextField m_schemaField;

	private static WAdminResource bundle = WAdminResource.getBundle(WsOraclePanel.class);

	public WsOraclePanel()
	{
		initialize();
		layoutWidgets();
	}

	protected void initialize()
	{
		userLabel = new JLabel(bundle.getString("Label.Username.txt"));
		passLabel = new JLabel(bundle.getString("Label.Password.txt"));
		pathLabel = new JLabel(bundle.getString("WsOraclePanel.Label.path.txt"));
		schemaLabel = new JLabel(bundle.getString("WsOraclePanel.Label.schema.txt"));
		m_userField = new JTextField();
		m_passwordField = new JPasswordField();
		m_pathField = new JTextField();
		m_schemaField = new JTextField();

		// Each mnemonic is the first character of its resource string, so that string must not be
		// empty.
		userLabel.setDisplayedMnemonic(bundle.getString("Label.Username.mnem").charAt(0));
		passLabel.setDisplayedMnemonic(bundle.getString("Label.Password.mnem").charAt(0));
		pathLabel.setDisplayedMnemonic(bundle.getString("WsOraclePanel.Label.path.mnem").charAt(0));
		schemaLabel.setDisplayedMnemonic(bundle.getString("WsOraclePanel.Label.schema.mnem").charAt(0));
		m_userField.setToolTipText(bundle.getString("UsernameToolTip.txt"));
		m_passwordField.setToolTipText(bundle.getString("PasswordToolTip.txt"));
		m_pathField.setToolTipText(bundle.getString("WsOraclePanel.pathToolTip.txt"));
		m_schemaField.setToolTipText(bundle.getString("WsOraclePanel.schemaToolTip.txt"));
	}

	protected void layoutWidgets()
	{
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(bundle.getString("ConnectionBorder.txt")));
		addRow(0, userLabel, m_userField);
		addRow(1, passLabel, m_passwordField);
		addRow(2, pathLabel, m_pathField);
		addRow(3, schemaLabel, m_schemaField);
	}

	/**
	 * Places one row, with the label in column 0 at its natural size and the field in column 1
	 * with weight x 1 so that it takes the spare width. The label is bound to its field here, so
	 * every row added through this method gets a mnemonic that focuses the field.
	 */
	private void addRow(int iRow, JLabel label, JComponent field)
	{
		label.setLabelFor(field);
		add(label, new GridBagConstraints(0, iRow, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		add(field, new GridBagConstraints(1, iRow, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
	}

	/**
	 * Only the path and schema widgets are disabled; user name and password stay editable.
	 */
	public void disableOraclePanel()
	{
		pathLabel.setEnabled(false);
		m_pathField.setEnabled(false);
		schemaLabel.setEnabled(false);
		m_schemaField.setEnabled(false);
	}

	protected void enableOraclePanel()
	{
		pathLabel.setEnabled(true);
		m_pathField.setEnabled(true);
		schemaLabel.setEnabled(true);
		m_schemaField.setEnabled(true);
	}

	public void setupPanel(String userName, String password, String path, String schema)
	{
		m_userField.setText(userName);
		m_passwordField.setText(password);
		m_pathField.setText(path);
		m_schemaField.setText(schema);
	}

	public String getUsernameParams()
	{
		return m_userField.getText();
	}

	public String getPassParams()
	{
		// The password field hands back a char array, which is copied into a new String here.
		return new String(m_passwordField.getPassword());
	}

	/**
	 * The SCHEMA= option with a space before it, or nothing when no schema is given.
	 */
	public String getSchemaParams()
	{
		// Trimming means a field holding only spaces counts as empty. For example, "  hr " becomes
		// "hr", and the result is " SCHEMA= hr", with the leading space kept for appending after
		// other options.
		String sSchema = m_schemaField.getText().trim();
		return sSchema.length() > 0 ? " SCHEMA= " + sSchema : "";
	}

	/**
	 * The PATH= option with a space before it, or nothing when no path is given.
	 */
	public String getPathParams()
	{
		// The same rule as the schema applies: "  db1 " gives " PATH= db1", and a blank field
		// gives an empty string.
		String sPath = m_pathField.getText().trim();
		return sPath.length() > 0 ? " PATH= " + sPath : "";
	}
}
