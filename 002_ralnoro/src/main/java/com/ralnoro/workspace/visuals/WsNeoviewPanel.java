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
 * Connection panel for Neoview. It collects the user name, password and data source, and shows a
 * standard options area.
 */
public class WsNeoviewPanel extends WsEngineSpecificPanel { 

	private static final long serialVersionUID = 1L;

	// Neoview Panel
	protected JLabel datasourceLabel;
	protected JTextField m_datasource;
	
	// Parameters to capture for connecting are:
	// username, password, datasource, libpath and StandardOptions
	protected JLabel dataSourceLabel;
	protected JLabel userLabel;
	protected JLabel passLabel;
	protected JLabel pathLabel;
	protected JTextField m_userField;
	protected JPasswordField m_passwordField;
	protected JScrollPane m_standoptions;

	/**
	 * One bundle is shared by all instances. It supplies every label, mnemonic and tooltip string
	 * below.
	 */
	private static WAdminResource bundle = WAdminResource
			.getBundle(WsNeoviewPanel.class);

	/**
	 * Default Constructor
	 */
	public WsNeoviewPanel() {
		super();
		// initialize must run before layoutWidgets, because layoutWidgets adds the components that
		// initialize creates.
		initialize();
		layoutWidgets();
	}

	/**
	 * Initialize the components.
	 */
	protected void initialize() {
		// Only the data source strings use keys prefixed with this class name. The other keys are
		// shared with the other engine panels.
		dataSourceLabel = new JLabel(bundle
				.getString("WsNeoviewPanel.datasource.txt"));
		m_datasource = new JTextField();
		userLabel = new JLabel(bundle.getString("Label.Username.txt"));
		passLabel = new JLabel(bundle.getString("Label.Password.txt"));
		standoptlabel = new JLabel(bundle.getString("Label.standoption.txt"));
		m_userField = new JTextField();
		m_passwordField = new JPasswordField();
		m_standoptions = new JScrollPane();

		// Only the first character of each mnemonic entry is used. An empty entry would throw
		// StringIndexOutOfBoundsException while the panel is being built.
		userLabel.setDisplayedMnemonic(bundle.getString("Label.Username.mnem")
				.charAt(0));
		passLabel.setDisplayedMnemonic(bundle.getString("Label.Password.mnem")
				.charAt(0));
		dataSourceLabel.setDisplayedMnemonic(bundle.getString(
				"WsNeoviewPanel.Label.datasource.mnem").charAt(0));
		standoptlabel.setDisplayedMnemonic(bundle.getString(
				"Label.standoptions.mnem").charAt(0));

		m_standoptions
				.setToolTipText(bundle.getString("standoptionsToolTip.txt"));

		m_userField.setToolTipText(bundle.getString("UsernameToolTip.txt"));

		m_passwordField.setToolTipText(bundle.getString("PasswordToolTip.txt"));
		m_datasource.setToolTipText(bundle
				.getString("WsNeoviewPanel.datasourceToolTip.txt"));
	}

	/**
	 * This function will display all the components.
	 */
	protected void layoutWidgets() {
		// Grid rows are user (0), password (1), data source (2), options label (3) and options
		// area (4 to 6). Labels sit in column 0 and fields start at column 1.
		setLayout(new GridBagLayout());

		// Constraints Neoview panel

		titledBorder2 = BorderFactory.createTitledBorder(bundle
				.getString("ConnectionBorder.txt"));
		setBorder(titledBorder2);

		// Constraints for JLabel userLabel
		add(userLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 10, 5, 5), 0, 0));

		// Constraints for Textfield Username

		add(m_userField, new GridBagConstraints(1, 0, 6, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 10), 2, 0));

		// Constraints for JLabel passLabel

		add(passLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						10, 5, 5), 0, 0));

		// Constraints for TextField Password

		add(m_passwordField, new GridBagConstraints(1, 1, 6, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 10), 2, 0));

		// Constraints for JLabel dataSourceLabel

		add(dataSourceLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						10, 5, 5), 0, 0));

		// Constraints for Textfield datasource

		add(m_datasource, new GridBagConstraints(1, 2, 2, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 10), 0, 0));

		// Constraints for JLable standOption

		add(standoptlabel, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						10, 5, 5), 0, 0));

		// Constraints for JScrollPane StandardOptions

		add(m_standoptions, new GridBagConstraints(0, 4, 4, 3, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 20, 20));

	}

	
	/**
	 * This function will disable the datasource label and field.
	 */
	
	public void disableNeoviewPanel() {
		// Only the data source label and field change state. The user and password fields stay
		// editable.
		dataSourceLabel.setEnabled(false);
		m_datasource.setEnabled(false);
	}

	/**
	* This function will enable the datasource label and field.
	*/
	protected void enableNeoviewPanel() {
		dataSourceLabel.setEnabled(true);
		m_datasource.setEnabled(true);
		// The border title is reset from the same bundle key that layoutWidgets uses for the panel
		// border.
		titledBorder2.setTitle(bundle.getString("ConnectionBorder.txt"));
	}
	
		/**
	* This function will fill the respective fields with the given values.
	*/
	public void setupPanel(String userName, String password, String path,
			String dsn) {
		// The path argument is not applied to any field here.
		m_userField.setText(userName);
		m_passwordField.setText(password);
		m_datasource.setText(dsn);
	}

	/**
	* This function will return the username entered by the user.
	* @return  m_userField.getText().
	*/
	public String getUsernameParams() {
		return m_userField.getText();
	}

	/**
	* This function will return the password entered by the user.
	* @return  new String(m_passwordField.getPassword()).
	*/
	public String getPassParams() {
		// JPasswordField returns its text as a char array, which is copied into a new String on
		// each call.
		return new String(m_passwordField.getPassword());
	}

	/**
	 * This function will return the datasource entered by the user.
	 * @return   m_datasource.getText().
	 */
	public String getdatasourceparam() {
		return m_datasource.getText();
	}

}
