package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.HostPortSet;
import com.ralnoro.services.information.OMIServerRepository;
import com.ralnoro.services.security.ExpiredPasswordLoginServiceException;
import com.ralnoro.workspace.connection.ConnectionException;
import com.ralnoro.workspace.imsmc.visuals.InternalLoginPasswordChangeDialog;
import com.ralnoro.workspace.imsmc.visuals.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import org.omg.CORBA.StringHolder;

/**
 * Implementation of the connection wizard. This dialog extends the
 * {@link WAWizardDialog} and implements a clean, wizard-style interface for the
 * user to connect to the server.
 */

@SuppressWarnings({ "unchecked" })
public class WAConnectWizard extends WAWizardDialog
{

	/*-------------------- Class and Instance Variables  ---------------------*/

	// serialVersionUID added to quiet compiler warnings, if it hasn't been
	// changed, according to the serialization specification, all is well.
	private static final long serialVersionUID = 1L;
	private static WAdminResource bundle = WAdminResource.getBundle(WAConnectWizard.class);
	protected Frame m_parentFrame;
	protected Workspace m_workspace;
	protected WorkspaceFile m_workspaceFile;
	protected WorkspaceFile m_appDefaultsFile;
	protected String m_strFilename;
	protected boolean m_bEdit;
	protected boolean m_bTempConnection;
	protected boolean m_bFinish;
	protected boolean m_bRepositoryRequired;
	private boolean m_bAddRepositoryEnabled = true;
	private boolean m_showProjectPanel = false;
	private boolean m_bOpenOnStartup = false;
	private boolean m_bAllowLocalPasswords = true;
	private static String DEFAULT_SPN = "";
	protected String m_holdStrUser;

	/*------------------------------- Methods  -------------------------------*/

	/**
	 * Constructor for the WAConnectWizard class taking one parameter.
	 * 
	 * @param Frame
	 *            objFrame The Frame used to display this wizard.
	 */
	public WAConnectWizard(Frame objFrame)
	{
		this(objFrame, false);
	}

	/**
	 * Constructor for the WAConnectWizard class taking two parameters.
	 * 
	 * @param Frame
	 *            objFrame The Frame used to display this wizard.
	 * 
	 * @param bEdit
	 *            A flag indicating whether or not the wizard is being used for
	 *            editing the current workspace or for an entirely new server
	 *            connection.
	 */
	public WAConnectWizard(Frame objFrame, boolean bEdit)
	{
		this(objFrame, bEdit, false);
	}

	/**
	 * Constructor for the WAConnectWizard class taking three parameters.
	 * 
	 * @param Frame objFrame
	 *            The Frame used to display this wizard.
	 * 
	 * @param bEdit
	 *            A flag indicating whether or not the wizard is being used for
	 *            editing the current workspace or for an entirely new server
	 *            connection.
	 * 
	 * @param bRepositoryRequired
	 *            A flag indicating whether or not a repository choice is
	 *            required for the wizard.
	 */
	public WAConnectWizard(Frame objFrame, boolean bEdit, boolean bRepositoryRequired)
	{

		this(objFrame, bEdit, bRepositoryRequired, true);
	}

	/**
	 * Constructor for the WAConnectWizard class taking four parameters.
	 * 
	 * @param Frame
	 *            objFrame The Frame used to display this wizard.
	 * 
	 * @param bEdit
	 *            A flag indicating whether or not the wizard is being used for
	 *            editing the current workspace or for an entirely new server
	 *            connection.
	 * 
	 * @param bRepositoryRequired
	 *            A flag indicating whether or not a repository choice is
	 *            required for the wizard.
	 * 
	 * @param bAddRepositoryEnabled
	 *            A flag indicating whether or not a new repository can be added
	 *            using the wizard.
	 */

	public WAConnectWizard(Frame objFrame, boolean bEdit, boolean bRepositoryRequired,
			boolean bAddRepositoryEnabled)
	{
		this(objFrame, bEdit, bRepositoryRequired, bAddRepositoryEnabled, true);
	}

	/**
	 * Constructor for the WAConnectWizard class taking five parameters.
	 * 
	 * @param Frame objFrame
	 *            The Frame used to display this wizard.
	 * 
	 * @param bEdit
	 *            A flag indicating whether or not the wizard is being used for
	 *            editing the current workspace or for an entirely new server
	 *            connection.
	 * 
	 * @param bRepositoryRequired
	 *            A flag indicating whether or not a repository choice is
	 *            required for the wizard.
	 * 
	 * @param bAddRepositoryEnabled
	 *            A flag indicating whether or not a new repository can be added
	 *            using the wizard.
	 * 
	 * @param showProjectPanel
	 *            A flag indicating whether or not the wizard will set project
	 *            association.
	 */
	public WAConnectWizard(Frame objFrame, boolean bEdit, boolean bRepositoryRequired,
			boolean bAddRepositoryEnabled, boolean showProjectPanel)
	{
		this(objFrame, bEdit, bRepositoryRequired, bAddRepositoryEnabled, showProjectPanel, false);
	}

	/**
	 * Full six-parameter constructor for the WAConnectWizard.
	 * 
	 * @param Frame objFrame
	 *            The Frame used to display this wizard.
	 */
	public WAConnectWizard(Frame objFrame, boolean bEdit, boolean bRepositoryRequired,
			boolean bAddRepositoryEnabled, boolean showProjectPanel, boolean bOpenOnStartup)
	{

		// Call parent class constructor
		super(objFrame, null, true, null, false);

		setHelpProduct("newworkspace");

		// Get parent frame
		Component myParent = (Component) this;
		// Looks up the frame that owns this dialog, for use as a title source and dialog parent.
		m_parentFrame = JOptionPane.getFrameForComponent(myParent);

		m_bEdit = bEdit;
		m_bRepositoryRequired = bRepositoryRequired;
		m_bAddRepositoryEnabled = bAddRepositoryEnabled;
		m_showProjectPanel = showProjectPanel;
		m_bOpenOnStartup = bOpenOnStartup;

		// Initialize internal variables
		_initialize();

	}

	/**
	 * Constructor for the WAConnectWizard class taking one parameter.
	 * 
	 * @param Dialog
	 *            objDialog The Dialog used to display this wizard.
	 */
	public WAConnectWizard(Dialog objDialog)
	{
		this(objDialog, false);
	}

	/**
	 * Constructor for the WAConnectWizard class taking two parameters.
	 * 
	 * @param Dialog
	 *            objDialog The Dialog used to display this wizard.
	 * 
	 * @param bEdit
	 *            A flag indicating whether or not the wizard is being used for
	 *            editing the current workspace or for an entirely new server
	 *            connection.
	 */
	public WAConnectWizard(Dialog objDialog, boolean bEdit)
	{
		this(objDialog, bEdit, false);
	}

	/**
	 * Constructor for the WAConnectWizard class taking three parameters.
	 * 
	 * @param Dialog
	 *            objDialog The Dialog used to display this wizard.
	 * 
	 * @param bEdit
	 *            A flag indicating whether or not the wizard is being used for
	 *            editing the current workspace or for an entirely new server
	 *            connection.
	 * 
	 * @param bRepositoryRequired
	 *            A flag indicating whether or not a repository choice is
	 *            required for the wizard.
	 */
	public WAConnectWizard(Dialog objDialog, boolean bEdit, boolean bRepositoryRequired)
	{
		this(objDialog, bEdit, bRepositoryRequired, true);
	}

	/**
	 * Constructor for the WAConnectWizard class taking four parameters.
	 * 
	 * @param Dialog
	 *            objDialog The Dialog used to display the wizard.
	 * 
	 * @param bEdit
	 *            A flag indicating whether or not the wizard is being used for
	 *            editing the current workspace or for an entirely new server
	 *            connection.
	 * 
	 * @param bRepositoryRequired
	 *            A flag indicating whether or not a repository choice is
	 *            required for the wizard.
	 * 
	 * @param bAddRepositoryEnabled
	 *            A flag indicating whether or not a new repository can be added
	 *            by using the wizard.
	 */

	public WAConnectWizard(Dialog objDialog, boolean bEdit, boolean bRepositoryRequired,
			boolean bAddRepositoryEnabled)
	{
		this(objDialog, bEdit, bRepositoryRequired, bAddRepositoryEnabled, true);
	}

	/**
	 * Constructor for the WAConnectWizard class taking five parameters.
	 * 
	 * @param Dialog
	 *            objDialog The Dialog used to display this wizard.
	 * 
	 * @param bEdit
	 *            A flag indicating whether or not the wizard is being used for
	 *            editing the current workspace or for an entirely new server
	 *            connection.
	 * 
	 * @param bRepositoryRequired
	 *            A flag indicating whether or not a repository choice is
	 *            required for the wizard.
	 * 
	 * @param bAddRepositoryEnabled
	 *            A flag indicating whether or not a new repository can be added
	 *            using the wizard.
	 * 
	 * @param showProjectPanel
	 *            A flag indicating whether or not the wizard will set project
	 *            association.
	 */
	public WAConnectWizard(Dialog objDialog, boolean bEdit, boolean bRepositoryRequired,
			boolean bAddRepositoryEnabled, boolean showProjectPanel)
	{
		this(objDialog, bEdit, bRepositoryRequired, bAddRepositoryEnabled, showProjectPanel, false);
	}

	/**
	 * Full six-parameter constructor for the WAConnectWizard.
	 * 
	 * @param objDialog
	 *            The dialog used to display this wizard.
	 * 
	 * @param bEdit
	 *            A flag indicating whether or not the wizard is being used for
	 *            editing the current workspace or for an entirely new server
	 *            connection.
	 * 
	 * @param bRepositoryRequired
	 *            A flag indicating whether or not a repository choice is
	 *            required for the wizard.
	 * 
	 * @param bAddRepositoryEnabled
	 *            A flag indicating whether or not a new repository can be added
	 *            using the wizard.
	 * 
	 * @param showProjectPanel
	 *            A flag indicating whether or not the wizard will set project
	 *            association.
	 * 
	 * @param bOpenOnStartup
	 *            A flag indicating whether or not a workspace opens on startup.
	 */
	public WAConnectWizard(Dialog objDialog, boolean bEdit, boolean bRepositoryRequired,
			boolean bAddRepositoryEnabled, boolean showProjectPanel, boolean bOpenOnStartup)
	{

		// Call parent class constructor
		super(objDialog, null, true, null, false);

		setHelpProduct("newworkspace");

		// Get parent frame
		m_parentFrame = JOptionPane.getFrameForComponent(this);

		m_bEdit = bEdit;
		m_bRepositoryRequired = bRepositoryRequired;
		m_bAddRepositoryEnabled = bAddRepositoryEnabled;
		m_showProjectPanel = showProjectPanel;
		m_bOpenOnStartup = bOpenOnStartup;

		// Initialize internal variables
		_initialize();

	}

