/*
 * Static helpers that create, refresh, query and remove three label panels on the workspace status
 * bar (appserver, user and server), each registered under one of the string keys below. Each add
 * method builds a JLabel, fills it through the matching populate method, fixes its width and adds
 * it with zero resize weight. Each update method looks the label up by key and repopulates it only
 * if it exists. A shared static flag records whether the server connection is broken:
 * setServerConnectionBroken changes the server label only when the state changes, and the server
 * panel's double-click listener reads the flag to choose between a reconnect prompt and a status
 * check.
 */
package com.ralnoro.workspace;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.workspace.visuals.WsAppServerPanel;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Static utility methods for the workspace status bar
 *
 * @see com.ralnoro.workspace.WsStatusBar
 * 
 */
public class WsStatusBarUtilities {
	/**
	 * Keys under which the panels are added, looked up, tested and removed; each panel's add, get,
	 * isPanelShown and removePanel calls must use the same key.
	 */
	public static final String APPSERVER = "Appserver";
	public static final String USER = "User";
	public static final String SERVER = "Server";

	// Resource bundle for internationalization.
	private static com.ralnoro.workspace.WAdminResource bundle =
		com.ralnoro.workspace.WAdminResource.getBundle(WsStatusBarUtilities.class);
	/**
	 * Shared state for the server panel. It is set only by setServerConnectionBroken and cleared
	 * there or after a successful reconnect in the server listener, so repeated reports of the
	 * same state do nothing.
	 */
	private static boolean bServerConnectionBroken = false;
	
	/**
	 * The private constructor prevents instances; every member is static.
	 */
	private WsStatusBarUtilities() {
	}

	/**
	 * Get the status bar of the workspace
	 */
	private static WsStatusBar getStatusBar() {
		return Workspace.getWorkspace().getStatusBar();
	}
	/**
	 * The profile supplies the host and port properties that populateServerPanel puts into the
	 * tooltip.
	 */
	private static WorkspaceFile getProfile() {
		return Workspace.getWorkspace().getWorkspaceFile();
	}

	//====================================================================================================
	// Appserver Panel
	//====================================================================================================
	public static void addAppserverPanel() {
		JLabel lblAppserver = new JLabel();

		// Populate before measuring, so the preferred height reflects the icon and text; only the
		// width is then replaced.
		populateAppserverPanel(lblAppserver);

		cAppserverPanelMouseListener mouseListener = new cAppserverPanelMouseListener();
		// register for double-clicking to open the appserver dialog
		lblAppserver.addMouseListener(mouseListener);

		// Keeps the computed height but forces the width to 150, so a long appserver name does not
		// widen the panel.
		Dimension dim = lblAppserver.getPreferredSize();
		dim.width = 150;
		lblAppserver.setPreferredSize(dim);
		
		// We opt for no resize weight so that the appserver name does not get
		// wider than 150
		getStatusBar().addPanel(APPSERVER, lblAppserver, 0.0);
	}

	public static void updateAppserverPanel() {
		// getPanel returns null when the panel was never added, so update is a no-op then. The
		// cast relies on addAppserverPanel having registered a JLabel under this key.
		JLabel lblAppserver = (JLabel) getStatusBar().getPanel(APPSERVER);
		if (lblAppserver != null) {
			populateAppserverPanel(lblAppserver);
		}
	}
	
	public static boolean isAppserverPanelShown() {
		WsStatusBar statusBar = getStatusBar();
		// A missing status bar counts as "not shown"; the add, update and remove methods call
		// getStatusBar() without this check.
		return (statusBar == null) ? false : statusBar.isPanelShown(APPSERVER);
	}

	public static void removeAppserverPanel() {
		getStatusBar().removePanel(APPSERVER);
	}
	
	protected static void populateAppserverPanel(JLabel lblAppserver) {
		// The same name is used as the label text and as the argument of the tooltip format.
		String strAppserver = Workspace.getAppServerName();
		
		lblAppserver.setIcon(bundle.getImageIcon("WsStatusBarUtilities.AppserverPanel.image"));
		lblAppserver.setText(strAppserver);
		lblAppserver.setToolTipText(bundle.formatString("WsStatusBarUtilities.AppserverPanel.ToolTip.fmt", strAppserver));
	}

	//====================================================================================================
	// User Panel
	//====================================================================================================
	public static void addUserPanel() {
		JLabel lblUser = new JLabel();

		populateUserPanel(lblUser);

		Dimension dim = lblUser.getPreferredSize();
		dim.width = 200;
		lblUser.setPreferredSize(dim);

		// We opt for no resize weight so that the userid does not get wider than specified
		getStatusBar().addPanel(USER, lblUser, 0.0);
	}

	public static void updateUserPanel() {
		JLabel lblUser = (JLabel) getStatusBar().getPanel(USER);
		if (lblUser != null) {
			populateUserPanel(lblUser);
		}
	}
	
	public static boolean isUserPanelShown() {
		WsStatusBar statusBar = getStatusBar();
		return (statusBar == null) ? false : statusBar.isPanelShown(USER);
	}

