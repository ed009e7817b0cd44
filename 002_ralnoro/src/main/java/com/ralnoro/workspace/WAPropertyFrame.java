/*
 * Shows a metadata object's properties as tabs in an internal frame and writes the user's edits
 * back. setMetadataObject binds the object, gets its object store, and registers two listeners on
 * that store: a vetoable-change listener that decides whether changes made elsewhere may go
 * through, and a store listener that reloads the main panel when objects are modified. onOK and
 * onApply check the server status when that check is enabled, then call writeMetadata.
 * writeMetadata either flushes to the parent store or hands doThreadedWrite to OpRequestUI. The
 * listeners are removed while a write runs and put back after it, so the store's notifications
 * about that write do not reach them. dispose unbinds the object, which removes the listeners, and
 * then disposes the store.
 */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStoreListener;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.metadata.WsMetadataUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/*****************************************************
 * WAPropertyFrame: provides a standard implementation for property frames.
 *****************************************************/
public class WAPropertyFrame extends WAStandardInternalFrame
{
	private static final long serialVersionUID = 1L;	// keep the compiler happy
	
	/**
	 * The bundle is looked up with WAPropertyDialog.class rather than this class, so the
	 * progress-dialog keys and the refresh prompt key used here are resolved against that class's
	 * resources.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(WAPropertyDialog.class);
    //---------------------------------------------------------------
    // data: property names
    //---------------------------------------------------------------

    public static final String RefreshViewsProperty = "RefreshViews"; // standard frame alert policy

    //---------------------------------------------------------------
    // data: RefreshViews values
    //---------------------------------------------------------------

    public static final int AlwaysRefreshViews = 0;
    /**
     * These values are read for RefreshViewsProperty from the application defaults file each time
     * the vetoable listener fires. Any value other than 0 or 2 is handled like this one, because
     * the switch sends it to its default case.
     */
    public static final int PromptForRefreshViews = 1;
    public static final int NeverRefreshViews = 2;

    //---------------------------------------------------------------
    // data: child objects
    //---------------------------------------------------------------

    protected CMetadata m_oMetadata;
    /**
     * Store of the bound object, taken from m_oMetadata in setMetadataObject. It is null when no
     * object is bound or when getObjectStore threw a RemoteException.
     */
    protected MdObjectStore m_oStore;
    protected WATabbedPanel m_pnlTabs;
    /**
     * Both listeners are created once, in the constructor, and the same instances are added to and
     * removed from whichever store is current, so removal matches the earlier add.
     */
    protected VetoableChangeListener m_lsnrVetoableChanges;
    protected MdStoreListener m_lsnrStoreChanges;

    //---------------------------------------------------------------
    // data: flags
    //---------------------------------------------------------------

    protected boolean m_bUpdateToServer = true;
    /**
     * Set to true by doDefaultCloseAction and setClosed. After that, only the public setters
     * change them, and other code reads them through the getters.
     */
    private boolean m_isFromClosingFrame = false;
    private boolean m_isFromClosingApplication = false;

    //---------------------------------------------------------------
    public WAPropertyFrame(CMetadata oMetadata, String sTitle)
    {
        //---
        // initializes the frame
        //---

        this(sTitle);

        // This runs after the one-argument constructor has created the listeners and the tab
        // panel, so installStoreListeners registers real listener objects.
        setMetadataObject(oMetadata);  // place this object's data in the tabs
    } //WAPropertyFrame(ctor)

    //---------------------------------------------------------------
    public WAPropertyFrame(String sTitle)
    {
        super(sTitle);

        setResizable(true);

        //---
        // create event listeners
        //---

        m_lsnrVetoableChanges = createVetoableChangeListener();
        // These are overridable factory calls made inside a constructor, so an override runs
        // before the subclass's own field initializers have run and must not depend on them.
        m_lsnrStoreChanges = createStoreChangeListener();

        //---
        // create main panel and set as main panel
        //---

        m_pnlTabs = createMainPanel();

        //---
        // set-up property frame
        //---

        setMainPanel(m_pnlTabs);
    } //WAPropertyFrame(ctor)

    //---------------------------------------------------------------
    protected WATabbedPanel createMainPanel()
    {
        return new WATabbedPanel();
    } //createMainPanel()

