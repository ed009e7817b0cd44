/*
 * Builds a titled two-row connection form, with labels in the left column and text fields in the
 * right: one row for the subsystem ID and one for the authorization ID. The constructor runs
 * initialize before layoutWidgets because layout adds the widgets that initialize creates, and a
 * subclass overriding either must keep that order. Callers fill the fields with setupPanel and
 * read them back unchanged and untrimmed through the two getters.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Connection panel for DB2 under z/OS: the DB2 subsystem ID and the authorization ID (the schema
 * whose tables the library holds).
 */
public class WsDB2OS390Panel extends WsEngineSpecificPanel
{
	private static final long serialVersionUID = 1L;

	protected JLabel ssidLabel;
	protected JLabel schemaLabel;
	protected JTextField m_ssidField;
	protected JTextField m_schemaField;

	private static WAdminResource bundle = WAdminResource.getBundle(WsDB2OS390Panel.class);

	public WsDB2OS390Panel()
	{
		initialize();
		layoutWidgets();
	}

	protected void initialize()
	{
		ssidLabel = new JLabel(bundle.getString("WsDB2OS390Panel.Label.ssid.txt"));
		schemaLabel = new JLabel(bundle.getString("WsDB2OS390Panel.Label.authid.txt"));
		m_ssidField = new JTextField();
		m_schemaField = new JTextField();
		// Only the first character of each mnemonic resource is used, so the resource must hold at
		// least one character; setLabelFor below lets the mnemonic move focus to its field.
		ssidLabel.setDisplayedMnemonic(bundle.getString("WsDB2OS390Panel.Label.ssid.mnem").charAt(0));
		schemaLabel.setDisplayedMnemonic(bundle.getString("WsDB2OS390Panel.Label.authid.mnem").charAt(0));
		ssidLabel.setLabelFor(m_ssidField);
		schemaLabel.setLabelFor(m_schemaField);
	}

	protected void layoutWidgets()
	{
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(bundle.getString("ConnectionBorder.txt")));
		add(ssidLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		// Only the field columns have weight x 1, so they take all the extra width and stretch
		// horizontally while the labels keep their natural size.
		add(m_ssidField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
		add(schemaLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		add(m_schemaField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
	}

	/**
	 * Disables the subsystem row only; the authorization ID label and field stay editable.
	 */
	public void disableDB2OS390Panel()
	{
		ssidLabel.setEnabled(false);
		m_ssidField.setEnabled(false);
	}

	protected void enableDB2OS390Panel()
	{
		ssidLabel.setEnabled(true);
		m_ssidField.setEnabled(true);
	}

	public void setupPanel(String ssid, String authid)
	{
		m_ssidField.setText(ssid);
		m_schemaField.setText(authid);
	}

	public String getSsidParams()
	{
		return m_ssidField.getText();
	}

	public String getSchemaParams()
	{
		return m_schemaField.getText();
	}
}
