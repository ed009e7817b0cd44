package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceTree;
import com.ralnoro.workspace.WorkspaceTreeModel;
import com.ralnoro.workspace.WsDataTreeNode;
import com.ralnoro.workspace.WsTreeNode;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Wizard view class for new tree wizard where Group Parent is identified
 *
 */
public class GroupPanel extends WAPanel {
    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle = WAdminResource.getBundle(GroupPanel.class);
    private Tree m_groupTree; //Group tree parent selected
    private CMetadata m_repository;
    /**
     * Set by setOnBack; while true, loading on entry is skipped so the selection made before going
     * forward is kept.
     */
    private boolean m_onBack; //indicates whether user has returned to this panel using the back button
    protected WorkspaceTree m_treeBrowse;

    /**
     * public constructor, delegates to initialize and layoutComponents
     */
    public GroupPanel() {
        // Must run first, because layoutComponents reads m_treeBrowse.
        initialize();
        layoutComponents();
    }

    /**
     * Build widgets
     */
    protected void initialize() {
        initializeGroupTree();
    }

    /**
     *Checks whether a selection has been made
     */
    public boolean validateData() {
        try {
            // The wizard data "NEWFOLDERWIZARD" only needs to be present; its value is not read.
            WAWizardDialog myParent = (WAWizardDialog) getTopLevelAncestor();
            MdObjectStore store = (MdObjectStore) myParent.getWizardData("OBJECTSTORE");
            boolean bNewFolderWizard = myParent.getWizardData("NEWFOLDERWIZARD")!= null;
            WsTreeNode nodeTree = m_treeBrowse.getSelectedNode();
            if (nodeTree instanceof WsDataTreeNode) {
                CMetadata oObject = ((WsDataTreeNode)nodeTree).getMetadata();
                // A Tree selection is rebuilt in the wizard's object store, so the returned group
                // belongs to the same store the wizard works with.
                if (oObject.getCMetadataType().equals("Tree")) {
                    m_groupTree = (Tree)Workspace.getMdFactory().createComplexMetadataObject(store, null, oObject.getName(), oObject.getCMetadataType(), oObject.getId());
                    return true;
                } else if (oObject.getCMetadataType().equals("Environment") && bNewFolderWizard) {
                    // is it an Environment and the Folder wizard was launched from it?
                    m_groupTree = null;
                    // An Environment is accepted only when launched from the folder wizard; a true
                    // result with a null group then means the Environment itself is the parent.
                    return true;
                }
            }
            // no tree selected!
            MessageUtil.displayMessage(bundle.getString("GroupPanel.Error.NoFolderSelected.txt"), JOptionPane.ERROR_MESSAGE);
            m_treeBrowse.requestFocus();
            m_groupTree = null;
            return false;
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
            return false;
        }
    }

    /**
     * Saves or loads data by calling moveDataToStore or populateStore
     *
     * @param bSaveToModel Indicates whether to save or load the data
     */
    public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {
        if (bSaveToModel) {
            moveDataToStore();
        } else {
            // Skipped after a Back, so the saved default does not replace the user's earlier
            // choice.
            if (!m_onBack) {
                populateStore();
                moveDataToView();
            }
        }
        return true;
    }

    public void populateStore() throws MdException {
        // subclasses should override
    }

    /**
     * Selects the Group Parent in the workspace tree view
     */
    public void moveDataToView() throws MdException, RemoteException {
        WorkspaceTreeModel treeModel = (WorkspaceTreeModel)m_treeBrowse.getModel();
        WAWizardDialog myParent = (WAWizardDialog) getTopLevelAncestor();
        // A group passed in through the wizard data "GROUP" takes precedence over the last
        // selection saved in the application defaults.
        m_groupTree = (Tree)myParent.getWizardData("GROUP");
        if (m_groupTree == null) {
            String strDefaultID = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("LastSelectedTreeIDGroupPanel");
            // An empty saved value means nothing was stored yet, so the repository root is
            // selected instead.
            if (strDefaultID.length() != 0) {
                //create an MdTree and initialize with the Default Id.  Then pass this to the
                //  Workspace tree so the correct node will be selected without actually loading
                //  the entire tree.
                MdObjectStore store = (MdObjectStore) myParent.getWizardData("OBJECTSTORE");
                m_groupTree = (Tree) Workspace.getMdFactory().createComplexMetadataObject(store, "", "Tree", strDefaultID);
            }
        }

        if (m_groupTree != null) {
            try {
                // A group that cannot be found leaves the tree as it is, with no error shown.
                m_treeBrowse.setSelectedData(m_groupTree);
            } catch (MdException ex) {
                //Group may not be in workspace tree.
            }
        } else {
            //selects repository root
            ArrayList alist = treeModel.findNodes(m_repository);
            // Only the first node matching the repository is expanded and selected.
            if (alist.size() > 0) {
                WsTreeNode selectNode = (WsTreeNode)alist.get(0);
                TreePath path = new TreePath(selectNode.getPath());
                m_treeBrowse.expandPath(path);
                m_treeBrowse.setSelectionPath(path);
            }
        }
    }

    /**
     * Indicates Group Parent user selected
     */
    public void moveDataToStore() throws MdException, RemoteException {
        WsTreeNode treeNode = m_treeBrowse.getSelectedNode();
        if (treeNode != null) {
            CMetadata cm = treeNode.getMetadata();
            if (cm != null) {
                // The value stored here is read back by moveDataToView on the next visit.
                String nodeID = cm.getFQID(); //don't use just the ID: fqid uniquely identifies the node
                Workspace.getWorkspace().getAppDefaultsFile().setPropertyString("LastSelectedTreeIDGroupPanel", nodeID);
            }
        }
    }

    /**
     * @param back the back to set
     */
    public void setOnBack(boolean back) {
        m_onBack = back;
    }

    /**
     * @return group Selected Group Tree
     */
    public Tree getSelectedGroup() {
        return m_groupTree;
    }

    /**
     * initializes the Workspace tree view
     */
    private void initializeGroupTree() {
        try {
            m_treeBrowse= Workspace.getWorkspace().getBrowseTree();
            Vector vRepository = new Vector(1);
            // Only the foundation repository is shown, so parents can be chosen only from it.
            CMetadata foundationRepos = Workspace.getMdFactory().getOMIUtil().getFoundationRepository();
            vRepository.add(foundationRepos);
            m_treeBrowse.setVectorOfRepositories(vRepository);

            m_treeBrowse.initialize();
            m_treeBrowse.setEditable(false);
            m_treeBrowse.setPopupMenusEnabled(false);
            m_treeBrowse.setAddingMemberNodes(false);
            // Single selection keeps getSelectedNode unambiguous.
            m_treeBrowse.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            m_treeBrowse.setListenForChanges(false);
            
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        } catch (MdException e) {
            // m_treeBrowse is already assigned when this is reached, so layoutComponents can still
            // place it.
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
        }
    }

    /**
     * layout Widgets
     */
    protected void layoutComponents() {
        JLabel lblTree = WsUIUtilities.createLabelForComponent(m_treeBrowse, bundle.getString("GroupPanel.GroupParent.txt"));
        JScrollPane scrTree = new JScrollPane(m_treeBrowse);
        scrTree.setPreferredSize(new Dimension(200, 150));
        setLayout(new GridBagLayout());
        add(lblTree, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(scrTree, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
    }



}
