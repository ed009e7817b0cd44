/*
 * Modal dialog that lets the user pick a destination Tree for one or more metadata objects from a
 * browse tree taken from the workspace. Callers build it with the objects being placed and may
 * call setSelectedTree, setRepository and setStore before calling show. show builds the tree and
 * preselects the given Tree before the dialog appears. The inner panel's validateData rejects a
 * target that is not a Tree, that is one of the objects being placed, or that lies below a Tree
 * being placed. After acceptance, getSelectedTree turns the chosen node into a Tree object in the
 * store passed to setStore.
 */
package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceTree;
import com.ralnoro.workspace.WsDataTreeNode;
import com.ralnoro.workspace.WsTreeNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * Allows user to select the target group
 * or folder for the selected dropped object.
 *
 */
public class GroupSelectorDialog extends WAStandardDialog {
    private static final long serialVersionUID = 1L;
    private static WAdminResource bundle = WAdminResource.getBundle(GroupSelectorDialog.class);
    protected cTreePanel m_pnlTree;
    /**
     * getSelectedTree creates the returned Tree in this store and casts it to MdObjectStore there,
     * so the value passed to setStore needs to be one.
     */
    protected MdStore m_store;
    /**
     * These are the metadata objects being placed, and validateData compares each one against the
     * chosen target. The list stays null with the no-argument constructor, and then that
     * comparison is skipped.
     */
    protected ArrayList m_arSelNodes;

    public GroupSelectorDialog() {
        super(Workspace.getWorkspace(), bundle.getString("GroupSelectorDialog.Title.txt"), true);
        setHelpProduct("wdb");
        setHelpTopic("select_group_win");
        m_pnlTree = new cTreePanel();
        setMainPanel(m_pnlTree);
    }

    public GroupSelectorDialog(CMetadata oMetadata) {
        this();
        m_arSelNodes = new ArrayList();
        m_arSelNodes.add(oMetadata);
    }

    public GroupSelectorDialog(Root[] aObjects) {
        this();
        m_arSelNodes = new ArrayList(aObjects.length);
        for (int iObject=0; iObject<aObjects.length; iObject++) {
            m_arSelNodes.add(aObjects[iObject]);
        }
    }

    /**
     * Each node's metadata is kept rather than the node itself, so validateData can read FQIDs and
     * types straight from the list.
     */
    public GroupSelectorDialog(WsTreeNode[] selNodes) {
        this();
        m_arSelNodes = new ArrayList(selNodes.length);
        for (int iNode=0; iNode<selNodes.length; iNode++) {
            m_arSelNodes.add(selNodes[iNode].getMetadata());
        }
    }

    public void setSelectedTree(Tree oTree) {
        m_pnlTree.setSelectedTree(oTree);
    }

    public Tree getSelectedTree() {
        return m_pnlTree.getSelectedTree();
    }

    public void setStore(MdStore store) {
        m_store=store;
    }

    /**
     * This narrows the tree's repository list, which initializeTree loads during show, so it has
     * to be called before show to have any effect.
     */
    public void setRepository(String sRepository) {
        m_pnlTree.setRepository(sRepository);

    }

    /**
     * The tree is built and the preselected Tree applied each time the dialog is shown, so
     * setSelectedTree and setRepository only take effect if they are called first.
     */
    public void show() {
        m_pnlTree.initializeTree();
        super.show();
    }

    protected class cTreePanel extends WAPanel {
        private static final long serialVersionUID = 1L;
        private WorkspaceTree m_treeBrowse;
        private JScrollPane m_scrBrowse;
        private Tree m_oTree;

        public cTreePanel() {
            initialize();
            layoutWidgets();
        }

        protected void setSelectedTree(Tree tree) {
            m_oTree = tree;
        }

        /**
         * Scans the workspace's selected repositories for the first one whose FQID holds
         * sRepository at characters 9 through 16. The browse tree's repository list is replaced
         * only when a match is found; otherwise the tree keeps the repositories it already had. A
         * RemoteException on one repository is reported, and the loop moves on to the next.
         */
        protected void setRepository(String sRepository) {
            Vector vRepository = new Vector(1);
            List lRepositories = Workspace.getWorkspace().getSelectedRepositories();
            for (int iRepository=0; iRepository<lRepositories.size(); iRepository++) {
                CMetadata oRepository = (CMetadata)lRepositories.get(iRepository);
                try {
                    String sFQID = oRepository.getFQID();
                    if (sRepository.equals(sFQID.substring(9,17))) {
                        vRepository.add(oRepository);
                        break;
                    }
                } catch (RemoteException ex) {
                    Workspace.handleRemoteException(ex);
                }
            }
            if (vRepository.size() == 1) {
                m_treeBrowse.setVectorOfRepositories(vRepository);
            }
        }


