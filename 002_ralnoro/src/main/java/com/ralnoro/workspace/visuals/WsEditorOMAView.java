package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTabGroup;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WorkspaceOMAView;
import com.ralnoro.workspace.WsAbstractIconFactory;
import com.ralnoro.workspace.WsAppServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.Icon;

/**
 * This class is the OMA view in which to host SAS Code Editor.
 */

public class WsEditorOMAView extends WorkspaceOMAView
{
    static private WAdminResource bundle = WAdminResource.getBundle( WsEditorOMAView.class );

	/**
	 * Preference keys
	 */
	private static final String SHOW_CODE_KEY = "com.ralnoro.wadmin.visuals.WAPFDEditorOMAView.ShowEditor";
	private static final String SHOW_LOG_KEY = "com.ralnoro.wadmin.visuals.WAPFDEditorOMAView.ShowLog";
	private static final String SHOW_OUTPUT_KEY = "com.ralnoro.wadmin.visuals.WAPFDEditorOMAView.ShowOutput";

	/**
	 * Number of editor instances created so far
	 */
	private static int g_nEditorInstances = 0;

	protected boolean m_bEditorPresent;
	protected boolean m_bLogPresent;
	protected boolean m_bOutputPresent;
	protected boolean m_bListeningForDefaultAppServerChanges;
	protected String m_sHostname;
	protected String m_sFileName;
	protected String m_sStatus;
	private String m_sOldAppServerStatus;
	protected WsEditorPropertyTab m_tabEditor;
	protected WsLogPropertyTab m_tabLog;
	protected WsLogPropertyTab m_tabOutput;
	protected PropertyChangeListener m_lsnrAppDefaults;

	/**
	 * Default constructor
	 */
	public WsEditorOMAView()
	{
		WorkspaceFile fileAppDefaults = Workspace.getWorkspace().getAppDefaultsFile();

		m_bEditorPresent = true;
		// Tab visibility for log and output comes from the app defaults file, falling back to the
		// overridable isLogShownByDefault/isOutputShownByDefault; the editor is always present at
		// start.
		m_bLogPresent = fileAppDefaults.getPropertyBoolean(SHOW_LOG_KEY, isLogShownByDefault());
		m_bOutputPresent = fileAppDefaults.getPropertyBoolean(SHOW_OUTPUT_KEY, isOutputShownByDefault());
		m_sHostname = Workspace.getAppServerName();

		// The same listener is registered on both the app defaults file and the workspace file, so
		// dispose must remove it from both.
		m_lsnrAppDefaults = createAppDefaultsListener();
		m_bListeningForDefaultAppServerChanges = true;
		fileAppDefaults.addPropertyChangeListener(m_lsnrAppDefaults);
		Workspace.getWorkspace().getWorkspaceFile().addPropertyChangeListener(m_lsnrAppDefaults);

	}

	/**
	 * Builds the tab group for the code editor.
	 *
	 * @return WAPropertyTabGroup - the tab group for the code editor
	 */
	public WAPropertyTabGroup createView()
	{
		super.createView();

		createTabs();
		return createTabGroup();
	}

	/**
	 * Releases resources held by view objects
	 */
	public void dispose()
	{
		// Listeners are removed first so no property change can reach this view after its tabs are
		// nulled below.
		WorkspaceFile fileAppDefaults = Workspace.getWorkspace().getAppDefaultsFile();
		fileAppDefaults.removePropertyChangeListener(m_lsnrAppDefaults);
		Workspace.getWorkspace().getWorkspaceFile().removePropertyChangeListener(m_lsnrAppDefaults);
		m_lsnrAppDefaults = null;

		// Call save settings and cleanup for the removed tabs.
		if( !m_bEditorPresent )
		{
			m_tabEditor.saveSettingsAndCleanUp();
		}
		if( !m_bLogPresent )
		{
			m_tabLog.saveSettingsAndCleanUp();
		}
		if( !m_bOutputPresent )
		{
			m_tabOutput.saveSettingsAndCleanUp();
		}

		m_tabEditor = null;
		m_tabLog = null;
		m_tabOutput = null;

		super.dispose();
	}

