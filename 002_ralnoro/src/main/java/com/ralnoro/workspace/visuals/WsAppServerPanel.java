/*
 * Shows a combo box of application servers for the user to pick from, with a button to test the
 * connection, and records the pick for the surrounding property dialog. Loading runs through
 * doDataExchange(false). That call makes populateStore fetch the server list once through a
 * detached child of the auth server and sort it by name. It then makes moveDataToView fill the
 * combo and choose the starting entry. Saving runs through doDataExchange(true), which calls
 * moveDataToStore to copy the chosen server's name and identifier into fields and, in
 * update-default mode, to write the default server identifier. getSelectedServer reads those
 * fields and needs setReturnStore first, and saveSettingsAndCleanUp rolls back the detached
 * server.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.metadata.ServerContextInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsStatusBarUtilities;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class WsAppServerPanel extends WAPropertyTab
{
    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle = WAdminResource.getBundle(WsAppServerPanel.class);
    /**
     * Property name that the selection listener fires on each combo item event.
     */
    public static final String APPSERVER_CHANGED = "AppServerChanged";
    /**
     * Text of the local host entry. isLocalHostSelected and findServer compare it without regard
     * to case, but getSelectedOMRServerObject uses exact equals.
     */
    public static String Local = bundle.getString("WsAppServerPanel.Label.Local");
    /**
     * Text of the "default" entry. findServer never matches it against a server identifier, so
     * moveDataToView selects it by index.
     */
    private static String DEFAULT_SERVER = bundle.getString("WsAppServerPanel.Label.Default.txt");
    private JLabel m_lblDescription;
    private JSeparator m_sepDescription;
    private WAComboBox m_cmbServers;
    private JLabel m_lblServers;
    private WsAbstractAction m_actTestConnection;
    private JButton m_btnTestConnection;
    /**
     * Server list from populateStore, sorted by name. It stays null until populateStore runs, so
     * moveDataToView and getSelectedOMRServerObject depend on that call coming first.
     */
    private ServerContextInterface[] m_servers;
    private String m_sServerName;
    /**
     * Seeded through setSelectedServerFQID to choose the starting entry, and overwritten by
     * moveDataToStore with the identifier that was picked.
     */
    private String m_sServerFQID;
    /**
     * Identifier of the real server selected when the view was last loaded. In update-default
     * mode, picking a different server removes that server's credentials during test and
     * validateData.
     */
    private String m_sOriginalFQID;
    private ServerContextInterface m_oServer;
    private boolean m_bUpdateDefault;
    /**
     * Decides whether change listening is switched back on at the end of moveDataToView.
     */
    private boolean m_bWillSetDataChanged;
    private boolean m_bDisplayLocal;
    private boolean m_bDisplayDefault;
    private boolean m_bShowTestButton;
    private ItemListener m_lsnrAppServerSelection;
    /**
     * Cached by getAppServer. The selection listener also passes it as the old value of the
     * property change.
     */
    private WsAppServer m_wsAppServer;
    /**
     * Created once and reused across populateStore calls, then rolled back in
     * saveSettingsAndCleanUp.
     */
    private ChildServerInterface m_detachedServer;
    private MdObjectStore m_returnStore;

    public WsAppServerPanel()
    {
        this(null);
    }

    public WsAppServerPanel(String sDescription)
    {
        this(sDescription, true);
    }

    public WsAppServerPanel(String sDescription, boolean bShowTestButton)
    {
        // Defaults: do not update the default, mark data changes, and hide the local entry. The
        // default entry is hidden because its field starts false.
        setUpdateDefault(false);
        setWillSetDataChanged(true);
        m_bShowTestButton = bShowTestButton;
        setDisplayLocal(false);
        setHelpProduct("shared");
        setHelpTopic("server_tab");
        initialize(sDescription);
    }

    protected void initialize(String sDescription)
    {
        // Description label and separator...
        if (sDescription != null)
        {
            m_lblDescription = new JLabel(sDescription);
            m_sepDescription = new JSeparator();
        }
        // Server combo box...
        m_cmbServers = new WAComboBox();
        // The prototype string fixes the combo's width, so the width does not depend on the server
        // names loaded later.
        m_cmbServers.setPrototypeDisplayValue("THIS IS JUST FOR SIZING m_cmbServers COMPONENT     ");
        m_lsnrAppServerSelection = new cAppServerSelectionListener();
        m_cmbServers.addItemListener(m_lsnrAppServerSelection);
        // Registers the combo with the inherited change tracking. moveDataToView switches that
        // tracking off while it refills the combo, so a refill does not count as a user edit.
        listenForDataChangesTo(m_cmbServers);
        m_lblServers = WsUIUtilities.createLabelAndToolTipForComponent(m_cmbServers, bundle, "WsAppServerPanel.Label.Server");
        // Test button...
        m_actTestConnection = new cTestAction();
        m_btnTestConnection = new JButton(m_actTestConnection);
        // The button is always added to grid column 2 and only hidden, so the layout keeps the
        // same cells whether or not testing is offered.
        m_btnTestConnection.setVisible(m_bShowTestButton);
        // Do layout...
        setLayout(new GridBagLayout());
        // Rows 0 and 1 exist only when a description is given. The server row is always row 2, and
        // the row 3 filler has both weights at 1, so it takes the spare space and pushes the
        // controls to the top.
        if (sDescription != null)
        {
            add(m_lblDescription, new GridBagConstraints(0,0, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            add(m_sepDescription, new GridBagConstraints(0,1, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 0), 0, 0));
        }
        add(m_lblServers, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(m_cmbServers, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        add(m_btnTestConnection, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        add(new JPanel(), new GridBagConstraints(0, 3, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public void setUpdateDefault(boolean bUpdate)
    {
        m_bUpdateDefault = bUpdate;
    }

    public boolean willUpdateDefault()
    {
        return m_bUpdateDefault;
    }

    public void setWillSetDataChanged(boolean bWillSetDataChanged)
    {
        m_bWillSetDataChanged = bWillSetDataChanged;
    }

    public boolean willSetDataChanged()
    {
        return m_bWillSetDataChanged;
    }

    public void setDisplayLocal(boolean bDisplayLocal)
    {
        m_bDisplayLocal = bDisplayLocal;
    }

    public boolean displayLocal()
    {
        return m_bDisplayLocal;
    }

    public void setDisplayDefault(boolean bDisplayDefault)
    {
        m_bDisplayDefault = bDisplayDefault;
    }

    public boolean isDisplayDefault()
    {
        return m_bDisplayDefault;
    }

    public void setSelectedServerFQID(String sFQID)
    {
        m_sServerFQID = sFQID;
    }

    public String getSelectedServerFQID()
    {
        // Returns the stored identifier, not the current combo choice. It is null when the local
        // entry is both shown and selected.
        if (m_bDisplayLocal && isLocalHostSelected())
            return null;
        else
            return m_sServerFQID;
    }

    public ServerContext getSelectedServer()
    {
        // The object is built from the name and identifier recorded by the last moveDataToStore,
        // so it reflects the last saved choice. A remote failure is reported and gives null.
        if (m_returnStore == null)
            throw new IllegalStateException("A return store must be specified using the " +
                      "setReturnStore method.");
        try
        {
            return (ServerContext)Workspace.getMdFactory().
                createComplexMetadataObject(m_returnStore, m_sServerName, "ServerContext", m_sServerFQID);
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
            return null;
        }
    }

    public void setReturnStore(MdObjectStore store)
    {
        m_returnStore = store;
    }

    public WsAppServer getAppServer()
    {
        // Gives null when the local entry, the default entry or nothing is selected.
        ServerContextInterface oServer = getSelectedOMRServerObject();

        if (oServer == null)
            return null;

        // if we've got an existing WsAppServer, see if the selected server has changed...
        if (m_wsAppServer != null)
        {
            try
            {
                String selectedServerFQID = oServer.getIdentifier();
                String currentServerFQID = m_wsAppServer.getServerFQID();
                // The cached server is rebuilt only when its identifier differs from the selected
                // one. If a remote or service error occurs, it is reported and the old cached
                // object is returned.
                if (currentServerFQID.compareTo(selectedServerFQID) != 0)
                    m_wsAppServer = WsAppServer.createAppServer(oServer);
            }
            catch (RemoteException ex)
            {
                Workspace.handleRemoteException(ex);
            }
            catch (ServiceException ex)
            {
                MessageUtil.displayServiceExceptionMessage(ex);
            }
        }
        else
            m_wsAppServer = WsAppServer.createAppServer(oServer);

        return m_wsAppServer;
    }

    public boolean isLocalHostSelected()
    {
        // Only string entries can match, because real servers are DisplayableOMRServerContext
        // wrappers.
        Object selectedItem = m_cmbServers.getSelectedItem();
        if (selectedItem instanceof String)
        {
            String sSelectedItem =  (String)selectedItem;
            if(sSelectedItem.equalsIgnoreCase(Local))
                return true;
        }
        return false;
    }

    public void setServerComboBoxToolTipText(String sToolTipText)
    {
        m_cmbServers.setToolTipText(sToolTipText);
    }

    public boolean test()
    {
        ServerContextInterface oServer = getSelectedOMRServerObject();
        if (oServer == null)
            return false;

        // A fresh server object is used for each test and disposed in the finally block, separate
        // from the one cached by getAppServer.
        WsAppServer srvr = WsAppServer.createAppServer(oServer);
        // The wait cursor goes on the top-level window, so the panel must already sit inside one.
        getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            // validate the server's metadata...
            srvr.validateDefinition();

            // in "make default" mode, if a different server than the original
            // one is selected, remove the server's credentials...
            if (m_bUpdateDefault && !oServer.getIdentifier().equals(m_sOriginalFQID))
                srvr.removeCredentials();

            // now test the connection...
            try
            {
                srvr.test();
                MessageUtil.displayMessage(bundle.getString("WsAppServerPanel.ConnectionOK.txt"), JOptionPane.INFORMATION_MESSAGE);
                return true;
            }
            catch(WsAppServerFailException ex)
            {
                if (ex.hasDetailMessage())
                    MessageUtil.displayDetailsMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE, ex.getDetailMessage());
                else
                    MessageUtil.displayMessage(ex.getMessage(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        catch(WsAppServerFailException ex)
        {
            MessageUtil.displayMessage(bundle.getString("WsAppServerPanel.InvalidServerDefinition.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        catch (MdException ex)
        {
            MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
            return false;
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
            return false;
        }
        catch(ServiceException se)
        {
            MessageUtil.displayServiceExceptionMessage(se);
            return false;
        }
        finally
        {
            getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
            srvr.dispose();
        }
    }

    public boolean validateData()
    {
        // An empty combo, with nothing to pick, counts as valid.
        if (m_cmbServers.getItemCount() == 0)
            return true;

        ServerContextInterface oServer = getSelectedOMRServerObject();
        // With no real server selected, the result is valid only when the local entry is offered.
        // That covers the local entry itself, the default entry and no selection.
        if (oServer == null && m_bDisplayLocal)
            return true;
        else if (oServer == null && !m_bDisplayLocal)
            return false;

        WsAppServer srvr = WsAppServer.createAppServer(oServer);

        try
        {
            // first, validate that basic properties are available...
            srvr.validateDefinition();

            // in "make default" mode, if a different server than the original
            // one is selected, remove the server's credentials.
            if (m_bUpdateDefault && !oServer.getIdentifier().equals(m_sOriginalFQID))
                srvr.removeCredentials();
            return true;
        }
        catch(MdException e)
        {
            // Metadata, remote and service errors are reported but still return true, so only a
            // bad server definition can block the dialog.
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
            return true;
        }
        catch(java.rmi.RemoteException re)
        {
            Workspace.handleRemoteException(re);
            return true;
        }
        catch(ServiceException re)
        {
            MessageUtil.displayServiceExceptionMessage(re);
            return true;
        }
        catch(com.ralnoro.workspace.WsAppServerFailException e)
        {
            // get confirmation:
            String sMessage = bundle.getString("WsAppServerPanel.InvalidServerSelectionConfirmation.txt");
            // A Yes answer is taken as acceptance. Any other answer keeps the selection rejected.
            int eAnswer = MessageUtil.displayMessage(sMessage, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
            // A Yes answer is taken as acceptance. Any other answer keeps the selection rejected.
            if (eAnswer != JOptionPane.YES_OPTION)
                return false;
            else
                return true;
        }
        finally
        {
            srvr.dispose();
        }
    }

    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
    {
        // Loading first fills the list, then the view. Saving only copies the current selection
        // out.
        if (!bSaveToModel)
        {
            populateStore();
            moveDataToView();
        }
        else
            moveDataToStore();

        return true;
    }

    /**
     * Runs once per populated store. The detached child server is kept for rollback in
     * saveSettingsAndCleanUp. If a service exception occurs, the store is still marked populated,
     * and m_servers is left empty.
     */
    public void populateStore() throws MdException, RemoteException
    {
        // Guards on the inherited populated flag. It is set even after a service failure, so a
        // later load does not retry the fetch.
        if (isStorePopulated())
            return;

        try
        {
            if (m_detachedServer == null)
                m_detachedServer =
                    Workspace.getWorkspace().getUserContext().getAuthServer().newChild(true);
            m_servers = WsAppServer.getAppServers(m_detachedServer);
            // Arrays.asList is a view backed by the array, so this sort puts m_servers itself in
            // name order.
            Collections.sort(Arrays.asList(m_servers), new cServerComparator());
        }
        catch(ServiceException ex)
        {
            MessageUtil.displayServiceExceptionMessage(ex);
            m_servers = new ServerContextInterface[0];
        }

        setStorePopulated(true);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        int iSelectedServer;
        ServerContextInterface oServer;
        // Listening is turned off before removeAllItems, so clearing and refilling the combo does
        // not mark the tab as changed.
        setListeningForChanges(false);
        m_cmbServers.removeAllItems();

        // populate the list with the default item...
        if (m_bDisplayDefault)
            m_cmbServers.addItem(DEFAULT_SERVER);

        // populate the list with the local item...
        if (m_bDisplayLocal)
            m_cmbServers.addItem(Local);

        // now get the list of "real" servers...
        for (int index = 0; index < m_servers.length; index++)
            m_cmbServers.addItem(new DisplayableOMRServerContext(m_servers[index].getName(), m_servers[index]));

        // The entries go in this order: default, then local, then servers. With both extra entries
        // shown, the first server sits at index 2.
        if (m_cmbServers.getItemCount() > 0)
        {
            // get the default server's id...
            String defaultAppServerFQID = WsAppServer.getDefaultAppServerFQID();

            iSelectedServer = -1;

            // if there is a server selected, select that in the list:
            if (m_sServerFQID != null)
                iSelectedServer = findServer(m_sServerFQID);

            // otherwise, select the default, if it exists:
            if (iSelectedServer == -1)
            {
                iSelectedServer = findServer(defaultAppServerFQID);
                // When the default server is in the list and the default entry is shown, the
                // default entry is selected instead of that server. For example, with the default
                // server at index 3, the selection becomes index 0.
                if (m_bDisplayDefault && iSelectedServer != -1)
                    iSelectedServer = m_cmbServers.getIndexOf(DEFAULT_SERVER);
            }
            // otherwise, select the first item:
            if (iSelectedServer == -1)
                iSelectedServer = 0;

            m_cmbServers.setSelectedIndex(iSelectedServer);

            // the "(local host)" item can't be tested:
            m_actTestConnection.setEnabled(!isLocalHostSelected());

            // if the user selected a real server...
            oServer = getSelectedOMRServerObject();
            try
            {
                // Records which real server the view started with, for the credential check in
                // test and validateData. It is left unchanged when a non-server entry starts
                // selected.
                if (oServer != null)
                    m_sOriginalFQID = oServer.getIdentifier();
            }
            catch(ServiceException se)
            {
                MessageUtil.displayServiceExceptionMessage(se);
            }
        }
        else
            m_actTestConnection.setEnabled(false);

        // Listening is turned back on only when this panel is set to report data changes.
        setListeningForChanges(m_bWillSetDataChanged);
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        m_oServer = getSelectedOMRServerObject();

        // When the local or default entry is selected, the stored name and identifier keep their
        // earlier values.
        if (m_oServer == null) {
            return;
        }
        try
        {
            m_sServerName = m_oServer.getName();
            m_sServerFQID = m_oServer.getIdentifier();

            if (m_bUpdateDefault)
            {
                // save the default information:
                WsAppServer.setDefaultAppServerFQID(m_sServerFQID);
                // The status bar is refreshed only when its server display is visible.
                if (WsStatusBarUtilities.isAppserverPanelShown())
                    WsStatusBarUtilities.updateAppserverPanel();
            }
        }
        catch(ServiceException se)
        {
            MessageUtil.displayServiceExceptionMessage(se);
        }
    }

    private int findServer(String sFQID)
    {
        ServerContextInterface oServer;
        for (int iServer = 0; iServer < m_cmbServers.getItemCount(); iServer++)
        {
            Object item = m_cmbServers.getItemAt(iServer);
            // String entries are checked only when the searched value is the local text. Otherwise
            // each server wrapper is compared by its exact identifier.
            if (sFQID.equalsIgnoreCase(Local) && item instanceof String)
            {
                String serverFQID = (String)item;
                if(serverFQID.equalsIgnoreCase(sFQID))
                    return iServer;
            }
            else if (item instanceof DisplayableOMRServerContext)
            {
                oServer = ((DisplayableOMRServerContext)item).getOMRServerContext();
                try
                {
                    if (oServer.getIdentifier().equals(sFQID))
                        return iServer;
                }
                catch(RemoteException ex)
                {
                    // An error on one entry is reported and the scan goes on with the next entry.
                    // The method returns -1 when nothing matches.
                    Workspace.handleRemoteException(ex);
                }
                catch(ServiceException ex)
                {
                    MessageUtil.displayServiceExceptionMessage(ex);
                }
            }
        }
        return -1;
    }

    public void saveSettingsAndCleanUp()
    {
        // The inherited cleanup runs first, then the rolled-back reads and the metadata detail
        // cache are discarded.
        super.saveSettingsAndCleanUp();
        try
        {
            // roll back the metadata read through the detached server...
            if (m_detachedServer != null)
                m_detachedServer.rollback();

            // ...and destroy the detail cache
            Workspace.getMdFactory().dumpDetailHashMap();
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        catch (ServiceException ex)
        {
            MessageUtil.displayServiceExceptionMessage(ex);
        }
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        // Only the combo follows the editable state. The test action keeps its own enabled state.
        m_cmbServers.setEnabled(bEditable);
    }

    protected ServerContext getSelectedServerObject()
    {
        try
        {
            ServerContextInterface serverContext = getSelectedOMRServerObject();
            if(serverContext == null)
                return null;
            else
                return serverContext.getRepositoryEntity();
        }
        catch(java.rmi.RemoteException re)
        {
            Workspace.handleRemoteException(re);
            return null;
        }
    }

    protected ServerContextInterface getSelectedOMRServerObject()
    {
        Object selectedItem = m_cmbServers.getSelectedItem();

        // The local entry, no selection, and any other non-wrapper entry such as the default text
        // all give null.
        if(selectedItem == null || selectedItem.equals(Local))
            return null;

        try
        {
            if (!(selectedItem instanceof DisplayableOMRServerContext))
                return null;

            String selectedServerID = ((DisplayableOMRServerContext)selectedItem).getOMRServerContext().getIdentifier();

            // The selection is resolved back to the m_servers element with the same identifier,
            // not to the wrapper's own reference.
            for(int index = 0; index < m_servers.length; index++)
            {
                if(m_servers[index].getIdentifier().equals(selectedServerID))
                    return m_servers[index];
            }
            return null;
        }
        catch(java.rmi.RemoteException re)
        {
            Workspace.handleRemoteException(re);
            return null;
        }
        catch(ServiceException se)
        {
            MessageUtil.displayServiceExceptionMessage(se);
            return null;
        }
    }

    private class cServerComparator implements Comparator
    {
        public int compare (Object object1, Object object2)
        {
            ServerContextInterface server1 = (ServerContextInterface)object1;
            ServerContextInterface server2 = (ServerContextInterface)object2;

            try
            {
                // Uses a case-sensitive String.compareTo on names. A remote failure is reported
                // and the pair counts as equal.
                return (server1.getName().compareTo(server2.getName()));
            }
            catch(RemoteException ex)
            {
                Workspace.handleRemoteException(ex);
                return 0;
            }
        }
    }

    private class cAppServerSelectionListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent ie)
        {
            // JComboBox sends both a deselect and a select event on each change, so this fires
            // twice per user selection. The old value is the cached WsAppServer and the new value
            // is the repository entity.
            firePropertyChange(
                WsAppServerPanel.APPSERVER_CHANGED,
                m_wsAppServer,
                getSelectedServerObject());

            // enable the test button if the user selected anything but "local host"
            m_actTestConnection.setEnabled(!m_bDisplayLocal || !isLocalHostSelected());
        }
    }

    private class cTestAction extends WsAbstractAction
    {
        private static final long serialVersionUID = 1L;
        public cTestAction()
        {
            super(bundle, "WsAppServerPanel.Action.TestConnection", false, false);
        }
        public void actionPerformed(ActionEvent e)
        {
            // Results are shown by test() itself, so its return value is not needed here.
            test();
        }
    }

    /**
     * Combo entry that pairs a server with its name. toString supplies the text the combo
     * displays.
     */
    private class DisplayableOMRServerContext
    {
        private ServerContextInterface m_serverContext;
        private String m_name;

        public DisplayableOMRServerContext(String name, ServerContextInterface serverContext)
        {
            m_name = name;
            m_serverContext = serverContext;
        }

        public ServerContextInterface getOMRServerContext()
        {
            return m_serverContext;
        }
        public String toString()
        {
            return m_name;
        }
    }
}
