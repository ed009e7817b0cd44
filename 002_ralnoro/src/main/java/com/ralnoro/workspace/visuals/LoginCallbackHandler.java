/*
 * Answers a login request by asking the user for a user name and password in a modal dialog and
 * writing them into the name and password callbacks. handle sorts the callbacks, picks a title,
 * and shows the dialog with MessageUtil's main window as parent. It then either fills the
 * callbacks or throws IOException when the dialog is not accepted. The inner dialog refuses to
 * close on acceptance while either field is blank. Calling setHostName before handle gives the
 * dialog a title that names the server.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.services.security.RemoteCallbackHandler;
import com.ralnoro.services.security.RemoteNameCallbackInterface;
import com.ralnoro.services.security.RemotePasswordCallbackInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Container;
import java.awt.Dialog;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * A Callback handler that prompts for a user name and password in a logon
 * dialog parented to MessageUtil's main window.
 * 
 * 
 */
public class LoginCallbackHandler implements RemoteCallbackHandler {

	/**
	 * Keeps track of the hostname of the server, to supply a better dialog
	 * title for server credentials.
	 */
	private String m_strHostName = null;

	static WAdminResource m_bundle = new WAdminResource(
			LoginCallbackHandler.class);

	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException, RemoteException {
		RemoteNameCallbackInterface rnCallback = null;
		RemotePasswordCallbackInterface rpCallback = null;
		// Keeps the last callback of each kind. A callback of any other kind stops the whole
		// request with UnsupportedCallbackException before any dialog appears.
		for (int cbIndex = 0; cbIndex < callbacks.length; cbIndex++) {
			Callback callback = callbacks[cbIndex];
			if (callback instanceof RemoteNameCallbackInterface) {
				rnCallback = (RemoteNameCallbackInterface) callback;
			} else if (callback instanceof RemotePasswordCallbackInterface) {
				rpCallback = (RemotePasswordCallbackInterface) callback;
			} else {
				throw new UnsupportedCallbackException(callback,
						"Unrecognized Callback!");
			}
		} // next callback index

		String strPrompt = m_bundle.getString("LoginCallbackHandler.LogOn.txt");
		// The title is chosen in this order: a non-empty host name, then the name callback's
		// prompt, then the password callback's prompt, and otherwise the default logon text.
		if (m_strHostName != null && m_strHostName.length() > 0) {
			strPrompt = m_bundle
					.formatString("LoginCallbackHandler.LogOn.fmt.txt",
							m_strHostName);
		} else if (rnCallback != null && rnCallback.getPrompt() != null
				&& rnCallback.getPrompt().length() > 0) {
			strPrompt = rnCallback.getPrompt();
		} else if (rpCallback != null && rpCallback.getPrompt() != null
				&& rpCallback.getPrompt().length() > 0) {
			strPrompt = rpCallback.getPrompt();
		}

		Container parent = MessageUtil.getMainWindow();
		LogonView panel = new LogonView();
		LoginDialog dialog = null;
		if (parent instanceof JFrame) {
			dialog = new LoginDialog((JFrame) parent, panel);
		}
		if (parent instanceof Dialog) {
			dialog = new LoginDialog((Dialog) parent, panel);
		}
		// Because the dialog is modal, show blocks until it is closed, and only then are the
		// entered fields read below.
		dialog.setModal(true);
		dialog.setTitle(strPrompt);
		// The callback prompts are also passed to LoginDialog, which uses them as field labels in
		// its required-field messages.
		if (rnCallback != null && rnCallback.getPrompt() != null
				&& rnCallback.getPrompt().length() > 0) {
			dialog.setUserNamePrompt(rnCallback.getPrompt());
		}
		if (rpCallback != null && rpCallback.getPrompt() != null
				&& rpCallback.getPrompt().length() > 0) {
			dialog.setPasswordPrompt(rpCallback.getPrompt());
		}
		dialog.show();

		// A return value of 1 is the accepted case. Any other value ends the request with
		// IOException, so the caller receives no credentials.
		if (dialog.getReturnValue() == 1) {
			String strUserName = panel.getUserName();
			String strPassword = panel.getPassword();
			// Credentials are written only when both callbacks were supplied. With just one, the
			// dialog is still shown but nothing is set.
			if (rnCallback != null && rpCallback != null) {
				rnCallback.setName(strUserName);
				// The password is passed untrimmed; trimming is used only for the blank check in
				// dispose.
				rpCallback.setPassword(strPassword.toCharArray());
			} // end if
		} // end if
		else {
			throw new IOException(
					m_bundle.getString("LoginCallbackHandler.NoCredentials.txt"));

		} // end else
	}

	/**
	 * Sets the hostname of the server being logged on. This can be used to
	 * display the host name to the logon dialog.
	 * 
	 * @param name
	 *            the hostname of the server being logged on.
	 */
	public void setHostName(String name) {
		m_strHostName = name;
	}

	/**
	 * Dialog used to authenticate credentials
	 */
	private class LoginDialog extends WAStandardDialog {
		private String m_strUserNamePrompt = null;
		private String m_strPasswordPrompt = null;
		private LogonView m_pnlView = null;
		private static final long serialVersionUID = 4483879654724372745L;

		public LoginDialog(JFrame parent, LogonView panel) {
			super(parent);
			initialize(panel);
		}

		public LoginDialog(Dialog parent, LogonView panel) {
			super(parent);
			initialize(panel);
		}

		protected void initialize(LogonView panel) {
			setHelpProduct("shared");
			setHelpTopic("newlogin");
			setMainPanel(panel);
			m_pnlView = panel;
		}

		/**
		 * @see com.ralnoro.workspace.WAStandardDialog#dispose()
		 */
		public void dispose() {
			// Verify a username and password have been entered
			String strUserName = m_pnlView.getUserName();
			String strPassword = m_pnlView.getPassword();

			// On acceptance, a blank or whitespace-only field shows an error and returns without
			// calling super.dispose, which keeps the dialog open for another try. Any other
			// outcome closes the dialog at once.
			if (getReturnValue() == 1) {
				if (strUserName.trim().length() == 0) {
					String strMessage = m_bundle
							.getString("LoginDialog.UsernameRequired.txt");
					// When a prompt was set, the message names that prompt instead of the generic
					// field name.
					if (m_strUserNamePrompt != null)
						strMessage = m_bundle.formatString(
								"Common.IsRequired.fmt.txt",
								m_strUserNamePrompt);
					MessageUtil.displayMessage(strMessage, JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (strPassword.trim().length() == 0) {
					String strMessage = m_bundle
							.getString("LoginDialog.PasswordRequired.txt");
					if (m_strPasswordPrompt != null)
						strMessage = m_bundle.formatString(
								"Common.IsRequired.fmt.txt",
								m_strPasswordPrompt);
					MessageUtil.displayMessage(strMessage, JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			super.dispose();
		}

		public void setUserNamePrompt(String prompt) {
			m_strUserNamePrompt = prompt;
		}

		public void setPasswordPrompt(String prompt) {
			m_strPasswordPrompt = prompt;
		}
	}

}