	/**
	 * Returns this view's frame title.
	 */
	protected String getFrameTitle()
	{
		String title = null;

		// m_sFileName must be non-null here; it is set when the editor tab is created, so this is
		// only safe after createTabs has run.
		if( m_sFileName.length() > 0 )
		{
			title = bundle.formatString( "WsEditorOMAView.Frame.title.fmt", m_sHostname, m_sFileName );
		}
		else
		{
			title = bundle.formatString( "WsEditorOMAView.Frame.NoFilename.title.fmt", m_sHostname );
		}

		if( m_sStatus != null && m_sStatus.length() > 0 )
		{
			// A status is appended as "title: status"; a null or empty status leaves the title
			// unchanged.
			title += ":" + " " + m_sStatus;
		}

		return title;
	}

	/**
	 * Returns the icon for this view.
	 */
	protected Icon getFrameIcon()
	{
		return WsAbstractIconFactory.getInstance().getIconForAction( "Common:CodeEditor" );
	}

	/**
	 * Constructs the default name for a temporary Code editor file given the current
	 * instance count. This should pass the instance count to the formatString method.
	 *
	 * @return String - the default name for a temporary Code editor file.
	 */
	protected String createEditorFileName()
	{
		// The counter is static and shared by all views and never decremented, so the first editor
		// in the session gets the plain untitled name and later ones get a numbered name, e.g. the
		// third gets the format filled with 3.
		g_nEditorInstances++;

		if( g_nEditorInstances == 1 )
		{
			return bundle.getString( "Common.Untitled.txt" );
		}
		else
		{
			return bundle.formatString( "Common.Untitled.fmt", new Integer(g_nEditorInstances) );
		}
	}

	/**
	 * Creates the tabs for this view and links the log and output tabs to the editor tab.
	 */
	protected void createTabs()
	{
		// The editor tab must be created first because it sets m_sFileName, which the title
		// methods rely on.
		m_tabEditor = createEditorPropertyTab();
		m_tabLog = createLogPropertyTab();
		m_tabOutput = createOutputPropertyTab();

		// Link the log and output tabs to the editor.
		m_tabEditor.setLogTab(m_tabLog);
		m_tabEditor.setOutputTab(m_tabOutput);
	}

	/**
	 * Creates the tab group for this view. The tab group features editor, log, and
	 * output tabs.
	 *
	 * @return WAPropertyTabGroup - the tab group for this view, containing editor, log,
	 * and output tabs
	 */
	protected WAPropertyTabGroup createTabGroup()
	{
		WAPropertyTabGroup tabs = new WAPropertyTabGroup();

		// Only tabs flagged present are added; the others still exist and can be added later by
		// the setXTabPresent methods.
		if( m_bEditorPresent )
		{
			tabs.addTab( m_tabEditor.getName(), m_tabEditor );
		}
		if( m_bLogPresent )
		{
			tabs.addTab( m_tabLog.getName(), m_tabLog );
		}
		if( m_bOutputPresent )
		{
			tabs.addTab( m_tabOutput.getName(), m_tabOutput );
		}

		return tabs;
	}

	/**
	 * Creates an editor tab for this view.
	 */
	protected WsEditorPropertyTab createEditorPropertyTab()
	{
		WsEditorPropertyTab tab = new WsEditorPropertyTab();
		m_sFileName = createEditorFileName();
		tab.setTemporaryFileName( m_sFileName );
		tab.addPropertyChangeListener( "FileNameProperty", createFileNameChangeListener() );
		tab.setOwningView( this );
		return tab;
	}

