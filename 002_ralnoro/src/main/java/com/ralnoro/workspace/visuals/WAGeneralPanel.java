package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Role;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAUndoManager;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsButtonsLayout;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.metadata.WsMetadataNameUtil;
import com.ralnoro.workspace.metadata.WsMetadataUtil;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleObjectImpl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * This class defines an object general properties panel. It has controls to name an object, edit
 * its description, view its group, and configure its responsible parties roles.
 */
public class WAGeneralPanel extends WAPanel {

    private static final long serialVersionUID = 1L;

    private static WAdminResource bundle = WAdminResource.getBundle(WAGeneralPanel.class);

    protected String m_strFeatureMessage;
    protected Root m_oMetadata;
    protected Tree m_oTree; // used to make changes to the underlying model
    protected Tree m_oOriginalTree;
    protected PathUrl m_pathUrl; // used to display the path of the new tree
    protected String m_originalName;
    protected String m_originalFolderID;
    protected SoftwareComponent m_softwareComp;
    protected String m_resposIDFilter;

    protected JLabel m_lblName;
    protected WATextField m_txtName;
    protected JLabel m_lblDescription;
    protected JScrollPane m_scrDescription;
    protected WATextArea m_txtDescription;
    protected JButton m_btnAbout;

    protected JLabel m_lblRole;
    protected WAComboBox m_cmbRole;
    protected JLabel m_lblGroup;
    protected WATextField m_txtGroup;
    protected JButton m_btnGroup;

    protected JLabel m_lblResponsibleParties;
    protected WsTable m_tblResponsibleParties;
    protected ResponsiblePartyTableModel m_mdlResponsibleParties;

    protected JScrollPane m_scrResponsibleParties;
    protected JButton m_btnNew;
    protected JButton m_btnDelete;
    protected JPanel m_pnlButtons;
    protected boolean m_bShowRole;
    protected boolean m_bShowGroup;
    protected boolean m_bShowAbout;
    protected boolean m_bShowResponsibleParties;
    protected boolean m_bIsPhysicalTable;
    protected boolean m_bTreeChanged;
    private boolean m_bSelectFolderEnabled;
    private boolean m_bEnableNameValidation;

    private boolean m_bRootFolderSelectionEnabled;

    protected WsAbstractAction m_actAbout;
    protected WsAbstractAction m_actNew;
    protected WsAbstractAction m_actDelete;
    protected WsAbstractAction m_actGroup;

    /**
     * Construct the general panel.
     *
     * @param oMetadata The metadata object.
     * @param sFeatureMessage Message displayed at the top of the panel.
     */
    public WAGeneralPanel(final CMetadata oMetadata, final String sFeatureMessage) {
        this(oMetadata, sFeatureMessage, false, false, true);
    }

    /**
     * Construct the general panel with null metadata.
     *
     * @param strFeatureMessage Message displayed at the top of the panel.
     * @param bShowAbout true if the about button should be displayed, false otherwise.
     * @param bShowRole true if the role combo box should be displayed, false otherwise.
     * @param bShowTable true if the responsible party table should be displayed, false otherwise.
     */
    public WAGeneralPanel(final String strFeatureMessage, final boolean bShowAbout, final boolean bShowRole,
            final boolean bShowTable) {
        this(null, strFeatureMessage, bShowAbout, bShowRole, bShowTable);
    }

    /**
     * Construct the general panel.
     *
     * @param oMetadata The metadata object.
     * @param strFeatureMessage Message displayed at the top of the panel.
     * @param bShowAbout true if the about button should be displayed, false otherwise.
     * @param bShowRole true if the role combo box should be displayed, false otherwise.
     * @param bShowResponsibleParties true if the responsible party table should be displayed, false
     * otherwise.
     */
    public WAGeneralPanel(final CMetadata oMetadata, final String strFeatureMessage, final boolean bShowAbout,
            final boolean bShowRole, final boolean bShowResponsibleParties) {
        this(oMetadata, strFeatureMessage, bShowAbout, bShowRole, bShowResponsibleParties, false);
    }

    /**
     * Construct the general panel.
     *
     * @param oMetadata The metadata object.
     * @param strFeatureMessage Message displayed at the top of the panel.
     * @param bShowAbout true if the about button should be displayed, false otherwise.
     * @param bShowRole true if the role combo box should be displayed, false otherwise.
     * @param bShowResponsibleParties true if the responsible party table should be displayed, false
     * otherwise.
     * @param bShowGroup true if the folder selector should be displayed, false otherwise.
     */
    public WAGeneralPanel(final CMetadata oMetadata, final String strFeatureMessage, final boolean bShowAbout,
            final boolean bShowRole, final boolean bShowResponsibleParties, final boolean bShowGroup) {
        this(oMetadata, strFeatureMessage, bShowAbout, bShowRole, bShowResponsibleParties, bShowGroup, null);
    }