	/**
	 * Initialize internal variables.
	 */
	protected void _initialize()
	{

		// Get workspace, and workspace and app defaults files
		m_workspace = Workspace.getWorkspace();
		m_workspaceFile = m_workspace.getWorkspaceFile();
		m_appDefaultsFile = m_workspace.getAppDefaultsFile();

		// Initialize title and tabs
		m_bTempConnection = false;
		m_bFinish = false;
		// An edit title uses the current Name property, and the welcome tab is left out when
		// editing.
		if (!m_bEdit)
		{
			setTitle(bundle.getString("ConnectWizard.NewTitle.txt"));
		}
		else
		{
			setTitle(bundle.formatString("ConnectWizard.EditTitle.fmt",
					m_workspaceFile.getPropertyString("Name")));
		}

		if (!m_bEdit)
		{
			addTab(bundle.getString("ConnectWizard.WelcomeTab.Title.txt"), "Tab1", new WelcomeTab(),
					"ConnectWizard.WelcomeTab.image",
					bundle.getImageIcon("ConnectWizard.WelcomeTab.image"), false);
		}
		addTab(bundle.getString("ConnectWizard.WorkspaceTab.Title.txt"), "Tab2",
				new WorkspaceTab(), "ConnectWizard.WorkspaceTab.image",
				bundle.getImageIcon("ConnectWizard.WorkspaceTab.image"), false);
		addTab(bundle.getString("ConnectWizard.ConnectServerTab.Title.txt"), "Tab3",
				new ConnectServerTab(), "ConnectWizard.ConnectServerTab.image",
				bundle.getImageIcon("ConnectWizard.ConnectServerTab.image"), !m_bRepositoryRequired);
		if (m_showProjectPanel == true)
		{
			addTab(bundle.getString("ConnectWizard.RepositoriesTab.Title.txt"), "Tab4",
					new RepositoriesTab(), "ConnectWizard.RepositoriesTab.image",
					bundle.getImageIcon("ConnectWizard.RepositoriesTab.image"), true);
		}
		addTab(bundle.getString("ConnectWizard.FinishTab.Title.txt"), "Tab5", new FinishTab(),
				"ConnectWizard.FinishTab.image",
				bundle.getImageIcon("ConnectWizard.FinishTab.image"), true);

	}

	/**
	 * Called after the user clicks the Finish button to take action on the data
	 * that the user selected in the Wizard. Closes the temporary connections
	 * and saves the workspace files.
	 * 
	 * @return Returns whether the wizard finished.
	 */
	@Override
	protected boolean onFinish()
	{

		boolean brc;

		// Call parent class method
		m_bFinish = true;
		brc = super.onFinish();
		if (brc)
		{

			// Close temporary connection (if appropriate)
			if (m_bTempConnection)
			{
				if (m_workspace.isFoundationServicesConnection())
				{
					try
					{
						// A temporary connection is dropped whether or not the wizard finished.
						// Foundation services connections use the connection manager, and other
						// connections are closed directly.
						m_workspace.getConnectionManager().disconnectFromOMRServer(false);
					}
					catch (RemoteException e)
					{
						Workspace.handleRemoteException(e);
					}
				}
				else
				{
					m_workspace.closeOMRConnection();
				}
			}

			// Update default workspace, and save settings
			// Note: the reload flag is always updated in the WorkspaceTab
			// doDataExchange method as the checkbox is hidden if the object
			// is being edited (hence no change).
			m_appDefaultsFile.setPropertyString("LastWorkspace", m_workspaceFile.getFileName());
			m_workspaceFile.saveExisting();
			m_appDefaultsFile.saveExisting();

		} // end if

		// Dispose of workspace metadata store (always, even if finish failed)
		doDisposeOfStore();

		// Return
		return brc;

	}

	/**
	 * Called after the user clicks the Cancel button to take action on the data
	 * that the user selected in the Wizard. Disconnect from the server if
	 * necessary.
	 * 
	 * @return Returns whether the wizard was cancelled.
	 */
	@Override
	protected boolean onCancel()
	{

		// Close temporary connection (if necessary)
		if (m_bTempConnection)
		{
			if (m_workspace.isFoundationServicesConnection())
			{
				try
				{
					m_workspace.getConnectionManager().disconnectFromOMRServer(false);
				}
				catch (RemoteException e)
				{
					Workspace.handleRemoteException(e);
				}
			}
			else
			{
				m_workspace.closeOMRConnection();
			}
		}

		// Call parent class method
		return super.onCancel();

	}

	/************************ WelcomeTab Inner Class ************************/

	class WelcomeTab extends WsDescriptionWizardTab
	{

		private static final long serialVersionUID = 1L;

		/** Welcome message. */
		WATextArea m_taText;

		/**
		 * Constructor for the WelcomeTab class.
		 */
		public WelcomeTab()
		{
			// Initialize helptopic
			setHelpTopic("workwiz_1");

			// Initialize, Layout and position widgets

			initialize();
			layoutWidgets();

		}

		/**
		 * Initialize method to set text for buttons, labels and other
		 * components.
		 */
		@Override
		public void initialize()
		{
			// Set longer description
			setDescription(bundle.getString("ConnectWizard.WelcomeTab.Description.txt"));

			// Initialize widgets
			m_taText = new WATextArea(bundle.getString("ConnectWizard.WelcomeTab.taText.txt"));

			// Set modal behavior
			m_taText.setColumns(30);
			m_taText.setBehavior(WATextArea.LABEL_BEHAVIOR);
			m_taText.setAutosize(true);

			// Set wizard page type (welcome)
			setWizardPageType(0);
		}

