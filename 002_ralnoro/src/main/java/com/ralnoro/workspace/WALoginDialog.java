package com.ralnoro.workspace;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Modal dialog that displays a simple logon form, asking the user only for their
 * username and password.  The dialog can optionally prompt the user whether to
 * save the logon into the workspace file, and shows what host is being logged into.
 * <p><table border>
 * <tr><td>Basic</td><td>useSave = True (default)
 * <tr><td>Home</td><td>useSave = False
 * </table><br>
 * @see WAStandardDialog
 */
public class WALoginDialog extends WAStandardDialog
{
    
    private static final long serialVersionUID = 1L;

    WorkspaceFile m_workspaceFile;
    
    // controls and graphics for input. 
    JLabel        m_lblHost;
    JLabel        m_lblHostText;
    JLabel        m_lblUsername;
    JLabel        m_lblPassword;

    WATextField      m_tfUsername;
    WAPasswordField  m_pfPassword;

    JCheckBox     m_cbSaveLogin;

    boolean       m_bSaveLogin = true;
    
    // default resource bundle
    private static WAdminResource bundle = WAdminResource.getBundle(WALoginDialog.class);

    /**
     * Constructor used internally.  This method just forwards the parameters
     * given to the super class.
     *
     * @param frame     frame that is parent to this dialog
     * @param title     title of the dialog, usually the host being logged into.
     */
    public WALoginDialog(Frame frame, String title)
    {
        super(frame, title, true);

        setHelpProduct("newworkspace");
        setHelpTopic("logon");
    }

    /**
     * Constructor used internally.  This method forwards the first two parameters
     * to the other WALoginDialog constructor.  If the third parameter is provided
     * then the caller may specify the behavior of this dialog in relation to saving
     * the password information. 
     *
     * @param frame         frame that is parent to this dialog
     * @param title         title of the dialog, usually the host being logged into.
     * @param bSaveLogin    indicates whether this dialog should prompt the user for
     *                      whether or not the username and password information should
     *                      be saved
     */
    public WALoginDialog(Frame frame, String title, boolean bSaveLogin)
    {
        // The first constructor runs initialize-free setup only; m_bSaveLogin is assigned after
        // it, so any use of the flag must happen later than construction of the superclass.
        this(frame, title);
        
        m_bSaveLogin = bSaveLogin;

        setHelpProduct("newworkspace");
        setHelpTopic("logon");
    }
    
    /**
     * Initializes the components that will be present on this dialog. 
     */
    protected void initialize()
    {
        super.initialize();
        m_workspaceFile = Workspace.getWorkspace().getWorkspaceFile();

        m_lblHost = new JLabel(bundle.getString("LoginDialog.lblHost.txt"));
        m_lblHostText = new JLabel("");

        m_lblUsername = new JLabel(bundle.getString("LoginDialog.lblUsername.txt"));
        m_lblPassword = new JLabel(bundle.getString("LoginDialog.lblPassword.txt"));
        
        m_tfUsername = new WATextField();
        m_pfPassword = new WAPasswordField();

        if(m_bSaveLogin)
        {
            m_cbSaveLogin = new JCheckBox(bundle.getString("LoginDialog.cbSaveLogin.txt"));
            m_cbSaveLogin.setMnemonic(bundle.getString("LoginDialog.cbSaveLogin.mnem").charAt(0));
            // Starts unchecked, so nothing is written to the workspace file unless the user opts
            // in.
            m_cbSaveLogin.setSelected(false);
        }

        m_lblUsername.setLabelFor(m_tfUsername);
        m_lblPassword.setLabelFor(m_pfPassword);
        
        m_lblUsername.setDisplayedMnemonic(bundle.getString("LoginDialog.lblUsername.mnem").charAt(0));
        m_lblPassword.setDisplayedMnemonic(bundle.getString("LoginDialog.lblPassword.mnem").charAt(0));
    }
    