    //---------------------------------------------------------------
    protected boolean onOK()
    {
        //---
        // call ancestor
        //---

        if (!super.onOK())
            return false;

        //---
        // write changes to meta data
        //---

        if ((m_oMetadata != null) && isEditable())
        {
            //---
            // validate the server connection if applicable
            //---

            if (Workspace.getWorkspace().isServerStatusCheckEnabled())
            {
                // A check is made only when the workspace has server status checking turned on.
                // Otherwise the write goes ahead without one.
                int iRC = Workspace.getWorkspace().checkMetadataServerStatus(true);
                // An error or paused status makes OK return false without writing anything.
                if ((iRC == Workspace.SERVERSTATUS_ERROR) || (iRC == Workspace.SERVERSTATUS_PAUSED))
                    return false;
            }
            // true asks writeMetadata to dispose the frame. Only the local-flush branch uses that
            // flag; the server-write branch ignores it.
            writeMetadata(true);  // request clean-up after the write
            return true;
        }

        // With no bound object, or with a frame that is not editable, OK succeeds without writing.
        return true;
    } //onOK()

    //---------------------------------------------------------------
    protected boolean onApply()
    {
        //---
        // call ancestor
        //---

        if (!super.onApply())
            return false;

        //---
        // write changes to the meta data
        //---

        if ((m_oMetadata != null) && isEditable())
        {
            //---
            // validate the server connection if applicable
            //---

            if (Workspace.getWorkspace().isServerStatusCheckEnabled())
            {
                int iRC = Workspace.getWorkspace().checkMetadataServerStatus(true);
                if ((iRC == Workspace.SERVERSTATUS_ERROR) || (iRC == Workspace.SERVERSTATUS_PAUSED))
                {
                    // Unlike onOK, Apply marks the data as changed before returning false, so the
                    // unsaved edits are still recorded as pending.
                    setDataChanged(true);
                    return false;
                }
            }
            // false keeps the frame open after the write.
            writeMetadata(false); // no clean-up after the write
        }

        return true;
    } //onApply()

    //---------------------------------------------------------------
    protected void writeMetadata(boolean fCleanUp)
    {
        // Every failure below is reported or logged here and not rethrown, so onOK and onApply
        // still return true after a write that threw.
        try
        {
        	
        	if (m_oMetadata != null)
        	{
        		// re-set the name so the object is touched before writing
        		m_oMetadata.setName(m_oMetadata.getName());
        	}
        	
            // for Root objects update the ModifiedBy information
            if (m_oMetadata instanceof Root)
            	WsMetadataUtil.updateModifiedByFor((Root)m_oMetadata);
            
            //by-pass updating the server if not required
            if (!m_bUpdateToServer)
            {
                // Local path: the listeners are detached while pending updates are flushed into
                // the parent store, then reattached. This relies on m_oStore being non-null.
                uninstallStoreListeners();
                m_oStore.flushUpdatesToParentStore();
                installStoreListeners();
                // This is the only place fCleanUp is used. On this path, OK closes the frame by
                // disposing it right after the flush.
                if (fCleanUp)
                    dispose();
            }
            else
            {
                //---
                // write on a separate thread, showing a progress/cancel
                // dialog after a 200 ms delay
                //---
            	
	            String sMessage = bundle.getString("WriteMetadataProgressIndicator.Msg.Message.txt");
	            String sTitle   = bundle.getString("WriteMetadataProgressIndicator.Msg.Title"      );
	            String sCancel  = bundle.getString("WriteMetadataProgressIndicator.Msg.Cancel.txt" );

	
	            // The progress dialog is owned by the workspace, and its message, title and cancel
	            // text come from the bundle.
	            OpRequestUI request = new OpRequestUI(Workspace.getWorkspace(), sMessage, sTitle, sCancel);
	            request.setDelayBeforeProgressCancelDialog(200);
	            
	            // doThreadedWrite catches its own MdException and RemoteException, so the matching
	            // catch blocks in this method only see failures raised before or by
	            // request.execute.
	            Runnable runWrite = new Runnable()
                {
                    public void run()
                    {
                        doThreadedWrite();
                    }
                };

	            request.execute(runWrite);
	            Workspace.getDefaultLogger().debug("Finished waiting on write");
            }
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Writing");
        }
        catch (RemoteException re)
        {
        	Workspace.handleRemoteException(re);
        }
        catch (Exception ge)
        {
            Workspace.getDefaultLogger().error("Error encountered while writing data"+ge.getMessage());
        }
    }
    
