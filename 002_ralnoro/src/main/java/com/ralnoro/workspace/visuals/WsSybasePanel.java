package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Sybase Panel Class extends WsEngineSpecificPanel.
 * 
 * Contains USERNAME,PASSWORD and STANDARD OPTIONS
 * 
 */

public class WsSybasePanel extends WsEngineSpecificPanel {

	private static final long serialVersionUID = 1L;
	protected JLabel datasourceLabel;

	protected JTextField m_datasource;

	protected JLabel dataSourceLabel;
	protected JLabel userLabel;
	protected JLabel passLabel;
	protected JLabel pathLabel;
	protected JTextField m_userField;
	protected JPasswordField m_passwordField;
	protected JScrollPane m_standoptions;

	private static WAdminResource bundle = WAdminResource.getBundle(WsSybasePanel.class);

	// PUBLIC CONSTRUCTOR
	public WsSybasePanel() {
		initialize();
		layoutWidgets();
	}

	/**
	 * Initializes Sybase Panel attributes
	 */
	protected void initialize() {
		dataSourceLabel = new JLabel(bundle.getString("WsSybasePanel.datasource.txt"));
		m_datasource = new JTextField();
		userLabel = new JLabel(bundle.getString("Label.Username.txt"));
		passLabel = new JLabel(bundle.getString("Label.Password.txt"));
		standoptlabel = new JLabel(bundle.getString("Label.standoption.txt"));

		m_userField = new JTextField();
		m_passwordField = new JPasswordField();
		m_standoptions = new JScrollPane();

		// Each mnemonic takes only the first character of its bundle value, so an empty value
		// throws StringIndexOutOfBoundsException.
		userLabel.setDisplayedMnemonic((bundle.getString("Label.Username.mnem")).charAt(0));
		passLabel.setDisplayedMnemonic((bundle.getString("Label.Password.mnem")).charAt(0));
		dataSourceLabel.setDisplayedMnemonic((bundle.getString("WsSybasePanel.Label.datasource.mnem")).charAt(0));
		standoptlabel.setDisplayedMnemonic((bundle.getString("Label.standoptions.mnem")).charAt(0));

		// set the Tooltip Text of Objects
		m_standoptions.setToolTipText(bundle.getString("standoptionsToolTip.txt"));
		m_userField.setToolTipText(bundle.getString("UsernameToolTip.txt"));
		m_passwordField.setToolTipText(bundle.getString("PasswordToolTip.txt"));
		m_datasource.setToolTipText(bundle.getString("WsSybasePanel.datasourceToolTip.txt"));

	}

	/**
	 * Layout the elements of Sybase Panel
	 */
	protected void layoutWidgets() {

		setLayout(new GridBagLayout());
		titledBorder2 = BorderFactory.createTitledBorder(bundle.getString("ConnectionBorder.txt"));
		setBorder(titledBorder2);
		// Column 0 holds the labels and columns 1 onward the fields; each row pairs one label with
		// its field.
		add(userLabel, new GridBagConstraints(0, // x
				0, // y
				1, // w
				1, // h
				0.0, // wx
				0.0, // wy
				GridBagConstraints.WEST, // anchor
				GridBagConstraints.NONE, // fill
				new Insets(5, 10, 5, 5), // insets
				0, 0)); // padx,
		// pady
		add(m_userField, new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 2, 0));
		add(passLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		// Only the password and data source fields have nonzero weights, so they take up any extra
		// space.
		add(m_passwordField, new GridBagConstraints(1, 1, 6, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 2, 0));
		add(dataSourceLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		add(m_datasource, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0));
		add(standoptlabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
		// The options pane starts at column 0 below its label and spans 4 columns and 3 rows, with
		// 20 pixels of padding each way.
		add(m_standoptions, new GridBagConstraints(0, 4, 4, 3, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 20, 20));

	}

	/**
	 * Makes Sybase Panel elements disable
	 */
	public void disableSybasePanel() {
		// Only the data source label and field are disabled; the user and password fields stay
		// enabled.
		dataSourceLabel.setEnabled(false);
		m_datasource.setEnabled(false);

	}

	/**
	 * Makes Sybase Panel elements enable
	 */
	protected void enableSybasePanel() {
		dataSourceLabel.setEnabled(true);
		m_datasource.setEnabled(true);
		// This resets the title of the border set in layoutWidgets.
		titledBorder2.setTitle(bundle.getString("ConnectionBorder.txt"));

	}

	/**
	 * To setup the panel presets for an existing workspace server pass the values. The args are in order of:
	 * <p>
	 * USER, PW, Path, DS Param
	 * 
	 * @param String
	 *            User Name Parameter
	 * @param String
	 *            Password Parameter
	 * @param String
	 *            Path Parameter
	 * @param String
	 *            Data Source Parameter
	 */
	public void setupPanel(String userName, String password, String path, String dsn) {
		m_userField.setText(userName);
		m_passwordField.setText(password);
		// path is accepted but not used; only the user, password and data source are filled in.
		m_datasource.setText(dsn);
	}

	/**
	 * To get the Username from the form.
	 * 
	 * @return <code>String</code>
	 */
	public String getUsernameParams() {
		return m_userField.getText();
	}

	/**
	 * To get the Password from the form.
	 * 
	 * @return <code>String</code>
	 */
	public String getPassParams() {
		// Builds a String from the char array that JPasswordField returns.
		return new String(m_passwordField.getPassword());
	}

	/**
	 * To get the data source from the form.
	 * 
	 * @return <code>String</code>
	 */
	public String getdatasourceparam() {
		return m_datasource.getText();
	}

}
