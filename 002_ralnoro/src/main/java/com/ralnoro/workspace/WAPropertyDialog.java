package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.MdStoreListener;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.workspace.metadata.WsMetadataUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * A dialog meant to display property data for some object.  It has a <code>WATabbedPanel</code>
 * as its main panel.  Add <code>WAPropertyTab</code> panels to display the properties.
 *
 * @see     com.ralnoro.workspace.WAPropertyTab
 * @see     com.ralnoro.workspace.WATabbedPanel
 */

public class WAPropertyDialog extends WAStandardDialog
{
   private static final long serialVersionUID = 1L;
   private static WAdminResource bundle = WAdminResource.getBundle(WAPropertyDialog.class);


   /**
    * Property change that indicates the refresh data option
    */
   public final static String RefreshViewsProperty = "RefreshViews";

   /**
    * Constant to indicate always refresh the views without prompting.
    */
   public final static int AlwaysRefreshViews = 0;

   /**
    * Constant to indicate prompt to refresh the views.
    */
   public final static int PromptForRefreshViews = 1;

   /**
    * Constant to indicate never refresh the views.
    */
   public final static int NeverRefreshViews = 2;




	/**
	 *  Metadata being edited by property dialog
	 */
	protected CMetadata m_oMetadata;
   /**
    * Metadata store handling the changes
    */
   protected MdObjectStore m_oStore;

	/**
	 *  Utility metadata that represents a Metadata object that can be created and
	 *  used
	 */
	private MetadataInterface m_oMetadataServiceObject;


   /**
    * Panel (wrapped) that contains either one tab or multiple tabs
    */
   protected WATabbedPanel m_pnlTabs;

   /**
    * Changes vetoable listener
    */
   protected VetoableChangeListener m_lsnrVetoableChanges;

   /**
    * Changes listener
    */
   protected MdStoreListener m_lsnrStoreChanges;

	/**
	 *  Flag indicating that a view should be sent to the server when OK is selected.
	 *  (Default is true)
	 */
	protected boolean m_bUpdateToServer = true;

	/**
	 *  Flag set by the threaded write when the last write to the server did not complete.
	 */
	private volatile boolean m_bWriteFailed = false;


	/**
	 *  Constructs a modeless dialog without a title.
	 *
	 * @param   Owner the owner of the dialog.
	 */
	public WAPropertyDialog(Dialog Owner )
	{
	   this(Owner, "");
	}
	/**
	 *  Constructs a dialog without a title.
	 *
	 * @param   Owner the owner of the dialog.
	 * @param   bModal whether the dialog is modal.
	 */
	public WAPropertyDialog(Dialog Owner, boolean bModal )
	{
	   this(Owner, "", bModal);
	}
	/**
	 *  Constructs a modeless dialog.
	 *
	 * @param   Owner the owner of the dialog.
	 * @param   sTitle title of the dialog.
	 */
	public WAPropertyDialog(Dialog Owner, String sTitle)
	{
	   this(Owner, sTitle, false);
	}
   /**
    *  Constructs the dialog.
    *
    * @param   Owner the owner of the dialog.
    * @param   sTitle title of the dialog.
    * @param   bModal whether the dialog is modal.
    */
   public WAPropertyDialog(Dialog Owner, String sTitle, boolean bModal)
   {
      super(Owner, sTitle, bModal);
		m_pnlTabs = createMainPanel();
		setMainPanel(m_pnlTabs);
      m_lsnrVetoableChanges = createVetoableChangeListener();
   }


   /**
    *  Constructs a modeless dialog without a title.
    *
    * @param   Owner the owner of the dialog.
    */
   public WAPropertyDialog(Frame Owner )
   {
      this(Owner, "");
   }
   /**
    *  Constructs a dialog without a title.
    *
    * @param   Owner the owner of the dialog.
    * @param   bModal whether the dialog is modal.
    */
   public WAPropertyDialog(Frame Owner, boolean bModal )
   {
      this(Owner, "", bModal);
   }
   /**
    *  Constructs a modeless dialog.
    *
    * @param   Owner the owner of the dialog.
    * @param   sTitle title of the dialog.
    */
   public WAPropertyDialog(Frame Owner, String sTitle)
   {
      this(Owner, sTitle, false);
   }
   /**
    *  Constructs the dialog.
    *
    * @param   Owner the owner of the dialog.
    * @param   sTitle title of the dialog.
    * @param   bModal whether the dialog is modal.
    */
   public WAPropertyDialog(Frame Owner, String sTitle, boolean bModal)
   {
      super(Owner, sTitle, bModal);
		m_pnlTabs = createMainPanel();
		setMainPanel(m_pnlTabs);
      m_lsnrVetoableChanges = createVetoableChangeListener();
   }


