/*
 * Builds a titled one-row form that holds the library path and returns that path quoted for a
 * libname statement. initialize must run before layoutWidgets, which adds the label and field that
 * initialize creates.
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
 * Connection panel for the SAS engine: a library is a directory, so the panel asks for its path.
 */
public class WsSASPanel extends WsEngineSpecificPanel
{
	private static final long serialVersionUID = 1L;

	protected JLabel pathLabel;
	protected JTextField m_pathField;

	private static WAdminResource bundle = WAdminResource.getBundle(WsSASPanel.class);

	public WsSASPanel()
	{
		initialize();
		layoutWidgets();
	}

	protected void initialize()
	{
		pathLabel = new JLabel(bundle.getString("WsSASPanel.Label.path.txt"));
		// Only the first character of the mnemonic resource is used.
		pathLabel.setDisplayedMnemonic(bundle.getString("WsSASPanel.Label.path.mnem").charAt(0));
		m_pathField = new JTextField();
		m_pathField.setToolTipText(bundle.getString("WsSASPanel.pathToolTip.txt"));
		pathLabel.setLabelFor(m_pathField);
	}

	protected void layoutWidgets()
	{
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(bundle.getString("ConnectionBorder.txt")));
		add(pathLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		// Weight y of 1 with a north-west anchor gives the single row all the spare height, while
		// keeping the label and field at the top left instead of centred vertically.
		add(m_pathField, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
	}

	public void disableSASPanel()
	{
		pathLabel.setEnabled(false);
		m_pathField.setEnabled(false);
	}

	protected void enableSASPanel()
	{
		pathLabel.setEnabled(true);
		m_pathField.setEnabled(true);
	}

	public void setupPanel(String path)
	{
		m_pathField.setText(path);
	}

	/**
	 * The path in double quotes, as a libname statement takes it (double quotes inside doubled).
	 */
	public String getPathParams()
	{
		// The text is not trimmed, so spaces stay inside the quotes. For example, my"dir becomes
		// "my""dir" with its outer quotes.
		return "\"" + m_pathField.getText().replace("\"", "\"\"") + "\"";
	}
}
