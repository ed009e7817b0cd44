package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdObjectListener;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.workspace.plugins.PluginViewInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.Icon;

/**
 * The WsOMAView is the standard implementation of a view for metadata objects.
 */
public class WsOMAView implements WsBaseView
{
	private static WAdminResource bundle=WAdminResource.getBundle(WsOMAView.class);

	protected WAInternalFrame m_frame;

	protected Root m_metadata;
	private String m_sFQID;
	protected MdObjectListener m_lsnrMetadata;

	/**
	 * Returns the view's frame
	 *
	 * @return The WAInternalFrame used by this view
	 */
	public WAInternalFrame getFrame()
	{
		return m_frame;
	}

	/**
	 * Sets the metadata object that will be displayed by this view.
	 *
	 * @param mdoObject The object to be shown by the view
	 */
	public void setMetadata(Root mdoObject)
	{
		try
		{
			m_metadata=mdoObject;
			// m_metadata is assigned first, so if getFQID throws, the previous ID is kept
			// alongside the new object.
			m_sFQID=(mdoObject!=null)?mdoObject.getFQID():null;
		}
		catch(RemoteException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the metadata object that is shown by this view.
	 *
	 * @return The view's Root
	 */
	public Root getMetadata()
	{
		return m_metadata;
	}

	/**
	 * Returns the ID of the object represented by this view.
	 *
	 * @return the view's FQID - its id
	 */
	public String getID()
	{
		return m_sFQID;
	}

	/**
	 * Sets the frame for this view. This will also lock the metadata object and set up a listener on it.
	 *
	 * @param frame The view's frame
	 */
	public void setFrame(WAInternalFrame frame)
	{
		// A view's frame can be set once. A second call throws before anything changes.
		if(m_frame!=null)
			throw new UnsupportedOperationException("Can not change a view's frame once it has been set");

		m_frame=frame;
		frame.setView(this);

		// Locking and listening happen only if setMetadata ran before this call. Metadata set
		// later is neither locked nor watched.
		if(m_metadata!=null)
		{
			WsLockManager.getInstance().addLock(m_sFQID);

			m_lsnrMetadata=createMetadataListener();

			try
			{
				m_metadata.addMdObjectListener(m_lsnrMetadata);
			}
			catch(RemoteException ex)
			{
				ex.printStackTrace();
			}
		}

		frame.setDefaultsName(getClass().getName());
		frame.useDefaultSize(true);
		frame.setTitle(getFrameTitle());
		frame.setFrameIcon(getFrameIcon());
	}

	/**
	 * Reassign the frame title, force the app to update frame's title
	 *
	 */
	public void updateFrameTitle()
	{
		m_frame.setTitle(getFrameTitle());
	}

	/**
	 * Disposes the view. Releases the lock, removes the metadata listener and cleans up local fields.
	 */
	public void dispose()
	{
		// Call once, after setFrame: m_frame is dereferenced and then cleared. The lock is
		// released under the same FQID it was taken with.
		if(m_metadata!=null)
		{
			WsLockManager.getInstance().removeLock(m_sFQID);

			try
			{
				// The listener is removed before m_frame is cleared, since cMetadataListener
				// writes to m_frame.
				m_metadata.removeMdObjectListener(m_lsnrMetadata);
			}
			catch(RemoteException ex)
			{
				ex.printStackTrace();
			}

			m_lsnrMetadata=null;
			m_metadata=null;
		}

		m_frame.setView(null);
		m_frame=null;
	}

	/**
	 * Creates and returns the frame's title string. Subclasses will often change this but the default is the metadata's name
	 * formatted with the "Common.Properties.fmt" resource.
	 *
	 * @return The frame's title.
	 */
	protected String getFrameTitle()
	{
		String sName;

		try
		{
			// m_metadata must be set here. Only a RemoteException is caught, which falls back to
			// an empty name.
			sName=m_metadata.getName();
		}
		catch(RemoteException ex)
		{
			sName="";
		}

		return bundle.formatString("Common.Properties.fmt",sName);
	}

	/**
	 * Returns the frame's icon. Subclasses will often change this but this default implementation returns the standard
	 * icon.
	 *
	 * @return The icon for the frame
	 */
	protected Icon getFrameIcon()
	{
		Icon icon=WAdminResource.getTypeIcon(m_metadata);
		// The type icon is passed to getCMTypeIcon as its starting icon.
		icon=WAdminResource.getCMTypeIcon(m_metadata,icon,false);

		return icon;
	}

	/**
	 * Returns true if this application should show advanced tabs. This is currently determined by a value in the application
	 * defaults file.
	 *
	 * @return true if advanced tabs should be shown
	 */
	protected boolean getShouldShowAdvancedTabs()
	{
		WorkspaceFile appDefaultsFile=Workspace.getWorkspace().getAppDefaultsFile();
		// true is passed as the fallback for this property.
		return appDefaultsFile.getPropertyBoolean("Workspace.ShowAdvancedPropertyTabs",true);
	}

	/**
	 * Adds the authorization tab to a tabpane of 'normal' tabs. This is used for standard (Ws-Ps style) property layouts.
	 *
	 * @param tabs The tabs for this view
	 * @param oMetadata The metadata this view shows
	 */
	protected void addAuthorizationTab(WAPropertyTabGroup tabs,CMetadata oMetadata)
	{
		ArrayList alPlugins=getAuthorizationPluginTabs(oMetadata);
		int nTabs=alPlugins.size();

		// Tabs are added in plugin order, and each entry must be a WAPropertyTab or the cast
		// throws.
		for(int iTab=0;iTab<nTabs;iTab++)
		{
			WAPropertyTab tab=(WAPropertyTab)alPlugins.get(iTab);
			tabs.addTab(tab.getTitle(),tab);
		}
	}

	/**
	 * Adds the authorization tab to a tabbed panel
	 *
	 * @param tabPanel The tabs for this view
	 * @param oMetadata The metadata this view shows
	 */
	protected void addAuthorizationTab(WATabbedPanel tabPanel,CMetadata oMetadata)
	{
		ArrayList alPlugins=getAuthorizationPluginTabs(oMetadata);
		int nTabs=alPlugins.size();

		for(int iTab=0;iTab<nTabs;iTab++)
		{
			WAPropertyTab tab=(WAPropertyTab)alPlugins.get(iTab);
			tabPanel.addTab(tab.getTitle(),tab);
		}
	}

	/**
	 * Return the authorization related plugin tabs.
	 *
	 * @param oMetadata The metadata this view shows
	 * @return an ArrayList of standard WAPropertyTabs
	 */
	protected ArrayList getAuthorizationPluginTabs(CMetadata oMetadata)
	{
		ArrayList alPluginTabs=new ArrayList();

		PluginLoader pluginLoader=Workspace.getWorkspace().getPluginLoader();
		// Without a plugin loader no authorization tabs are offered.
		if(pluginLoader==null)
			return alPluginTabs;

		ArrayList alPlugins=pluginLoader.getPlugins("com.ralnoro.wadmin.plugins.authtab.AuthorizationTabPluginInterface",true);
		int nPlugins=alPlugins.size();

		for(int iPlugin=0;iPlugin<nPlugins;iPlugin++)
		{
			PluginViewInterface plugTabs=(PluginViewInterface)alPlugins.get(iPlugin);

			ArrayList alTabs=plugTabs.getPropertyTabs(oMetadata);
			// A plugin returning null contributes no tabs.
			if(alTabs!=null)
			{
				int nTabs=alTabs.size();

				for(int iTab=0;iTab<nTabs;iTab++)
				{
					WAPropertyTab tab=(WAPropertyTab)alTabs.get(iTab);
					alPluginTabs.add(tab);
				}
			}
		}

		return alPluginTabs;

	}

	/**
	 * Returns a MdObjectListener to be used by this view.
	 *
	 * @return a MdObjectListener used to listen for changes in the original object.
	 */
	protected MdObjectListener createMetadataListener()
	{
		return new cMetadataListener();
	}

	/**
	 * The metadata listener used by this view.
	 * <p>
	 * This default implementation updates the window's icon and title whenever the object is modified.
	 */
	protected class cMetadataListener implements MdObjectListener
	{
		public void MdObjectModified(MdEvent e)
		{
			// Needs m_frame, which is why dispose removes this listener before clearing the frame.
			m_frame.setFrameIcon(getFrameIcon());
			m_frame.setTitle(getFrameTitle());
		}
	}
}