    /**
     * Construct the general panel.
     *
     * @param oMetadata The metadata object.
     * @param strFeatureMessage Message displayed at the top of the panel.
     * @param bShowAbout true if the about button should be displayed, false otherwise.
     * @param bShowRole true if the role combo box should be displayed, false otherwise.
     * @param bShowResponsibleParties true if the responsible party table should be displayed, false
     * otherwise.
     * @param bShowGroup true if the folder selector should be displayed, false otherwise.
     * @param oDefaultTreeLocation The default tree location to select if this parameter is
     * specified.
     */
    public WAGeneralPanel(final CMetadata oMetadata,
                          final String strFeatureMessage,
                          final boolean bShowAbout,
                          final boolean bShowRole,
                          final boolean bShowResponsibleParties,
                          final boolean bShowGroup,
                          final Tree oDefaultTreeLocation) {
        // The cast requires every metadata object passed in to be a Root; any other CMetadata
        // fails with ClassCastException here.
        m_oMetadata = (Root) oMetadata;
        m_strFeatureMessage = strFeatureMessage;
        if (m_oMetadata != null) {
            m_bIsPhysicalTable = (m_oMetadata instanceof DataTable);
        }
        m_bShowAbout = bShowAbout;
        m_bShowRole = bShowRole;
        m_bShowResponsibleParties = bShowResponsibleParties;
        m_bShowGroup = bShowGroup;
        // initialize must run before layoutWidgets, because layout adds the widgets that
        // initialize creates, and both read the m_bShow flags set just above.
        initialize();
        layoutWidgets();
        setHelpTopic("general_tab");
        setHelpProduct("shared");

        // override default folder selection
        if (oDefaultTreeLocation != null) {
            m_oTree = oDefaultTreeLocation;
            if (bShowGroup) {
                setCustomTreePath(oDefaultTreeLocation);
            }
        }
        // The original name and folder are captured here so validateData can tell a real rename or
        // move from an unchanged save; they are captured after the default tree override so a
        // supplied location counts as the original folder.
        try {
            if (m_oMetadata != null) {
                m_originalName = m_oMetadata.getName();
                if (m_oTree != null) {
                    m_originalFolderID = m_oTree.getFQID();
                }
            }
        }
        catch (final RemoteException re) {
            Workspace.handleRemoteException(re);
        }
    }

    /**
     * Sets whether the folder selector should be enabled. The folder selector is enabled by
     * default.
     *
     * @param bEnabled <code>true</code> if the selector is to be enabled, <code>false</code>
     * otherwise.
     */
    public void setSelectFolderEnabled(final boolean bEnabled) {
        if (m_bSelectFolderEnabled == bEnabled) {
            return;
        }

        m_bSelectFolderEnabled = bEnabled;
        updateActions();
    }

    /**
     * Returns whether the folder selector is enabled for this object.
     *
     * @return <code>true</code> if the selector is to be enabled, <code>false</code> otherwise.
     */
    public boolean isSelectFolderEnabled() {
        return m_bSelectFolderEnabled;
    }

    public void setAllowRootFolderSelection(final boolean bAllowRootFolder) {
        m_bRootFolderSelectionEnabled = bAllowRootFolder;
    }

    /**
     * Enables the name validation logic for this component.
     *
     * @param bEnableNameValidation <code>true</code> if the name validation is enabled or
     * <code>false</code> otherwise.
     */
    public void enableNameValidation(final boolean bEnableNameValidation) {
        m_bEnableNameValidation = bEnableNameValidation;
    }

    public JTextComponent getNameComponent() {
        return m_txtName;
    }

    public JTextComponent getDescriptionComponent() {
        return m_txtDescription;
    }