	public static void removeUserPanel() {
		getStatusBar().removePanel(USER);
	}
	
	protected static void populateUserPanel(JLabel lblUser) {
		// Until an identity is resolved below, the label text is just the username with the user
		// icon.
		String strUser = Workspace.getWorkspace().getUsername();
		String strIdentity = null;

		lblUser.setIcon(bundle.getImageIcon("WsStatusBarUtilities.UserPanel.User.image"));
		lblUser.setText(strUser);
		
		// Unrestricted users skip the remote identity lookup, and their identity text comes from
		// the resource bundle instead.
		boolean bIsUserUnrestricted = com.ralnoro.workspace.IdentityUtil.checkSpecialAuthorization(com.ralnoro.workspace.IdentityUtil.UNRESTRICTED);
		if (!bIsUserUnrestricted) {
			try {
			    // A null person from the user context is shown as "PUBLIC" with the group icon.
			    IdentityInterface identity = Workspace.getWorkspace().getConnectionManager().getUserContext().getPerson();
                if (identity == null) {
                    strIdentity = "PUBLIC";
                    lblUser.setIcon(bundle.getImageIcon("WsStatusBarUtilities.UserPanel.Group.image"));
                } else {
    				strIdentity = identity.getEffectiveDispayName();

    				// Person identities get the user icon; any other identity type gets the group
    				// icon.
    				if (identity instanceof PersonInterface) {
                        lblUser.setIcon(bundle.getImageIcon("WsStatusBarUtilities.UserPanel.User.image"));
    				} else {
                        lblUser.setIcon(bundle.getImageIcon("WsStatusBarUtilities.UserPanel.Group.image"));
    				}
                }
			} catch (RemoteException e) {
				// On a RemoteException the identity stays null and is only logged, so the label
				// keeps the plain username. A ServiceException is shown to the user instead.
				Workspace.getDefaultLogger().error("Failed trying to get Identity of " + strUser + "\n" + e.getMessage());
			} catch (ServiceException e) {
				MessageUtil.displayServiceExceptionMessage(e);
			}
		} else {
			strIdentity = bundle.getString("WsStatusBarUtilities.UserPanel.Unrestricted.txt");
		}

		// Update the text and the tooltip to reflect the repository userid
		if (strUser != null && strIdentity != null) {
			// The label shows at most 24 characters of the identity, while the full name goes into
			// the tooltip format. For example, a 30-character display name is cut to its first 24
			// characters in the label.
			String shortIdentityName = strIdentity.length() > 24 ? strIdentity.substring(0, 24) : strIdentity;
			lblUser.setText(bundle.formatString("WsStatusBarUtilities.UserPanel.fmt", strUser, shortIdentityName));
			
			// Full identity name in the tooltip
			String strDisplay = bundle.formatString("WsStatusBarUtilities.UserPanel.fmt", strUser, strIdentity);
			lblUser.setToolTipText(strDisplay);
		}
		
		// Runs on every path, so the tooltip always ends up as this format with the username and
		// identity. The identity is null when the lookup threw an exception.
		lblUser.setToolTipText(bundle.formatString("WsStatusBarUtilities.UserPanel.ToolTip.fmt", strUser, strIdentity));
	}
	
	//====================================================================================================
	// Server Panel
	//====================================================================================================
	public static void addServerPanel() {
		JLabel lblServer = new JLabel();

		// Populate before measuring, as for the appserver panel, then force the width to 120
		// below.
		populateServerPanel(lblServer);

		// register for double-clicking to reconnect or check the server status
		lblServer.addMouseListener(new cServerPanelMouseListener());

		Dimension dim = lblServer.getPreferredSize();
		dim.width = 120;
		lblServer.setPreferredSize(dim);

		// We opt for no resize weight so that the server name does not get wider
		// than necessary in any language
		getStatusBar().addPanel(SERVER, lblServer, 0.0);
	}

	public static void updateServerPanel() {
		JLabel lblServer = (JLabel) getStatusBar().getPanel(SERVER);
		if (lblServer != null) {
			populateServerPanel(lblServer);
		}
	}
	
	public static boolean isServerPanelShown() {
		WsStatusBar statusBar = getStatusBar();
		return (statusBar == null) ? false : statusBar.isPanelShown(SERVER);
	}

	public static void removeServerPanel() {
		getStatusBar().removePanel(SERVER);
	}
	
	protected static void populateServerPanel(JLabel lblServer) {
		// Host and port come from the workspace profile and appear only in the tooltip. The label
		// text is the server display name.
		String strServer = getProfile().getPropertyString("host");
		String strPort = getProfile().getPropertyString("port");
		
		lblServer.setIcon(bundle.getImageIcon("WsStatusBarUtilities.ServerPanel.image"));
		lblServer.setText(Workspace.getWorkspace().getServerDisplayName());
		lblServer.setToolTipText(bundle.formatString("WsStatusBarUtilities.ServerPanel.ToolTip.fmt", strServer, strPort));
    }   