   /**
	 * Sets the dialog main panel.  This method handles setting the m_pnlTabs field as well and should
	 * be called instead of the super's method.
	 *
	 * @param pnlMain panel to set as main dialog
    */
	public void setMainPanel(WAPanel pnlMain)
	{
		super.setMainPanel(pnlMain);
		if (pnlMain instanceof WATabbedPanel)
			m_pnlTabs = (WATabbedPanel)pnlMain;
	}
   /**
    * Creates the panel to contain the multiple tabs.
    *
    * @return panel to represent the multiple tabs
    */
   protected WATabbedPanel createMainPanel()
   {
		return new WATabbedPanel();
   }



   /**
    * Adds a tab to the dialog.
    *
    * @param tab         tab to add
    */
   public void addTab(WAPropertyTab tab)
   {
      addTab(tab.getName(), null, tab, null);
   }
   /**
    * Adds a tab to the dialog
    *
    * @param sTitle      title of the tab
    * @param tab         tab to add
    */
   public void addTab(String sTitle, WAPropertyTab tab)
   {
      addTab(sTitle, null, tab, null);
   }
   /**
    * Adds a tab to the dialog
    *
    * @param sTitle      title of the tab
    * @param icon        icon for the tab
    * @param tab         tab to add
    * @param sToolTipText  tooltip for the tab
    */
   public void addTab(String sTitle, Icon icon, WAPropertyTab tab, String sToolTipText)
   {
		addKeyListeners(tab, m_KeyHandler);
      m_pnlTabs.addTab(sTitle, icon, tab, sToolTipText);
		tab.setEditable(isEditable());
   }

   /**
    * Selects a tab to be shown by the dialog.
    *
    * @param tab      tab to show
    */
   public void showTab(WAPropertyTab tab)
   {
      m_pnlTabs.setSelectedTab(tab);
   }

   /**
    * Removes the tab specified by the tab index
    *
    * @param iTab  index of the tab to remove
    */
   public void removeTabAt(int iTab)
   {
		// Remove this tab and its children from the key handler
		WAPropertyTab tab = m_pnlTabs.getTabAt(iTab);
		removeKeyListeners(tab, m_KeyHandler);
      m_pnlTabs.removeTabAt(iTab);
   }
   /**
    * Removes the tab specified by the tab pointer
    *
    * @param tab  tab to remove
    */
   public void removeTab(WAPropertyTab tab)
   {
		removeKeyListeners(tab, m_KeyHandler);
      m_pnlTabs.removeTab(tab);
   }

   /**
    * Removes all tabs
    */
   public void removeAllTabs()
   {
      int nTabs = m_pnlTabs.getTabCount();
      for (int iTab=0; iTab<nTabs; iTab++)
      {
			WAPropertyTab tab = m_pnlTabs.getTabAt(iTab);
			removeKeyListeners(tab, m_KeyHandler);
      }
      
      m_pnlTabs.removeAllTabs();
   }


   /**
    * @return number of tabs in this dialog
    */
   public int getTabCount()
   {
      return m_pnlTabs.getTabCount();
   }




   /**
    *  Responds to and handles data from the UI.
	 *  If the dialog is editable and has metadata, the metadata is written and the
	 *  dialog is disposed by the write.
    * @return Whether the call was successful.
    */
   protected boolean onOK()
   {
   	if (!super.onOK())
   		return false;
		
		if (m_oMetadataServiceObject == null && m_oMetadata == null)
			return true;
		
		if (isEditable() == false)
			return true;

		boolean bDismiss = true;
		if (Workspace.getWorkspace().isServerStatusCheckEnabled() ) {
			int iRC = Workspace.getWorkspace().checkMetadataServerStatus(true);
			if (iRC == Workspace.SERVERSTATUS_ERROR || iRC == Workspace.SERVERSTATUS_PAUSED)
				return false;
		}
		writeMetadata(bDismiss);
		// Returning false keeps the base class from closing the dialog here; writeMetadata
		// disposes it itself once the write completes, or leaves it open on failure.
		return false;// handle dismissing in writeMetadata()
	}

