/*
 * A modal dialog for connection settings: user id, password, host and port. When saveToFile is
 * true it prefills the fields from the current workspace file, decrypting the stored password. On
 * OK it writes back only the values that differ from what was first shown, encrypting a changed
 * password, and then saves the file. When false, onOK only disposes the dialog, and callers read
 * the entered values through the getters. The setters seed both a field and its remembered initial
 * value.
 */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;

public class ConnectPropertyDialog extends WAStandardDialog
{
	private static final long serialVersionUID = 1L;

	protected WAPanel	m_centerPanel = new WAPanel();

    protected String m_strName;
	protected String m_strPassword;
    protected String m_strMachine;
	protected int    m_iPort;

	/**
	 * When false, m_workspacefile is never assigned and onOK returns before touching it.
	 */
	protected boolean m_saveToFile; // should the content of the dialog be saved to the workspace file

	protected WATextField m_nameText;
	protected WAPasswordField m_passwordText;
	protected WAIntTextField m_portText;
	protected WATextField m_machineText;

	protected JLabel	m_namelabel;
	protected JLabel	m_passwordlabel;
	protected JLabel	m_portlabel;
	protected JLabel	m_machinelabel;

	/**
	 * Snapshots of what each field first showed. onOK compares the trimmed field text against
	 * these to decide which properties to write. They are set by _initializeFromFile or by the
	 * matching setters.
	 */
	protected String m_nameTextInitialValue;
	protected String m_passwordTextInitialValue;
	protected String m_portTextInitialValue;
	protected String m_machineTextInitialValue;

	/**
	 * Assigned only when m_saveToFile is true.
	 */
	protected WorkspaceFile m_workspacefile;

	private static WAdminResource bundle = WAdminResource.getBundle(ConnectPropertyDialog.class);

	public ConnectPropertyDialog(Frame owner)
	{
		this(owner, true);
	}

	public ConnectPropertyDialog(Frame owner, boolean saveToFile)
	{
		super(owner, bundle.getString("ConnectProperty.Title.txt"), true);

		m_saveToFile = saveToFile;

		try	{
			// The widgets must exist before _initializeFromFile sets their text, so this runs
			// first; layout comes last, once the widgets hold their values.
			_initialize();

			if (m_saveToFile) {
				// the initial values come from the current workspace file
				m_workspacefile = Workspace.getWorkspace().getWorkspaceFile();
				_initializeFromFile();
			}

			_layoutWidgets();
		}
		catch (Exception e) {
			// A failure to read the values leaves no dialog to show; the caller gets the error.
			throw new RuntimeException(e);
		}
	}

    /**
     * Returns false when nothing is persisted and true after the workspace file has been saved.
     */
    public boolean onOK()
    {
		super.onOK();

		if (m_saveToFile == false) {
			// all done
			this.dispose();
			return false;
		}

		String tmp = null;
		// The comparison uses trimmed text, so " admin " against an initial "admin" is treated as
		// unchanged and nothing is written.
		tmp = m_nameText.getText();
		tmp = tmp.trim();
		if (! tmp.equals(m_nameTextInitialValue)) {
			m_workspacefile.setPropertyString("userid", tmp);
		}

		// The raw characters are compared without trimming, first by length and then one character
		// at a time. For example, initial "abc" and typed "abd" differ at index 2 and count as
		// changed. Typed "abc " differs in length, so it also counts as changed, but it is trimmed
		// to "abc" before encryption.
		String strPass = m_passwordTextInitialValue;
		boolean passwordChanged = false;
		char[] pass = m_passwordText.getPassword();
		if (pass.length == m_passwordTextInitialValue.length()) {
			for (int ii = 0; ii < pass.length; ii++) {
				if (pass[ii] != m_passwordTextInitialValue.charAt(ii)) {
					strPass = String.valueOf(pass);
					passwordChanged = true;
					break;
				}
			}
		} else {
			strPass = String.valueOf(pass);
			passwordChanged = true;
		}
		if (passwordChanged) {
			strPass = strPass.trim();
			try {
				// Encryption goes through the remote util. On RemoteException the error is passed
				// to Workspace.handleRemoteException, and the remaining fields are still compared
				// and the file is still saved.
				String strPassEncrypt = Workspace.getMdFactory().getUtil().safeEncrypt(strPass);
				m_workspacefile.setPropertyString("password", strPassEncrypt);
			} catch (RemoteException ex) {
				Workspace.handleRemoteException(ex);
			}
		}

		tmp = m_machineText.getText();
		tmp = tmp.trim();
		if (! tmp.equals(m_machineTextInitialValue)) {
			m_workspacefile.setPropertyString("host", tmp);
		}

		tmp = m_portText.getText();
		tmp = tmp.trim();
		if (! tmp.equals(m_portTextInitialValue)) {
			m_workspacefile.setPropertyString("port", tmp);
		}

		// Persists every setPropertyString made above. It is called even when no field changed.
		m_workspacefile.saveExisting();

		return true;
    }


	/**
	 * Each getter returns the current trimmed text, whatever saveToFile is, so callers can use
	 * them after a dialog that does not save.
	 */
	public String getUserid() {
		String userid = m_nameText.getText();
		userid = userid.trim();
		return userid;
	}

	public String getPassword() {
		char[] p = m_passwordText.getPassword();
		String password = String.valueOf(p);
		password = password.trim();
		return password;
	}

	public String getHost() {
		String host = m_machineText.getText();
		host = host.trim();
		return host;
	}

	public String getPort() {
		String port = m_portText.getText();
		port = port.trim();
		return port;
	}