    /**
     * Acts only when the server panel is shown; otherwise neither the label nor the flag changes.
     * A report of a break sets the disconnected icon and tooltip once, and a report of recovery
     * repopulates the label once. A repeated report of the same state is ignored.
     */
    public static void setServerConnectionBroken(boolean bBroken) {
        if (isServerPanelShown()) {
            if (bBroken) {
                if (!bServerConnectionBroken) {
                    JLabel lblServer = (JLabel) getStatusBar().getPanel(SERVER);
                    lblServer.setIcon(bundle.getImageIcon("WsStatusBarUtilities.ServerPanel.Disconnected.image"));
                    lblServer.setToolTipText(bundle.getString("WsStatusBarUtilities.ServerPanel.Disconnected.ToolTip.txt"));
                    bServerConnectionBroken = true;
                }
            } else { 
                if (bServerConnectionBroken) {
                    JLabel lblServer = (JLabel) getStatusBar().getPanel(SERVER);
                    // Repopulating restores the normal icon, display name and host/port tooltip in
                    // place of the disconnected ones.
                    populateServerPanel(lblServer);
                    bServerConnectionBroken = false;
                }
            }
        }
    }

    public static boolean getServerConnectionBroken() {
        return bServerConnectionBroken;
    }

	//====================================================================================================
	// Appserver Panel Mouse Listener
	//====================================================================================================

	public static class cAppserverPanelMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			// Only double clicks open the dialog; single clicks are ignored.
			if (e.getClickCount() == 2) {
				WsAppServerPanel pnlAppserver = new WsAppServerPanel();
				
				pnlAppserver.setUpdateDefault(true);
				pnlAppserver.setWillSetDataChanged(false);

				// The dialog wraps the appserver panel and takes its title from the bundle; its
				// return value decides whether the status label is refreshed.
				WAStandardDialog dlgAppserver = new WAStandardDialog(
									Workspace.getWorkspace(),
									bundle.getString("WsStatusBarUtilities.AppserverPanel.AppserverDialog.txt"),
									true,
									pnlAppserver);
				
				dlgAppserver.show();
				// only update the status panel when the dialog was confirmed
				if (dlgAppserver.getReturnValue() == WAStandardDialog.OK) {
					// They changed the appserver in the panel, so update the appserver status panel in the status bar
					updateAppserverPanel();
				}
			}
		}
	}
	//====================================================================================================
	// Server Panel Mouse Listener
	//====================================================================================================

	public static class cServerPanelMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
                // A broken connection leads to the reconnect prompt; otherwise a double click runs
                // a status check.
                if (bServerConnectionBroken) {
                    String sHost = Workspace.getWorkspace().getConnectionManager().getHost();
                    String sMessage = bundle.formatString("WsStatusBarUtilities.ServerPanel.Reconnect.fmt", sHost);

                    String sTitle = bundle.getString("WsStatusBarUtilities.ServerPanel.ReconnectTitle.txt");
                    Object[] aButtons = {bundle.getString("WsStatusBarUtilities.ServerPanel.ReconnectButton.txt"), bundle.getString("Common.Cancel.txt")};
                    boolean bCancel = false;
                    // Repeats the prompt until the user stops it. Choosing the reconnect button
                    // (index 0) tries to reconnect, and a failed attempt shows the prompt again.
                    // Cancel or closing the dialog, which returns a value other than 0, ends the
                    // loop.
                    while (!bCancel) {
                        int iRC = JOptionPane.showOptionDialog(Workspace.getWorkspace(),
                                                               sMessage,
                                                               sTitle,
                                                               JOptionPane.OK_CANCEL_OPTION,
                                                               JOptionPane.QUESTION_MESSAGE,
                                                               null,
                                                               aButtons,
                                                               aButtons[0]);
                        if (iRC == 0) {
                            // On success the label is repopulated and the flag is cleared
                            // directly, rather than through setServerConnectionBroken.
                            boolean bConnected = Workspace.getWorkspace().reconnectToMetadataServer(true);
                            if (bConnected) {
                                JLabel lblServer = (JLabel) getStatusBar().getPanel(SERVER);
                                populateServerPanel(lblServer);
                                bServerConnectionBroken = false;
                                bCancel = true;
                            }
                        } else {
                            bCancel = true;
                        }
                    }
                } else {
                    // check and report the connection status
                    int iRC = Workspace.getWorkspace().checkMetadataServerStatus(true);
                    // Only an OK status produces a message in this code. The message is the OK
                    // text, a newline, then the server display name.
                    if (iRC == Workspace.SERVERSTATUS_OK) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(bundle.getString("WsStatusBarUtilities.ServerPanel.ServerOK.txt")).append("\n").append(Workspace.getWorkspace().getServerDisplayName());
                        MessageUtil.displayMessage(sb.toString(), JOptionPane.INFORMATION_MESSAGE);
                    }
                }
			}
		}
	}
}