    /**
     * Detaches the listeners, writes the whole bound object with updateMetadataAll, and reattaches
     * them. The catch blocks report and do not rethrow, so reinstallStoreListeners is reached
     * after a failed write as well as a successful one.
     */
    public void doThreadedWrite() 
    {
        uninstallStoreListeners();
        Workspace.getDefaultLogger().debug("Starting write");
        try {
            m_oMetadata.updateMetadataAll();
        } catch (MdException e) {
            MessageUtil.displayMetadataExceptionMessage(e, "Writing");
        }
        catch (RemoteException re)
        {
        	Workspace.handleRemoteException(re);
        }
        Workspace.getDefaultLogger().debug("Finished write");
        installStoreListeners();
    }
    //---------------------------------------------------------------
    public void doDefaultCloseAction()
    {
        // The flag is set before the inherited close logic runs, so anything that runs during that
        // close can see isFromClosingFrame() as true.
        setIsFromClosingFrame(true);
        super.doDefaultCloseAction();
    } //doDefaultCloseAction(method)

    //---------------------------------------------------------------
    /**
     * @see javax.swing.JInternalFrame#setClosed(boolean)
     */
    public void setClosed(boolean b) throws PropertyVetoException
    {
        // The flag is set on every call, whatever b is, and before the inherited close so that
        // listeners run during it already see it.
        setIsFromClosingApplication(true);
        super.setClosed(b);
    } //setClosed(method)

    //---------------------------------------------------------------
    public boolean isFromClosingFrame()
    {
        return m_isFromClosingFrame;
    } //isFromClosingFrame(method)

    //---------------------------------------------------------------
    public boolean isFromClosingApplication()
    {
        return m_isFromClosingApplication;
    } //isFromClosingApplication(method)

    //---------------------------------------------------------------
    public void setIsFromClosingFrame(boolean isClosing)
    {
        m_isFromClosingFrame = isClosing;
    } //setIsFromClosingFrame(method)

    //---------------------------------------------------------------
    public void setIsFromClosingApplication(boolean isClosing)
    {
        m_isFromClosingApplication = isClosing;
    } //setIsFromClosingApplication(method)