    /**
     * Lays out the components on the dialog box. 
     */
    protected void layoutWidgets()
    {
        WAPanel pnlMain = new WAPanel();
        pnlMain.setLayout(new GridBagLayout());

        // Host
        pnlMain.add(m_lblHost,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,       GridBagConstraints.NONE,       new Insets(5,5,0,5), 0, 0));
        pnlMain.add(m_lblHostText,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,       GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));

        // Username
        pnlMain.add(m_lblUsername,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,       GridBagConstraints.NONE,       new Insets(10,5,0,5), 0, 0));
        pnlMain.add(m_tfUsername,   new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(10,5,0,5), 0, 0));

        // Password
        pnlMain.add(m_lblPassword,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,       GridBagConstraints.NONE,       new Insets(5,5,0,5), 0, 0));
        pnlMain.add(m_pfPassword,   new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));
        
        // Save Login
        if(m_bSaveLogin)
        {
            pnlMain.add(m_cbSaveLogin,  new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
        }

        setMainPanel(pnlMain);

        super.layoutWidgets();
    }

    /**
     * This method moves the saved logon values from the workspace file into
     * the user interface items.  If saveToModel is true and the user chose to
     * save the logon, the username and encrypted password are written back to
     * the workspace file instead.
     *
     * @param bSaveToModel Move the values from the user interface to the workspace file?
     * @return false if a remote error occurred, true otherwise
     */
    public boolean doDataExchange(boolean bSaveToModel)
    {
        try
        {
            if (bSaveToModel == false)
            {
                m_lblHostText.setText(m_workspaceFile.getPropertyString("host"));
                m_tfUsername.setText(m_workspaceFile.getPropertyString("userid"));
                // get the password, but decrypt it before we show it,
                // then the gui will re-encrypt it when the user hits ok.
                m_pfPassword.setText(Workspace.getMdFactory().getUtil().decrypt(
                      m_workspaceFile.getPropertyString("password")));
                
                boolean bAllow = m_workspaceFile.getPropertyBoolean("AllowLocalPasswords", true);

                if(m_bSaveLogin)
                {
                    // The workspace file can forbid saving passwords locally, in which case the
                    // checkbox is shown but disabled.
                    m_cbSaveLogin.setEnabled(bAllow);
                }
            }
            else
            {
                // Writes happen only when the checkbox exists and is ticked; otherwise the file is
                // left untouched.
                if(m_bSaveLogin && m_cbSaveLogin.isSelected())
                {
                    m_workspaceFile.setPropertyString("userid", m_tfUsername.getText().trim());
                    m_workspaceFile.setPropertyString("password",
                        Workspace.getMdFactory().getUtil().encrypt(String.valueOf(m_pfPassword.getPassword())));
                    
                    m_workspaceFile.saveExisting();
                }
            }

            return true;
        }
        catch( RemoteException re )
        {
            Workspace.getDefaultLogger().error("", re);
            return false;
        }
    }

    /**
     * Verification of the data on the form controls.  This is done when the 
     * user presses the OK button.  This will ensure all entries on the login
     * dialog are filled in as expected.
     */
    public boolean validateData()
    {
        boolean bOK = true;

        if ((m_tfUsername.getText().trim().length() == 0) || 
            (String.valueOf(m_pfPassword.getPassword()).trim().length() == 0) ||
            (String.valueOf(m_pfPassword.getPassword()).trim().toLowerCase().indexOf("{sas") == 0) )
        {
            bOK = false;

            // Focus goes to the username field whichever entry failed.
            m_tfUsername.requestFocus();
            MessageUtil.displayMessage(bundle.getString("LoginDialog.LoginError.txt"),
                                       JOptionPane.ERROR_MESSAGE);
        }
        return bOK;
    }

    /**
     * The name to use when logging into the chosen host.
     *
     * @return the userid needed to login
     */
    public String getUsername()
    {
        return m_tfUsername.getText().trim();
    }

    /**
     * The password to use when logging into the chosen host.
     *
     * @return the encrypted password
     */
    public String getPassword()
    {
        try
        {
            // Unlike validateData, the password is trimmed before encryption, so surrounding
            // spaces are never part of the sent value.
            return Workspace.getMdFactory().getUtil().encrypt(new String(m_pfPassword.getPassword()).trim());
        }
        catch(java.rmi.RemoteException re)
        {
            Workspace.handleRemoteException(re);
            // On a remote failure an empty string is returned, so callers must not treat the
            // result as always being a usable password.
            return "";
        }
    }
}