   /**
	 *  Called when Apply is selected
	 */
   protected boolean onApply()
   {
   	if (!super.onApply())
   		return false;
		if ((m_oMetadataServiceObject != null || m_oMetadata != null) && isEditable())
			writeMetadata(false);
		return true;
   }

   /**
    * Writes metadata to the server.
    */
   protected void writeMetadata(boolean bCleanUp)
   {
		try
		{
            if (m_oMetadata instanceof Root )
               WsMetadataUtil.updateModifiedByFor((Root)m_oMetadata);
			// If we are not updating to the server then let the object store handle updates.
			if (!m_bUpdateToServer)
			{
				// Listeners are removed around the flush so that the dialog's own changes do not
				// trigger the veto prompt or a reload of the view.
				uninstallStoreListeners();
				m_oStore.flushUpdatesToParentStore();
				installStoreListeners();
				if (bCleanUp)
					dispose();
			}
			else
			{
                String sMessage = bundle.getString("WriteMetadataProgressIndicator.Msg.Message.txt");
                String sTitle = bundle.getString("WriteMetadataProgressIndicator.Msg.Title");
                String sCancel = bundle.getString("WriteMetadataProgressIndicator.Msg.Cancel.txt");
                OpRequestUI request = new OpRequestUI(Workspace.getWorkspace(), sMessage, sTitle, sCancel);
                // only show progress dialog if it takes longer than 200ms.
                request.setDelayBeforeProgressCancelDialog(200);

                final Runnable writeTask = new Runnable()
                {
                   public void run()
                   {
                      // Runs on the request's worker thread, not the caller's, so dialog state
                      // read here may change while the write is running.
                      doThreadedWrite();
                   }
                };
                
                final Runnable callback;
                if (bCleanUp) {
                   // Disposal is passed as a callback so it runs only after the threaded write has
                   // finished, never while the write still uses the metadata or store.
                   callback = new Runnable(){public void run(){if (!m_bWriteFailed) dispose();}};
                }
                else {
                   callback = null;
                }
                
                request.execute(writeTask, callback);
                Workspace.getDefaultLogger().debug("Finished waiting on write");
            } // end else
		} // end try
		catch (MdException e)
		{
			MessageUtil.displayMetadataExceptionMessage(e, "Writing");
		}
		catch (RemoteException re)
		{
			Workspace.handleRemoteException(re);
		}
      catch (Exception ex)
      {
         Workspace.getDefaultLogger().debug("Error encountered while writing data" + ex.getMessage());
      }
   }

   /**
    * Performs the actual write of the metadata
    */
   public void doThreadedWrite()
   {
   		m_bWriteFailed = false;
   		// A service object takes precedence: when one is set, the metadata object and its store
   		// are not written at all and listeners stay untouched.
   		if (m_oMetadataServiceObject != null)
   		{
            Workspace.getDefaultLogger().debug("Starting write");
   			try
   			{
   				m_oMetadataServiceObject.update();
   			}
   			catch (ServiceException ex)
   			{
   				m_bWriteFailed = true;
   				Workspace.handleServiceException(ex);
   			}
   			catch (RemoteException ex)
   			{
   				m_bWriteFailed = true;
   				Workspace.handleRemoteException(ex);
   			}
            Workspace.getDefaultLogger().debug("Finished write");
   			return;
   		}
   
   		// Listeners are detached during the write so the store events it causes are not vetoed or
   		// echoed back into the view; they are reattached even after an error, because both
   		// exceptions are caught.
   		uninstallStoreListeners();
        Workspace.getDefaultLogger().debug("Starting write");
      try
      {
         m_oMetadata.updateMetadataAll();
      }
      catch (MdException e)
      {
         m_bWriteFailed = true;
         MessageUtil.displayMetadataExceptionMessage(e, "Writing");
      }
      catch (RemoteException re)
      {
         m_bWriteFailed = true;
         Workspace.handleRemoteException(re);
      }
      Workspace.getDefaultLogger().debug("Finished write");
		installStoreListeners();
	}