        /**
         * initializes the Workspace tree view
         */
        protected void initializeTree() {

            m_treeBrowse.initialize();
            m_treeBrowse.setListenForChanges(false);

            if (m_oTree != null) {
                try {
                    m_treeBrowse.setSelectedData(m_oTree);
                } catch (MdException ex) {
                    MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
                } catch(RemoteException re) {
                    Workspace.handleRemoteException(re);
                }
            }

            // Preselecting m_oTree fires the selection listener, so the flag is cleared
            // afterwards; only a choice the user makes counts as a change.
            setDataChanged(false);
        }

        protected void initialize() {
            // Repositories are not set here; setRepository may set them later, before
            // initializeTree loads the tree.
            m_treeBrowse = Workspace.getWorkspace().getBrowseTree();
            m_treeBrowse.setEditable(false);
            m_treeBrowse.setPopupMenusEnabled(false);
            m_treeBrowse.setAddingMemberNodes(false);
            m_treeBrowse.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            m_scrBrowse = new JScrollPane(m_treeBrowse);
            m_scrBrowse.setPreferredSize(new Dimension(300, 300));

            // Any change of selection, whether made by the user or by code, marks the panel's data
            // as changed.
            m_treeBrowse.addTreeSelectionListener(new TreeSelectionListener(){
                public void valueChanged(TreeSelectionEvent e) {setDataChanged(true);}});
        }

        protected void layoutWidgets() {
            setLayout(new BorderLayout());
            add(m_scrBrowse, BorderLayout.CENTER);
        }

        /**
         * Nothing is copied on save or load, because getSelectedTree reads the choice directly
         * from the tree.
         */
        public boolean doDataExchange(boolean bSaveToModel) {
            return true;
        }

        public boolean validateData() {
            String sErrorMessage = null;
            WsTreeNode nodeTree = m_treeBrowse.getSelectedNode();
            if (nodeTree == null) {
                sErrorMessage = bundle.getString("GroupSelectorDialog.NoGroupError.txt");
            } else {
                if (nodeTree instanceof WsDataTreeNode) {
                    CMetadata oObject = ((WsDataTreeNode)nodeTree).getMetadata();
                    try {
                        // Only a Tree node is a valid target. Any other metadata type, and any
                        // node that is not a data node, gets the invalid-group message.
                        if (oObject.getCMetadataType().equals("Tree")) {
                            if (m_arSelNodes != null) {
                                // A temporary object store holds the Tree built for the
                                // comparison, and the finally block disposes of it even if a check
                                // throws.
                                MdObjectStore store = Workspace.getMdFactory().createObjectStore();
                                try {
                                    Tree oTree = (Tree)Workspace.getMdFactory().createComplexMetadataObject(store, null, oObject.getName(), oObject.getCMetadataType(), oObject.getId());
                                    // Each object being placed is checked against the target. If
                                    // several checks fail, the message set last is the one shown.
                                    for (int i=0; i<m_arSelNodes.size(); i++) {
                                        Root mdo = (Root)m_arSelNodes.get(i);
                                        if (mdo.getFQID().equals(oTree.getFQID())) {
                                            sErrorMessage = bundle.getString("GroupSelectorDialog.SameNodeError.txt");
                                        }
                                        // When a Tree being placed appears among the target's
                                        // ancestors, the target lies inside it. For example,
                                        // moving group A into A's child B is refused.
                                        if (mdo.getCMetadataType().equals("Tree")) {
                                            List lParents = m_treeBrowse.getAncestorTrees(oTree);
                                            for (int iParent=0; iParent<lParents.size(); iParent++) {
                                                Tree oParentTree = (Tree)lParents.get(iParent);
                                                if (oParentTree.getFQID().equals(mdo.getFQID())) {
                                                    sErrorMessage = bundle.getString("GroupSelectorDialog.ChildGroupError.txt");
                                                }
                                            }
                                        }
                                    }
                                } finally {
                                    store.dispose();
                                }
                            }

                        } else {
                            sErrorMessage = bundle.getString("GroupSelectorDialog.InvalidGroupError.txt");
                        }
                    } catch (RemoteException ex) {
                        Workspace.handleRemoteException(ex);
                    }
                } else {
                    sErrorMessage = bundle.getString("GroupSelectorDialog.InvalidGroupError.txt");
                }
            }
            if (sErrorMessage != null) {
                MessageUtil.displayMessage(sErrorMessage, bundle.getString("GroupSelectorDialog.Title.txt"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                return true;
            }
        }

        public Tree getSelectedTree() {
            // The result is built from whichever node is selected when this is called, in m_store.
            // A RemoteException from the factory leaves the result null.
            CMetadata oTree = m_treeBrowse.getSelectedNode().getMetadata();
            MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
            Tree tree = null;
            try {
                tree = (Tree)factory.createComplexMetadataObject((MdObjectStore)m_store, oTree);
            } catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
            }
            return tree;
        }

    }
}