	/**
	 * Creates a log tab for this view.
	 */
	protected WsLogPropertyTab createLogPropertyTab()
	{
		// The argument selects the log variant of WsLogPropertyTab; the output tab passes 2.
		WsLogPropertyTab tab = new WsLogPropertyTab(1);
		tab.setName( bundle.getString( "WsEditorOMAView.LogTab.title.txt" ) );
		tab.setOwningView( this );
		return tab;
	}

	/**
	 * Creates an output tab for this view.
	 */
	protected WsLogPropertyTab createOutputPropertyTab()
	{
		WsLogPropertyTab tab = new WsLogPropertyTab(2);
		tab.setName( bundle.getString( "WsEditorOMAView.OutputTab.title.txt" ) );
		tab.setOwningView( this );
		return tab;
	}

	/**
	 * Makes the editor tab present and shows it.
	 */
	public void showEditorTab()
	{
		setEditorTabPresent(true);
		// setEditorTabPresent runs first so the tab is in the frame before showTab selects it.
		getPropertyFrame().showTab( m_tabEditor );
	}

	/**
	 * Passes in a boolean showing whether the editor tab be present. If the editor tab's
	 * presence is changing, the editor tab is added to or removed from the frame
	 * as appropriate.
	 * @param bPresent - a boolean showing whether the editor tab should be present.
	 */
	public void setEditorTabPresent(boolean bPresent)
	{
		// Adding or removing happens only on a real change, so repeated calls never add a tab
		// twice or remove one that is absent.
		if( bPresent != m_bEditorPresent )
		{
			m_bEditorPresent = bPresent;

			if( m_bEditorPresent )
			{
				getPropertyFrame().addTab( m_tabEditor.getName(), m_tabEditor );
			}
			else
			{
				getPropertyFrame().removeTab( m_tabEditor );
			}
		}
	}

	/**
	 * Returns a boolean value indicating whether the editor tab is present.
	 */
	public boolean isEditorTabPresent()
	{
		return m_bEditorPresent;
	}

	/**
	 * Makes the log tab present and shows it.
	 */
	public void showLogTab()
	{
		setLogTabPresent(true);
		getPropertyFrame().showTab( m_tabLog );
	}

	/**
	 * Passes in a boolean showing whether the log tab be present. If the log tab's
	 * presence is changing, the log tab is added to or removed from the frame
	 * as appropriate.
	 * @param bPresent - a boolean showing whether the log tab should be present.
	 */
	public void setLogTabPresent(boolean bPresent)
	{
		if( bPresent != m_bLogPresent )
		{
			m_bLogPresent = bPresent;

			if( m_bLogPresent )
			{
				getPropertyFrame().addTab( m_tabLog.getName(), m_tabLog );
			}
			else
			{
				getPropertyFrame().removeTab( m_tabLog );
			}
		}
	}

	/**
	 * Returns a boolean value indicating whether the log tab is present.
	 */
	public boolean isLogTabPresent()
	{
		return m_bLogPresent;
	}

	/**
	 * Makes the output tab present and shows it.
	 */
	public void showOutputTab()
	{
		setOutputTabPresent(true);
		getPropertyFrame().showTab( m_tabOutput );
	}

	/**
	 * Passes in a boolean showing whether the output tab be present. If the output tab's
	 * presence is changing, the output tab is added to or removed from the frame
	 * as appropriate.
	 * @param bPresent - a boolean showing whether the output tab should be present.
	 */
	public void setOutputTabPresent(boolean bPresent)
	{
		if( bPresent != m_bOutputPresent )
		{
			m_bOutputPresent = bPresent;

			if( m_bOutputPresent )
			{
				getPropertyFrame().addTab( m_tabOutput.getName(), m_tabOutput );
			}
			else
			{
				getPropertyFrame().removeTab( m_tabOutput );
			}
		}
	}

	/**
	 * Returns a boolean value indicating whether the output tab is present.
	 */
	public boolean isOutputTabPresent()
	{
		return m_bOutputPresent;
	}

	/**
	 * Returns the editor tab.
	 */
	public WsEditorPropertyTab getEditorTab()
	{
		return m_tabEditor;
	}