   /** Destroy references to metadata and views
    */
   public void dispose()
   {
      // keep the store so it can be disposed after the references are cleared
      MdStore store = m_oStore;

      // clean up the properties metadata if any
      setMetadataObject(null);
      super.dispose();

		if (store != null)
		{
			try
			{
				store.dispose();
            Workspace.getMdFactory().dumpDetailHashMap();
			}
			catch (RemoteException ex)
			{
				Workspace.handleRemoteException(ex);
			}
		}
		if (m_oMetadataServiceObject != null)
		{
			try
			{
				// Any uncommitted changes on the service object are rolled back on close; after a
				// successful update there is nothing left to undo.
				m_oMetadataServiceObject.rollback();
			}
			catch (ServiceException ex)
			{
				Workspace.handleServiceException(ex);
			}
			catch (RemoteException ex)
			{
				Workspace.handleRemoteException(ex);
			}
			m_oMetadataServiceObject = null;
		}
   }




   /**
    * Sets the metadata instance to edit and the object store.
    * Dialog automatically decides whether it is in editable mode based
    *  on whether the workspace allows the metadata instance to be edited.
    *
    * @param oMetadata    metadata instance to edit.
    */
   public void setMetadataObject(CMetadata oMetadata)
   {
      // Listeners must come off the old store before m_oStore is replaced, or they would stay
      // attached to a store the dialog no longer tracks.
      if (m_oStore != null)
         uninstallStoreListeners();
      m_oMetadata = oMetadata;
      if (m_oMetadata != null)
      {
         try
         {
            m_oStore = m_oMetadata.getObjectStore();
			installStoreListeners();
            
         }
         catch (RemoteException ex)
         {
         Workspace.getDefaultLogger().error("WAPropertyDialog.setMetadataObject", ex);
            // If the store cannot be fetched it is cleared, leaving no store whose listeners could
            // be removed later.
            m_oStore = null;
         }
      }
      else
         m_oStore = null;

	  Workspace work = Workspace.getWorkspace();
      boolean bEditable = true;
      if (m_oMetadata != null)
         bEditable = work.isObjectEditable(m_oMetadata);

      // This only ever turns editing off; an object that may be edited does not re-enable a dialog
      // already made read-only.
      if (!bEditable)
         setEditable(false);

      return;
   }

   /**
    * @return Currently edited metadata instance
    */
   public CMetadata getMetadataObject()
   {
      return m_oMetadata;
   }
   
   /**
    * Allows for the setting of the OBJECT STORE...  This is an alternative to setting the metadata
    *  object (that is just used to get the object store).  If a store was already set, the
    *  metadata object is cleared.
    */
   public void setObjectStore(MdObjectStore oStore )
   {
      // Replacing an existing store drops the metadata object, which may belong to the old store;
      // listeners are neither moved nor installed here.
      if (m_oStore != null)
         m_oMetadata = null;
      m_oStore = oStore;
   }


	/**
	 * @return Metadata store being edited
	 */
	public MdObjectStore getObjectStore()
	{
		return m_oStore;
	}


   /**
    * Sets the metadata service object that is created via the MetadataFactory using the
    *  newMetadata() methods,...
    */
   public void setMetadataServiceObject(MetadataInterface object)
   {
      m_oMetadataServiceObject = object;
		if (m_oMetadataServiceObject != null)
		{
			try
			{
				// The null test always holds inside this block, so the editability check always
				// decides; unlike setMetadataObject, this can also turn editing back on.
				boolean bEditable = (m_oMetadataServiceObject != null) ?
					Workspace.getWorkspace().isObjectEditable((CMetadata)m_oMetadataServiceObject.getRepositoryEntity()) : true;
				setEditable(bEditable);
			}
			catch (RemoteException ex)
			{
				Workspace.handleRemoteException(ex);
			}
		}
   }

   /**
    * @return the metadata service object. (see <code>setMetadataServiceObject(MetadataInterface).</code>).
    */
   public MetadataInterface getMetadataServiceObject()
   {
      return (m_oMetadataServiceObject);
   }