    /**
     * Override to validate your data.
     *
     * @return true if data is OK, false otherwise.
     */
    @Override
    public boolean validateData() {
        // check the name
        String newString = m_txtName.getText().trim();
        // Whitespace-only names are rejected, matching the trimmed value that moveDataToStore
        // writes.
        if (newString.length() == 0) {
            MessageUtil.displayMessage(bundle.getString("WAGeneralPropertyTab.noname.txt"),
                    bundle.getString("WAGeneralPropertyTab.nameError.txt"),
                    JOptionPane.ERROR_MESSAGE);
            m_txtName.requestFocus();
            return false;
        }

        // has the responsible party table stopped editing?
        if (m_bShowResponsibleParties) {
            // A responsible-party cell still being edited has not reached the model yet; if
            // editing cannot stop, for example because the value is invalid, validation fails.
            if (!m_tblResponsibleParties.stopCellEditing()) {
                return false;
            }
        }

        // Folder-based name checks run only when validation is enabled, the folder selector is
        // shown and its action is enabled; m_actGroup exists only when the group is shown, so the
        // order of these tests avoids a null dereference.
        if (m_bEnableNameValidation && m_bShowGroup && m_actGroup.isEnabled()) {
            if (!WsMetadataNameUtil.isNameValid(m_txtName.getText())) {
                m_txtName.requestFocus();
                return false;
            }

            try {
                // Not selecting folder implies that we don't need to do name validation for this
                // panel.
                if (!m_bSelectFolderEnabled) {
                    return true;
                }

                if (m_oMetadata == null) {
                    return true;
                }

                // Steps are not checked for unique names in the folder.
                String objectType = m_oMetadata.getCMetadataType();
                // Transformation and sync steps may share names within a folder, so they skip the
                // uniqueness check.
                if ("TransformationStep".equals(objectType)
                        || "SyncStep".equals(objectType)) {
                    return true;
                }

                // Folder selection is enabled at this point, so a folder is needed to check the
                // name.
                if (m_oTree == null) {
                    MessageUtil.displayMessage(bundle.getString("WAGeneralPanel.NoFolderError.txt"),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // Check if the name has changed.
                if (m_oMetadata.isNewObject() || (!m_oMetadata.getName().equals(newString))
                        || m_bTreeChanged) {
                    // the name has changed. Check uniqueness.
                    if (m_originalName != null && m_originalName.equalsIgnoreCase(newString)
                            && m_originalFolderID != null
                            && m_originalFolderID.equals(m_oTree.getFQID())) {
                        //name has not been changed
                        return true;
                    }
                    else if (WsMetadataNameUtil.isNameUniqueInFolder(newString, getOwningTree(),
                            ((PrimaryType) m_oMetadata).getPublicType())) {
                        // name is unique
                        return true;
                    }
                    else {
                        MessageUtil.displayMessage(bundle.getString("WAGeneralPanel.DuplicateName.Message.txt"),
                                bundle.getString("WAGeneralPanel.DuplicateName.Title.txt"),
                                JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
                        return false;
                    }
                }
            }
            catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
                // A communications failure lets validation pass rather than block the save, so a
                // duplicate name can get through when the server is unreachable.
                return true; // no choice but to continue at this point
            }
        }

        return true;
    }

    /**
     * Move data between the model and the store.
     *
     * @param bSaveToModel true to move data to the model, false otherwise.
     * @return true if successful, false otherwise.
     * @throws MdException if there is a problem getting or setting data.
     * @throws RemoteException if there is a communications error.
     */
    @Override
    public boolean doDataExchange(final boolean bSaveToModel) throws MdException, RemoteException {
        if (bSaveToModel) {
            moveDataToStore();
        }
        else {
            populateStore();
            moveDataToView();
        }
        return true;
    }

    /**
     * Called to change whether data populated.
     *
     * @param bStorePopulated true if the data store is populated, false otherwise.
     */
    @Override
    public void setStorePopulated(final boolean bStorePopulated) {
        // Only a reset to unpopulated is forwarded to the table model; the model marks itself
        // populated through its own populateStore.
        super.setStorePopulated(bStorePopulated);
        if (!bStorePopulated) {
            if (m_bShowResponsibleParties) {
                m_mdlResponsibleParties.setStorePopulated(bStorePopulated);
            }
        }
    }

    /**
     * Populate the store.
     *
     * @throws MdException if there is a metadata error.
     * @throws RemoteException if there is a communications error.
     */
    @Override
    public void populateStore() throws MdException, RemoteException {
        if (isStorePopulated()) {
            return;
        }

        if (m_oMetadata == null) {
            return;
        }

        if (m_bShowResponsibleParties) {
            m_mdlResponsibleParties.setMetadata(m_oMetadata);
        }

        // An FQID containing '$' marks an object not yet saved, so there is nothing on the server
        // to read; the store is still flagged populated below so this check runs once.
        if (m_oMetadata.getFQID().indexOf('$') == -1) // only for existing objects
        {
            //  Get the locations and responsible parties of the object.
            if (m_bShowResponsibleParties) {
                m_mdlResponsibleParties.populateStore();
            }

            if (m_bShowGroup || m_bShowRole) {
                // The template asks the server to bring back each tree's groups and parent, and
                // each group's software components, in one call so that getCustomTree does not
                // need further round trips.
                StringBuffer sbTemplate = new StringBuffer("<Templates>");
                Vector vAssociations = new Vector();
                if (m_bShowGroup) {
                    sbTemplate.append("<Tree><Groups/><ParentTree/></Tree>");
                    sbTemplate.append("<Group><SoftwareComponents/></Group>");
                    // A Tree is linked to its folder through ParentTree, while any other object
                    // reaches its folders through Trees.
                    if (m_oMetadata.getCMetadataType().equals("Tree")) {
                        vAssociations.add("ParentTree");
                    }
                    else {
                        vAssociations.add("Trees");
                    }
                }
                if (m_bShowRole) {
                    vAssociations.add("Roles");
                }
                sbTemplate.append("</Templates>");
                Workspace.getMdFactory()
                .getOMIUtil()
                .getMetadataAllDepths(m_oMetadata, null, vAssociations, sbTemplate.toString(),
                        12);
            }
            // When no optional section is shown, a shallow read with no associations still loads
            // the name and description.
            if (!m_bShowGroup && !m_bShowRole && !m_bShowResponsibleParties) {
                //  Execute a shallow read.
                Workspace.getMdFactory().getOMIUtil()
                .getMetadataAllDepths(m_oMetadata, null, null, "", 8);
            }
        }
        setStorePopulated(true);
    }

    /**
     * Move data to the view.
     *
     * @throws MdException if there is a metadata error.
     * @throws RemoteException if there is a communications error.
     */
    @Override
    public void moveDataToView() throws MdException, RemoteException {
        // Listening is switched off while fields are filled from metadata so that programmatic
        // updates do not mark the panel dirty; it is switched back on at the end.
        setListeningForChanges(false);

        if (m_oMetadata != null) {
            m_txtName.setText(m_oMetadata.getName());
            m_txtDescription.setText(m_oMetadata.getDesc());
            m_originalName = m_oMetadata.getName();
        }

        if (m_bShowRole && m_oMetadata != null) {
            if (m_bIsPhysicalTable) {
            }

            String choice = getWARole().getObjectRole();
            if (choice == null) {
                // With no stored role the first combo entry is selected, so a null role is shown
                // as that entry rather than left blank.
                m_cmbRole.setSelectedIndex(0);
            }
            else {
                m_cmbRole.setSelectedItem(choice);
            }

        }

        if (m_bShowGroup && m_oMetadata != null) {
            getCustomTree();

            if (m_oTree != null) {
                setCustomTreePath(m_oTree);
                m_originalFolderID = m_oTree.getFQID();
            }
            else if (m_softwareComp != null) {
                setSoftwareComponentPath(m_softwareComp);
            }

        }

        if (m_bShowResponsibleParties) {
            m_mdlResponsibleParties.moveDataToModel();
            updateActions();
        }

        setListeningForChanges(true);
    }

    /**
     * Move data to the store.
     *
     * @throws MdException if there is a metadata error.
     * @throws RemoteException if there is a communications error.
     */
    @Override
    public void moveDataToStore() throws MdException, RemoteException {
        // Nothing is written back unless the user changed something, so an unchanged panel never
        // issues setters.
        if (!hasDataChanged()) {
            return;
        }

        if (m_oMetadata == null) {
            return;
        }

        String oldString = m_oMetadata.getName();
        String newString = m_txtName.getText().trim();
        // Setters are called only when a value actually differs, which keeps unchanged attributes
        // from being marked modified.
        if (!newString.equals(oldString)) {
            m_oMetadata.setName(newString);
        }

        oldString = m_oMetadata.getDesc();
        newString = m_txtDescription.getText().trim();
        if (!newString.equals(oldString)) {
            m_oMetadata.setDesc(newString);
        }

        if (m_bShowRole) {
            String role = m_cmbRole.getSelectedItem().toString();

            Role iRole = getWARole();
            oldString = iRole.getObjectRole();
            if (oldString == null || (!oldString.equals(role))) {
                iRole.setObjectRole(role);
            }
        }

        // The folder is written only after the user picked one through the selector, which is the
        // only place m_bTreeChanged is set.
        if (m_bShowGroup && m_bTreeChanged) {
            if (m_oMetadata.getCMetadataType().equals("Tree")) {
                ((Tree) m_oMetadata).setParentTree(m_oTree);
            }
            else {
                // get the associated trees
                AssociationList alTrees = m_oMetadata.getTrees(false);
                //add the new tree
                alTrees.add(m_oTree);

                // if there is an original tree, then remove it
                if (m_oOriginalTree != null) {
                    alTrees.remove(m_oOriginalTree);
                }

                // record the tree we are now associated with
                m_oOriginalTree = m_oTree;

            }
            // Cleared so that a later save without another folder pick does not move the object
            // again.
            m_bTreeChanged = false;
        }

        if (m_bShowResponsibleParties) {
            m_mdlResponsibleParties.moveDataToStore();
        }

        setDataChanged(false);
    }

    /**
     * Set the undo manager.
     *
     * @param mgrUndo The undo manager.
     */
    @Override
    public void setWAUndoManager(final WAUndoManager mgrUndo) {
        super.setWAUndoManager(mgrUndo);
        if (m_bShowResponsibleParties) {
            m_tblResponsibleParties.setUndoManager(mgrUndo);
        }
    }

    protected void getCustomTree() throws MdException, RemoteException {
        if (m_oMetadata == null) {
            return;
        }
        // If the object being edited is a Tree, then the custom tree is the parent tree.  This
        // tree does not have a custom tree since a custom tree would result in an  infinite
        // containment loop.
        if (!(m_oMetadata.getCMetadataType().equals("Tree"))) {
            // use the first associated folder
            List lTrees = m_oMetadata.getTrees();

            for (int iTree = 0; iTree < lTrees.size(); iTree++) {
                final Tree oTree = (Tree) lTrees.get(iTree);
                if ("Folder".equals(oTree.getPublicType())) {
                    m_oOriginalTree = oTree;
                    m_oTree = m_oOriginalTree;
                    break;
                }
            }
        }
        else {
            m_oOriginalTree = ((Tree) m_oMetadata).getParentTree();
            m_oTree = m_oOriginalTree;
            // A tree with no parent sits at the top and may hang off a software component; only
            // the first component is kept.
            if (m_oTree == null) {
                AssociationList alSC = ((Tree) m_oMetadata).getSoftwareComponents();
                if (alSC.size() > 0) {
                    m_softwareComp = (SoftwareComponent) alSC.get(0);
                }

                // Don't allow a folder to be selected, otherwise name checking code may complain.
                m_bSelectFolderEnabled = false;
            }
        }
    }

    /**
     * Returns the owning tree for this object.
     *
     * @return The owning tree for this object.
     */
    public Tree getOwningTree() {
        return m_oTree;
    }

    /**
     * Returns the owing software component for this object.
     *
     * @return The software component associated w/this object.
     */
    public SoftwareComponent getOwningSoftwareComponent() {
        return m_softwareComp;
    }

    public PathUrl getOwningTreePathUrl() {
        return m_pathUrl;
    }

    /**
     * Set the tree for this object.
     *
     * @param oTree New owning tree.
     */
    public void setOwningTree(final Tree oTree) {
        setCustomTreePath(oTree);
    }

    /**
     * Set the name panel text field
     *
     * @param newName String new name
     */
    public void setNameField(final String newName) {
        m_txtName.setText(newName);
    }

    /**
     * Sets the description text field.
     *
     * @param newDescription String new description
     */
    public void setDescriptionField(final String newDescription) {
        m_txtDescription.setText(newDescription);
    }

    /**
     * Get the custom tree path.
     *
     * @return The string path of the tree location of this object.
     */
    public String getCustomTreePath() {
        return m_txtGroup.getText();
    }

    /**
     * Sets the custom path to be displayed.
     *
     * @param oTree Tree object.
     */
    protected void setCustomTreePath(final Tree oTree) {
        String sPath = new String();
        try {
            // Get a session to the server.
            ServerInterface authServer = Workspace.getWorkspace().getUserContext().getAuthServer();
            // A child session is opened only to build the PathUrl and is always destroyed in the
            // finally block, even if the path lookup fails.
            ServerInterface transaction = authServer.newChild(true);
            try {
                if (oTree != null) {
                    // The plain path is what the user sees; the path with types is needed to build
                    // a PathUrl that resolves back to the tree.
                    sPath =
                            Workspace.getMdFactory().getOMIUtil().getObjectPath(
                                    oTree.getObjectStore(), oTree, false);
                    // get the path including types
                    String sPathWithType =
                            Workspace.getMdFactory().getOMIUtil().getObjectPath(
                                    oTree.getObjectStore(), oTree, true);
                    // create a PathURL from the tree
                    m_pathUrl = PathUrl.newPathUrlFromAbsolutePath(transaction, sPathWithType);
                    // remember this tree for saving
                    m_oTree = oTree;
                }
            }
            finally {
                // Clean up after yourself.
                transaction.destroy();
            }
        }
        catch (final ServiceException e) {
            MessageUtil.displayServiceExceptionMessage(e);
        }
        catch (final RemoteException re) {
            Workspace.handleRemoteException(re);
        }
        catch (final MdException mde) {
            MessageUtil.displayMetadataExceptionMessage(mde, "Accessing");
        }
        // Display it to the user.
        m_txtGroup.setText(sPath);
        // Ensure the user can see all of the string.
        Dimension preferredSize = m_txtGroup.getPreferredSize();
        // A zero preferred width lets the layout stretch the field to its column instead of sizing
        // to the text, so a long path does not widen the panel.
        m_txtGroup.setPreferredSize(new Dimension(0, preferredSize.height));
    }

    /**
     * Sets the custom path to be displayed.
     *
     * @param oSC SoftwareComponent object.
     */
    protected void setSoftwareComponentPath(final SoftwareComponent oSC) {
        String sPath = new String();
        try {
            // Get a session to the server.
            ServerInterface server = Workspace.getWorkspace().getUserContext().getAuthServer();
            // must be top of group
            if (oSC != null && oSC.getPublicType().equals("RootFolder")) {
                sPath = server.getRootFolder().getPathUrl().getDisplayPath();
                m_softwareComp = oSC;
                // create a PathURL
                m_pathUrl = server.getRootFolder().getPathUrl();
            }

        }
        catch (final ServiceException e) {
            MessageUtil.displayServiceExceptionMessage(e);
        }
        catch (final RemoteException re) {
            Workspace.handleRemoteException(re);
        }

        // Display it to the user.
        m_txtGroup.setText(sPath);
    }

    /**
     * Returns null here, so subclasses that show the role combo must override this; otherwise
     * showing roles fails with a NullPointerException.
     */
    protected Role getWARole() {
        return null;
    }

    /**
     * Update all controls in the workspace.
     *
     * @param bActive true if the workspace can be manipulated, false otherwise.
     */
    @Override
    public void updateWorkspaceUIComponents(final boolean bActive) {
        super.updateWorkspaceUIComponents(bActive);
        if (m_bShowResponsibleParties) {
            m_actNew.setActive(bActive);
            m_actDelete.setActive(bActive);
        }
    }

    /**
     * Called to change whether the panel is editable.
     *
     * @param bEditable true to allow editing, false otherwise.
     */
    @Override
    public void setEditable(final boolean bEditable) {
        super.setEditable(bEditable);
        m_txtName.setEditable(bEditable);
        m_txtDescription.setEditable(bEditable);
        if (m_bShowRole) {
            m_cmbRole.setEnabled(bEditable);
        }
        if (m_bShowResponsibleParties) {
            m_tblResponsibleParties.setEditable(bEditable);
        }
        updateActions();
    }

    /**
     * Called to create a new responsible party.
     */
    public void onNew() {
        // if there are no persons, then alert user that must first configure persons
        String[] saPersons = m_mdlResponsibleParties.getPersons();
        // A responsible party needs a person to choose from, so with no persons configured no row
        // is added and the user is told instead.
        if (saPersons.length == 0) {
            MessageUtil.displayMessage(bundle.getString("WAGeneralPanel.NoPersonsError.txt"));
        }
        else {
            m_tblResponsibleParties.undoableInsertNewRowAfterLastSelectedRow();
        }
    }

    /**
     * Called to delete responsible parties rows.
     */
    public void onDelete() {
        m_tblResponsibleParties.undoableDeleteSelectedRows();
    }

    /**
     * Called to show the about dialog.
     */
    public void onAbout() {
        MessageUtil.displayMessage("About object dialog", "About ...", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Initialize the contents of a new GeneralPanel instance.
     */
    protected void initialize() {
        m_bSelectFolderEnabled = true;

        createActions();

        m_txtName = new WATextField();
        // The name is limited to 60 characters and the description below to 200.
        m_txtName.setMaxCharacters(60);
        m_txtName.setToolTipText(bundle.getString("GeneralProperties.Tooltip.Name.txt"));
        m_lblName = new JLabel(bundle.getString("GeneralProperties.Label.Name.txt"));
        m_lblName.setDisplayedMnemonic((bundle.getString("GeneralProperties.Label.Name.mnem")).charAt(0));
        m_lblName.setLabelFor(m_txtName);
        listenForDataChangesTo(m_txtName);

        m_txtDescription = new WATextArea();
        m_txtDescription.setMaxCharacters(200);
        m_txtDescription.setLineWrap(true);
        m_txtDescription.setWrapStyleWord(true);
        m_txtDescription.setRows(5);
        m_txtDescription.setColumns(30);
        m_txtDescription.setToolTipText(bundle.getString("GeneralProperties.Tooltip.Desc.txt"));
        m_lblDescription = new JLabel(bundle.getString("GeneralProperties.Label.Desc.txt"));
        m_lblDescription.setDisplayedMnemonic((bundle.getString("GeneralProperties.Label.Desc.mnem")).charAt(0));
        m_lblDescription.setLabelFor(m_txtDescription);
        m_scrDescription =
                new JScrollPane(m_txtDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        WsUIUtilities.adjustScrollPanePreferredSize(m_scrDescription);
        listenForDataChangesTo(m_txtDescription);

        if (m_bShowRole) {
            m_cmbRole = new WAComboBox(true);
            m_cmbRole.setToolTipText(bundle.getString("GeneralProperties.Tooltip.Role.txt"));
            m_lblRole = new JLabel(bundle.getString("GeneralProperties.Label.Role.txt"));
            m_lblRole.setDisplayedMnemonic((bundle.getString("GeneralProperties.Label.Role.mnem")).charAt(0));
            m_lblRole.setLabelFor(m_cmbRole);
            listenForDataChangesTo(m_cmbRole);
        }

        if (m_bShowGroup) {
            m_txtGroup = new WATextField();
            // The group field is filled only by the folder selector, never typed into.
            m_txtGroup.setBehavior(2);
            m_txtGroup.setToolTipText(bundle.getString("GeneralProperties.Tooltip.Group.txt"));
            m_lblGroup = new JLabel(bundle.getString("GeneralProperties.Label.Group.txt"));
            m_lblGroup.setDisplayedMnemonic((bundle.getString("GeneralProperties.Label.Group.mnem")).charAt(0));
            m_lblGroup.setLabelFor(m_txtGroup);

            m_actGroup = createSelectGroupAction();

            m_btnGroup = WsUIUtilities.createTextButton(m_actGroup);
        }

        if (m_bShowResponsibleParties) {
            m_mdlResponsibleParties = new ResponsiblePartyTableModel();
            m_mdlResponsibleParties.addTableModelListener(createTableModelListener());
            m_tblResponsibleParties = new WsTable(m_mdlResponsibleParties);

            m_lblResponsibleParties = new JLabel(bundle.getString("GeneralProperties.Label.Responsible.txt"));
            m_lblResponsibleParties.setDisplayedMnemonic((bundle.getString("GeneralProperties.Label.Responsible.mnem")).charAt(0));
            m_lblResponsibleParties.setLabelFor(m_tblResponsibleParties);

            m_tblResponsibleParties.getTableHeader().setReorderingAllowed(false);
            m_tblResponsibleParties.setToolTipText(bundle.getString("GeneralProperties.Tooltip.Responsible.txt"));
            m_tblResponsibleParties.setRowHeaderVisible(false);

            m_tblResponsibleParties.setColumnHidingEnabled(false);
            m_tblResponsibleParties.setColumnHoldingEnabled(false);
            m_tblResponsibleParties.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

            m_tblResponsibleParties.setUndoManager(getWAUndoManager());
            m_tblResponsibleParties.getSelectionModel().addListSelectionListener(createTableSelectionListener());
            m_tblResponsibleParties.setTablePopupMenuRequestListener(createTablePopupMenuRequestListener());
            m_tblResponsibleParties.setViewportPopupMenuRequestListener(createViewportPopupMenuRequestListener());

            WsUIUtilities.adjustPreferredScrollableViewportSize(m_tblResponsibleParties, 5);
            m_btnNew = WsUIUtilities.createTextButton(m_actNew);
            m_btnDelete = WsUIUtilities.createTextButton(m_actDelete);
            m_scrResponsibleParties =
                    new JScrollPane(m_tblResponsibleParties, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            WsUIUtilities.adjustScrollPanePreferredSize(m_scrResponsibleParties);
            m_scrResponsibleParties.setToolTipText(bundle.getString("GeneralProperties.Tooltip.Responsible.txt"));
            // The Delete key in the table runs the same delete action as the button, so it follows
            // that action's enabled state.
            m_tblResponsibleParties.getActionMap().put(m_actDelete, m_actDelete);
            m_tblResponsibleParties.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), m_actDelete);
            m_pnlButtons = new JPanel();
        }

        if (m_bShowAbout) {
            m_btnAbout = WsUIUtilities.createTextButton(m_actAbout);
        }
    }

    /**
     * Layout the widgets that comprise a GeneralPanel.
     */
    protected void layoutWidgets() {
        setLayout(new GridBagLayout());

        // Description scroll pane size is dependent on number of lines and font. Set the minimum
        // size so that GridBagLayout doesn't shrink it.
        m_scrDescription.setMinimumSize(m_scrDescription.getPreferredSize());

        // Insets 5 on top for Description, Role, Group and Responsible Parties in order to
        // vertically space them from the objects above them.
        // Layouts Name and Name text box.
        this.add(
                m_lblName,
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
                        0, 0));
        this.add(
                m_txtName,
                new GridBagConstraints(1, 1, 2, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0,
                        0), 0, 0));

        // Layout Description and Description text area.
        this.add(m_lblDescription, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 0, 0, 0), 0, 0));

        this.add(m_scrDescription, new GridBagConstraints(1, 2, 2, 1, 1.0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 0), 0, 0));