	/**
	 * Host and port are switched together, each with its label, so a caller cannot lock one
	 * without the other.
	 */
	public void setHostEnabled(boolean canEdit) {
		m_machineText.setEnabled(canEdit);
		m_machinelabel.setEnabled(canEdit);

		m_portText.setEnabled(canEdit);
		m_portlabel.setEnabled(canEdit);
	}

	/**
	 * Resetting the initial value as well means onOK sees no change unless the user edits the
	 * field afterwards.
	 */
	public void setHost(String hostName) {
		m_machineText.setText(hostName);
		m_machineTextInitialValue = hostName;
	}

	public void setPort(String port) {
		m_portText.setText(port);
		m_portTextInitialValue = port;
	}

	public void setUserid(String userid) {
		m_nameText.setText(userid);
		m_nameTextInitialValue = userid;
	}

    /**
     * Each mnemonic is the first character of its bundle string.
     */
    private void _initialize()
    	throws Exception
    {
		m_nameText = new WATextField();
		m_nameText.setColumns(20);

		m_passwordText = new WAPasswordField();
		m_passwordText.setColumns(12);

		m_portText = new WAIntTextField();
		m_portText.setColumns(6);
		m_portText.setHorizontalAlignment(WATextField.LEFT);

		m_machineText = new WATextField();
		m_machineText.setColumns(20);

		m_namelabel = new JLabel(bundle.getString("ConnectProperty.Label.Name.txt"));
		m_namelabel.setDisplayedMnemonic(bundle.getString("ConnectProperty.Label.Name.mnem").charAt(0));
		m_namelabel.setLabelFor(m_nameText);

		m_passwordlabel = new JLabel(bundle.getString("ConnectProperty.Label.Password.txt"));
		m_passwordlabel.setDisplayedMnemonic(bundle.getString("ConnectProperty.Label.Password.mnem").charAt(0));
		m_passwordlabel.setLabelFor(m_passwordText);

		m_portlabel = new JLabel(bundle.getString("ConnectProperty.Label.Port.txt"));
		m_portlabel.setDisplayedMnemonic(bundle.getString("ConnectProperty.Label.Port.mnem").charAt(0));
		m_portlabel.setLabelFor(m_portText);

		m_machinelabel = new JLabel(bundle.getString("ConnectProperty.Label.Machine.txt"));
		m_machinelabel.setDisplayedMnemonic(bundle.getString("ConnectProperty.Label.Machine.mnem").charAt(0));
		m_machinelabel.setLabelFor(m_machineText);
    }

	private void _initializeFromFile()
		throws RemoteException
	{
		// If the workspace file is not open, the fields stay empty and every initial value is "",
		// so any text the user types counts as a change.
		if (m_workspacefile.isOpen()) {
			String propValue;

			propValue = m_workspacefile.getPropertyString("userid");
			m_nameText.setText(propValue);
			m_nameTextInitialValue = propValue;

			propValue = m_workspacefile.getPropertyString("password");
			// The file holds the password encrypted; the decrypted form is shown and also kept as
			// the initial value for onOK's comparison.
			String unencryptedPass = Workspace.getMdFactory().getUtil().safeDecrypt(propValue);
			m_passwordText.setText(unencryptedPass);
			m_passwordTextInitialValue = unencryptedPass;

			propValue = m_workspacefile.getPropertyString("port");
			m_portText.setText(propValue);
			m_portTextInitialValue = propValue;

			propValue = m_workspacefile.getPropertyString("host");
			m_machineText.setText(propValue);
			m_machineTextInitialValue = propValue;

		} else {
			m_nameTextInitialValue = "";
			m_passwordTextInitialValue = "";
			m_portTextInitialValue = "";
			m_machineTextInitialValue = "";
		}
	}

    /**
     * Rows 2 to 5 put the labels in column 0 and the fields in column 1. Each field stretches
     * horizontally and takes the rest of its row. Each label's top inset of 14 places it two
     * pixels lower than its field, which uses 12.
     */
    private void _layoutWidgets()
    	throws Exception
    {
		GridBagLayout panelLayout = new GridBagLayout();
		m_centerPanel.setLayout(panelLayout);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(14, 12, 0, 0);
		panelLayout.setConstraints(m_namelabel, gbc);
		m_centerPanel.add(m_namelabel);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(12, 12, 0, 12);
		panelLayout.setConstraints(m_nameText, gbc);
		m_centerPanel.add(m_nameText);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(14, 12, 0, 0);
		panelLayout.setConstraints(m_passwordlabel, gbc);
		m_centerPanel.add(m_passwordlabel);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(12, 12, 0, 12);
		panelLayout.setConstraints(m_passwordText, gbc);
		m_centerPanel.add(m_passwordText);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(14, 12, 0, 0);
		panelLayout.setConstraints(m_machinelabel, gbc);
		m_centerPanel.add(m_machinelabel);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(12, 12, 0, 12);
		panelLayout.setConstraints(m_machineText, gbc);
		m_centerPanel.add(m_machineText);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// The port row is the last one, so it alone gets a bottom inset of 8 on the label and on
		// the field.
		gbc.insets = new Insets(14, 12, 8, 0);
		panelLayout.setConstraints(m_portlabel, gbc);
		m_centerPanel.add(m_portlabel);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(12, 12, 8, 12);
		panelLayout.setConstraints(m_portText, gbc);
		m_centerPanel.add(m_portText);

		Container				  contPane = this.getContentPane();

		// The center panel fills the content pane's CENTER region; the parent dialog presumably
		// manages any other regions.
		contPane.add(m_centerPanel, BorderLayout.CENTER);
    }
}
