package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.plugins.PluginInterface;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.AbstractDesigner;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WizardTabInfo;

import javax.swing.Icon;

/**
 * This is a simple drill down dialog used for picking a prototype.
 * The prototypes make up the tree.
 */
public class PrototypeSelector extends AbstractDesigner
{
	private static final long serialVersionUID = 1L;

	protected cAbstractDesignerRootNode m_rootNode;
	
	// The bundle of resources used in this class.
    private final static WAdminResource bundle = WAdminResource.getBundle(PrototypeSelector.class);
	
    /**
     * Set up the dialog.
     * @param strRootName The name of the root node.
     */
    public PrototypeSelector(String strRootName)
	{
		super(null, null);
		m_rootNode = new cAbstractDesignerRootNode(strRootName, "");
		m_treeModel = new cAbstractDesignerTreeModel(m_rootNode);
		m_tree = new cAbstractDesignerTree(m_treeModel);
				
		// A single placeholder tab is added to the wizard model for the base designer.
		getWizardModel().addPanel(new WizardTabInfo("blank_title", new WAPropertyTab()));
	}
    
    /**
     * Set up the dialog.
     * @param strRootName The name of the root node.
     * @param objectStore The object store the dialog works against.
     */
    public PrototypeSelector(String strRootName, MdObjectStore objectStore)
	{
		super(null, null, objectStore);
		m_rootNode = new cAbstractDesignerRootNode(strRootName, "");
		m_treeModel = new cAbstractDesignerTreeModel(m_rootNode);
		m_tree = new cAbstractDesignerTree(m_treeModel);

		getWizardModel().addPanel(new WizardTabInfo("blank_title", new WAPropertyTab()));
	}
	
    /**
     * @return The value of the protected variable m_tree.
     */
    public cAbstractDesignerTree getTree()
    {
    	return m_tree;
    }
    
    /**
     * @return The protected variable m_treeModel.
     */
    public cAbstractDesignerTreeModel getTreeModel()    
    {
    	return m_treeModel;
    }
    
    /**
     * @return The protected variable m_rootNode.
     */
    public cAbstractDesignerRootNode getRootNode()
    {
    	return m_rootNode;
    }
    
    /**
     * Build the interior nodes and default component and add them to the tree.
     * @param strName The name of the node.
     * @param strDesc A description of the node.
     */
    public void buildTree(String strName, String strDesc)
    {      
		// Text after the last dot becomes the node name; text before it becomes the category path.
		// Example: "a.b.c" gives node "c" and categories "a.b"; "c" gives node "c" and no
		// categories.
		String strNodeName = strName.substring(strName.lastIndexOf(".") + 1);
		String strCategories = "";
		if (strName.indexOf(".") != -1)
			strCategories = strName.substring(0, strName.lastIndexOf("."));
		
    	// The last two flags are passed as false for every prototype node.
    	super.buildTree(m_treeModel, strCategories, m_rootNode, new TreeItem(strNodeName, strDesc, Resources.getImageIcon(bundle.getString("PrototypeSelector.TemplateImage.image"), 16)), false, false);
    }

    /**
     * A plugin wrapper for a node added to the tree.
     */
    protected class TreeItem implements PluginInterface 
    {
    	protected String m_strName;
    	protected String m_strDesc;
    	protected Icon m_icon;
    	
    	public TreeItem(String strName, String strDesc, Icon icon)
    	{
    		m_strName = strName;
    		m_strDesc = strDesc;
    		m_icon = icon;
    	}
    	
		/**
		 * Initialize the plug in. Not used here but required for the PluginInterface intreface.
		 */
		public void initPlugin() 
		{
		}
	
		/**
		 * Destroy the plugin. Not used here but required for the PluginInterface intreface.
		 */
		public void dispose() 
		{
		}
		
		/**
		 * Get the description of the plugin.
		 * @return A description of the plugin.
		 */
		public String getDescription() 
		{
			return m_strDesc;
		}
		
		/**
		 * Get the icon for the plugin.
		 * @return An icon to be used with the plugin.
		 */
		
		public Icon getIcon() 
		{
			return m_icon;
		}
		
		/**
		 * Get the name of the plugin.
		 * @return The name of the plugin.
		 */
		public String getName() 
		{
			return m_strName;
		}		
    }    
}