	/**
	 * Set the last app server status.
	 */
	protected void setLastAppServerStatus(String lastStatus)
	{
		m_sOldAppServerStatus = lastStatus;
	}

	/**
	 * Get the last app server status.
	 */
	public String getLastAppServerStatus()
	{
		return m_sOldAppServerStatus;
	}

	/**
	 * Returns the key prefix for this view.
	 * The classname gets used as a prefix for properties keys.
	 * @return String - the prefix
	 */
	protected String getDefaultsPrefix()
	{
		return this.getClass().getName();
	}

	/**
	 * Returns a boolean indicating whether the Code Editor will be shown in the
	 * tab folder by default.
	 *
	 * @return boolean showing whether the Code Editor will be shown by default.
	 */
	public boolean isEditorShownByDefault()
	{
		return true;
	}

	/**
	 * Returns a boolean indicating whether the Log viewer will be shown in the
	 * tab folder when SHOW_LOG_KEY is not set.
	 *
	 * @return boolean showing whether the Log viewer will be shown by default.
	 */
	protected boolean isLogShownByDefault()
	{
		return true;
	}

	/**
	 * Returns a boolean indicating whether the Output viewer will be shown in the
	 * tab folder when SHOW_OUTPUT_KEY is not set.
	 *
	 * @return boolean showing whether the Output viewer will be shown by default.
	 */
	protected boolean isOutputShownByDefault()
	{
		return true;
	}

	/**
	 * Sets whether the view listens to changes in the default appserver and updates
	 * the view accordingly.
	 * @param bListen boolean indicating whether the view should listen.
	 */
	public void setListenForDefaultAppServerChanges(boolean bListen)
	{
		m_bListeningForDefaultAppServerChanges = bListen;
	}

	/**
	 * Indicates whether the view listens to changes in the default appserver and
	 * updates the view accordingly.
	 * @return boolean indicating whether the view should listen.
	 */
	public boolean isListeningForDefaultAppServerChanges()
	{
		return m_bListeningForDefaultAppServerChanges;
	}

	/**
	 * Updates the edit frame to reflect the current default app server.
	 */
	public void updateTitleWithDefaultAppServerChanges() throws MdException, RemoteException
	{
		String sHostname = WsAppServer.getDefaultAppServerName();

		// A null name, or one equal to the DefaultServerId placeholder, leaves hostname and status
		// untouched; the status is cleared only for a real server name.
		if( sHostname != null && !sHostname.equals( AppServerPanel.DefaultServerId ) )
		{
			m_sHostname = sHostname;
			setLastAppServerStatus( m_sStatus );
			m_sStatus = "";
			// An empty server name updates the stored hostname and clears the status but leaves
			// the frame title as it was.
			if( sHostname.length() > 0 )
			{
				String title = getFrameTitle();
				getFrame().setTitle( title );
			}
		}
	}//updateTitleWithDefaultAppServerChanges

	/**
	 * Updates the edit frame to reflect the current path and status of the log and output files.
	 */
	public void updateTitleWithStatusChanges( String sNewStatus, String sFileName, String sHostName )
	{
		// The previous status is kept before being replaced so callers can read it via
		// getLastAppServerStatus.
		setLastAppServerStatus( m_sStatus );
		m_sStatus = sNewStatus;
		m_sHostname = sHostName;
		m_sFileName = sFileName;
		String title;
		// sFileName must not be null; an empty name selects the title format without a file name.
		if( sFileName.length() > 0 )
		{
			title = bundle.formatString( "WsEditorOMAView.Frame.title.fmt", sHostName, sFileName );
		}
		else
		{
			title = bundle.formatString( "WsEditorOMAView.Frame.NoFilename.title.fmt", sHostName );
		}

		if( m_sStatus != null && m_sStatus.length() > 0 )
		{
			title += ":" + " " + m_sStatus;
		}
		getFrame().setTitle( title );
	}