    //---------------------------------------------------------------
    public void dispose()
    {
        // The store is saved first because setMetadataObject(null) clears m_oStore, and the store
        // still has to be disposed after the frame.
        MdObjectStore store = m_oStore;
        setMetadataObject(null);  // uninstall listeners and free up resources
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
                Workspace.getDefaultLogger().error("WAPropertyFrame.dispose", ex);
            }
        }
    } //dispose(method)

    //---------------------------------------------------------------
    public void setMetadataObject(CMetadata oMetadata)
    {
        //---
        // uninstall old listeners and parameters
        //---

        if (m_oStore != null)
            uninstallStoreListeners();

        // The listeners have already come off the previous store, so replacing the object here
        // leaves no registration behind on the old store.
        m_oMetadata = oMetadata;

        //---
        // install listeners on object store and define object parameters
        //---

        if (m_oMetadata != null)
        {
            try
            {
                // On a RemoteException, m_oStore stays null and no listeners are installed, so
                // later writes that use the store cannot rely on it.
                m_oStore = m_oMetadata.getObjectStore();
                installStoreListeners();
            }
            catch (RemoteException ex)
            {
                Workspace.getDefaultLogger().error("WAPropertyFrame.setMetadataObject", ex);
                m_oStore = null;
            }
        }
        else
            m_oStore = null;

        Workspace work = Workspace.getWorkspace();
        //---
        // disable editing if the workspace reports the object as not editable
        //---
        boolean bEditable = true;
        if (m_oMetadata != null)
        	bEditable = work.isObjectEditable(m_oMetadata);
        
        // This only ever turns editing off. Binding a later object that is editable, or binding
        // null, does not turn editing back on.
        if (!bEditable) {
            setEditable(false);
        }
    } //setMetadataObject(method)

    //---------------------------------------------------------------
    public CMetadata getMetadataObject()
    {
        return m_oMetadata;
    } //getMetadataObject()

    //---------------------------------------------------------------
    public void setUpdateToServer(boolean fUpdate)
    {
        // false makes writeMetadata flush to the parent store and skip the server write and its
        // progress dialog.
        m_bUpdateToServer = fUpdate;
    } //setUpdateToServer(method)

    //---------------------------------------------------------------
    public boolean getUpdateToServer()
    {
        return m_bUpdateToServer;
    } //getUpdateToServer(method)

    /*----------------------------------------------------------*/
    /* Protected methods:                                       */
    /*----------------------------------------------------------*/

    //---------------------------------------------------------------
    protected VetoableChangeListener createVetoableChangeListener()
    {
        return new cVetoableChangeListener();
    } //createVetoableChangeListener(method)

    //---------------------------------------------------------------
    protected MdStoreListener createStoreChangeListener()
    {
        return new cStoreChangeListener();
    } //createStoreChangeListener(method)

    //---------------------------------------------------------------
    protected void installStoreListeners()
    {
        // This expects m_oStore to be non-null. A RemoteException on the first add is logged and
        // skips the second, so registration can be partial.
        try
        {
            m_oStore.addVetoableChangeListener(m_lsnrVetoableChanges);
            m_oStore.addMdStoreListener(m_lsnrStoreChanges);
        }
        catch (RemoteException ex)
        {
            Workspace.getDefaultLogger().error("WAPropertyFrame.installStoreListeners", ex);
        }
    } //installStoreListeners(method)

    //---------------------------------------------------------------
    protected void uninstallStoreListeners()
    {
        // This mirrors installStoreListeners: failures are logged, and a failure on the first
        // removal leaves the store listener registered.
        try
        {
            m_oStore.removeVetoableChangeListener(m_lsnrVetoableChanges);
            m_oStore.removeMdStoreListener(m_lsnrStoreChanges);
        }
        catch (RemoteException ex)
        {
            Workspace.getDefaultLogger().error("WAPropertyFrame.uninstallStoreListeners", ex);
        }
    } //uninstallStoreListeners

    /*----------------------------------------------------------*/
    /* Tab group methods:                                       */
    /*----------------------------------------------------------*/

    //---------------------------------------------------------------
    public void addTabGroup(WAPropertyTabGroup oTabGroup)
    {
        // A null group is ignored.
        if (oTabGroup != null)
        {
            //---
            // install listeners for tab
            //---

        	int nTabs = oTabGroup.getTabCount();
            // Tabs are appended in the group's own order, each with its title at the same index,
            // and key handling is attached before the tab is added.
            for (int iTab = 0; iTab < nTabs; iTab++)
            {
            	WAPropertyTab oTab = oTabGroup.getTabAt(iTab);
            	addKeyListeners(oTab, m_KeyHandler);  // allow for keyboard navigation of the panel
                m_pnlTabs.addTab(oTabGroup.getTitleAt(iTab), oTabGroup.getTabAt(iTab));
            }
        }
    } //addTabGroup(method)

    /*----------------------------------------------------------*/
    /* Tab methods:                                             */
    /*----------------------------------------------------------*/

    //---------------------------------------------------------------
    public void addTab(String sTitle, WAPropertyTab tab)
    {
        addTab(sTitle, null, tab, null);
    } //addTab(method)

    //---------------------------------------------------------------
    public void addTab(String sTitle, Icon icon, WAPropertyTab tab, String sToolTipText)
    {
        //---
        // install listeners for tab
        //---

        m_pnlTabs.addTab(sTitle, icon, tab, sToolTipText);
        addKeyListeners(tab, m_KeyHandler);  // allow for keyboard navigation of the panel
    } //addTab(method)

    //---------------------------------------------------------------
    public void showTab(WAPropertyTab tab)
    {
        m_pnlTabs.setSelectedTab(tab);
    } //showTab(method)

    //---------------------------------------------------------------
    public void removeTabAt(int iTab)
    {
        // The tab is fetched before it is removed, because after removeTabAt the same index refers
        // to a different tab or to none.
        WAPropertyTab tab = m_pnlTabs.getTabAt(iTab);
        removeKeyListeners(tab, m_KeyHandler);
        m_pnlTabs.removeTabAt(iTab);
    } //removeTabAt(method)

    //---------------------------------------------------------------
    public void removeTab(WAPropertyTab tab)
    {
        removeKeyListeners(tab, m_KeyHandler);
        m_pnlTabs.removeTab(tab);
    } //removeTab(method)

    //---------------------------------------------------------------
    public void removeAllTabs()
    {
        // Key listeners are detached from each tab while the panel still holds the tabs, then the
        // panel is cleared in one call.
        int nTabs = m_pnlTabs.getTabCount();
        for (int iTab = 0; iTab < nTabs; iTab++)
        {
            WAPropertyTab tab = m_pnlTabs.getTabAt(iTab);
            removeKeyListeners(tab, m_KeyHandler);
        }

        m_pnlTabs.removeAllTabs();
    } //removeAllTabs(method)

    //---------------------------------------------------------------
    public int getTabCount()
    {
        return m_pnlTabs.getTabCount();
    } //getTabCount(method)

    /*----------------------------------------------------------*/
    /* cVetoableChangeListener class:                           */
    /*----------------------------------------------------------*/

    // Listener that listens to see if other windows are trying to update the metadata associated
    // by this frame.

    //---------------------------------------------------------------
    protected class cVetoableChangeListener
        implements VetoableChangeListener
    {
        //---
        // data: record last changed object
        //---

        protected Object m_oNew;
        /**
         * These hold the values from the last event this listener saw. They start as null, so a
         * first event whose old and new values are both null counts as a reversal and passes
         * silently.
         */
        protected Object m_oOld;

        //---------------------------------------------------------------
        public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException
        {
            //---
            // check for change to same meta data object
            //---

            if ((e.getNewValue() == m_oOld) && (e.getOldValue() == m_oNew))
            {
                // An event that exactly undoes the last one passes without prompting, and clears
                // the memory. Example: the last change was A to B, so m_oOld is A and m_oNew is B.
                // A change from B to A then matches by reference and is let through.
                m_oNew = null;
                m_oOld = null;
                return;
            }

            // The event is recorded before the policy is applied, so a change that gets vetoed is
            // still remembered, and its reversal later passes silently.
            m_oNew = e.getNewValue();
            m_oOld = e.getOldValue();

            //---
            // determine how to alert user of changes
            //---

            int iRefresh = Workspace.getWorkspace().getAppDefaultsFile().getPropertyInt(RefreshViewsProperty, AlwaysRefreshViews);
            // The policy is read fresh for each event. 0 returns and lets the change through, 2
            // always vetoes, and any other value asks the user.
            switch (iRefresh)
            {
            	//---
            	// do not display message
            	//---
            	case AlwaysRefreshViews:
            	{
            	    return;
            	}

                //---
                // veto message
                //---

                case NeverRefreshViews:
                {
                    throw new PropertyVetoException("Changes always rejected", e);
                }

                //---
                // prompt user for alert message
                //---

                default:
                {
                    int eAnswer = MessageUtil.displayMessage(bundle.getString("Common.RefreshData.Message.txt"),
                                                             getTitle(),
                                                             JOptionPane.WARNING_MESSAGE,
                                                             JOptionPane.YES_NO_OPTION);
                    // A No answer vetoes the change; any other answer lets it
                    // through.
                    if (eAnswer == JOptionPane.NO_OPTION)
                        throw new PropertyVetoException("Changes rejected by user", e);
                }
            }
        } //vetoableChange(method)
    } //cVetoableChangeListener(class)

    /*----------------------------------------------------------*/
    /* cStoreChangeListener class:                              */
    /*----------------------------------------------------------*/

    //---------------------------------------------------------------
    protected class cStoreChangeListener
        implements MdStoreListener
    {
        //---------------------------------------------------------------
        public void MdObjectsAdded(MdEvent e, List lObjects)
        {
            //not currently required
        } //MdObjectsAdded(method)

        //---------------------------------------------------------------
        public void MdObjectsRemoved(MdEvent e, List lObjects)
        {
            //not currently required
        } //MdObjectsRemoved(method)

        //---------------------------------------------------------------
        public void MdObjectsModified(MdEvent e, List lObjects)
        {
            // The reload is queued on the Swing event thread instead of running inside the store
            // callback.
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // The check happens when the queued task runs, not when it is queued.
                            // A frame that has been disposed in between has a null m_oStore and
                            // skips the reload.
                            if ((m_oStore != null) && (m_pnlMain != null))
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
                });
        } //MdObjectsModified(method)
    } //cStoreChangeListener(class)
} //WAPropertyFrame(class)
