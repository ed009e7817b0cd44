package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPasswordField;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PasswordDialog extends WAStandardDialog
{

	private static final long serialVersionUID = 1L;

	private static WAdminResource bundle = WAdminResource.getBundle(PasswordDialog.class);


	/**
	 * panel for the password dialog.
	 */
	protected cPasswordPanel m_pnlPassword;

	/**
	 * Output list shared with the caller; the result is always inserted at index 0, so the newest
	 * entry is first.
	 */
	protected ArrayList m_placeToPutTheNewPassword;
	

	/**
	 * PasswordDialog constructor.
	 * @param strOldPassword the old password to show, or null.
	 * @param strNewPassword the initial new password, or null.
	 * @param placeToPutTheNewPassword the list that receives the new password.
	 */
	public PasswordDialog(String strOldPassword, String strNewPassword, ArrayList placeToPutTheNewPassword)
	{
		super(Workspace.getWorkspace(), bundle.getString("PasswordDialog.Title.txt"), true);
		m_pnlPassword = new cPasswordPanel(strOldPassword, strNewPassword, placeToPutTheNewPassword);		
		setMainPanel(m_pnlPassword);
		// Assigned after the panel is built; the panel reads this field only in doDataExchange,
		// once the dialog is running.
		m_placeToPutTheNewPassword = placeToPutTheNewPassword;
	}


	/**
     * Handles the "Cancel" button click.  Returns true if the window can be closed.
     * To prevent the dialog from closing, return false.
     * @return true if we can close, false if we have to stay opened.
     */
    public boolean onCancel() 
    {
    	// The empty string marks a cancel, so the caller can tell it apart from a saved password,
    	// which is never blank.
    	if (super.onCancel())
    	{ 
    		m_placeToPutTheNewPassword.add(0, "");
    		return true;
    	}
    	return false;
    }	

	class cPasswordPanel extends WAPanel
	{

		private static final long serialVersionUID = 1L;
		
		protected WAPasswordField m_oldPassword;
		protected WAPasswordField m_newPassword;	
		protected WAPasswordField m_confirmPassword;
		
		protected  String m_strOldPassword;
		protected  String m_strNewPassword;

		/**
		 * Filled by validateData, so doDataExchange must run after a successful validation.
		 */
		protected String s_newPassword;
	
		/**
		 * cPasswordPanel constructor.
		 */
		public cPasswordPanel(String strOldPassword, String strNewPassword, ArrayList placeToPutTheNewPassword)
		{
			m_strOldPassword = strOldPassword;
			m_strNewPassword = strNewPassword;
			initialize();
			layoutWidgets();
		}	   
		
		public void initialize()
		{

			m_oldPassword = new WAPasswordField();
			m_oldPassword.setColumns(20);
			// A given old password is shown read-only and disabled; with null the field stays
			// empty and editable.
			if(m_strOldPassword != null)
			{
				// show it in the password field 
				m_oldPassword.setText(m_strOldPassword);
				// disable the field since we don't need to change/verify the old password  			
				m_oldPassword.setEditable(false);
				m_oldPassword.setEnabled(false);
			}
			

			m_newPassword = new WAPasswordField();
			m_newPassword.setColumns(20);
			// A preset new password stays editable so the user can still change it.
			if(m_strNewPassword != null)
			{
				m_newPassword.setText(m_strNewPassword);
				m_newPassword.setEditable(true);
				m_newPassword.setEnabled(true);
			}
			
			m_confirmPassword = new WAPasswordField();
			m_confirmPassword.setColumns(20);
		}
		
		protected void layoutWidgets()
		{
			JLabel tempLabel;
			// Create a Grid Bag to manage the layout
			setLayout(new GridBagLayout());
			// Build the password fields and their labels
			add(m_confirmPassword, new GridBagConstraints(1,2,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,10),0,0));
			m_confirmPassword.setToolTipText(bundle.getString("PasswordDialog.ConfirmPasswordToolTip.txt"));
			tempLabel = new JLabel(bundle.getString("PasswordDialog.Label.ConfirmNewPassword.txt"));
			tempLabel.setDisplayedMnemonic(bundle.getString("PasswordDialog.Label.ConfirmNewPassword.mnem").charAt(0));
			tempLabel.setLabelFor(m_confirmPassword);				    	
			add(tempLabel,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,10,5,5),0,0));   
			
			// The old password label has no mnemonic, unlike the other two labels.
			tempLabel = new JLabel(bundle.getString("PasswordDialog.Label.OldPassword.txt"));
			tempLabel.setLabelFor(m_oldPassword);		
			add(tempLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,10,5,5),0,0));    	
			add(m_oldPassword,new GridBagConstraints(1,0,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,10),0,0));  

			tempLabel = new JLabel(bundle.getString("PasswordDialog.Label.NewPassword.txt"));
			tempLabel.setDisplayedMnemonic(bundle.getString("PasswordDialog.Label.NewPassword.mnem").charAt(0));
			tempLabel.setLabelFor(m_newPassword);		
			add(tempLabel,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,10,5,5),0,0));    	
			add(m_newPassword,new GridBagConstraints(1,1,2,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,10),0,0));  
			m_newPassword.setToolTipText(bundle.getString("PasswordDialog.NewPasswordToolTip.txt"));
			
		}


		/**
		 * Do data exchange assumes that collections have been populated with  
		 * valid data from the user interface. Data that has been gathered from  
		 * the user interface into the collections needs to get to the unerlying model.
		 * This can happen in and out of the model depending on what we are doing     
		 * @param saveToModel true if we are saving to the model, false if we are saving to the UI
		 * @return true if the data exchange was successful, false if something went wrong.    
		 */
		public boolean doDataExchange(boolean saveToModel) 
		{
			if (saveToModel)
			{
				// put the new password value into the object that we were handed when dialog was constructed
				// this is the way we get data out of a dialog generically if dialog is put inside a wrapper dialog
				m_placeToPutTheNewPassword.add(0, s_newPassword);
				MessageUtil.displayMessage(bundle.getString("PasswordDialog.Msg.PasswordChanged.txt"), JOptionPane.INFORMATION_MESSAGE);
			}
			return true;
		}


		/**
		 * Validate the data in the user interface. 
		 * This ensures that required data is present and correct, etc.
		 * @return true if valid, false if not.
		 */
		public boolean validateData()
		{
			
			// new and confirm passwords should not be blank. both should match
			
			s_newPassword = String.valueOf(m_newPassword.getPassword()).trim();
			
			// Both values are trimmed, so leading or trailing spaces are never part of the
			// password.
			String s_confirmPassword = String.valueOf(m_confirmPassword.getPassword()).trim();
			
			// Blocks only when both fields are blank; a blank new password with a filled confirm
			// fails the match check below instead.
			if (s_newPassword.equals("") && s_confirmPassword.equals(""))
			{
				MessageUtil.displayMessage(bundle.getString("PasswordDialog.Msg.NoBlankPassword.txt"), JOptionPane.ERROR_MESSAGE);
				m_newPassword.setEditable(true);
				m_newPassword.setEnabled(true);

				m_newPassword.requestFocus();
				return false;
			}
			else if (!s_newPassword.equals(s_confirmPassword))
			{
					MessageUtil.displayMessage(bundle.getString("PasswordDialog.Msg.NoMatch.txt"), JOptionPane.ERROR_MESSAGE);
					m_newPassword.setEditable(true);
					m_newPassword.setEnabled(true);
					// clear out the confirm password field
					m_confirmPassword.setText(null);
					m_newPassword.requestFocus();
					return false;				
			}
			
	        return true;
		}
		
		/**
		 * Has the data changed since the dialog was set to the UI from the model?
		 * @return false
		 */
		public boolean hasDataChanged()
		{
		 	// Always false, so this panel never reports unsaved changes.
		 	return false;
		}
   		    
	}
}
