/*
 * Collects a user name, password and data source for a connection, each with a localized label,
 * mnemonic and tool tip from the class resource bundle. The constructor creates the widgets and
 * then lays them out on a grid bag under a titled border. setupPanel fills the fields, and the
 * three getters read them back as strings. The data source label and field can be switched off and
 * on again; switching them on also resets the border title, which exists only once layout has run.
 */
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
 * This panel encapsulates the user name, password and data source fields used
 * when working with Federation servers.
 */
public class WsFederationServerPanel extends WsEngineSpecificPanel{

	private static final long serialVersionUID = 1L;

	protected JLabel datasourceLabel;

	/**
	 * Holds the data source name; setupPanel writes it from its dsn argument and
	 * getdatasourceparam reads it.
	 */
	protected JTextField m_datasource;
	protected JLabel dataSourceLabel;
	protected JLabel userLabel;
	protected JLabel passLabel;
	protected JLabel pathLabel;
	protected JTextField m_userField;
	protected JPasswordField m_passwordField;
	protected JScrollPane m_standoptions;

	private static WAdminResource bundle;	

	static{
		bundle = WAdminResource.getBundle(WsFederationServerPanel.class);
	}

	/**
	 * Constructor
	 */
	public WsFederationServerPanel(){
		// initialize must run first, because layoutWidgets adds the components it creates, and
		// adding a null component to a container throws NullPointerException.
		this.initialize();
		layoutWidgets();
	}

	/**
	 * Get the instances and initialize them 
	 */
	protected void initialize() {
		dataSourceLabel = new JLabel(bundle.getString("WsFederationServerPanel.datasource.txt"));
		m_datasource = new JTextField();
		userLabel = new JLabel(bundle.getString("Label.Username.txt"));
		passLabel = new JLabel(bundle.getString("Label.Password.txt"));
		standoptlabel = new JLabel(bundle.getString("Label.standoption.txt"));
		m_userField = new JTextField();
		m_passwordField = new JPasswordField();
		m_standoptions = new JScrollPane();

		// Each mnemonic is the first character of its resource string, so an empty value throws
		// StringIndexOutOfBoundsException while the panel is built.
		userLabel.setDisplayedMnemonic(bundle.getString("Label.Username.mnem").charAt(0));
		passLabel.setDisplayedMnemonic(bundle.getString("Label.Password.mnem").charAt(0));
		dataSourceLabel.setDisplayedMnemonic(bundle.getString("WsFederationServerPanel.Label.datasource.mnem").charAt(0));
		standoptlabel.setDisplayedMnemonic(bundle.getString("Label.standoptions.mnem").charAt(0));

		m_standoptions.setToolTipText(bundle.getString("standoptionsToolTip.txt"));
		m_userField.setToolTipText(bundle.getString("UsernameToolTip.txt"));
		m_passwordField.setToolTipText(bundle.getString("PasswordToolTip.txt"));
		m_datasource.setToolTipText(bundle.getString("WsFederationServerPanel.datasourceToolTip.txt"));
	}

	/**
	 * Layout the panel with all the components 
	 */
	protected void layoutWidgets() {
		setLayout(new GridBagLayout());
		// The border is kept in titledBorder2 so that enableFederationServeranel can set its title
		// again later.
		titledBorder2 = BorderFactory.createTitledBorder(bundle.getString("ConnectionBorder.txt"));
		setBorder(titledBorder2);		
		// Rows 0 to 3 put a label in column 0 with a wider left inset, and each field starts in
		// column 1, so the labels line up in one column.
		add(userLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 10, 5, 5), 0, 0));
		add(m_userField, new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 10), 2, 0));
		add(passLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 10, 5, 5), 0, 0));
		// Only the password and data source fields have weight 1.0, so extra space goes to them
		// rather than to the user name row.
		add(m_passwordField, new GridBagConstraints(1, 1, 6, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 10), 2, 0));
		add(dataSourceLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 10, 5, 5), 0, 0));
		add(m_datasource, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 10), 0, 0));

		add(standoptlabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 10, 5, 5), 0, 0));
		// The options pane starts in column 0 below the labels, spans four columns and three rows,
		// and is padded by 20 pixels each way.
		add(m_standoptions, new GridBagConstraints(0, 4, 4, 3, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 20, 20));		
	}

	/*
	 * Disable the data source components 
	 */
	public void disableFederationServerPanel() {
		// Only the data source pair is disabled; the user name and password fields stay usable.
		dataSourceLabel.setEnabled(false);
		m_datasource.setEnabled(false);
	}	
	
	/*
	 * Enable the data source components and reset the border title 
	 */
	protected void enableFederationServeranel(){
		dataSourceLabel.setEnabled(true);
		m_datasource.setEnabled(true);
		// This relies on layoutWidgets having created titledBorder2, which the constructor ensures
		// by calling it before returning.
		titledBorder2.setTitle(bundle.getString("ConnectionBorder.txt"));
	}
	
	/**
	 * Set the values for the components
	 * @param userName - User name text
	 * @param password - Password text
	 * @param path - Path text (not used)
	 * @param dsn - Data source text
	 */
	public void setupPanel(String userName, String password,String path,String dsn)
	{
		// The path argument is never stored; only the user name, password and dsn reach the
		// fields.
		m_userField.setText(userName);
		m_passwordField.setText(password);
		m_datasource.setText(dsn);		
	}

	/** 
	 * @return String - The user name field text 
	 */
	public String getUsernameParams()
	{
		return m_userField.getText();
	}

	/** 
	 * @return String - Password field text
	 */
	public String getPassParams()
	{
		// getPassword returns a char array, which is turned into a String here.
		return new String(m_passwordField.getPassword());
	}
	/** 
	 * @return String - data source field text
	 */
	public String getdatasourceparam()
	{
		return m_datasource.getText();
	}
}