	/**
	 * Updates the edit frame to reflect the current status of the log and output files.
	 */
	public void updateTitleWithStatusChanges( String sNewStatus, String sHostName )
	{
		setLastAppServerStatus( m_sStatus );
		m_sStatus = sNewStatus;
		m_sHostname = sHostName;
		// This overload keeps m_sFileName unchanged and always uses the title format without a
		// file name.
		String title = bundle.formatString( "WsEditorOMAView.Frame.NoFilename.title.fmt", sHostName );
		if( m_sStatus != null && m_sStatus.length() > 0 )
		{
			title += ":" + " " + m_sStatus;
		}

		getFrame().setTitle( title );
	}

	/***********************************************************************
	 * This method creates the default properties change listener for the
	 * frame. Subclasses may override it to provide their own listener.
	 *
	 * @return PropertyChangeListener - The listener for the view properties.
	 ***********************************************************************/
	protected PropertyChangeListener createAppDefaultsListener()
	{
		return new cAppDefaultsListener();
	}

	/***********************************************************************
	 * This method creates the default properties change listener for Code Editor
	 * tab based on its filename. Subclasses may override it to provide their
	 * own listener.
	 *
	 * @return PropertyChangeListener - The listener for the view properties.
	 ***********************************************************************/
	protected PropertyChangeListener createFileNameChangeListener()
	{
		return new cFileNameChangeListener();
	}

	/**
	 * Nested class for updating the default appserver in the title if it changes
	 * in the Workspace's application defaults.
	 */
	protected class cAppDefaultsListener implements PropertyChangeListener
	{
		public void propertyChange( PropertyChangeEvent e )
		{
			// The editor tab follows its own visibility key, like the log and output tabs. The
			// workspace files pass the value as text; only "false" hides the editor.
			if( e.getPropertyName().equals( SHOW_CODE_KEY ) )
			{
				setEditorTabPresent( !"false".equalsIgnoreCase( String.valueOf( e.getNewValue() ) ) );
			}

			if( e.getPropertyName().equals( SHOW_LOG_KEY ) )
			{
				// The new value must be a Boolean; it is auto-unboxed, so a null value would
				// throw.
				setLogTabPresent( (Boolean) e.getNewValue() );
			}
			if( e.getPropertyName().equals( SHOW_OUTPUT_KEY ) )
			{
				setOutputTabPresent( (Boolean) e.getNewValue() );
			}

			// Default server changes are followed only while listening is enabled; tab visibility
			// updates above apply regardless.
			if( m_bListeningForDefaultAppServerChanges &&
				e.getPropertyName().equals( AppServerPanel.DefaultServerId ) )
			{
				try
				{
					String sHostname = WsAppServer.getDefaultAppServerName();
					if( sHostname != null && !sHostname.equals( AppServerPanel.DefaultServerId ) )
					{
						m_sHostname = sHostname;
						setLastAppServerStatus( m_sStatus );
						m_sStatus = "";
						// Here the emptiness test is on the event's new value, which must be a
						// String, rather than on the resolved host name.
						if( ((String) e.getNewValue()).length() > 0 )
				        {
							String title = getFrameTitle();
							getFrame().setTitle( title );
				        }
					}
				}
				catch(MdException me)
				{
					MessageUtil.displayMetadataExceptionMessage( me, "Accessing" );
				}
				catch(RemoteException re)
				{
					Workspace.handleRemoteException(re);
				}
			}
		}
	}

	/**
	 * Nested class for updating the filename in the title if it changes in the
	 * Code Editor tab.
	 */
	protected class cFileNameChangeListener implements PropertyChangeListener
	{
		public void propertyChange( PropertyChangeEvent e )
		{
			// Only the file name property updates the title; other events from the tab are
			// ignored.
			if( e.getPropertyName().equals( "FileNameProperty" ) )
			{
				m_sFileName = (String) e.getNewValue();
				getFrame().setTitle( getFrameTitle() );
			}
		}
	}
}
