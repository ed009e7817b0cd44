/*
 * Builds a connection form with user name, password and data source fields, plus a scroll pane for
 * options, laid out on a GridBagLayout inside a titled border. The constructor creates the widgets
 * first and then places them. Callers fill the fields through setupPanel and read them back
 * through the get methods. The disable and enable methods toggle only the data source controls.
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

public class WsVerticaPanel extends WsEngineSpecificPanel 
{

    /** standard UID */
    private static final long serialVersionUID = 1L;
    protected JLabel datasourceLabel;
    protected JTextField m_datasource;
    protected JLabel dataSourceLabel;
	protected JLabel userLabel;
	protected JLabel passLabel;
	protected JLabel pathLabel;
	protected JTextField m_userField;
	protected JPasswordField  m_passwordField;
	protected JScrollPane m_standoptions;
	

    private static WAdminResource bundle = WAdminResource.getBundle(WsPostgresPanel.class);

    public WsVerticaPanel()
    {
        super();
        // Must run before layoutWidgets, which adds the components created here; adding them while
        // still null would fail.
        initialize();
		layoutWidgets();
	}

	protected void initialize() 
	{
	    dataSourceLabel = new JLabel(bundle.getString("WsVerticaPanel.datasource.txt"));
	    m_datasource = new JTextField();
	    
	    userLabel = new JLabel(bundle.getString("Label.Username.txt"));
		passLabel = new JLabel(bundle.getString("Label.Password.txt"));
		standoptlabel = new JLabel(bundle.getString("Label.standoption.txt"));
		m_userField = new JTextField();
		m_passwordField = new JPasswordField();
		m_standoptions = new JScrollPane();
		
		// A mnemonic is the first character of its resource string, so an empty string throws
		// StringIndexOutOfBoundsException during construction.
		userLabel.setDisplayedMnemonic(bundle.getString("Label.Username.mnem").charAt(0));
		passLabel.setDisplayedMnemonic(bundle.getString("Label.Password.mnem").charAt(0));
		dataSourceLabel.setDisplayedMnemonic(bundle.getString("WsVerticaPanel.Label.datasource.mnem").charAt(0));
		standoptlabel.setDisplayedMnemonic(bundle.getString("Label.standoptions.mnem").charAt(0));
		m_standoptions.setToolTipText(bundle.getString("standoptionsToolTip.txt"));
		m_userField.setToolTipText(bundle.getString("UsernameToolTip.txt"));
		m_passwordField.setToolTipText(bundle.getString("PasswordToolTip.txt"));
		m_datasource.setToolTipText(bundle.getString("WsVerticaPanel.datasourceToolTip.txt"));
		
	}
	protected void layoutWidgets()
	{
		setLayout(new GridBagLayout());
		// The border is kept in a field so that enableVerticaPanel can later reset its title.
		titledBorder2 = BorderFactory.createTitledBorder(bundle.getString("ConnectionBorder.txt"));
		setBorder(titledBorder2);
		//new Insets (int top, int left, int bottom, int right)
		add(userLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0)); //$NON-NLS-1$
		// Fields start in column 1 beside their column 0 labels; a span of 1+5 columns lets the
		// user and password fields run across the width used by the options pane below.
		add(m_userField, new GridBagConstraints(1, 0, 1+5, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 2, 0)); //$NON-NLS-1$
		add(passLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0)); //$NON-NLS-1$
		// Weights of 1.0 here and on the data source field give these rows the panel's extra
		// space, while the user row keeps only its preferred height.
		add(m_passwordField, new GridBagConstraints(1, 1, 1+5, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 2, 0)); //$NON-NLS-1$
		
		
		add(dataSourceLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0)); //$NON-NLS-1$
		
		add(m_datasource, new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 10), 0, 0)); //$NON-NLS-1$
		add(standoptlabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0)); //$NON-NLS-1$
		// The options pane starts at column 0 on row 4, under its label, spans 4 columns and 3
		// rows, and gets 20 pixels of internal padding each way.
		add(m_standoptions, new GridBagConstraints(0, 4, 4, 3, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 20, 20)); //$NON-NLS-1$					
		
				
	}
    
	public void disableVerticaPanel() 
    {
        dataSourceLabel.setEnabled(false);
        m_datasource.setEnabled(false);
    }
    
    protected void enableVerticaPanel() 
    {
    	dataSourceLabel.setEnabled(true);
    	m_datasource.setEnabled(true);
        titledBorder2.setTitle(bundle.getString("ConnectionBorder.txt"));
    }	
	
	/**
	 * Writes user name, password and data source into their fields, replacing whatever was shown.
	 */
	public void setupPanel(String userName, String password, String path, String dsn) 
	{
		m_userField.setText(userName);
		m_passwordField.setText(password);
		m_datasource.setText(dsn);
	}
	
	
	public String getUsernameParams() {
		return m_userField.getText();
	}
	public String getPassParams() {
		// getPassword returns a char array, which is turned into a String for the caller.
		return new String(m_passwordField.getPassword());
	}
	
	public String getdatasourceparam() {
		return m_datasource.getText();
	}
	
	
}