		/**
		 * Layout controls in the Welcome tab.
		 */
		@Override
		public void layoutWidgets()
		{
			// Set layout manager
			setLayout(new GridBagLayout());

			// Add content pane widgets
			this.add(m_taText, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		/**
		 * Method called to exchange data between the Welcome tab and its data
		 * model.
		 * 
		 * @param bSaveToModel
		 *            true if data is to be saved to the model, false if data is
		 *            to be drawn from the model.
		 * 
		 * @return a boolean indicating whether or not data exchanged without
		 *         error.
		 */
		@Override
		public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
		{

			return true;

		}

		/**
		 * Method called to validate data on the Welcome tab.
		 * 
		 * @return a boolean indicating whether or not data validated correctly.
		 */
		@Override
		public boolean validateData()
		{

			return true;

		}

	} // WelcomeTab Inner Class

	/************************ WorkspaceTab Inner Class ************************/

	class WorkspaceTab extends WsDescriptionWizardTab
	{

		private static final long serialVersionUID = 1L;

		/** Workspace name label and input field */
		JLabel m_lblWorkspaceName;
		WATextField m_tfWorkspaceName;
		/** Reload last workspace checkbox */
		JCheckBox m_cbReload;
		/** Private string to help with validation error messages */
		String m_strWorkspaceName;
		String m_strWorkspaceFilename;
		String m_strOriginalWorkspaceName;

		/**
		 * Constructor for the WorkspaceTab class.
		 */
		public WorkspaceTab()
		{

			// Initialize helptopic
			setHelpTopic("workwiz_2");

			// Initialize, Layout and position widgets
			initialize();
			layoutWidgets();

		}

		/**
		 * Initialize method to set text for buttons, labels and other
		 * components.
		 */
		@Override
		public void initialize()
		{

			// Set longer description
			setDescription(bundle.getString("ConnectWizard.WorkspaceTab.Description.txt"));

			// Initialize widgets
			m_lblWorkspaceName = new JLabel(
					bundle.getString("ConnectWizard.WorkspaceTab.lblWorkspaceName.txt"));
			m_tfWorkspaceName = new WATextField();
			m_cbReload = new JCheckBox(bundle.getString("ConnectWizard.WorkspaceTab.cbReload.txt"));

			// Set keyboard mnemonics and labels for items
			m_lblWorkspaceName.setLabelFor(m_tfWorkspaceName);
			m_lblWorkspaceName.setDisplayedMnemonic(
					bundle.getString("ConnectWizard.WorkspaceTab.lblWorkspaceName.mnem").charAt(0));
			m_cbReload.setMnemonic(
					bundle.getString("ConnectWizard.WorkspaceTab.cbReload.mnem").charAt(0));

		}

		/**
		 * Layout and positions widgets within the Workspace tab.
		 */
		@Override
		public void layoutWidgets()
		{

			// Set layout manager
			this.setLayout(new GridBagLayout());

			// Add widgets
			add(m_lblWorkspaceName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
			add(m_tfWorkspaceName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0),
					0, 0));
			add(m_cbReload, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
			add(new WAPanel(), new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		}

		/**
		 * Moves data from the workspace (ui) to the model, or vice-versa.
		 * 
		 * @param bSaveToModel
		 *            Whether the data is to be copied to the model or drawn
		 *            from the model.
		 * 
		 * @return Returns a boolean indicating whether the data was exchanged
		 *         successfully.
		 */
		@Override
		public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
		{

			// Supply default or current information (if initializing)
			// [Named differently to account for possible name change]
			if (!bSaveToModel)
			{

				// Add current information
				if (m_bEdit)
				{
					m_strOriginalWorkspaceName = m_workspaceFile.getPropertyString("Name");
					m_tfWorkspaceName.setText(m_strOriginalWorkspaceName);

					// Keep user from seeing checkbox if they were editing,
					// as the workspace would be reopened automatically
					m_cbReload.setVisible(false);
				}

				// Add user notice
				else
				{
					m_tfWorkspaceName
							.setText(bundle.getString("ConnectWizard.WorkspaceTab.DefaultWorkspaceName.txt"));
				}

				// Highlight the text and set focus accordingly
				m_tfWorkspaceName.requestFocus();
				m_tfWorkspaceName.selectAll();

			}

			// Set new name and filename otherwise
			else
			{

				// Rename the existing workspace file when the name was edited
				if (m_bEdit && (m_strWorkspaceName.compareTo(m_strOriginalWorkspaceName) != 0))
				{

					File oldWorkspaceFile = new File(m_workspaceFile.getFileName());
					File newWorkspaceFile = new File(m_strWorkspaceFilename);

					if (oldWorkspaceFile.exists() == true)
					{
						boolean brc = oldWorkspaceFile.renameTo(newWorkspaceFile);

						if (brc == false)
						{
							MessageUtil.displayMessage(
									bundle.getString("ConnectWizard.WorkspaceTab.RenameError.txt"),
									JOptionPane.ERROR_MESSAGE);
						}
					}

					m_workspaceFile.setFileName(m_strWorkspaceFilename);

				}
				else
				{
					// Open new workspace file
					m_workspaceFile.openExisting(m_strWorkspaceFilename);
				}
				// The property keeps the trimmed name that the file name was built from in
				// validateData.
				m_workspaceFile.setPropertyString("Name", m_tfWorkspaceName.getText().trim());
				m_appDefaultsFile.setPropertyBoolean("ReloadLastWorkspace",
						m_cbReload.isSelected());
			}

			// Return status
			return true;

		}

		/**
		 * Validates the data on this tab.
		 * 
		 * @return Returns a boolean indicating whether the data was validated
		 *         successfully.
		 */
		@Override
		public boolean validateData()
		{

			// Initialize information
			String strErrMsg = null;

			// Retrieve and check workspace name
			m_strWorkspaceName = m_tfWorkspaceName.getText().trim();
			// The file path is the WorkspacePath setting, plus the platform separator, plus the
			// name, plus ".swa". For example "Sales" becomes <WorkspacePath>/Sales.swa on Unix.
			m_strWorkspaceFilename = m_appDefaultsFile.getPropertyString("WorkspacePath")
					+ System.getProperty("file.separator") + m_strWorkspaceName + ".swa";
			if (m_strWorkspaceName.length() == 0)
			{
				strErrMsg = bundle.getString("ConnectWizard.WorkspaceTab.EmptyError.txt");
			}
			else if (m_strWorkspaceName.indexOf("\\") == -1 && m_strWorkspaceName.indexOf("/") == -1
					&& m_strWorkspaceName.indexOf(":") == -1 && m_strWorkspaceName.indexOf("*") == -1
					&& m_strWorkspaceName.indexOf("?") == -1 && m_strWorkspaceName.indexOf("\"") == -1
					&& m_strWorkspaceName.indexOf("<") == -1 && m_strWorkspaceName.indexOf(">") == -1
					&& m_strWorkspaceName.indexOf("|") == -1)
			{

				// Check whether the workspace file already exists
				File file = new File(m_strWorkspaceFilename);
				if (file.exists())
				{
					// If it is read-only there are no write permissions
					if (!file.canWrite())
					{
						strErrMsg = bundle.getString("ConnectWizard.WorkspaceTab.ReadOnlyError.txt");
					}

					// Overwrite warning if not editing
					else if (!m_bEdit)
					{
						int iChoice = MessageUtil.displayMessage(
								bundle.getString("ConnectWizard.WorkspaceTab.EditMsg.txt"),
								bundle.getString("ConnectWizard.WorkspaceTab.EditMsgTitle.txt"),
								JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
						if (iChoice != JOptionPane.YES_OPTION)
						{
							return false;
						}
					}

					// Check for edit error if renaming onto another workspace
					else if (m_bEdit
							&& (m_strWorkspaceName.compareToIgnoreCase(m_strOriginalWorkspaceName) != 0))
					{
						strErrMsg = bundle.getString("ConnectWizard.WorkspaceTab.EditError.txt");
					}
				}
				else
				{
					//	Check for file permissions by creating
					// 	and deleting an empty file
					try 
					{
						file.createNewFile();
						file.delete();
					}
					catch (IOException e)
					{
						strErrMsg = bundle.getString("ConnectWizard.WorkspaceTab.InvalidError.txt") +
								"  " + e.getLocalizedMessage() + ".";
					}
				}
			}
			else
			{
				strErrMsg = bundle.getString("ConnectWizard.WorkspaceTab.InvalidCharError.txt");
			}

			// Trap errors
			if (strErrMsg != null)
			{
				m_tfWorkspaceName.requestFocus();
				m_tfWorkspaceName.selectAll();
				MessageUtil.displayMessage(strErrMsg, JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Store the filename and return
			m_strFilename = m_strWorkspaceFilename;
			return true;

		}

		/**
		 * Overriden method to create finish string containing information on
		 * the individual tab. This string is displayed on the final tab to
		 * provide a list of information to the user before the wizard is
		 * finished.
		 * 
		 * @return Returns the string containing connection information.
		 */
		@Override
		public String createFinishString()
		{

			// Build string
			String strFinish = bundle.getString("ConnectWizard.WorkspaceTab.strName.txt");
			strFinish += "\n   ";
			strFinish += m_strWorkspaceName;
			strFinish += "\n\n";

			// [Note: weird logic, but we don't want to hold the ui value,
			// since item is hidden and disabled during editting, in addition
			// we need to show the opening-on-startup as true as well]
			if (m_cbReload.isSelected() == false && m_bOpenOnStartup == false)
			{
				strFinish += bundle.getString("ConnectWizard.WorkspaceTab.strReloadNo.txt");
			}
			else
			{
				strFinish += bundle.getString("ConnectWizard.WorkspaceTab.strReloadYes.txt");
			}
			strFinish += "\n\n";

			// Return information
			return strFinish;

		}

	} // WorkspaceTab Inner Class

	/********************** ConnectServerTab Inner Class **********************/

	class ConnectServerTab extends WsDescriptionWizardTab
	{

		private static final long serialVersionUID = 1L;

		/**
		 * Host name, port, user name and password labels and input fields and
		 * temporary copies of those values the user has entered for validation
		 * and finish panel generation.
		 */
		JLabel m_lblHost;
		JLabel m_lblPort;
		JLabel m_lblUser;
		JLabel m_lblPass;
		WATextField m_tfHost;
		WATextField m_tfPort;
		WATextField m_tfUser;
		WAPasswordField m_pfPass;
		JCheckBox m_cbSaveLogin;
		String m_strHost;
		String m_strPort;
		String m_strUser;
		String m_strPass;
		boolean m_bSaveLogin;
		JLabel m_lblAuthDomain;
		WATextField m_tfAuthDomain;
		String m_strAuthDomain;
		JSeparator m_separator;
		JPanel m_singleSignOnPanel;
		JCheckBox m_singleSignOnCheckBox;
		SingleSignOnAction m_singleSignOnAction;
		JButton m_advancedButton;
		AdvancedAction m_advancedAction;
		private String m_securityPackage;
		private String m_servicePrincipalName;
		private String m_securityPackageList;

		/*------------------------------- Methods  -------------------------------*/

		/**
		 * Constructor of ConnectServerTab.
		 */

		public ConnectServerTab()
		{

			// Initialize helptopic
			setHelpTopic("workwiz_3");

			// Initialize, Layout and position widgets
			initialize();
			layoutWidgets();

		}

		/**
		 * Initialize method to set text for labels and input fields, as well as
		 * other components.
		 */
		@Override
		public void initialize()
		{

			// Set longer description
			setDescription(bundle.getString("ConnectWizard.ConnectServerTab.Description.txt"));

			// Initialize widgets
			m_lblHost = new JLabel(bundle.getString("ConnectWizard.ConnectServerTab.lblHost.txt"));
			m_lblPort = new JLabel(bundle.getString("ConnectWizard.ConnectServerTab.lblPort.txt"));
			m_lblUser = new JLabel(bundle.getString("ConnectWizard.ConnectServerTab.lblUser.txt"));
			m_lblPass = new JLabel(bundle.getString("ConnectWizard.ConnectServerTab.lblPass.txt"));
			m_lblAuthDomain = new JLabel(
					bundle.getString("ConnectWizard.ConnectServerTab.lblAuthenticationDomain.txt"));
			m_tfHost = new WATextField();
			m_tfPort = new WATextField();
			m_tfUser = new WATextField();
			m_pfPass = new WAPasswordField();
			m_tfAuthDomain = new WATextField();
			m_cbSaveLogin = new JCheckBox(
					bundle.getString("ConnectWizard.ConnectServerTab.cbSaveLogin.txt"));

			m_separator = new JSeparator();
			m_singleSignOnAction = new SingleSignOnAction();
			m_singleSignOnCheckBox = WsUIUtilities.createCheckBox(m_singleSignOnAction);
			m_advancedAction = new AdvancedAction();
			m_advancedButton = new JButton(m_advancedAction);
			m_singleSignOnPanel = new JPanel(new BorderLayout());

			m_singleSignOnPanel.add(m_singleSignOnCheckBox, BorderLayout.WEST);
			m_singleSignOnPanel.add(m_advancedButton, BorderLayout.EAST);

			// Set keyboard mnemonics and labels for items
			m_lblHost.setLabelFor(m_tfHost);
			m_lblPort.setLabelFor(m_tfPort);
			m_lblUser.setLabelFor(m_tfUser);
			m_lblPass.setLabelFor(m_pfPass);
			m_lblAuthDomain.setLabelFor(m_tfAuthDomain);
			m_lblHost.setDisplayedMnemonic(
					bundle.getString("ConnectWizard.ConnectServerTab.lblHost.mnem").charAt(0));
			m_lblPort.setDisplayedMnemonic(
					bundle.getString("ConnectWizard.ConnectServerTab.lblPort.mnem").charAt(0));
			m_lblUser.setDisplayedMnemonic(
					bundle.getString("ConnectWizard.ConnectServerTab.lblUser.mnem").charAt(0));
			m_lblPass.setDisplayedMnemonic(
					bundle.getString("ConnectWizard.ConnectServerTab.lblPass.mnem").charAt(0));
			m_lblAuthDomain
					.setDisplayedMnemonic(bundle.getString("ConnectWizard.ConnectServerTab.lblAuthenticationDomain.mnem").charAt(0));
			m_cbSaveLogin.setMnemonic(
					bundle.getString("ConnectWizard.ConnectServerTab.cbSaveLogin.mnem").charAt(0));

			// Set port field alignment
			m_tfPort.setHorizontalAlignment(SwingConstants.LEFT);

		}

		/**
		 * Lay out all the input fields and labels.
		 */
		@Override
		public void layoutWidgets()
		{

			// Set layout manager
			this.setLayout(new GridBagLayout());

			// Add widgets
			int row = 0;
			this.add(m_lblHost, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
			this.add(m_tfHost, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
			row++;

			// Add port widgets

			this.add(m_lblPort, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
			this.add(m_tfPort, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
			row++;

			// Add user name widgets
			this.add(m_lblUser, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
			this.add(m_tfUser, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
			row++;

			// Add password widgets
			this.add(m_lblPass, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
			this.add(m_pfPass, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
			row++;

			// Add auth domain widgets
			this.add(m_lblAuthDomain, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
			this.add(m_tfAuthDomain, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0),
					0, 0));
			row++;

			// Add save login widgets
			this.add(m_cbSaveLogin, new GridBagConstraints(0, row, 2, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0),
					0, 0));
			// The checkbox is added a second time with weighty 0.0. Swing moves an existing child,
			// so only this second constraint takes effect.
			this.add(m_cbSaveLogin, new GridBagConstraints(0, row, 2, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0),
					0, 0));
			row++;

			// Add the single sign-on controls only when single sign-on is
			// enabled; otherwise fill the remaining space
			if (m_workspace.isSingleSignOnEnabled())
			{
				// row is incremented after the separator is placed, so the single sign-on panel
				// goes on the next row and takes up the spare vertical space.
				add(m_separator, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0),
						0, 0));
				add(m_singleSignOnPanel, new GridBagConstraints(0, row, 2, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0),
						0, 0));
			}
			else
			{
			add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
			}

		}

		/**
		 * Moves data from the workspace (ui) to the model, or vice-versa.
		 * 
		 * @param bSaveToModel
		 *            Whether the data is to be copied to the model or drawn
		 *            from the model.
		 * 
		 * @return Returns a boolean indicating whether the data was exchanged
		 *         successfully.
		 */
		@Override
		public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
		{

			// Supply default or current information (if initializing)
			if (!bSaveToModel)
			{

				// Add current information if editing
				if (m_bEdit)
				{
					m_tfUser.setText(m_workspaceFile.getPropertyString("userid"));


					// Decrypt the saved password
					m_pfPass.setText(Workspace.getMdFactory().getUtil().decrypt(m_workspaceFile.getPropertyString("password")));

					m_tfHost.setText(m_workspaceFile.getPropertyString("host"));
					m_tfPort.setText(m_workspaceFile.getPropertyString("port"));
					m_tfAuthDomain
							.setText(m_workspaceFile.getPropertyString("authenticationdomain", ""));
					// Local passwords allowed?
					m_bAllowLocalPasswords = m_workspaceFile
							.getPropertyBoolean("AllowLocalPasswords", true);
					if (m_workspace.isSingleSignOnEnabled())
					{
						m_singleSignOnCheckBox.setSelected(
								m_workspaceFile.getPropertyBoolean("SingleSignOn", false));
						m_securityPackage = m_workspaceFile.getPropertyString("SecurityPackage",
								"Negotiate");
						m_servicePrincipalName = m_workspaceFile
								.getPropertyString("ServicePrincipalName", DEFAULT_SPN);
						m_securityPackageList = m_workspaceFile.getPropertyString(
								"SecurityPackageList", "Kerberos,NTLM");
					}

				}

				// Add saved information if not editing
				else
				{
					// Set-up temporary file information to retrieve information
					File file = new File(m_strFilename);
					if (file.exists())
					{
						WorkspaceFile tmpWorkspaceFile = new WorkspaceFile(m_strFilename);
						m_tfUser.setText(tmpWorkspaceFile.getPropertyString("userid"));
						// Decrypt the saved password
						m_pfPass.setText(Workspace.getMdFactory().getUtil().decrypt(tmpWorkspaceFile.getPropertyString("password")));
						m_tfHost.setText(tmpWorkspaceFile.getPropertyString("host"));
						m_tfPort.setText(tmpWorkspaceFile.getPropertyString("port"));
						// Unlike the user, password, host and port above, the authentication
						// domain and single sign-on package settings are read from the current
						// workspace file, not from the existing file being reused.
						m_tfAuthDomain.setText(
								m_workspaceFile.getPropertyString("authenticationdomain", ""));
						if (m_workspace.isSingleSignOnEnabled())
						{
							m_singleSignOnCheckBox.setSelected(
									tmpWorkspaceFile.getPropertyBoolean("SingleSignOn", false));
							m_securityPackage = m_workspaceFile.getPropertyString("SecurityPackage",
									"Negotiate");
							m_servicePrincipalName = m_workspaceFile.getPropertyString(
									"ServicePrincipalName", DEFAULT_SPN);
							m_securityPackageList = m_workspaceFile.getPropertyString(
									"SecurityPackageList", "Kerberos,NTLM");
						}
					}
					else
					{
						// The default port is filled in only when the field is empty, so text
						// typed on an earlier visit survives going back and forward.
						if ((m_tfPort != null)
								&& (m_tfPort.getText().length() <= 0))
						{
							m_tfPort.setText(bundle.getString(
									"ConnectWizard.ConnectServerTab.DefaultServerPort.notrans"));
						}
						m_tfAuthDomain.setText("");
						if (m_workspace.isSingleSignOnEnabled())
						{
							m_singleSignOnCheckBox.setSelected(false);
							m_securityPackage = "Negotiate";
							m_servicePrincipalName = DEFAULT_SPN;
							m_securityPackageList = "Kerberos,NTLM";
						}
					}
				}

				// Enable/disable the save login checkbox according to the
				// server's settings
				m_cbSaveLogin.setEnabled(m_bAllowLocalPasswords);

				// Check the save login checkbox if a login is present
				// and single sign-on is not used
				if ((m_tfUser.getText().length() > 0) || (m_pfPass.getPassword().length > 0))
				{
					if (!m_workspace.isSingleSignOnEnabled()
							|| !m_singleSignOnCheckBox.isSelected())
					{
						if (m_bAllowLocalPasswords == true)
						{
							m_cbSaveLogin.setSelected(true);
						}
					}
				}

				if (m_workspace.isSingleSignOnEnabled())
				{
					updateActions();
					updateComponents();
				}

				// The redirect and tenant settings are always taken from the current workspace
				// file, whether editing or not.
				m_workspace.getConnectionManager()
						.setNoredirect(m_workspaceFile.getPropertyBoolean("Noredirect", false));
				m_workspace.getConnectionManager()
						.setTenant(m_workspaceFile.getPropertyString("Tenant"));

			}

			// Exchange information
			else
			{

				// Set non-sensitive "own" variables
				m_workspaceFile.setPropertyString("host", m_strHost);
				m_workspaceFile.setPropertyString("port", m_strPort);

				// Set authentication domain
				m_workspaceFile.setPropertyString("authenticationdomain", m_strAuthDomain);
				if (m_workspace.isSingleSignOnEnabled() && m_singleSignOnCheckBox.isSelected())
				{
					m_workspaceFile.setPropertyBoolean("SingleSignOn",
							m_singleSignOnCheckBox.isSelected());
					// The default values (Negotiate, DEFAULT_SPN, and "Kerberos,NTLM") are never
					// written. Those properties are removed instead, so reading them back falls
					// through to the same defaults.
					if (!m_securityPackage.equals("Negotiate"))
						m_workspaceFile.setPropertyString("SecurityPackage", m_securityPackage);
					else
						m_workspaceFile.removeProperty("SecurityPackage");
					if (!m_servicePrincipalName.equals(DEFAULT_SPN))
						m_workspaceFile.setPropertyString("ServicePrincipalName",
								m_servicePrincipalName);
					else
						m_workspaceFile.removeProperty("ServicePrincipalName");
					if (!m_securityPackageList.equals("Kerberos,NTLM"))
						m_workspaceFile.setPropertyString("SecurityPackageList",
								m_securityPackageList);
					else
						m_workspaceFile.removeProperty("SecurityPackageList");
					// Clean up previous values for userid and password
					m_workspaceFile.setPropertyString("userid", "");
					m_workspaceFile.setPropertyString("password", "");
				}
				else if (m_workspace.isSingleSignOnEnabled() && !m_singleSignOnCheckBox.isSelected())
				{
					m_workspaceFile.setPropertyBoolean("SingleSignOn", false);
				}

				m_workspaceFile.setPropertyBoolean("AllowLocalPasswords",
						m_workspace.getConnectionManager().allowLocalPasswords());

				try
				{
					m_workspaceFile.setPropertyBoolean("InternalAccount",
							m_workspace.getConnectionManager().isValidInternalAccount());
				}
				catch (ServiceException e)
				{
					MessageUtil.displayServiceExceptionMessage(e);
				}

				// Set user name and password when single sign-on is not used
				if (!m_workspace.isSingleSignOnEnabled() || !m_singleSignOnCheckBox.isSelected())
				{
					// Set user name and password if saving login
					if (m_cbSaveLogin.isSelected())
					{
						if (m_workspace.getConnectionManager().allowLocalPasswords())
						{
							m_workspaceFile.setPropertyString("userid", m_strUser);
							m_workspaceFile.setPropertyString("password", m_strPass);
						}
						else
						{
							m_workspaceFile.setPropertyString("userid", "");
							m_workspaceFile.setPropertyString("password", "");
						}
					}
					else
					{
						// Clean up saved user name and password properties
						m_workspaceFile.setPropertyString("userid", "");
						m_workspaceFile.setPropertyString("password", "");

						// Keep the login for the current session only
						m_workspace.setUsername(m_strUser);
						m_workspace.setPassword(m_strPass);
					}
				}

				// Use the foundation repository when the project panel
				// is not shown
				try
				{
					if (m_showProjectPanel == false)
					{
						OMIServerRepository foundationRepository = (OMIServerRepository) m_workspace
								.getConnectionManager().getMetadataServer().getFoundationRepository();
						if (foundationRepository != null)
						{
							String foundationRepositoryId = foundationRepository
									.getDefaultRepositoryId();
							m_workspaceFile.setPropertyString("SelectedReps", foundationRepositoryId);

							// If AppServer.Default contains the appserver for a
							// different repository than the foundation
							// repository, erase it so that the correct one
							// can be found later
							String appServerRepository = m_workspaceFile
									.getPropertyString("AppServer.Default");
							if (appServerRepository != null && appServerRepository.length() > 0)
							{
								// Builds "." plus the text before the first dot of
								// AppServer.Default, so "A0000001.B1234567" becomes ".A0000001".
								// If that text is not part of the foundation repository id, the
								// stored appserver belongs elsewhere and is cleared.
								appServerRepository = "."
										+ appServerRepository
												.substring(0, appServerRepository.indexOf("."));

								if (foundationRepositoryId != null && foundationRepositoryId
										.indexOf(appServerRepository) == -1)
								{
									m_workspaceFile.setPropertyString("AppServer.Default", "");
								}
							}
						}
						else
						{
							m_workspaceFile.setPropertyString("SelectedReps", "");
						}
					}
				}
				catch (RemoteException e)
				{
					Workspace.handleRemoteException(e);
				}
				catch (ServiceException e)
				{
					Workspace.handleServiceException(e);
				}

			}

			// Return status
			return true;

		}

		/**
		 * Validates the data on this tab.
		 * 
		 * @return Returns a boolean indicating whether the data was validated
		 *         successfully.
		 */
		@Override
		public boolean validateData()
		{

			// Retrieve information
			String strErrMsg = null;
			m_strHost = m_tfHost.getText().trim();
			m_strPort = m_tfPort.getText().trim();
			m_strUser = m_tfUser.getText().trim();
			// Hold the user name for the project repository lookup
			m_holdStrUser = m_strUser;
			m_strPass = new String(m_pfPass.getPassword());
			m_strAuthDomain = m_tfAuthDomain.getText().trim();

			// Trap blank information
			if (m_strHost.length() == 0)
			{
				m_tfHost.requestFocus();
				strErrMsg = bundle.getString("ConnectWizard.ConnectServerTab.tfHost.Error.txt");
			}

			// Trap blank user or password name (if necessary)
			else if (!m_singleSignOnCheckBox.isSelected() && (m_cbSaveLogin.isSelected() || !m_bFinish))
			{
				if (m_strUser.length() == 0)
				{
					m_tfUser.requestFocus();
					strErrMsg = bundle.getString("ConnectWizard.ConnectServerTab.tfUser.Error.txt");
				}
				else if (m_strPass.length() == 0 || m_strPass.toLowerCase().indexOf("{sas") == 0)
				{
					m_pfPass.requestFocus();
					strErrMsg = bundle.getString("ConnectWizard.ConnectServerTab.pfPass.Error.txt");
				}
			}

			// Encrypt password if single signon is not checked
			if (!m_workspace.isSingleSignOnEnabled() || !m_singleSignOnCheckBox.isSelected())
			{
				// Encrypt password provided by user
				try
				{					
					m_strPass = Workspace.getMdFactory().getUtil().encrypt(m_strPass);
				}

				catch (RemoteException ex)
				{
					Workspace.handleRemoteException(ex);
				}
			}

			// Trap invalid information (if not already trapped)
			if (strErrMsg == null)
			{
				try
				{
					// check the port to make sure it is valid
					HostPortSet.newInstance(m_strHost, m_strPort);
				}
				catch (IllegalArgumentException e)
				{
					m_tfPort.requestFocus();
					strErrMsg = e.getLocalizedMessage();
				}
			}

			// Attempt temporary connection (if necessary)
			if (strErrMsg == null)
			{

				// Close old temporary connection (if necessary)
				if (m_bTempConnection)
				{
					m_workspace.closeOMRConnection();
				}

				// Apply single sign-on settings
				if (m_workspace.isSingleSignOnEnabled() && m_singleSignOnCheckBox.isSelected())
				{
					// With single sign-on the user name is cleared before connecting, so the
					// connection uses the integrated login rather than the typed name.
					m_strUser = null;
					m_workspace.getConnectionManager()
							.setSecurityPackage(m_securityPackage);
					m_workspace.getConnectionManager()
							.setServicePrincipalName(m_servicePrincipalName);
					m_workspace.getConnectionManager()
							.setSecurityPackageList(m_securityPackageList);
				}

				// Open new temporary connection
				boolean brc = false;
				if (m_workspace.isFoundationServicesConnection())
				{
					try
					{
						m_workspace.getConnectionManager().connectToOMRServer(m_strHost, m_strPort,
								m_strAuthDomain, m_strUser, m_strPass, true);
						brc = true;
						// The server is asked only after a successful connect whether local
						// passwords are allowed. If they are not, the save-login option is turned
						// off and locked for the rest of the wizard.
						if (m_cbSaveLogin.isSelected()
								&& !m_workspace.getConnectionManager().allowLocalPasswords())
						{
							MessageUtil.displayMessage(
									bundle.getString("ConnectWizard.ConnectServerTab.LocalPasswordsNotAllowed.txt"),
									JOptionPane.WARNING_MESSAGE);
							m_bAllowLocalPasswords = false;
							m_cbSaveLogin.setSelected(false);
							m_cbSaveLogin.setEnabled(false);
						}
					}
					catch (ConnectionException ex)
					{
						MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
						brc = false;
					}
					catch (RemoteException ex)
					{
						MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
						brc = false;
					}
					catch (ExpiredPasswordLoginServiceException ex)
					{
						if(Workspace.isUsingNewStartupReturnValues() )
						{
							//an internal account password has expired, so pop up the password changer
							if(m_strUser.toUpperCase().contains( "@SASPW") ) 
							{
								String errorTitleString = "";
								
								if( m_parentFrame != null && m_parentFrame.getTitle().length() > 0 )
								{
									errorTitleString = m_parentFrame.getTitle();
								}
								
								if( errorTitleString == null || errorTitleString.trim().length() < 1 )
									{
									errorTitleString = bundle.getString("Common.Error.txt");
								}
								
								InternalLoginPasswordChangeDialog ilpcd = new InternalLoginPasswordChangeDialog( WindowUtil.getParentDialog(this), m_strUser, errorTitleString);
								ilpcd.setUserService( m_workspace.getConnectionManager().getUserService());
								ilpcd.setPort( m_strPort );
								ilpcd.setHost( m_strHost );
								ilpcd.setSize(300,300);
								ilpcd.centerOnParent();
					
								ilpcd.setVisible(true);
							
								if(ilpcd.m_success)
								{
									JOptionPane.showMessageDialog(this,bundle.getString("IMS.IPPasswordResetSuccess.Message.txt"), bundle.getString("IMS.IPPasswordResetSuccess.Title.txt"),JOptionPane.INFORMATION_MESSAGE);
								}
								else
								{
									JOptionPane.showMessageDialog(this,bundle.getString("IMS.IPPasswordResetFailure.Message.txt"), bundle.getString("IMS.IPPasswordResetFailure.Title.txt"),JOptionPane.INFORMATION_MESSAGE);
								}
							
							}
							else
								{
								//just show whatever message we got  
								MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
								brc = false;
								}
							
							}
							else
							{
							MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
							brc = false;
							}
							}
					catch (ServiceException ex)
					{
						MessageUtil.displayServiceExceptionMessage(ex);
						brc = false;
					}
					catch (InterruptedException ex)
					{
						MessageUtil.displayMessage(bundle.getString("Workspace.ConnectError.txt"),
								JOptionPane.ERROR_MESSAGE);
						brc = false;
					}
					catch (Exception ex)
					{
						Workspace.getDefaultLogger().error("", ex);
						MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
						brc = false;
					}
				}
				else
				{
					brc = m_workspace.makeOMRConnection(m_strHost, m_strPort, m_strUser, m_strPass,
							false);
				}
				// The temporary-connection flag follows the result, so onFinish and onCancel close
				// the connection only when one was actually opened.
				m_bTempConnection = brc;

				// Handle trouble
				if (!brc)
				{
					m_tfHost.requestFocus();
					m_tfHost.selectAll();
					return false;
				} // end if

			} // end if

			// Trap any errors
			if (strErrMsg != null)
			{
				MessageUtil.displayMessage(strErrMsg, JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Return status
			return true;

		}

		/**
		 * Overriden method to create finish string containing information on
		 * the individual tab. This string is displayed on the final tab to
		 * provide a list of information to the user before the wizard is
		 * finished.
		 * 
		 * @return Returns the string containing connection information.
		 */
		@Override
		public String createFinishString()
		{

			// Build string
			String strFinish = bundle.getString("ConnectWizard.ConnectServerTab.strHost.txt");
			strFinish += "\n   ";
			strFinish += m_strHost;
			strFinish += "\n";
			strFinish += bundle.getString("ConnectWizard.ConnectServerTab.strPort.txt");
			strFinish += "\n   ";
			strFinish += m_strPort;
			if (!m_singleSignOnCheckBox.isSelected() && (m_cbSaveLogin.isSelected()))
			{
				strFinish += "\n";
				strFinish += bundle.getString("ConnectWizard.ConnectServerTab.strUser.txt");
				strFinish += "\n   ";
				strFinish += m_strUser;
				strFinish += "\n";
				strFinish += bundle.getString("ConnectWizard.ConnectServerTab.strPass.txt");
				strFinish += "\n   ";
				String strPassword = "";
				try
				{
					// The password is shown as one '*' per decrypted character; for example
					// "abc12" is shown as "*****". If decryption fails, nothing is shown.
					int iNumChars = Workspace.getMdFactory().getUtil().decrypt(m_strPass).length();
					for (int i = 0; i < iNumChars; i++)
						strPassword += '*';
				}
				catch (RemoteException ex)
				{
					Workspace.handleRemoteException(ex);
				}
				strFinish += strPassword;

				if (m_strAuthDomain.length() > 0)
				{
					strFinish += "\n";
					strFinish += bundle.getString(
							"ConnectWizard.ConnectServerTab.lblAuthenticationDomainLabelInWizardSummary.txt");
					strFinish += "\n   ";
					strFinish += m_strAuthDomain;
				}

			}
			else if (!m_singleSignOnCheckBox.isSelected() && (!m_cbSaveLogin.isSelected()))
			{
				if (m_strAuthDomain.length() > 0)
				{
					strFinish += "\n";
					strFinish += bundle.getString(
							"ConnectWizard.ConnectServerTab.lblAuthenticationDomainLabelInWizardSummary.txt");
					strFinish += "\n   ";
					strFinish += m_strAuthDomain;
				}

				strFinish += "\n\n";
				strFinish += bundle.getString("ConnectWizard.ConnectServerTab.strNoLogin.txt");
			}
			else if (m_singleSignOnCheckBox.isSelected())
			{
				strFinish += "\n\n";
				strFinish += bundle
						.getString("ConnectWizard.ConnectServerTab.SingleSignonSelected.txt");
			}
			strFinish += "\n\n";

			// Return information
			return strFinish;

		}

		protected void updateComponents()
		{
			if (!m_workspace.isSingleSignOnEnabled())
				return;

			m_tfUser.setEnabled(!m_singleSignOnCheckBox.isSelected());
			m_pfPass.setEnabled(!m_singleSignOnCheckBox.isSelected());
			m_tfAuthDomain.setEnabled(!m_singleSignOnCheckBox.isSelected());
			m_cbSaveLogin.setEnabled(!m_singleSignOnCheckBox.isSelected() && m_bAllowLocalPasswords);
			m_advancedAction.setEnabled(m_singleSignOnCheckBox.isSelected());

		}

		protected void updateActions()
		{

			if (!m_workspace.isSingleSignOnEnabled())
				return;

			m_advancedAction.setEnabled(m_singleSignOnCheckBox.isSelected());

		}

		protected class SingleSignOnAction extends WsAbstractToggleAction
		{
			public SingleSignOnAction()
			{
				super(bundle, "ConnectWizard.ConnectServerTab.UseIntegratedWindowsAuthentication",
						0);
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateComponents();
				updateActions();

			};
		}

		protected class AdvancedAction extends WsAbstractAction
		{

			public AdvancedAction()
			{
				super(bundle, "ConnectWizard.ConnectServerTab.Advanced",
						0);
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				AuthenticationSettingsPanel authPanel = new AuthenticationSettingsPanel();
				WAStandardDialog dialog = new WAStandardDialog(WAConnectWizard.this,
						bundle.getString("AdvancedAuthenticationSettingsPanel.Title.txt"), true);
				dialog.setMainPanel(authPanel);
				dialog.setResizable(true);
				dialog.show();
				if (dialog.getReturnValue() == WAStandardDialog.OK)
				{
				}
			}

		}

		protected class AuthenticationSettingsPanel extends WAPropertyTab
		{

			protected JComboBox m_packageComboBox;
			protected JTextField m_principalNameTextField;
			protected JTextField m_packageListTextField;
			protected ActionListener m_lsnrType;

			public AuthenticationSettingsPanel()
			{
				super();
				initialize();
				createListeners();

				setHelpProduct("newworkspace");
				setHelpTopic("workwiz_advanced");
			}

			protected void removeComboListener()
			{
				m_packageComboBox.removeActionListener(m_lsnrType);
			}

			protected void addComboListener()
			{
				m_packageComboBox.addActionListener(m_lsnrType);
			}

			@Override
			public void initialize()
			{
				m_packageComboBox = new JComboBox(new String[] { "Negotiate", "Kerberos", "NTLM" });
				JLabel packageLabel = WsUIUtilities.createLabelAndToolTipForComponent(
						m_packageComboBox, WAConnectWizard.bundle,
						"AdvancedAuthenticationSettingsPanel.SecurityPackage");

				m_principalNameTextField = new JTextField();
				JLabel principalLabel = WsUIUtilities.createLabelAndToolTipForComponent(
						m_principalNameTextField, WAConnectWizard.bundle,
						"AdvancedAuthenticationSettingsPanel.ServicePrincipalName");
				m_packageListTextField = new JTextField("Kerberos,NTLM");
				JLabel packageListLabel = WsUIUtilities.createLabelAndToolTipForComponent(
						m_packageListTextField, WAConnectWizard.bundle,
						"AdvancedAuthenticationSettingsPanel.SecurityPackageList");

				int y = 0;

				setLayout(new GridBagLayout());

				add(packageLabel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				add(m_packageComboBox, new GridBagConstraints(1, y++, 1, 1, 1, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0),
						0, 0));
				add(principalLabel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				add(m_principalNameTextField, new GridBagConstraints(1, y++, 1, 1, 1, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0),
						0, 0));
				add(packageListLabel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				add(m_packageListTextField, new GridBagConstraints(1, y++, 1, 1, 1, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0),
						0, 0));
				add(new WAPanel(), new GridBagConstraints(0, y++, 2, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
						0));

			}

			protected void createListeners()
			{
				m_lsnrType = createComboListener();
			}

			protected ActionListener createComboListener()
			{
				return new cComboListener();
			}

			// about to leave the tab so move data to the store.
			@Override
			public void moveDataToStore() throws MdException, RemoteException
			{
				// remove the combo box listener
				removeComboListener();

				// Closing the advanced dialog saves into the tab's fields whatever it showed. The
				// combo listener is removed first and added back in moveDataToView, so setting
				// values does not fire it.
				m_securityPackage = (String) m_packageComboBox.getSelectedItem();
				m_servicePrincipalName = m_principalNameTextField.getText();
				m_securityPackageList = m_packageListTextField.getText();
			}

			// about to enter the tab so move data to the view.
			@Override
			public void moveDataToView()
			{
				// reset the combobox listener
				addComboListener();

				// initialize the Properties Panel fields
				m_packageComboBox.setSelectedItem(m_securityPackage);
				m_principalNameTextField.setText(m_servicePrincipalName);
				m_packageListTextField.setText(m_securityPackageList);
			}

			// enables the text fields that apply to the selected security package
			protected class cComboListener implements ActionListener

			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// what is the new mech.
					if (((String) m_packageComboBox.getSelectedItem()).equalsIgnoreCase("NTLM"))
					{
						// neither textfield applies
						m_principalNameTextField.setEnabled(false);
						m_packageListTextField.setEnabled(false);
					}
					else if (((String) m_packageComboBox.getSelectedItem())
							.equalsIgnoreCase("Kerberos"))
					{
						// only the principal name applies
						m_principalNameTextField.setEnabled(true);
						m_packageListTextField.setEnabled(false);
					}
					else // must be Negotiate
					{
						// both texfields are editable
						m_principalNameTextField.setEnabled(true);
						m_packageListTextField.setEnabled(true);
					}
				}
			}

		}
	};

	/******************** RepositoriesTab Inner Class ********************/

	class RepositoriesTab extends WsDescriptionWizardTab
	{

		private static final long serialVersionUID = 1L;

		/** List for the repositories, scrollpane and button layout */
		JList m_lstRepositories;
		JScrollPane m_scrListPane;
		JButton m_btnSelectAll;
		JButton m_btnDeselectAll;
		JButton m_btnAddRepository;
		DefaultListModel m_repositoriesModel;

		/** private variable to hold the Ids of the available repositories */
		Vector m_vecRepositoryIDs;

		String m_strDefaultRep;

		/** Checkbox */
		JCheckBox m_connectProjectCheckbox;

		WsAbstractToggleAction m_connectProjectAction;

		/** Boolean to indicate if the metadata server is paused */
		boolean m_serverPaused;

		/*------------------------------- Methods  -------------------------------*/

		/**
		 * Constructor for the RepositoriesTab object.
		 */
		public RepositoriesTab()
		{

			// Initialize helptopic
			setHelpTopic("workwiz_4");

			// Initialize, Layout and position widgets
			initialize();
			layoutWidgets();

			m_serverPaused = false;

		}

		/**
		 * Initialize method to set text for buttons, labels and other
		 * components.
		 */
		@Override
		public void initialize()
		{

			// Set longer description
			setDescription(bundle.getString("ConnectWizard.RepositoriesTab.Description.txt"));

			// Initialize connectProjectCheckbox
			m_connectProjectAction = new ConnectProjectAction();
			m_connectProjectCheckbox = WsUIUtilities.createCheckBox(m_connectProjectAction);

			// Initialize list
			m_repositoriesModel = new DefaultListModel();
			m_lstRepositories = new JList(m_repositoriesModel);
			ConnectListBoxRenderer renderer = new ConnectListBoxRenderer();
			m_lstRepositories.setCellRenderer(renderer);
			m_scrListPane = new JScrollPane(m_lstRepositories);

			// Initialize buttons
			m_btnAddRepository = new JButton(
					bundle.getString("ConnectWizard.RepositoriesTab.btnAddRepository.txt"));

			// Set selection modes for all list objects
			m_lstRepositories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// Set hotkeys using keyboard accelerators

			m_btnAddRepository.setMnemonic(
					bundle.getString("ConnectWizard.RepositoriesTab.btnAddRepository.mnem").charAt(0));

			if (m_bAddRepositoryEnabled)
			{
				m_btnAddRepository.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent event)
					{
						// First check if the server is paused
						// by invoking the server status method
						// (a state of 1 means paused)
						try
						{
							String strPreStatus = "<state>"; //$NON-NLS-1$
							String strPostStatus = "</state>"; //$NON-NLS-1$
							StringHolder returnInfo = new StringHolder(""); //$NON-NLS-1$

							Workspace.getWorkspace().getIServer().Status("<state/>", returnInfo, ""); //$NON-NLS-1$ //$NON-NLS-2$

							int iPreStatus = returnInfo.value.indexOf(strPreStatus);
							int IPostStatus = returnInfo.value.indexOf(strPostStatus);

							// The status reply is searched for the text between <state> and
							// </state>; a value of exactly "1" means the server is paused and the
							// add-repository wizard is not opened. Any failure while parsing,
							// including missing tags, is logged and also stops the action.
							if (returnInfo.value.substring(iPreStatus + strPreStatus.length(),
									IPostStatus).compareTo("1") == 0) //$NON-NLS-1$
							{
								MessageUtil.displayMessage(bundle.getString(
										"ConnectWizard.RepositoriesTab.ServerPaused.txt"), //$NON-NLS-1$
										JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						catch (Exception e)
						{
							Workspace.getDefaultLogger().error("", e); //$NON-NLS-1$
							return;
						}

						Class[] classArgs =
						{ Frame.class, IOMI.class, IServer.class, String.class };
						Object[] objectArgs =
						{ Workspace.getWorkspace(), Workspace.getWorkspace().getCMRHandle(),
								Workspace.getWorkspace().getIServer(),
								Workspace.getWorkspace().getServerName() };
						Constructor newReposWizardConstructor = null;
						WAWizardDialog wizard = null;
				    	try 
				    	{
							// The repository wizard is loaded by name through reflection, with a
							// constructor taking (Frame, IOMI, IServer, String). The workspace
							// object is passed as the Frame argument.
							newReposWizardConstructor = Class.forName("com.ralnoro.workspace.mgmt.visuals.NewReposWizard").getConstructor(classArgs);
					    	wizard = (WAWizardDialog) newReposWizardConstructor.newInstance(objectArgs);
				    	} 
				       catch ( java.lang.ClassNotFoundException cnfe )
				       {
				        	cnfe.printStackTrace();
				        } 
				    	catch (java.lang.NoSuchMethodException nsme) 
				    	{
							nsme.printStackTrace();
						} 
				    	catch (java.lang.IllegalAccessException iae) 
				    	{
				    		iae.printStackTrace();
						} 
				    	catch (InstantiationException ie) 
				    	{							
				    		ie.printStackTrace();
						} 
				    	catch (InvocationTargetException ite) 
				    	{							
				    		ite.printStackTrace();
						} 
				    	
				    	// If the reflective construction failed, wizard is still null when this
				    	// line runs.
				    	wizard.show();
				    	wizard.dispose();

				    	
						try
						{
							// Reloads the repository list after the add-repository wizard closes,
							// so a newly created repository can show up.
							doDataExchange(false);
						}
						catch (MdException e)
						{
							MessageUtil.displayMetadataExceptionMessage(e,
									"Reading");
						}
						catch (RemoteException re)
						{
							Workspace.handleRemoteException(re);
						}

					}
				});
			}

		}

		/**
		 * Layout and positions widgets within the Repositories tab.
		 */
		@Override
		public void layoutWidgets()
		{

			// Create repository button selection panel
			WAPanel pnlSelection = new WAPanel();
			pnlSelection.setLayout(new GridBagLayout());
			pnlSelection.add(m_btnAddRepository, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6),
					0, 0));

			// Set layout manager for entire panel

			this.setLayout(new GridBagLayout());

			// Add checkBox
			this.add(m_connectProjectCheckbox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
					0, 0));

			// Add all widgets to panel

			this.add(m_scrListPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 22, 0, 6), 0,
					0));
			if (m_bAddRepositoryEnabled)
			{
				this.add(pnlSelection, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(6, 6, 0, 6),
						0, 0));
			}

		} // end layoutWidgets ()

		/**
		 * Called when the wizard is becoming visible to fill the list box and
		 * to select the default repository.
		 * 
		 * @param bSaveToModel
		 *            Whether the data should be read from the workspace (ui) to
		 *            the model/workspace.
		 * 
		 * @return Whether the exchange was successful.
		 */
		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
		{

			if (!bSaveToModel)
			{

				// Initialize repositories information
				m_serverPaused = false;
				m_repositoriesModel.removeAllElements();
				m_vecRepositoryIDs = new Vector();

				// Make sure the metadata server is not paused
				if (m_workspace.getMetadataServerStatus() == Workspace.SERVERSTATUS_PAUSED)
				{
					m_serverPaused = true;
				}
				else
				{

					try
					{
						// Get the repositories from OMI
						List repositories = Workspace.getMdFactory().getOMIUtil()
								.getRepositories();
						Vector strIds = new Vector();

						// Get the repositories for the user
						try
						{
							// A failure to read the user's project repositories is logged, and the
							// list stays empty, so no project repository is offered.
							strIds = getMyProjectRepositories(m_holdStrUser, repositories);
						}
						catch (Exception e)
						{
							Workspace.getDefaultLogger().error("", e); //$NON-NLS-1$
						}

						// Update the repositories list
						for (int i = 0; i < repositories.size(); ++i)
						{
							CMetadata tmpMetadata = (CMetadata) repositories.get(i);
							String repositoryId = tmpMetadata.getFQID();
							String repositoryName = tmpMetadata.getName();
							String strType = WsRepositoryUtil
									.getRepositoryType(Workspace.getMdFactory(), repositoryId);

							// Only PROJECT repositories are listed, and only when one of the
							// user's ProjectRepository extension values contains this repository's
							// id as a substring.
							if (strType.compareTo("PROJECT") == 0)
							{

								// Check if the repository is associated and
								// allowed for the current user
								boolean found = false;
								for (int j = 0; j < strIds.size(); j++)
								{
									// Check if the repository id is in the list
									// of permitted repositories for the user
									if (((String) strIds.elementAt(j)).indexOf(repositoryId) != -1)
									{
										found = true;
										break;
									}
								}

								if (found)
								{
									Icon repositoryIcon = bundle.getImageIcon(
											"Common.MetadataTypes.Project.image"); //$NON-NLS-1$

									// Each list entry is a JLabel, and the ids are kept at the
									// same positions in m_vecRepositoryIDs. The two must stay
									// index-aligned, because the save path reads the id at the
									// selected list index.
									JLabel object = new JLabel(repositoryName, repositoryIcon,
											SwingConstants.CENTER);
									m_repositoriesModel.addElement(object);
									m_vecRepositoryIDs.addElement(repositoryId);
								}

							}
						} // end for
					}
					catch (Exception ge)
					{
						Workspace.getDefaultLogger().error("", ge); //$NON-NLS-1$
					}

				}

				// Select first repository (if any exist)
				if (m_repositoriesModel.size() > 0)
				{
					// The first entry is selected by default; when editing, the loop below moves
					// the selection to the stored repository if it is still listed.
					m_lstRepositories.setSelectedIndex(0);
				}
				m_lstRepositories.requestFocus();

				// Select default repository for editing purposes
				m_strDefaultRep = m_workspaceFile.getPropertyString("SelectedReps", ""); //$NON-NLS-1$ //$NON-NLS-2$

				// need to get first default repository
				int index = m_strDefaultRep.indexOf(","); // $NON-NLS-1$
				if (index > -1)
					// Get the first index
					m_strDefaultRep = m_strDefaultRep.substring(0, index);

				if (m_bEdit)
				{
					for (int i = 0; i < m_vecRepositoryIDs.size(); i++)
					{
						if (((String) m_vecRepositoryIDs.get(i)).compareTo(m_strDefaultRep) == 0)
						{
							m_lstRepositories.setSelectedIndex(i);
							m_connectProjectAction.setSelected(true);
							break;
						}
					}
				}

				updateComponents();
			}
			else
			{
				// Store selected repository information
				// Try to use a foundation repository if no selection was made
				String id = null;
				int index = m_lstRepositories.getSelectedIndex();
				// When nothing is selected, the foundation repository is stored instead. If there
				// is none, or the lookup fails, SelectedReps is set to empty.
				if (index < 0)
				{
					try
					{
						OMIServerRepository foundationRepository = (OMIServerRepository) m_workspace
								.getConnectionManager().getMetadataServer().getFoundationRepository();
						if (foundationRepository != null)
						{
							id = foundationRepository.getDefaultRepositoryId();
							m_workspaceFile.setPropertyString("SelectedReps", id);
						}
						else
						{
							m_workspaceFile.setPropertyString("SelectedReps", "");

						}
					}
					catch (ServiceException e)
					{
						m_workspaceFile.setPropertyString("SelectedReps", "");
						MessageUtil.displayServiceExceptionMessage(e);
					}
					catch (RemoteException e)
					{
						m_workspaceFile.setPropertyString("SelectedReps", "");
						MessageUtil.displayRemoteExceptionMessage(e);
					}

				}
				else
				{
					id = (String) m_vecRepositoryIDs.get(index);
					m_workspaceFile.setPropertyString("SelectedReps", id);
				}

				// If AppServer.Default contains the appserver for a different
				// repository than the selected one, erase it so that the
				// correct one can be found later
				String appServerId = m_workspaceFile.getPropertyString("AppServer.Default");
				if (appServerId != null && appServerId.length() > 0 && id != null)
				{
					// The first dot-delimited segment of AppServer.Default is taken as the
					// repository part; the value is cleared unless the selected id contains "."
					// plus that segment. For example an appserver id "A0000001.B1234567" yields
					// ".A0000001", which must appear in the repository id. A value with no dot
					// makes substring(0, -1) throw.
					if (id.indexOf("." + appServerId.substring(0, appServerId.indexOf("."))) == -1)
					{
						m_workspaceFile.setPropertyString("AppServer.Default", "");

					}

				}

			}

			// Return status
			return true;
		}

		/**
		 * Validates the data entered on this tab. An alert is posted if no
		 * option is selected.
		 * 
		 * Validates data on this tab.
		 * 
		 * @return Returns a boolean indicating whether the data was validated
		 *         successfully.
		 */
		@Override
		public boolean validateData()
		{

			if (m_bRepositoryRequired)
			{
				if (m_lstRepositories.getSelectedIndex() == -1)
				{
					m_lstRepositories.requestFocus();
					MessageUtil.displayMessage(
							bundle.getString("ConnectWizard.RepositoriesTab.lstRepositories.Error.txt"), //$NON-NLS-1$
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}

			return true;

		} // end validateData ()

		/**
		 * Updates components on this tab.
		 */
		public void updateComponents()
		{
			// An empty list gets a single disabled placeholder label. That label has no id in
			// m_vecRepositoryIDs, so the list is disabled and its selection is cleared to keep it
			// from being picked.
			if (m_lstRepositories.getModel().getSize() <= 0)
			{
				m_lstRepositories
						.setBackground(UIManager.getColor("TextField.inactiveBackground")); //$NON-NLS-1$
				m_lstRepositories.clearSelection();
				m_scrListPane.setEnabled(false);
				Icon repositoryIcon = bundle.getImageIcon("Common.EmptyIcon.image"); //$NON-NLS-1$
				JLabel emptyLabel = new JLabel(
						(m_serverPaused == true)
								? bundle.getString(
										"ConnectWizard.RepositoriesTab.NoProjectsServerPaused.txt") //$NON-NLS-1$
								: bundle.getString(
										"ConnectWizard.RepositoriesTab.NoProjects.txt"), //$NON-NLS-1$
						repositoryIcon, SwingConstants.CENTER);

				emptyLabel.setAlignmentY(Component.TOP_ALIGNMENT);
				m_repositoriesModel.addElement(emptyLabel);
				m_lstRepositories.setEnabled(false);
				m_connectProjectAction.setEnabled(false);
			}
			else
			{
				m_connectProjectAction.setEnabled(true);
			}

			if (m_connectProjectAction.isSelected())
			{
				m_lstRepositories.setBackground(UIManager.getColor("List.background")); //$NON-NLS-1$
				// Turning the option on selects the first entry only when nothing is selected,
				// so a selection restored while editing is kept.
				if (m_lstRepositories.getModel().getSize() > 0
						&& m_lstRepositories.getSelectedIndex() < 0)
				{
					m_lstRepositories.setSelectedIndex(0);
				}
				m_scrListPane.setEnabled(m_connectProjectAction.isSelected());
				m_lstRepositories.setEnabled(m_connectProjectAction.isSelected());
			}
			else
			{
				m_lstRepositories
						.setBackground(UIManager.getColor("TextField.inactiveBackground")); //$NON-NLS-1$
				m_lstRepositories.clearSelection();
				m_scrListPane.setEnabled(m_connectProjectAction.isSelected());
				m_lstRepositories.setEnabled(m_connectProjectAction.isSelected());
			}
			if (m_serverPaused)
			{
				// Display a message as the server is paused
				MessageUtil.displayMessage(
						bundle.getString(
								"ConnectWizard.RepositoriesTab.NoProjectInformationServerPaused.txt"), //$NON-NLS-1$
						bundle.getString("ConnectWizard.WelcomeTab.Title.txt"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
			}
		}

		/*----------------------------------------------------------------*/
		/*---------------------- Inner Classes --------------------------*/
		/*----------------------------------------------------------------*/

		/**
		 * Inner class - ListBoxRenderer.
		 * 
		 * This class defines the renderer that paints the list items.
		 */
		protected class ConnectListBoxRenderer extends JLabel implements ListCellRenderer
		{

			private static final long serialVersionUID = 1L;

			/**
			 * Public constructor for the ListBoxRenderer class.
			 * 
			 * Initializes the list cell renderer.
			 */
			public ConnectListBoxRenderer()
			{

				super();

				setOpaque(true);
				setHorizontalAlignment(SwingConstants.LEFT);
				setVerticalAlignment(SwingConstants.CENTER);

			}

			/**
			 * Returns a JLabel instance for each cell which needs to be
			 * renderered in the JList
			 * 
			 * @param list
			 *            the JList window you want to paint.
			 * @param value
			 *            the Object value for the cell to be rendered.
			 * @param index
			 *            the cell index to be rendered.
			 * @param isSelected
			 *            indicates whether cell is selected or not.
			 * @param cellHasFocus
			 *            indicates whether cell has focus or not
			 * 
			 * @return the component which renders the cell in the JList.
			 */
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus)
			{

				if (isSelected)
				{
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
				}
				else
				{
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}

				// Each model element must be a JLabel whose icon is an ImageIcon; the renderer
				// copies its text and icon.
				ImageIcon icon = (ImageIcon) ((JLabel) value).getIcon();
				this.setText(((JLabel) value).getText());
				setIcon(icon);

				return this;

			}

		}

		protected class ConnectProjectAction extends WsAbstractToggleAction
		{

			private static final long serialVersionUID = 1L;

			public ConnectProjectAction()
			{
				super(bundle, "ConnectWizard.RepositoriesTab.ConnectProject", //$NON-NLS-1$
						0);
				setSelected(false);
			}

			@Override
			public void actionPerformed(ActionEvent event)
			{
				updateComponents();
			}

		}

	} // RepositoryTab Inner Class

	/********************** FinishTab Inner Class **********************/

	class FinishTab extends WsDescriptionWizardTab
	{

		private static final long serialVersionUID = 1L;

		/** Scrollpane for displaying connection information */
		JScrollPane m_scrScrollPane;

		/** Temporary storage for connection information */
		JTextPane m_tpText;
		DefaultStyledDocument m_doc;

		/*------------------------------- Methods  -------------------------------*/

		/**
		 * Constructor for the FinishTab class.
		 */
		public FinishTab()
		{

			// Initialize helptopic
			setHelpTopic("workwiz_5");

			// Initialize, Layout and position widgets
			initialize();
			layoutWidgets();

		}

		/**
		 * Initialize method to set text for labels and other components.
		 */
		@Override
		public void initialize()
		{

			// Set longer description
			setDescription(bundle.getString("ConnectWizard.FinishTab.Description.txt"));

			// Get widgets
			m_doc = new DefaultStyledDocument();
			m_tpText = new JTextPane(m_doc);
			m_scrScrollPane = new JScrollPane(m_tpText);
			m_tpText.setEditable(false);
			if (!isUsingNewStyle())
			{
				m_tpText.setBackground(SystemColor.control);
			}

			// Set wizard page type (finish)
			setWizardPageType(2);

		}

		/**
		 * Layout and position widgets within the Finish tab.
		 */
		@Override
		public void layoutWidgets()
		{

			// Layout panel
			WAPanel pnlMain = new WAPanel();
			pnlMain.setLayout(new GridBagLayout());
			if (!isUsingNewStyle())
			{
				pnlMain.setBorder(BorderFactory.createLoweredBevelBorder());
			}
			pnlMain.add(m_scrScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			// Add widgets
			this.setLayout(new GridBagLayout());
			this.add(pnlMain, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		}

		/**
		 * Moves data from the workspace (ui) to the model, or vice-versa.
		 * 
		 * @param bSaveToModel
		 *            Whether the data is to be copied to the model or drawn
		 *            from the model.
		 * 
		 * @return Returns a boolean indicating whether the data was exchanged
		 *         successfully.
		 */
		@Override
		@SuppressWarnings("rawtypes")
		public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
		{

			// Build finishing string
			if (!bSaveToModel)
			{

				// Build finishing string
				WAWizardDialog myParent = (WAWizardDialog) getTopLevelAncestor();
				// runFinish builds the summary and stores it under FINISHINFO, which is then
				// inserted into the empty document. onBack removes both, so a later visit does not
				// add the text twice.
				myParent.runFinish();

				// Set display string for text pane
				String initString = (String) myParent.getWizardData("FINISHINFO");
				try
				{
					m_doc.insertString(0, initString, null);
				}
				catch (BadLocationException ble)
				{
					ble.printStackTrace();
				}
				m_tpText.setCaretPosition(0);

			}

			// Return status
			return true;

		}

		/**
		 * Validates the data on this tab. There is no data to validate on this
		 * tab.
		 * 
		 * @return Returns a boolean indicating whether the data was validated
		 *         successfully.
		 */
		@Override
		public boolean validateData()
		{
			return true;
		}

		/**
		 * Method override to remove the finish string not used for this item on
		 * backtracking.
		 */
		@Override
		public void onBack()
		{

			// Remove the finish data
			((WAWizardDialog) getTopLevelAncestor()).removeWizardData("FINISHINFO");
			try
			{
				m_doc.remove(0, m_doc.getLength());
			}
			catch (BadLocationException ble)
			{
				ble.printStackTrace();
			}

		}

	} // FinishTab Inner Class

	/********************** Helper Methods **********************/

	/**
	 * Gets the ids of the project repositories assigned to the current
	 * identity.
	 * 
	 * @param strUserID
	 * @param repositories
	 * 
	 * @return vector containing the project repository ids of the current
	 *         identity
	 */
	@SuppressWarnings("unchecked")
	protected Vector getMyProjectRepositories(String strUserID, List repositories)
	{

		// Initialize
		Vector strIds = new Vector();
		MdObjectStore store = null;

		try
		{

			// Connect to MdObjectStore
			store = Workspace.getMdFactory().createObjectStore();

			try
			{
				// Get current user id and add then repositories they belong to
				// to the list
				String strIdentityType = m_workspace.getMyIdentityType();

				// There is no current user to use
				if (strIdentityType == null)
					return strIds;

				String strIdentityID = m_workspace.getMyIdentityID();
				String strTemplate = "<Templates>" + //$NON-NLS-1$
						"<" + strIdentityType + ">"	 + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"<Extensions search=\"@Name='ProjectRepository'\"/>" + //$NON-NLS-1$
						"</" + strIdentityType + ">"	+ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"<Extension Name=\"\" Value=\"\"/>" +  //$NON-NLS-1$
						"</Templates>"; //$NON-NLS-1$

				Identity identity = (Identity) Workspace.getMdFactory().createComplexMetadataObject(
						store, "name", strIdentityType, strIdentityID); //$NON-NLS-1$

				// The template loads the identity's ProjectRepository extensions into the store,
				// and those populate the identity object created just above.
				Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(store, strIdentityType,
						strIdentityID, null, null, strTemplate, 8460);

				// Add all the repositories for the user
				for (int j = 0; j < identity.getExtensions().size(); ++j)
				{
					strIds.add(((Extension) identity.getExtensions().elementAt(j)).getValue());
				}

			}
			catch (MdException e)
			{
				MessageUtil.displayMetadataExceptionMessage(e, "Reading");
			}
			finally
			{
                if( store != null )
                {
                    store.dispose();
                }
			}

		}

		catch (RemoteException re)
		{
			Workspace.handleRemoteException(re);
		}

		return strIds;

	} // end getMyProjectRepositories ()

	/*-------------------------------------------------------------------------*/
	/*-------------------------- Public Methods -------------------------------*/
	/*-------------------------------------------------------------------------*/

	/**
	 * Returns a boolean value telling whether the prject panel for this wizard
	 * is enabled or not.
	 * 
	 * @return boolean The state of the m_showProjectPanel.
	 */
	public boolean isProjectPanelEnabled()
	{

		return m_showProjectPanel;

	} // end isProjectPanelEnabled ()

}
