package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.metadata.WsMetadataUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * The wizard dialog allows for the creation of interactive processes broken into
 * a sequence of steps, each step represented by a separate tab that appears in
 * the dialog at the appropriate time. The wizard dialog allows for validation
 * of the data entered by the user in each step, and can be edited to display
 * multiple panels for a particular step of the user's process.
 *
 * Think of a wizard as a mini object factory
 */
public class WAWizardDialog extends WAStandardDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * OnFinish return code for the wizard.
     */
    public static final int FINISH = 3;

    /**
     * Wizard data key for a folder.
     */
    public static final String FOLDER = "FOLDER";

    /**
     * Grants access to the deployed properties file;
     */
    private static final WAdminResource bundle = WAdminResource.getBundle(WAWizardDialog.class);

    /**
     * Default image for the banner area.
     */
    public static final Icon DEFAULT_BANNER_ICON = bundle.getImageIcon("WAWizardDialog.Banner.image");

    /**
     * Default image for the sidebar area.
     */
    public static final Icon DEFAULT_SIDEBAR_ICON = bundle.getImageIcon("WAWizardDialog.Sidebar.image");

    /**
     * If true - use new style interface, else old style.
     */
    private static boolean s_bNewStyle = false;

    /**
     * Denotes whether the current page passed validation the last time Next was pressed.
     */
    protected boolean m_bNextValid = true;

    /**
     * The panel containing the content of a wizard.
     */
    protected cWizardPanel m_pnlWizard;

    /**
     * Finish button
     */
    protected JButton m_btnFinish;
    /**
     * Next button
     */
    protected JButton m_btnNext;
    /**
     * Back button
     */
    protected JButton m_btnBack;
    /**
     * Wizard metdata object stores for this ws
     */
    protected MdObjectStore m_parentStore = null;
    
    /**
     * True when the caller supplied the object store; such a store belongs to the caller and is
     * never disposed by this dialog.
     */
    protected boolean m_fStoreWasPassedIn = false;
    /**
     * Model used to store the panels of the wizard and monitor state
     */
    protected WAWizardModel m_WizardModel;

    /**
     * Map of data residing in the wizard
     */
    protected HashMap m_wizardData;

    /**
     * Master object whose changes are written to the metadata server
     */
    protected CMetadata m_oMetadata = null;

    /**
     * true if finish button will be enabled at any point, false if finish button
     * will only be valid on the last page of the wizard
     */
    private boolean m_bFinishEarly = true;

    /**
     * Icon in the banner area.
     */
    private Icon m_iconBanner;

    /**
     * Icon in the sidebar area.
     */
    private Icon m_iconSidebar;

    /**
     * Tabs to cleanup
     */

    protected List m_lTabsToCleanupOnCancel;

    /**
     * Default image for tabs added without one
     */
    protected Icon m_DefaultImage;

    public static void setUsingNewStyle(boolean bNewStyle)
    { s_bNewStyle = bNewStyle; }

    public static boolean isUsingNewStyle()
    { return s_bNewStyle; }

    public WAWizardDialog(Dialog dlgOwner)
    { this(dlgOwner, false, null); }

    public WAWizardDialog(Dialog dlgOwner, boolean bModal)
    { this(dlgOwner, null, bModal, null); }

    public WAWizardDialog(Dialog dlgOwner, String sTitle)
    { this(dlgOwner, sTitle, false, null); }

    public WAWizardDialog(Dialog dlgOwner, String sTitle, boolean bModal)
    { this(dlgOwner, sTitle, bModal, null); }

    public WAWizardDialog(Frame frmOwner)
    { this(frmOwner, false, null); }

    public WAWizardDialog(Frame frmOwner, boolean bModal)
    { this(frmOwner, null, bModal, null); }

    public WAWizardDialog(Frame frmOwner, String sTitle)
    { this(frmOwner, sTitle, false, null); }

    public WAWizardDialog(Frame frmOwner, String sTitle, boolean bModal)
    { this(frmOwner, sTitle, bModal, null); }

    public WAWizardDialog(Dialog dlgOwner, MdObjectStore store)
    { this(dlgOwner, false, store); }

    public WAWizardDialog(Dialog dlgOwner, boolean bModal, MdObjectStore store)
    { this(dlgOwner, null, bModal, store); }

    public WAWizardDialog(Dialog dlgOwner, String sTitle, MdObjectStore store)
    { this(dlgOwner, sTitle, false, store); }

    public WAWizardDialog(Dialog dlgOwner, String sTitle, boolean bModal, MdObjectStore store, boolean createStore)
    {
        super(dlgOwner, sTitle, bModal);

        m_wizardData = new HashMap<String, Object>(10);
        m_WizardModel = new WASimpleWizardModel();

        m_pnlWizard = new cWizardPanel();
        setMainPanel(m_pnlWizard);
        setBannerIcon(DEFAULT_BANNER_ICON);
        setSidebarIcon(DEFAULT_SIDEBAR_ICON);
        // A store is created only when none is given and createStore is true; if creation throws,
        // the field stays null and the wizard still opens.
        if (store == null && createStore) {
            try {
                m_parentStore = Workspace.getMdFactory().createObjectStore();
            } catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
            }
            m_fStoreWasPassedIn = false;
        } else {
            m_parentStore = store;
            m_fStoreWasPassedIn = true;
        }
        addWizardData("FINISHINFO", "");
        addWizardData("OBJECTSTORE", m_parentStore);
        addWizardData("REPOSITORY", Workspace.getWorkspace().getDefaultRepository());
        //put in the extra PROJECTREPOSITORY key so that others will know this is
        //a project
        if(Workspace.getWorkspace().getProjectRepository() != null)
        {
          addWizardData("PROJECTREPOSITORY", Workspace.getWorkspace().getProjectRepository());
        }
    }

    public WAWizardDialog(Dialog dlgOwner, String sTitle, boolean bModal, MdObjectStore store)
    {
        super(dlgOwner, sTitle, bModal);

        m_wizardData = new HashMap<String, Object>(10);
        m_WizardModel = new WASimpleWizardModel();

        m_pnlWizard = new cWizardPanel();
        setMainPanel(m_pnlWizard);
        setBannerIcon(DEFAULT_BANNER_ICON);
        setSidebarIcon(DEFAULT_SIDEBAR_ICON);
        // With no store supplied, the wizard creates and owns one; it is disposed on cancel,
        // cleanup or after a threaded write.
        if (store == null) {
            try {
                m_parentStore = Workspace.getMdFactory().createObjectStore();
            } catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
            }
            m_fStoreWasPassedIn = false;
        } else {
            m_parentStore = store;
            m_fStoreWasPassedIn = true;
        }
        addWizardData("FINISHINFO", "");
        addWizardData("OBJECTSTORE", m_parentStore);
        addWizardData("REPOSITORY", Workspace.getWorkspace().getDefaultRepository());
        //put in the extra PROJECTREPOSITORY key so that others will know this is
        //a project
        if(Workspace.getWorkspace().getProjectRepository() != null)
        {
          addWizardData("PROJECTREPOSITORY", Workspace.getWorkspace().getProjectRepository());
        }
    }

    public WAWizardDialog(Frame frmOwner, MdObjectStore store)
    { this(frmOwner, false, store); }

    public WAWizardDialog(Frame frmOwner, boolean bModal, MdObjectStore store)
    { this(frmOwner, null, bModal, store); }

    public WAWizardDialog(Frame frmOwner, String sTitle, MdObjectStore store)
    { this(frmOwner, sTitle, false, store); }

    public WAWizardDialog(Frame frmOwner, String sTitle, boolean bModal, MdObjectStore store)
    {
        this(frmOwner, sTitle, bModal, store, true);
    }
    
    public WAWizardDialog(Frame frmOwner, String sTitle, boolean bModal, MdObjectStore store, boolean createStore)
    {
        super(frmOwner, sTitle, bModal);

        m_wizardData = new HashMap<String, Object>(10);
        m_WizardModel = new WASimpleWizardModel();

        m_pnlWizard = new cWizardPanel();
        setMainPanel(m_pnlWizard);
        setBannerIcon(DEFAULT_BANNER_ICON);
        setSidebarIcon(DEFAULT_SIDEBAR_ICON);
        // Without createStore a null store is left null, so "OBJECTSTORE" is stored as null and
        // later dispose paths skip it.
        if (store == null && createStore) {
            try {
                m_parentStore = Workspace.getMdFactory().createObjectStore();
            } catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
            }
            m_fStoreWasPassedIn = false;
        } else {
            m_parentStore = store;
            m_fStoreWasPassedIn = true;
        }
        addWizardData("FINISHINFO", "");
        addWizardData("OBJECTSTORE", m_parentStore);
        addWizardData("REPOSITORY", Workspace.getWorkspace().getDefaultRepository());
        //put in the extra PROJECTREPOSITORY key so that others will know this is
        //a project
        if(Workspace.getWorkspace().getProjectRepository() != null)
        {
          addWizardData("PROJECTREPOSITORY", Workspace.getWorkspace().getProjectRepository());
        }
    }

    public void show()
    {
        // initialization of the first panel
        final WizardTabInfo info = m_WizardModel.getCurrent();
        
        // Loads the first page from the model before showing it, with a wait cursor on the owner
        // while that runs.
        getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        doDataExchangeOnCurrentPanel(false);
        getParent().setCursor(Cursor.getDefaultCursor());
        
        // In the new style the title is drawn inside the page, so the dialog title is left
        // unchanged.
        if ( !WAWizardDialog.isUsingNewStyle() )
            setTitle(info.getTitle());

        m_pnlWizard.showPanel(info);

        super.show();
    }

    public void setBounds(int x, int y, int w, int h)
    {
        // The dialog is never made smaller than 600 x 450; a request for 500 x 700 becomes 600 x
        // 700.
        w = Math.max(w, 600);
        h = Math.max(h, 450);

        super.setBounds(x, y, w, h);
    }

    /**
     * Initialize wizard fields
     */
    protected void initialize() {
        super.initialize();

        /*
         * Create the wizard specific buttons.
         */
        m_btnFinish = new JButton();
        m_btnNext = new JButton();
        m_btnBack = new JButton();

        /*
         * Set button labels and mnemonics
         */

        m_btnBack.setText( bundle.getString("Common.Back.txt") );
        m_btnNext.setText( bundle.getString("Common.Next.txt") );
        m_btnFinish.setText( bundle.getString("Common.Finish.txt") );
        
        // Each mnemonic is the first character of its resource string; an empty string would
        // throw.
        m_btnBack.setMnemonic(bundle.getString("Common.Back.mnem").charAt(0));
        m_btnNext.setMnemonic(bundle.getString("Common.Next.mnem").charAt(0));
        m_btnFinish.setMnemonic(bundle.getString("Common.Finish.mnem").charAt(0));

        /*
         * Register action listeners on the above buttons.
         */
        m_btnBack.addActionListener(this);
        m_btnNext.addActionListener(this);
        m_btnFinish.addActionListener(this);
    }

    protected void createMainPanelBorder()
    {
        if ( !s_bNewStyle )
            super.createMainPanelBorder();
    }

    protected void restoreMainPanelBorder()
    {
        if ( !s_bNewStyle )
            super.restoreMainPanelBorder();
    }

    /**
     * Update button panel
     */
    protected void updateButtonsPanel()
    {
        if ( s_bNewStyle )
            m_pnlButtons.setBorder( BorderFactory.createEmptyBorder(12, 12, 12, 12) );

        // Listeners are removed before the buttons are rebuilt so repeated calls do not add
        // duplicate key handlers.
        removeKeyListeners( m_pnlButtons, m_KeyHandler );

        m_pnlButtons.removeAll();
        // The order of adding is not used by the layout, which positions each button field by
        // itself.
        m_pnlButtons.setLayout(new cWizardButtonsPaneLayout());
        m_pnlButtons.add(m_btnHelp);
        m_pnlButtons.add(m_btnCancel);
        m_pnlButtons.add(m_btnBack);
        m_pnlButtons.add(m_btnNext);
        m_pnlButtons.add(m_btnFinish);

        addKeyListeners(m_pnlButtons, new WAStandardDialog.cKeyHandler());
        updateNavigationButtons();
    }

    public boolean addWizardData(String key, Object value)
    {
        m_wizardData.put(key, value);
        return true;
    }

    public void replaceWizardData(String key, Object value)
    { m_wizardData.put(key, value); }

    public Object getWizardData(String key)
    { return m_wizardData.get(key); }

    public void removeWizardData(String key)
    { m_wizardData.remove(key); }

    /**
     * Add a tab panel to the wizard dialog
     *
     * @param sTitle page title
     * @param tab tab panel
     * @return tab info connected to the tab
     */
    public WizardTabInfo addTab(String sTitle, WAPropertyTab tab)
    { return addTab(sTitle, null, tab, null, null, false); }

    /**
     * Add a tab panel to the wizard dialog
     *
     * @param sTitle page title
     * @param sTabName key to use to identify panel in the panel
     * @param tab tab panel
     * @return tab info connected to the tab
     */
    public WizardTabInfo addTab(String sTitle, String sTabName, WAPropertyTab tab)
    { return addTab(sTitle, sTabName, tab, null, null, false); }

    /**
     * Add a tab panel to the wizard dialog
     *
     * @param sTitle page title
     * @param sTabName key to use to identify panel in the panel
     * @param tab tab panel
     * @param sImageName key to use to identify the image in the image panel
     * @param image image associated with wizard tab
     * @return tab info connected to the tab
     */
    public WizardTabInfo addTab(String sTitle, String sTabName, WAPropertyTab tab, String sImageName, Icon image)
    { return addTab(sTitle, sTabName, tab, sImageName, image, false); }

    /**
     * Add a tab panel to the wizard dialog
     *
     * @param sTitle page title
     * @param sTabName key to use to identify panel in the panel
     * @param tab tab panel
     * @param sImageName key to use to identify the image in the image panel
     * @param image image associated with wizard tab
     * @param bFinish true if this panel will always be a finish point
     * @return tab info connected to the tab
     */
    public WizardTabInfo addTab(String sTitle, String sTabName, WAPropertyTab tab, String sImageName, Icon image, boolean bFinish)
    {
        if ( sTabName == null )
            sTabName = sTitle;

        // A tab added without an image gets the shared default image, loaded lazily once, under
        // the fixed key "importgif.gif".
        if ( image == null ) {
            if ( m_DefaultImage == null )
                m_DefaultImage = bundle.getImageIcon("WAWizardDialog.DefaultImage.image");
            image = m_DefaultImage;
            sImageName = "importgif.gif";
        }
        WizardTabInfo info = new WizardTabInfo(sTitle, sTabName, tab, sImageName, image, bFinish);
        m_pnlWizard.addPanel(info);
        m_WizardModel.addPanel(info);

        return info;
    }

    /**
     * Add a tab panel to the wizard dialog.
     *
     * @param sTitle page title.
     * @param sTabName key to use to identify panel in the panel.
     * @param tab tab panel.
     * @param bFinish true enables the finish button, false disables it (meaning
     * next and back usage determined by which page currently being viewed
     * @return tab info connected to the tab.
     */
    public WizardTabInfo addTab(String sTitle, String sTabName, WAPropertyTab tab, boolean bFinish)
    {
        if ( sTabName == null )
            sTabName = sTitle;

        // This overload gives no image, so in the old style no image card is shown for the tab.
        WizardTabInfo info = new WizardTabInfo(sTitle, sTabName, tab, null, null, bFinish);
        m_pnlWizard.addPanel(info);
        m_WizardModel.addPanel(info);

        return info;
    }

    public WAWizardModel getWizardModel()
    { return m_WizardModel; }

    public void setWizardModel(WAWizardModel model)
    { m_WizardModel = model; }

    public void setCanFinishEarly(boolean bFinishEarly)
    { m_bFinishEarly = bFinishEarly;    }

    public boolean canFinishEarly()
    { return m_bFinishEarly; }

    public void setBannerIcon( Icon iconBanner)
    { m_iconBanner = iconBanner; }

    public Icon getBannerIcon()
    {return m_iconBanner;}

    public void setSidebarIcon( Icon iconSidebar)
    {m_iconSidebar = iconSidebar;}

    public Icon getSidebarIcon()
    { return m_iconSidebar;    }

    /**
     * This tab should be added if it could either be aborted in the middle
     * of the wizard and to cleanup in that case, or to cleanup after the 
     * wizard is done even if the tab was not visited. Tab should be explicitly
     * removed with removeTabToCleanupOnCancel when it is certain that the tab 
     * should be only cleaned up in one of those scenarios. 
     */
    public void addTabToCleanupOnCancel(WAPropertyTab tab)
    {
        // The list is created on first use; cleanup returns early while it is null.
        if ( m_lTabsToCleanupOnCancel == null )
        {
            m_lTabsToCleanupOnCancel = new ArrayList();
        }
        
        m_lTabsToCleanupOnCancel.add(tab);
    }

    public void removeTabToCleanupOnCancel(WAPropertyTab tab)
    {
        if ( m_lTabsToCleanupOnCancel != null )
        {
            m_lTabsToCleanupOnCancel.remove(tab);
        }
    }

    //Action methods
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        Object src = e.getSource();

        // The Finish button disposes the dialog only if onFinish returns true.
        if ( src == m_btnFinish) {
            if ( onFinish() )
                dispose();
        } else if ( src == m_btnNext ) {
            onNext();
            // When the current page fails validation the model does not move, so the button states
            // are left as they were.
            if ( m_bNextValid )
                updateNavigationButtons();
        } else if ( src == m_btnBack ) {
            onBack();
            updateNavigationButtons();
        }
    }

    protected boolean onCancel()
    {
        // A refused cancel leaves the store and app server untouched.
        boolean brc = super.onCancel();
        if ( !brc )
            return false;

        // A store created here is disposed on cancel, but the field is not set to null.
        if ( m_parentStore != null && !m_fStoreWasPassedIn) {
            try {
                m_parentStore.dispose();
                Workspace.getWorkspace().getMdObjectFactory().dumpDetailHashMap();
            } catch (RemoteException ex) {
                Workspace.getDefaultLogger().error("WAWizardDialog.onCancel", ex);
            }
        }

        termAppServer();

        Workspace.getWorkspace().clearStatusText();
        return brc;
    }

    /**
     * Terminates the app server stored in the wizard data under "AppServer",
     * unless "AutoTermAppServer" is set to something other than "YES"
     */
    private void termAppServer() {
        WsAppServer appServer = (WsAppServer)getWizardData("AppServer");
        String sAutoTerm = (String)getWizardData("AutoTermAppServer");
        // A missing "AutoTermAppServer" entry counts as "YES", so a stored app server is disposed
        // unless a caller explicitly stores another value.
        if ((sAutoTerm == null || sAutoTerm.equalsIgnoreCase("YES")) && appServer != null ) {
            appServer.dispose();
       }
    }

    public boolean doCleanup(){
      // Runs the OK processing, then frees the owned store and the app server; it always returns
      // true.
      super.onOK();

        if ( m_parentStore != null && !m_fStoreWasPassedIn) {
            try {
                m_parentStore.dispose();
                Workspace.getWorkspace().getMdObjectFactory().dumpDetailHashMap();
            } catch (RemoteException ex) {
                Workspace.getDefaultLogger().error("WAWizardDialog.doCleanup", ex);
            }
            m_parentStore = null;
        }

        termAppServer();

        Workspace.getWorkspace().clearStatusText();

        return true;

    }

    public boolean doDisposeOfStore(){
        if ( m_parentStore != null && !m_fStoreWasPassedIn) {
            try {
                m_parentStore.dispose();
                Workspace.getWorkspace().getMdObjectFactory().dumpDetailHashMap();
            } catch (RemoteException ex) {
                Workspace.getDefaultLogger().error("WAWizardDialog.doDisposeOfStore", ex);
            }
            m_parentStore = null;
        }
        return true;
    }

    /**
     * Called once the Finish button is pressed on the wizard
     */
    protected boolean onFinish() {
        Workspace workspace = Workspace.getWorkspace();

        // The server status check runs only when it is enabled and a connection exists; an error
        // or paused status keeps the dialog open by returning false.
        if (workspace.isServerStatusCheckEnabled() && workspace.getCMRHandle() != null && workspace.isConnected()) {
            int iRC = workspace.checkMetadataServerStatus(true);
            if (iRC == Workspace.SERVERSTATUS_ERROR || iRC == Workspace.SERVERSTATUS_PAUSED) {
                return false;
            }
        }

        // In a project context, objects in the wizard's object store are added to the project
        // repository before the OK processing runs.
        CMetadata projectRepository = (CMetadata)getWizardData("PROJECTREPOSITORY");
        if(projectRepository != null)
        {
            try
            {
                ProjectUtil.addObjects((MdObjectStore)getWizardData("OBJECTSTORE"), projectRepository);
            }
            catch(MdException e)
            {
                MessageUtil.displayMetadataExceptionMessage(e,"Reading");
                e.printStackTrace();
            }
            catch (RemoteException re)
            {
                Workspace.handleRemoteException(re);
            }
        }


        // Returns the OK result so actionPerformed disposes the dialog only when finishing
        // succeeded.
        boolean brc = super.onOK();
        
        termAppServer();

        return brc;

    }

    /**
     * Called when the Next button is called on the wizard
     */
    protected void onNext()
    {
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            WAPropertyTab tabCurrent =  m_WizardModel.getCurrent().getTab();
            // Validation runs before the page's own onNext hook; a failing page stays current and
            // neither its hook nor the model advance runs.
            m_bNextValid = tabCurrent.validateData();
            if ( !m_bNextValid ) {
                return;
            } else {
                tabCurrent.onNext();
            }
            WizardTabInfo info = m_WizardModel.next();
            if ( !s_bNewStyle )
                setTitle(info.getTitle());

            m_pnlWizard.showPanel(info);
            // Loads the newly shown page from the model (false means load, not save); the card
            // must be shown first so the page is current.
            doDataExchangeOnCurrentPanel(false);
        }
        finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Called when the Back button is called on the wizard
     */
    protected void onBack()
    {
        // The page's onBack hook runs before the model moves, so it still sees itself as current;
        // no validation is done going back.
        m_WizardModel.getCurrent().getTab().onBack();

        WizardTabInfo info = m_WizardModel.prev();
        if ( !s_bNewStyle )
            setTitle(info.getTitle());
        m_pnlWizard.showPanel(info);
    }

    /**
     * Updates the enabled state of the navigation buttons
     */
    protected void updateNavigationButtons()
    {
        boolean bFinish = m_WizardModel.canBeFinish();

        m_btnBack.setEnabled( m_WizardModel.hasPrev() );
        m_btnNext.setEnabled( m_WizardModel.hasNext() );
        m_btnFinish.setEnabled( bFinish );
        // In the new style without early finish, Next and Finish share one slot in the button
        // layout, so only one of them is visible at a time.
        if ( !canFinishEarly() && isUsingNewStyle() ) {
            m_btnNext.setVisible(!bFinish);
            m_btnFinish.setVisible(bFinish);
            if (m_btnNext.isEnabled() && bFinish ) {
                System.err.println("both next and finish are enabled in a non-early finish wizard");
            }
        }

        //set the default enter behaviour
        if( !m_btnNext.isEnabled() )
        {
            ((WARootPane)getRootPane()).setRealDefaultButton( m_btnFinish );
        }
        else
        {
            ((WARootPane)getRootPane()).setRealDefaultButton( m_btnNext );
        }

        Component cmp = getDefaultFocusComponent();
        if ( cmp != null  )
            cmp.requestFocus();
    }

    /**
     * Exchanges data on the currently shown panel
     *
     * @return return code of the operation
     */
    protected boolean doDataExchangeOnCurrentPanel(boolean bSaveToModel)
    {
        try {
        	return m_WizardModel.getCurrent().getTab().doDataExchange(bSaveToModel);
        } catch (MdException e) {
            MessageUtil.displayMetadataExceptionMessage(e,"Accessing");
			return false;
        } catch (RemoteException re) {
			Workspace.handleRemoteException(re);
			return false;
        } 
    }

    /**
     * Recreates the wizard (inner) panel.
     */
    public void reconstructWizard()
    {
        // Replaces the panel with an empty one; tabs must be added again, because the model still
        // holds the old pages.
        m_pnlWizard = new cWizardPanel();
        setMainPanel(m_pnlWizard);
    }

    protected class cWizardPanel extends WAPanel
    {
        private static final long serialVersionUID = 1L;
        /**
         * Wizard panel
         */
        protected JPanel m_pnlWizardPanes;

        /**
         * Images to display in the wizard (Classic Style only).
         */
        protected JPanel m_pnlImages;

        /**
         * Wizard tabs card layout
         */
        protected CardLayout m_cardsWizardPanes;

        /**
         * Image cards layout
         */
        protected CardLayout m_cardsImages;

        /**
         * Separator
         */
        protected JSeparator m_separator;

        public cWizardPanel()
        {
            super();
            initialize();
            layoutWidgets();
        }

        protected void initialize()
        {
            m_pnlWizardPanes = new JPanel();
            m_cardsWizardPanes = new CardLayout();
            m_pnlWizardPanes.setLayout(m_cardsWizardPanes);

            if ( !isUsingNewStyle() )
            {
                m_pnlImages = new JPanel();
                m_cardsImages = new CardLayout();
                m_pnlImages.setLayout(m_cardsImages);
            }
            m_separator = new JSeparator();
        }

        protected void layoutWidgets()
        {
            if ( isUsingNewStyle() )
            {
                setLayout( new BorderLayout() );
                add(m_pnlWizardPanes);
                add(m_separator, BorderLayout.SOUTH);
            }
            else
            {
                setLayout(
                        new GridBagLayout()
                         );

                add(m_pnlImages,
                    new GridBagConstraints(0, 0, 1, 3, 0, 1,
                                           GridBagConstraints.NORTH, GridBagConstraints.NONE,
                                           new Insets(0, 0, 0, 0),  0, 0)
                   );

                add(m_pnlWizardPanes,
                    new GridBagConstraints(1, 0, 3, 3, 1, 1,
                                           GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                           new Insets(0, 12, 0, 0),  0, 0)
                   );

                add(m_separator,
                    new GridBagConstraints(0, 3, 4, 1, 1, 0,
                                           GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
                                           new Insets(15, 0, 0, 0),  0, 0)
                   );
            }
        }

        public void addPanel(WizardTabInfo info)
        {
            if ( isUsingNewStyle() )
            {
                WAPropertyTab panel = info.getTab();
                String sDescr = null;

                if (panel instanceof WsDescriptionWizardTab)
                    sDescr = ((WsDescriptionWizardTab)panel).getDescription();

                JPanel pnlPage;
                int eType = panel.getWizardPageType();
                
                // page type 0 is an introduction page, 2 a summary page, anything else a content page
                if (eType == 0 ) {
                    pnlPage = new cIntroductionPage(panel, info.getTitle(), getSidebarIcon());
                } else if (eType == 2)
                {
                    if ( sDescr == null )
                        sDescr = info.getTitle();
                    pnlPage = new cSummaryPage(panel, sDescr, getSidebarIcon());
                } else {
                    pnlPage = new cContentPage(panel, info.getTitle(), sDescr, getBannerIcon());
                }

                m_pnlWizardPanes.add(pnlPage, info.getTabName() );
                addKeyListeners(panel, m_KeyHandler);
            }
            else
            {
                Icon image = info.getImage();

                // Image cards are added only when an image is present; showPanel skips image
                // switching when there is no image name.
                if ( image != null )
                {
                    JLabel lblImage = new JLabel(info.getImage());

                    JPanel pnlImage = new JPanel( new BorderLayout() );
                    pnlImage.add(lblImage, BorderLayout.CENTER);

                    m_pnlImages.add( pnlImage, info.getImageName() );
                    m_pnlImages.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
                }

                JComponent panel = info.getTab();

                //If a new panel with description information, store the real panel.
                if (panel instanceof WsDescriptionWizardTab)
                    panel = ((WsDescriptionWizardTab)panel).getRealPanel();

                m_pnlWizardPanes.add(panel,  info.getTabName() );
                addKeyListeners(panel, m_KeyHandler);
            }
        }

        /**
         * Shows a panel in a tab
         * @param info wizard tab info to show
         */
        public void showPanel(WizardTabInfo info)
        {
            m_cardsWizardPanes.show(m_pnlWizardPanes, info.getTabName());
            // Image cards exist only in the old style.
            if ( !isUsingNewStyle() && info.getImageName() != null )
                m_cardsImages.show(m_pnlImages, info.getImageName());
        }

        /**
         * Validates the data on the panel
         *
         * @return return code
         */
        public boolean validateData()
        { return m_WizardModel.getCurrent().getTab().validateData(); }

        /**
         * Exchanges data between panels on the wizard
         *
         * @param bSaveToModel denotes if the method is being called to save data to panels or to
         * load data from the panels
         *
         * @return true if data exchange was successful, false otherwise
         */
        public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException
        {
            // Saving runs over visited pages only, in visit order; unvisited pages never write to
            // the model. Loading does nothing here.
            if ( bSaveToModel ) {
                WizardTabInfo[] aoInfos = m_WizardModel.getVisitedPanels();
                int nInfos = aoInfos.length;

                for ( int iInfo = 0; iInfo < nInfos; iInfo++ ) {
                    aoInfos[iInfo].getTab().doDataExchange(bSaveToModel);
                }

                // Metadata is written only after all visited pages have saved, and only if a
                // master object was registered with setMasterObject.
                if ( getWizardData("MASTEROBJECT") != null )
                    writeMetadata();
            }

            return true;
        }

        public void saveSettingsAndCleanUp()
        {
            WizardTabInfo[] aoInfos = m_WizardModel.getVisitedPanels();
            int nInfos = aoInfos.length;

            for ( int iInfo = 0; iInfo < nInfos; iInfo++ ) {
                aoInfos[iInfo].getTab().saveSettingsAndCleanUp();
            }
        }

        /**
         * Retrieves help class loader from current panel
         */
        public ClassLoader getHelpClassLoader()
        { return m_WizardModel.getCurrent().getTab().getHelpClassLoader(); }

        /**
         * Retrieves help topic from current panel
         */
        public String getHelpTopic()
        { return m_WizardModel.getCurrent().getTab().getHelpTopic(); }

        /**
         * Retrieves help product from current panel
         */
        public String getHelpProduct()
        { return m_WizardModel.getCurrent().getTab().getHelpProduct(); }

        /**
         * Retrieves default focus component from current panel
         */
        public Component getDefaultFocusComponent()
        {
            WAPropertyTab tab = m_WizardModel.getCurrent().getTab();
            return CustomLayoutFocusTraversalPolicy.getDefaultFocusComponent(tab);
        }

        /**
         * Checks whether the current panel can be closed
         */
        public boolean canClose()
        {
            WAPropertyTab tab = m_WizardModel.getCurrent().getTab();
            return tab.canClose();
        }

        /**
         * Called when the parent dialog is confirmed
         */
        public void onParentOK()
        {
           cleanUpUnvisitedPanels();
        }

        public void onParentCancel()
        {
           cleanUpUnvisitedPanels();
        }

       /*
        * Calls the saveSettingsAndCleanUp method on each of the tabs that were
        * added via addTabToCleanupOnCancel but not visited
        */
        private void cleanUpUnvisitedPanels()
        {
            if ( m_lTabsToCleanupOnCancel == null )
            {
                return;
            }

            // A tab counts as visited by identity through List.contains; registered tabs that were
            // visited are skipped, since the visited pages are handled elsewhere.
            WizardTabInfo[] aTabInfo = m_WizardModel.getVisitedPanels();
                                                                                                                             
            List aPropertyTabs = new ArrayList(aTabInfo.length);
            for (int i=0; i < aTabInfo.length; i++)
                aPropertyTabs.add(aTabInfo[i].getTab());

            for (int i=0; i < m_lTabsToCleanupOnCancel.size(); i++)
            {
                WAPropertyTab propertyTab = (WAPropertyTab)m_lTabsToCleanupOnCancel.get(i);
                if ( !aPropertyTabs.contains(propertyTab) )
                    propertyTab.saveSettingsAndCleanUp();

            }
            
        }

    }
    /**
     * The write runs through OpRequestUI; a progress dialog with a cancel option is requested once
     * the write has taken longer than 200.
     */
    protected void writeMetadata()
    {
        // Handle changes to objects on the wizard pages
        m_oMetadata = (CMetadata)getWizardData("MASTEROBJECT");

        try {
            // if the object being edited is based on the Root (e.g., root element,library,
            // tables) then set the modifiedBy and modifiedOn.
            if (m_oMetadata instanceof Root)
                WsMetadataUtil.updateModifiedByFor((Root)m_oMetadata);

            String str1 = bundle.getString("WriteMetadataProgressIndicator.Msg.Message.txt");
            String str2 = bundle.getString("WriteMetadataProgressIndicator.Msg.Title");
            String str3 = bundle.getString("WriteMetadataProgressIndicator.Msg.Cancel.txt");

            OpRequestUI request = new OpRequestUI( Workspace.getWorkspace(), str1, str2, str3);

            request.setDelayBeforeProgressCancelDialog(200);

            Runnable write = new Runnable()
            {
                public void run()
                {
                    doThreadedWrite();
                }

            };

            request.execute(write);
            Workspace.getDefaultLogger().debug("Finished waiting on write");
        } catch (MdException e) {
            MessageUtil.displayMetadataExceptionMessage(e, "Writing");
        } catch ( RemoteException re ) {
            Workspace.handleRemoteException(re);
        } catch (Exception ge) {
            Workspace.getDefaultLogger().error("Error encountered while writing data" + ge.getMessage());
        }
    }
    /**
     * Exceptions from the write are reported and not rethrown, so the project update and the store
     * disposal still run after a failed write.
     */
    public void doThreadedWrite(){

        Workspace.getDefaultLogger().debug("Starting write");
        try{
            m_oMetadata.updateMetadataAll();
        } catch (MdException e) {
            MessageUtil.displayMetadataExceptionMessage(e, "Writing");
        } catch ( RemoteException re ) {
            Workspace.handleRemoteException(re);
        }

        Workspace.getDefaultLogger().debug("Finished write");
        CMetadata projectRepository = (CMetadata)getWizardData("PROJECTREPOSITORY");
        if(projectRepository != null)
        {
            try
            {
                ProjectUtil.addObjects(
                    m_oMetadata.getObjectStore(),
                    projectRepository);
            }
            catch(MdException e)
            {
                MessageUtil.displayMetadataExceptionMessage(e,"Reading");
                e.printStackTrace();
            }
            catch (RemoteException re)
            {
                Workspace.handleRemoteException(re);
            }
        }
	// Disposes the store here only when this wizard created it; unlike the other dispose paths,
	// the detail hash map is dumped before the store is disposed. Nulling the field afterwards
	// keeps a later cancel or cleanup from disposing it a second time.
	if(m_parentStore != null && m_fStoreWasPassedIn != true){
            try {
                Workspace.getWorkspace().getMdObjectFactory().dumpDetailHashMap();
                m_parentStore.dispose();
            } catch ( RemoteException re ) {
			Workspace.handleRemoteException(re);
            }
            m_parentStore = null;
        }
    }

    /**
     * Allow us to add on to the finish string so we can check
     * add new information to the wizard
     */
    public void runFinish() {
        String finishString = "";
        WizardTabInfo[] aoInfos = m_WizardModel.getVisitedPanels();
        int nInfos = aoInfos.length;
        for ( int iInfo = 0; iInfo < nInfos; iInfo++ ) {
            String temp = aoInfos[iInfo].getTab().createFinishString();
            if (temp != null)
                finishString += temp;
        }
        addWizardData("FINISHINFO", finishString);
    }

    /**
     * This is a call to add the metadataobject to
     * The wizard dialog and add it to the clients
     * objectstore to be written
     */
    public void setMasterObject(CMetadata object) {
        try {
            // The first object registered becomes the master and is put on its own change list;
            // later objects are added to the master's change list so a single updateMetadataAll
            // writes them all.
            if (getWizardData("MASTEROBJECT") == null) {
                    addWizardData("MASTEROBJECT",object);
                    object.addElementToChangeList(object);
             } else {
                    CMetadata master = (CMetadata)getWizardData("MASTEROBJECT");
                    master.addElementToChangeList(object);
             }
        } catch ( RemoteException ex ) {
             Workspace.handleRemoteException(ex);
        }
    }
    public void fixupID(CMetadata object, String primaryID)
    {
          try
          {
            // Only IDs containing '$' are rewritten; any other FQID returns at once.
            if (object.getFQID().indexOf('$')==-1)
                return;
            CMetadata projectRepository = Workspace.getWorkspace().getProjectRepository();
            if(projectRepository != null)
            {
                String projectReposID = projectRepository.getFQID();
                MdObjectStore store = object.getObjectStore();
                // Change-list object IDs are updated against the project repository and the
                // checkin repository; nothing happens outside a project context.
                store.updateChangeListObjectIDs(projectReposID, projectReposID,
                                                Workspace.getWorkspace().getCheckinRepository().getFQID());
            }
          }
          catch ( RemoteException ex ) {
             Workspace.handleRemoteException(ex);
          }

    }
        /**
         * Same as fixupID(CMetadata, String); the primary ID is not used by either.
         */
        public void fixupID(CMetadata object)
        {
          try
          {
            if (object.getFQID().indexOf('$')==-1) return;
            CMetadata projectRepository = Workspace.getWorkspace().getProjectRepository();
            if(projectRepository != null)
            {
                String projectReposID = projectRepository.getFQID();
                MdObjectStore store = object.getObjectStore();
                store.updateChangeListObjectIDs(projectReposID, projectReposID,
                                                Workspace.getWorkspace().getCheckinRepository().getFQID());
            }
          }
          catch ( RemoteException ex ) {
              Workspace.handleRemoteException(ex);
          }

        }
    /**
     * Button helper class
     */
   protected class cWizardButtonsPaneLayout implements LayoutManager
    {
        
        protected static final int cxSmallButtonGap = 7;
        protected static final int cxLargeButtonGap = 20;
        /**
         * Old-style gaps: two large gaps around Next, one small gap between Back and Next, and one
         * large gap before Cancel: 3 * 20 + 7 = 67.
         */
        protected static final int cxTotalButtonGap = 3 * cxLargeButtonGap + cxSmallButtonGap;

        private static final int wTinyButtonGap = 0;
        private static final int wLargeButtonGap = 14;
        private static final int wSmallButtonGap = 7;

        public void addLayoutComponent(String name, Component c)
        {}

        public void removeLayoutComponent(Component c)
        {}

        public Dimension preferredLayoutSize(Container c)
        {
            int wTotalButtonGap = cxTotalButtonGap;
            // Counts Help, Cancel, Back, Next and Finish; without early finish in the new style
            // Next and Finish share a slot, so 4.
            int nButtons = 5;
            
            if ( isUsingNewStyle() )
            {
                if ( !canFinishEarly() )
                {
                    nButtons--;
                    // With 4 buttons, 3 * 7 + 0 = 21; with early finish, 2 * 14 + 7 + 0 = 35.
                    wTotalButtonGap = ( nButtons - 1 ) * wSmallButtonGap + wTinyButtonGap; 
                }
                else
                    wTotalButtonGap = 2 * wLargeButtonGap + wSmallButtonGap + wTinyButtonGap;
            }
            
            Dimension dimButton = getPreferredButtonSize();
            // Every button gets the size of the largest one; for example, 5 buttons of width 80
            // with a gap of 67 give a width of 467 before insets.
            Dimension dimLayout = new Dimension( dimButton.width * nButtons + wTotalButtonGap, dimButton.height );
            
            Insets insContainer = c.getInsets();
            dimLayout.width  += insContainer.left + insContainer.right;
            dimLayout.height += insContainer.top + insContainer.bottom;

            return dimLayout;
        }

        public Dimension minimumLayoutSize(Container c)
        {
            return preferredLayoutSize(c);
        }

        public void layoutContainer(Container c)
        {
            Insets insContainer = c.getInsets();
            boolean bLeftToRight = getComponentOrientation().isLeftToRight();

            int cxPanel = c.getWidth();
            Dimension dimButton = getPreferredButtonSize();
            int cxButton = dimButton.width;
            int cyButton = dimButton.height;
            
            if ( !isUsingNewStyle() )
            {
                // Old style puts Help at the leading edge and the others from the trailing edge
                // inward: Finish, Next, Back, Cancel. For right-to-left the offsets are mirrored.
                int xBtn = bLeftToRight ? insContainer.left : cxPanel - insContainer.right - cxButton;
                m_btnHelp.setBounds(xBtn, insContainer.top , cxButton, cyButton);            

                xBtn = bLeftToRight ? cxPanel - insContainer.right - cxButton : insContainer.left;
                m_btnFinish.setBounds(xBtn, insContainer.top, cxButton, cyButton);
                
                xBtn +=  bLeftToRight ? -( cxButton + cxLargeButtonGap ) : cxButton + cxLargeButtonGap;
                m_btnNext.setBounds(xBtn, insContainer.top, cxButton, cyButton);
                
                xBtn += bLeftToRight ? -( cxButton + cxSmallButtonGap ) : cxButton + cxSmallButtonGap;
                m_btnBack.setBounds(xBtn, insContainer.top, cxButton, cyButton);
                
                xBtn +=  bLeftToRight ? -( cxButton + cxLargeButtonGap ) : cxButton + cxLargeButtonGap;
                m_btnCancel.setBounds(xBtn, insContainer.top, cxButton, cyButton);
            }
            else
            {
                // New style works from the trailing edge: Help, Cancel, Finish, then Next; Back
                // sits right against Next.
                int xBtn = bLeftToRight ? cxPanel - insContainer.right - cxButton : insContainer.left;
                m_btnHelp.setBounds(xBtn, insContainer.top , cxButton, cyButton);            
                
                xBtn += bLeftToRight ? -( cxButton + wSmallButtonGap ) : cxButton + wSmallButtonGap;
                m_btnCancel.setBounds(xBtn, insContainer.top, cxButton, cyButton);

                xBtn += bLeftToRight ? -( cxButton + wLargeButtonGap ) : cxButton + wLargeButtonGap;
                m_btnFinish.setBounds(xBtn, insContainer.top, cxButton, cyButton);
                
                // Without early finish Next takes the same position as Finish, and only one of
                // them is visible.
                if ( canFinishEarly() ) 
                    xBtn += bLeftToRight ? -( cxButton + wLargeButtonGap ) : cxButton + wLargeButtonGap; 

                m_btnNext.setBounds(xBtn, insContainer.top, cxButton, cyButton);
                                
                xBtn +=  bLeftToRight ? -( cxButton + wTinyButtonGap ) : cxButton + wTinyButtonGap;
                m_btnBack.setBounds(xBtn, insContainer.top, cxButton, cyButton);
            }
        }

        protected Dimension getPreferredButtonSize()
        {
            // Starts from zero so the result is the largest width and largest height over all five
            // buttons, even if they come from different buttons.
            cMaxDimension dim = new cMaxDimension(0, 0);

            dim.max(m_btnHelp.getPreferredSize());
            dim.max(m_btnNext.getPreferredSize());
            dim.max(m_btnBack.getPreferredSize());
            dim.max(m_btnFinish.getPreferredSize());
            dim.max(m_btnCancel.getPreferredSize());

            return dim;
        }

        /**
         * Describes maximum width and height from a 2 dimension.
         *
         */
        protected class cMaxDimension extends Dimension
        {
            private static final long serialVersionUID = 1L;

            /**
             * Constructs an instance.
             * @param Width the width maximum value.
             * @param Height the height maximum value.
             */
            public cMaxDimension(int Width, int Height)
            {
                super(Width,  Height);
            }
            /**
             * Determine whether the parameters width and height
             * are greater than the member's width and height.
             *
             * @param dim the dimension instance replace member
             *        values if needed.
             */
            public void max(Dimension dim)
            {
                width = Math.max(width, dim.width);
                height = Math.max(height, dim.height);
            }
        }
    }
    
    private static class cContentPage extends JPanel
    {
        private static final long serialVersionUID = 1L;
        private WATextArea m_txtDescription;

        /**
         * Constructor.
         */
        public cContentPage( JComponent cmp, String sTitle, String sDescr, Icon icon )
        {
           
            Font fnt = WsUIUtilities.getSystemDefaultFont();

            JLabel lblTitle = new JLabel(sTitle);
            lblTitle.setFont(fnt.deriveFont(Font.BOLD, fnt.getSize() * 1.125f ));            

            m_txtDescription = new WATextArea();
            m_txtDescription.setBehavior(WATextArea.LABEL_BEHAVIOR);
            m_txtDescription.setFont(fnt);
            m_txtDescription.setRows(2);
            m_txtDescription.setLineWrap( true );
            m_txtDescription.setWrapStyleWord( true );
            m_txtDescription.setText(sDescr);

            JLabel lblIcon = new JLabel( icon );
            lblIcon.setVerticalAlignment( SwingConstants.TOP );
            // A zero preferred height lets the icon follow the row height instead of making the
            // header taller.
            Dimension dim = lblIcon.getPreferredSize();
            dim.height = 0;
            lblIcon.setMinimumSize( dim );
            lblIcon.setPreferredSize( dim );

            JPanel pnlTitle = new JPanel(new GridBagLayout());
            pnlTitle.setBackground(SystemColor.window);

            pnlTitle.add( lblTitle,
                          new GridBagConstraints(0, 0, 1, 1, 1, 0,
                                                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                 new Insets( 7, 12, 0, 0 ), 0, 0)
                        );
            pnlTitle.add( m_txtDescription,
                          new GridBagConstraints(0, 1, 1, 1, 1, 0,
                                                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                 new Insets( 0, 12, 7, 0 ), 0, 0)
                        );
            pnlTitle.add( lblIcon,
                          new GridBagConstraints(1, 0, 1, 2, 0, 1,
                                                 GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                                                 new Insets( 0, 12, 0, 0 ), 0, 0)
                        );

            setLayout(new GridBagLayout() );

            add( pnlTitle,
                 new GridBagConstraints(0, 0, 1, 1, 1, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                        new Insets( 0, 0, 0, 0 ), 0, 0)
               );

            add( new JSeparator(),
                 new GridBagConstraints(0, 1, 1, 1, 1, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                        new Insets( 0, 0, 0, 0 ), 0, 0)
               );

            add( cmp,
                 new GridBagConstraints(0, 2, 1, 1, 1, 1,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets( 12, 12, 13, 12 ), 0, 0)
               );

            // Changes to the tab's "description" property update the header text live.
            cmp.addPropertyChangeListener("description", new DescriptionChangeListener());
        }

        /**
         * Listen for description changes in the embedded component, and change 
         * the description of the header appropriately.
         */
        private class DescriptionChangeListener implements PropertyChangeListener
        {
            public void propertyChange(PropertyChangeEvent ev)
            {
                m_txtDescription.setText( (String)ev.getNewValue() );
            }
        }
    }
    /**
     * Helper class for getting an overall Introduction page
     */
    private static class cIntroductionPage extends JPanel
    {
        private static final long serialVersionUID = 1L;
        /**
         * Constructor.
         */
        public cIntroductionPage( JComponent cmp, String sTitle, Icon icon )
        {
            Font fnt = WsUIUtilities.getSystemDefaultFont();

            JLabel lblTitle = new JLabel(sTitle);
            // Introduction titles are drawn at 1.5 times the default font size; content and
            // summary titles at 1.125 times.
            lblTitle.setFont(fnt.deriveFont(Font.BOLD, fnt.getSize() * 1.500f ));
            this.setBackground(SystemColor.window);
            JLabel lblIcon = new JLabel( icon );
            lblIcon.setVerticalAlignment(SwingConstants.TOP);

            Dimension dim = lblIcon.getPreferredSize();
            dim.height = 0;
            lblIcon.setPreferredSize( dim );
            this.setBackground(SystemColor.window);
            cmp.setBackground(SystemColor.window);
            setLayout( new GridBagLayout() );

            add( lblIcon,
                 new GridBagConstraints(0, 0, 1, 3, 0, 1,
                                        GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                                        new Insets( 0, 0, 0, 2 ), 0, 0 )
                );

            add( lblTitle,
                 new GridBagConstraints(1, 0, 1, 1, 1, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                        new Insets( 9, 0, 0, 12 ), 0, 0 )
               );

            add( cmp,
                 new GridBagConstraints(1, 1, 1, 1, 1, 1,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets( 2, 0, 13, 12 ), 0, 0 )
               );
        }
    }    
    /**
     * Helper class for getting an overall Summary page
     */
    private static class cSummaryPage extends JPanel
    {
        private static final long serialVersionUID = 1L;
        /**
         * Constructor.
         */
        public cSummaryPage( JComponent cmp, String sTitle, Icon icon )
        {
            Font fnt = WsUIUtilities.getSystemDefaultFont();

            JLabel lblTitle = new JLabel(sTitle);
            lblTitle.setFont( fnt.deriveFont( Font.BOLD, fnt.getSize() * 1.125f ) );
            setBackground(SystemColor.window);
            JLabel lblIcon = new JLabel( icon );
            this.setBackground(SystemColor.window);
            lblIcon.setVerticalAlignment(SwingConstants.TOP);
            cmp.setBackground(SystemColor.window);

            Dimension dim = lblIcon.getPreferredSize();
            dim.height = 0;
            lblIcon.setPreferredSize( dim );

            setLayout( new GridBagLayout() );

            add( lblIcon,
                 new GridBagConstraints(0, 0, 1, 3, 0, 1,
                                        GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                                        new Insets( 0, 0, 0, 2 ), 0, 0)
               );

            add( lblTitle,
                 new GridBagConstraints(1, 0, 1, 1, 1, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                        new Insets( 10, 0, 0, 12 ), 0, 0 )
               );

            add( cmp,
                 new GridBagConstraints(1, 1, 1, 1, 1, 1,
                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                        new Insets( 2, 0, 13, 12 ), 0, 0)
                );
        }
    }
}