        // Layouts Role and the Role combo box.
        if (m_bShowRole) {
            this.add(m_lblRole, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(5, 0, 0, 0), 0, 0));

            this.add(m_cmbRole, new GridBagConstraints(1, 3, 2, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 0, 0), 0, 0));
        }

        // Layout Group and Group text area.
        if (m_bShowGroup) {
            add(m_lblGroup, new GridBagConstraints(0, 4, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 0, 0, 0), 0, 0));

            add(m_txtGroup, new GridBagConstraints(1, 4, 1, 1, 1.0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 0, 0), 0, 0));

            add(m_btnGroup, new GridBagConstraints(2, 4, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 0, 0), 0, 0));
        }
        // Layout Responsible Parties and Responsible Parties table.
        if (m_bShowResponsibleParties) {
            m_pnlButtons.setLayout(new WsButtonsLayout());

            m_pnlButtons.add(m_btnNew);
            m_pnlButtons.add(m_btnDelete);
            add(m_lblResponsibleParties, new GridBagConstraints(0, 5, 1, 1,
                    0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(5, 0, 0, 0), 0, 0));

            add(m_scrResponsibleParties, new GridBagConstraints(1, 5, 2, 1,
                    1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(5, 5, 0, 0), 0, 0));

            add(m_pnlButtons, new GridBagConstraints(1, 6, 2, 1, 1.0, 0,
                    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 0, 0), 0, 0));
        }
        else {
            add(new JPanel(), new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
    }

    /**
     * Returns the maximum width of a label making up this panel.
     *
     * @return The width of the widest label.
     */
    public int getMaxWidthOfLabels() {
        // m_lblGroup is only created when the group is shown, so this and setWidthOfLabels fail
        // with a NullPointerException otherwise.
        int iNameWidth = m_lblName.getPreferredSize().width;
        int iDescWidth = m_lblDescription.getPreferredSize().width;
        int iGroupWidth = m_lblGroup.getPreferredSize().width;

        return (Math.max(Math.max(iNameWidth, iDescWidth), iGroupWidth));
    }

    /**
     * Set the width of the labels.
     *
     * @param width The width.
     */
    public void setWidthOfLabels(final int width) {
        m_lblName.setPreferredSize(new Dimension(width, m_lblName.getPreferredSize().height));
        m_lblDescription.setPreferredSize(new Dimension(width, m_lblDescription.getPreferredSize().height));
        m_lblGroup.setPreferredSize(new Dimension(width, m_lblGroup.getPreferredSize().height));
    }

    public void setMetadataObject(final Root metadata) {
        m_oMetadata = metadata;

        try {
            if (m_oMetadata != null) {
                m_originalName = m_oMetadata.getName();

                // Setting a new object reloads its folder and path just as moveDataToView does,
                // and records the folder as the original for name checks.
                if (m_bShowGroup && m_oMetadata != null) {
                    getCustomTree();

                    if (m_oTree != null) {
                        setCustomTreePath(m_oTree);
                        m_originalFolderID = m_oTree.getFQID();
                    }
                    else if (m_softwareComp != null) {
                        setSoftwareComponentPath(m_softwareComp);
                    }

                }

            }
        }
        catch (final RemoteException re) {
            Workspace.handleRemoteException(re);
        }
        catch (final MdException mde) {
            MessageUtil.displayMetadataExceptionMessage(mde, "Accessing");
        }
    }

    public void setLocationFilterRepositoryID(final String reposID) {
        m_resposIDFilter = reposID;
    }

    public String getLocationFilterRepositoryID() {
        return m_resposIDFilter;
    }
    ////////////////////////////////////////////////////////////////////////////
    // for subclasses
    ////////////////////////////////////////////////////////////////////////////

    protected ListSelectionListener createTableSelectionListener() {
        return new cTableSelectionListener();
    }

    protected TableModelListener createTableModelListener() {
        return new cTableModelListener();
    }

    protected WsPopupMenuRequestListener createTablePopupMenuRequestListener() {
        return new cTablePopupMenuRequestListener();
    }

    protected WsPopupMenuRequestListener createViewportPopupMenuRequestListener() {
        return new cTablePopupMenuRequestListener();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Inner Classes
    ////////////////////////////////////////////////////////////////////////////
    class cTableSelectionListener implements ListSelectionListener {

        public void valueChanged(final ListSelectionEvent e) {
            updateActions();
        }
    }

    /**
     * This class listens for changes to the table model and marks the panel dirty.
     *
     */
    class cTableModelListener implements TableModelListener {

        /**
         * Table edits mark the panel dirty only while listening, so filling the table in
         * moveDataToView does not count as a change.
         */
        public void tableChanged(final TableModelEvent e) {
            if (isListeningForChanges()) {
                setDataChanged(true);
            }
        }
    }

    public class cTablePopupMenuRequestListener implements WsPopupMenuRequestListener {

        public void popupMenuRequested(final MouseEvent e) {
            JPopupMenu mnuPopup = new JPopupMenu();
            mnuPopup.add(new JMenuItem(m_actNew));
            mnuPopup.add(new JMenuItem(m_actDelete));

            mnuPopup.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Actions
    ////////////////////////////////////////////////////////////////////////////
    protected void createActions() {
        if (m_bShowGroup) {
            m_actGroup = createSelectGroupAction();
        }
        if (m_bShowResponsibleParties) {
            m_actNew = createNewAction();
            m_actDelete = createDeleteAction();
        }
        if (m_bShowAbout) {
            m_btnAbout = WsUIUtilities.createTextButton(m_actAbout);
        }
    }

    /**
     * Update all control states.
     */

    protected void updateActions() {
        boolean bEditable = isEditable();
        if (m_bShowGroup) {
            // The folder action is enabled only while the panel is editable and folder selection
            // is allowed.
            m_actGroup.setEnabled(bEditable && m_bSelectFolderEnabled);
        }
        if (m_bShowResponsibleParties) {
            m_actNew.setEnabled(bEditable);
            // Delete is enabled only when at least one row has a selected cell.
            m_actDelete.setEnabled(bEditable && (m_tblResponsibleParties.getSelectedRowsFromSelectedCells().length > 0));
        }
    }

    protected WsAbstractAction createAboutAction() {
        return new cAboutAction();
    }

    protected WsAbstractAction createNewAction() {
        return new cNewAction();
    }

    protected WsAbstractAction createDeleteAction() {
        return new cDeleteAction();
    }

    protected WsAbstractAction createSelectGroupAction() {
        return new cSelectGroupAction();
    }

    protected class cAboutAction extends WsAbstractAction {

        private static final long serialVersionUID = 1L;

        public cAboutAction() {
            super(bundle, "WAGeneralPanel.About");
        }

        public void actionPerformed(final ActionEvent e) {
            onAbout();
        }
    }

    protected class cNewAction extends WsAbstractAction {

        private static final long serialVersionUID = 1L;

        public cNewAction() {
            super(bundle, "WAGeneralPanel.New", true);
            setMenuSupportId("new");
        }

        public void actionPerformed(final ActionEvent e) {
            onNew();
        }
    }

    protected class cDeleteAction extends WsAbstractAction {

        private static final long serialVersionUID = 1L;

        public cDeleteAction() {
            super(bundle, "WAGeneralPanel.Delete", true);
            setMenuSupportId("delete");
        }

        public void actionPerformed(final ActionEvent e) {
            onDelete();
        }
    }

    protected class cSelectGroupAction extends WsAbstractAction {

        private static final long serialVersionUID = 1L;

        public cSelectGroupAction() {
            super(bundle, "WAGeneralPanel.SelectGroup");
        }

        public void actionPerformed(final ActionEvent e) {
            try {
                // Let the user choose a path.
                final PathUrl pathurl = getPath();

                if (pathurl != null) {
                    WAGeneralPanel.this.m_pathUrl = pathurl;
                    WAGeneralPanel.this.m_txtGroup.setText(m_pathUrl.getDisplayPath());

                    // convert the PathUrl to a metadata object
                    MetadataInterface metadataObject =
                            Workspace.getWorkspace().getInformationService().getObjectByPath(
                                    Workspace.getWorkspace().getUserContext(), m_pathUrl);

                    // A chosen path may resolve to a Tree or a SoftwareComponent; the other owner
                    // is cleared so only one is set at a time. Any other type leaves both
                    // unchanged but still marks the folder as changed.
                    Root object = (Root) metadataObject.getRepositoryEntity();

                    if (object.getCMetadataType().equals("Tree")) {
                        m_oTree = (Tree) object;
                        m_softwareComp = null;
                    }
                    else if (object.getCMetadataType().equals("SoftwareComponent")) {
                        m_softwareComp = (SoftwareComponent) object;
                        m_oTree = null;
                    }
                    setDataChanged(true);
                    m_bTreeChanged = true;

                }
            }
            catch (final RemoteException ex) {
                Workspace.handleRemoteException(ex);
            }
            catch (final ServiceException ex) {
                MessageUtil.displayServiceExceptionMessage(ex);
            }
        }
    }

    private PathUrl getPath() {
        String sInitialPath = null;
        if (m_pathUrl != null) {
            sInitialPath = m_pathUrl.toString();
        }

        SimpleObject oSimple = null;
        try {
            // A saved object is passed to the chooser as a SimpleObject; new objects have no
            // server identity, so none is passed.
            if ( (m_oMetadata != null) && (m_oMetadata instanceof PrimaryType) && !m_oMetadata.isNewObject()) {
                oSimple =
                        new SimpleObjectImpl(m_oMetadata.getName(), m_oMetadata.getFQID(), m_oMetadata.getCMetadataType(),
                                ((PrimaryType) m_oMetadata).getPublicType());
            }
        }
        catch (RemoteException re) {
            Workspace.handleRemoteException(re);
        }

        SimpleObject[] aObjects = null;

        if (oSimple != null) {
            aObjects = new SimpleObject[] { oSimple };
        }

        // The flag only decides whether the chooser allows the root folder to be picked; the
        // repository filter is passed through unchanged and may be null.
        if (m_bRootFolderSelectionEnabled) {
            return WsMetadataUtil.promptForPathUrl(sInitialPath, true, aObjects, m_resposIDFilter);
        }
        else {
            return WsMetadataUtil.promptForPathUrl(sInitialPath, false, aObjects, m_resposIDFilter);
        }
    }
}