	/**
	 * See <code>setUpdateToServer</code> for description
	 */
	public boolean getUpdateToServer() 
	{
		return m_bUpdateToServer;
	}

	/**
	 *  Sets whether the dialog should automatically update metadata to the server when
	 *  the OK is selected or allow the store to hold the changes.
	 */
	public void setUpdateToServer(boolean fUpdate) 
	{
		m_bUpdateToServer = fUpdate;
	}

   /**
    * Creates a vetoable property change listener for setting vetoable properties on metadata
    *
    * @return change listener
    */
   protected VetoableChangeListener createVetoableChangeListener()
   {
      return (new cVetoableChangeListener());
   }

   /**
    * Creates a metadata change listener for monitoring metadata
    *
    * @return change listener
    */
   protected MdStoreListener createStoreChangeListener()
   {
      return (new cStoreChangeListener());
   }

	/**
	 * Installs the store change listeners
	 */
	protected void installStoreListeners()
	{
		try
		{
			// Requires m_oStore to be non-null; a null store fails here with an unchecked
			// exception rather than the caught RemoteException.
			m_oStore.addVetoableChangeListener(m_lsnrVetoableChanges);
			// m_lsnrStoreChanges is never assigned by any constructor, so the listener passed here
			// is whatever a subclass sets.
			m_oStore.addMdStoreListener(m_lsnrStoreChanges);
		}
		catch (RemoteException ex)
		{
			Workspace.getDefaultLogger().error("WAPropertyDialog.installStoreListeners", ex);
		}
	}

	/**
	 * Uninstalls the store change listeners
	 */
	protected void uninstallStoreListeners()
	{
		try
		{
			m_oStore.removeVetoableChangeListener(m_lsnrVetoableChanges);
			m_oStore.removeMdStoreListener(m_lsnrStoreChanges);
		}
		catch (RemoteException ex)
		{
			Workspace.getDefaultLogger().error("WAPropertyDialog.uninstallStoreListeners", ex);
		}
	}


   protected class cVetoableChangeListener implements VetoableChangeListener
   {
      protected Object m_oNew;
      protected Object m_oOld;

      public void vetoableChange(PropertyChangeEvent e)
      throws PropertyVetoException
      {
         // A change that exactly reverses the one last seen is the store undoing a veto; it is let
         // through and the remembered pair is reset so the prompt is not shown twice.
         if (e.getNewValue() == m_oOld && e.getOldValue() == m_oNew)
         {
            // same object that caused us to veto
            m_oNew = null;
            m_oOld = null;
            return;
         }
         m_oNew = e.getNewValue();
         m_oOld = e.getOldValue();

		  int iRefresh = 0;
		  {
			Workspace work = Workspace.getWorkspace();
		    // Read on every change, so a new preference takes effect without reopening the dialog;
		    // a missing value means always refresh.
		    iRefresh = work.getAppDefaultsFile().getPropertyInt(RefreshViewsProperty, AlwaysRefreshViews);
		  }

		  if (iRefresh == AlwaysRefreshViews)
			return;
		  if (iRefresh == NeverRefreshViews)
          throw new PropertyVetoException("Changes always rejected", e);
		  // else PromptForRefreshViews
		  int eAnswer = MessageUtil.displayMessage(bundle.getString("Common.RefreshData.Message.txt"), WAPropertyDialog.this.getTitle(),
			  JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
		 // A No answer rejects the change; any other answer lets it
		 // through.
		 if (eAnswer == JOptionPane.NO_OPTION)
  		   throw new PropertyVetoException("Changes rejected by user", e);

		  return;

      }
   }
   protected class cStoreChangeListener implements MdStoreListener
   {
      public void MdObjectsAdded(MdEvent e, List lObjects)
      {
      }
      public void MdObjectsRemoved(MdEvent e, List lObjects)
      {
      }
      public void MdObjectsModified(MdEvent e, List lObjects)
      {
         try
         {
            // Any modification in the store reloads the whole main panel from metadata, replacing
            // values typed into the view but not yet written.
            if (m_pnlMain != null)
               m_pnlMain.moveDataToView();

         }
         catch (MdException ex)
         {
            MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
         }
         catch (RemoteException re)
		 {
			Workspace.handleRemoteException(re);
		 }
      }
   }


}
