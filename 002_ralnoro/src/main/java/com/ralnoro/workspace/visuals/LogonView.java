/*
 * Builds a two-row logon form with a user-name field and a password field, each with a label, and
 * these are read and filled through the getters and setters. The constructor creates the widgets
 * in _initialize and only then places them in _layoutWidgets, because layout adds the fields that
 * the first step made; a subclass overriding either must keep that order. validateData rejects one
 * password prefix, and doDataExchange moves nothing and always returns false.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPasswordField;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LogonView extends WAPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created in _initialize. Each label is tied to its field through setLabelFor, so the label's
	 * mnemonic key moves focus to that field.
	 */
	protected JLabel       m_usernameLabel;
	protected JTextField   m_usernameText;
	protected JLabel       m_passwordLabel;
	protected JPasswordField m_passwordText;

	private static final WAdminResource bundle = WAdminResource.getBundle( LogonView.class );
	
	public LogonView() {
		_initialize();
		_layoutWidgets();
	}

	public boolean doDataExchange(boolean bSaveToModel) {
		return false;
	}
	
	public boolean validateData() {
		// The password is trimmed and lowercased before the prefix test, so "  {SAS..." is
		// rejected just as "{sas..." is; indexOf == 0 means the text starts with the prefix. The
		// error is shown here, and false reports the failure to the caller.
		if (getPassword().trim().toLowerCase().indexOf("{sas") == 0) {
			MessageUtil.displayMessage(bundle.getString("LogonView.PasswordError.txt"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	public String getUserName() {
		return m_usernameText.getText();
	}

	public String getPassword() {
		// getPassword returns a char array, and String.valueOf builds a new String from it on each
		// call.
		return String.valueOf(m_passwordText.getPassword());
	}

	public void setUserName(String userName) {
		m_usernameText.setText(userName);
	}

	public void setPassword(String password) {
		m_passwordText.setText(password);
		String.valueOf(m_passwordText.getPassword());
	}
	
	public void setEditable( boolean bEditable ) {
		// Labels are disabled together with their fields so the whole row greys out, not just the
		// input box.
		m_usernameLabel.setEnabled(bEditable);
		m_usernameText.setEnabled( bEditable );
		m_usernameText.setEditable( bEditable );
		m_passwordLabel.setEnabled(bEditable);
		m_passwordText.setEnabled( bEditable );
		m_passwordText.setEditable( bEditable );
	}
	
	protected void _initialize() {
		setHelpProduct("shared");
		setHelpTopic("newlogin");
		
		// Account and password fields
		m_usernameText = new WATextField(25);
		m_usernameLabel = new JLabel( bundle.getString("LogonView.UserName.txt") );
		// charAt(0) takes the first character of the resource value, so an empty value would throw
		// StringIndexOutOfBoundsException while the panel is being built.
		m_usernameLabel.setDisplayedMnemonic( bundle.getString("LogonView.UserName.mnem").charAt(0) );
        m_usernameLabel.setLabelFor(m_usernameText);

		m_passwordText = new WAPasswordField();
		m_passwordLabel = new JLabel( bundle.getString("LogonView.Password.txt") );
		m_passwordLabel.setDisplayedMnemonic( bundle.getString("LogonView.Password.mnem").charAt(0) );
        m_passwordLabel.setLabelFor(m_passwordText);
	}

	protected void _layoutWidgets() {

        GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);

		// gridy counts rows: row 0 holds the user name and row 1 the password, with labels in
		// column 0 and fields in column 1.
		int gridy = 0;

		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.anchor = gbc.WEST;
		// Labels get 12-pixel top and left insets and none on the right; the gap between label and
		// field comes from the field's own left inset.
		gbc.insets = new Insets( 12 , 12 , 0 , 0 );
		gridBagLayout.setConstraints( m_usernameLabel , gbc );
		add( m_usernameLabel );
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1; 
		gbc.gridy = gridy;
		// weightx 1.0 with horizontal fill lets only the field column take extra width as the
		// panel grows, while labels keep their preferred width; the right inset of 12 keeps the
		// field off the panel edge.
		gbc.weightx = 1.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets( 12 , 12 , 0 , 12 );
		gridBagLayout.setConstraints( m_usernameText , gbc );
		add( m_usernameText );

	    gridy++;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.anchor = gbc.WEST;
		gbc.insets = new Insets( 12 , 12 , 0 , 0 );
		gridBagLayout.setConstraints( m_passwordLabel , gbc );
		add( m_passwordLabel );
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1; 
		gbc.gridy = gridy;
		gbc.weightx = 1.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets( 12 , 12 , 0 , 12 );
		gridBagLayout.setConstraints( m_passwordText , gbc );
		add( m_passwordText );

	}

}
