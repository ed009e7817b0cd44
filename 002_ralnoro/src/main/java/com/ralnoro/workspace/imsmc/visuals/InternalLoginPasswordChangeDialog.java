package com.ralnoro.workspace.imsmc.visuals;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.HostPortPair;
import com.ralnoro.services.connection.HostPortSet;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.util.ChainedException;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Dialog;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.omg.CORBA.COMM_FAILURE;

/**
 * This class is a dialog panel that can be used to conduct resetting of a password.
 * 
 */

public class InternalLoginPasswordChangeDialog
    extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /**
     * The main panel being displayed.
     */
    InternalLoginPasswordChangePanel m_ilpcp = null;

    /**
     * The localized resource bundle.
     */
    private static final WAdminResource bundle = new WAdminResource(InternalLoginPasswordChangeDialog.class);

    /* Instance variables */
    private String m_userName;
    private String m_host;
    private String m_port;
    private UserServiceInterface m_userService;
    private String m_productName;
    public boolean m_success = false;

    /**
     * Creates a modal password reset dialog.
     * 
     * @param parent
     *            The owner of the dialog
     * @param name
     *            The user whose password is reset
     * @param productName
     *            The product name used as title of error messages
     */
    public InternalLoginPasswordChangeDialog(Frame parent, String name, String productName) {
        // true makes the dialog modal.
        super(parent, true);
        m_productName = productName;
        m_userName = name;
        setTitle(bundle.getString("InternalLoginPasswordChangeDialog.Title.txt"));
        setHelpID(new SASJavaHelp("newworkspace"), "reset_password");
        initialize();
    }

    public InternalLoginPasswordChangeDialog(Dialog parent, String name, String productName) {
        super(parent, true);
        m_productName = productName;
        m_userName = name;
        setTitle(bundle.getString("InternalLoginPasswordChangeDialog.Title.txt"));
        setHelpID(new SASJavaHelp("newworkspace"), "reset_password");
        initialize();
    }

    public void setPort(String port) {
        m_port = port;
    }

    public void setUserService(UserServiceInterface userService) {
        m_userService = userService;
    }

    public void setHost(String host) {
        m_host = host;
    }

    /**
     * Builds the panel from m_userName and m_productName, so both must be set before this runs, as
     * the constructors do.
     */
    public void initialize() {
        m_ilpcp = new InternalLoginPasswordChangePanel(m_userName, false, true, m_productName);
        setDialogPanel(m_ilpcp);
    }

    /**
     * Handles the "ok" button press.
     */
    @Override
    public void onOK() {
        // 1. Ok button was pressed
        boolean success = false;
        if (m_ilpcp.validateData()) {
            // 2. All data was valid
            try {
                String oldone = m_ilpcp.getOldPassword();
                // Only plain passwords are encoded; a value that is already encoded is passed on
                // unchanged, so it is never encoded twice.
                if (!SasPasswordString.isEncoded(oldone)){
                    oldone = SasPasswordString.encode(oldone);
                }
                String newone = m_ilpcp.getNewPassword();
                if (!SasPasswordString.isEncoded(newone)){
                    newone = SasPasswordString.encode(newone);
                }
                // 3. Try each host and port until one of them succeeds
                HostPortSet set = HostPortSet.newInstance(m_host, m_port);
                Iterator iter = set.iterator();
                while (iter.hasNext()) {
                    HostPortPair pair = (HostPortPair) iter.next();
                    try {
                        // 4. Using host info, call resetInternalPassword from UserService interface
                        m_userService.resetInternalPassword(pair.getHost(), String.valueOf(pair.getPort()),
                                                            m_userName,oldone, newone);
                        success = true;
                        // The first server that accepts the reset ends the loop.
                        break;
                    } catch (ServiceException exc) {
                        // A communication failure falls through to the next server without a
                        // message unless no server is left; any other service error is shown
                        // and stops the loop.
                        if (!ChainedException.chainContains(exc,COMM_FAILURE.class) || !iter.hasNext()) {
                            // 5. Service error other than a communication failure, or no server left
                            MessageUtil.displayMessage(exc.getLocalizedMessage(), 
                                                       m_productName,
                                                       JOptionPane.ERROR_MESSAGE);
                            break;
                        }
                    } catch (RemoteException exc) {
                        // 6. Remote error
                        MessageUtil.displayMessage(exc.getLocalizedMessage(),
                                                   m_productName,
                                                   JOptionPane.ERROR_MESSAGE);
                        break;
                    }
                }
            } catch (SasPasswordEncodingException exc) {
                MessageUtil.displayMessage(exc.getLocalizedMessage(),
                                           m_productName,
                                           JOptionPane.ERROR_MESSAGE);
            }
            // On failure the dialog stays open so the user can retry.
            if (success) {
                // 7. Password was reset successfully, close the dialog
                setVisible(false);
            }
            // m_success is written only when validation passes, so an invalid form leaves the
            // previous value.
            m_success = success;
        }
    }
}
