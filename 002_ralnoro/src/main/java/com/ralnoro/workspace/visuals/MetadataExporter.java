package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.workspace.AbstractDesigner;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.plugins.MetadataExporterInterface;
import com.ralnoro.workspace.plugins.MultipleNodeInterface;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**  
 * This class invokes the exporters. The selected type from the list of available 
 * exporters is passed to the correct export. This contains all of the
 * logic to find the exports. If no exports are available, then this class
 * will display an appropriate message.
 */

public class MetadataExporter extends AbstractDesigner
{

    private static final long serialVersionUID = 1L;

    /**
     * Set to true when there is nothing to export, so the caller can skip showing the wizard.
     */
    public boolean m_noTypes;

    /**
     * The resource bundle is keyed on MetadataImporter, so exporter and importer strings come from
     * the same bundle.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(MetadataImporter.class);

    protected Repository m_repos;

    /**
     * Output a file containing the definitions of the objects in a repo.
     * 
     * @param wsp      the associated workspace object
     * @param psTitle  the title for the wizard
     * @param theRepos the repository to export from
     */
    public MetadataExporter(Workspace wsp, String psTitle, Repository theRepos)
    {
        this(wsp, psTitle, theRepos, null);
    }

    /**
     * Output a file containing the definitions of the objects in a repo.
     * 
     * @param wsp      the associated workspace object
     * @param psTitle  the title for the wizard
     * @param theCMRepos the server object to export from
     */
    public MetadataExporter(Workspace wsp, String psTitle, CMetadata theCMRepos)
    {
        this(wsp, psTitle, null, theCMRepos);
    }
    
    /**
     * Output a file containing the definitions of the objects in a repo.
     * 
     * @param wsp      the associated workspace object
     * @param theCMRepos the server object to export from
     */
    public MetadataExporter(Workspace wsp, CMetadata theCMRepos)
    {
        this(wsp, bundle.getString("MetadataExporter.Title.txt"), null, theCMRepos);
    }
    
    /**
     * Output a file containing the definitions of the objects in a repo.
     * 
     * @param parent    the frame that is parent to this dialog
     * @param psTitle   the title for the wizard
     */    
    public MetadataExporter(Frame parent, String psTitle)
    {
        // Use the abstract designer's initialization constructor.
        super(parent, psTitle);

        // retrieve any exporters
        PluginLoader pluginLoader = Workspace.getWorkspace().getPluginLoader();
        // Clearing the parameter types before loading makes the plugins load as set by this call,
        // not by types left over from an earlier use of the shared loader.
        pluginLoader.setParamTypes(null);

        ArrayList plugins = pluginLoader
              .getPluginsDetailed("com.ralnoro.workspace.plugins.MetadataExporterInterface");
        ArrayList validPlugins = pluginLoader.getValidPlugins(plugins);  
        ArrayList badPlugins = pluginLoader.getInvalidPlugins(plugins);

        // tell user about potential plugins that could not be loaded
        PluginLoader.PluginDetails details;
        boolean showMIMBwarning;
        MetadataMIMBCheckBoxDialog m_ckbShowdlg; 
        for (Iterator iter = badPlugins.iterator(); iter.hasNext();) 
       {
          details = (PluginLoader.PluginDetails)iter.next();
          Throwable exception = details.getException();
          // Only class-loading failures are reported. Plugins that failed for any other reason are
          // dropped without a message.
          if(exception instanceof NoClassDefFoundError)
          {
            // The MIMB exporter has its own dismissable dialog, controlled by the MIMB.ShowWarning
            // default (true when unset). Any other missing plugin class always gets a plain
            // warning.
            if (details.getPluginName().equals("com.ralnoro.CWMImport.MIExporter"))
            {
              showMIMBwarning = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("MIMB.ShowWarning", true);

	      if (showMIMBwarning)
              {
	        //<title>com.ralnoro.CWMImport.MIExporter warning Checkbox</title>
	        //<desc>Checkbox correcsponding to warning message displayed regarding the need for the MIMB jars when using the Metadata Server  to import / export .mdl or .ert files.</desc>
		m_ckbShowdlg=new MetadataMIMBCheckBoxDialog(Workspace.getWorkspace());
		m_ckbShowdlg.doShow(false);
              }
            }
	    else
            {
              MessageUtil.displayMessage(bundle.formatString(
                                         "MetadataCommon.PluginNotFound.txt",details.getPluginName()),
                                         bundle.getString("MetadataCommon.NoClassDef.Title.txt"), JOptionPane.WARNING_MESSAGE);
            }
          }
       }

        // With no loadable exporters, no wizard model or tabs are built; callers should check
        // m_noTypes before showing the dialog.
        if ((validPlugins != null) && (validPlugins.size() > 0))
        {
            // no finish information yet.
            addWizardData("FINISHINFO", "");

            // pass in a parent object so inter-tab error messages will work.
            addWizardData("PARENT", this);

            // create a wizard model for the tabs
            m_wizardModel = new WATransitionWizardModel();
            setWizardModel(m_wizardModel);

            // create a selection tree from which the user will select a type. plugins will be added
            // to the tree as nodes add its root and create the model.
            cAbstractDesignerRootNode nodeRoot = new cAbstractDesignerRootNode(bundle
                    .getString("MetadataExporter.TreeTypes.RootNode.txt"), bundle
                    .getString("MetadataExporter.TreeTypes.RootNode.txt"));
            m_treeModel = new cAbstractDesignerTreeModel(nodeRoot);

            // create a select type tab.
            ImageIcon image = bundle.getImageIcon("MetadataExporter.SelectTab.image");

            //<title>Tab</title>
            //<desc>Initial tab of Export wizard</desc>
            addTab(bundle.getString("MetadataExporter.Title.txt"),
                   "MetadataExporterSelectTab",
                   new cSelectTab(bundle.getString("MetadataExporter.SelectTab.Title.txt"),
                    "MetadataImporterSelectTab"), "wa_cwmexport_format.gif", image, false);

            // get the tree set up with all of the export modules available.
            ArrayList masterNameList = new ArrayList();


            for (int i = 0; i < validPlugins.size(); i++)
            {
                MetadataExporterInterface thePlugin = (MetadataExporterInterface)validPlugins.get(i);

                // the plugins don't use their own repository panel here
                thePlugin.setUseRepositoryPanel(false);
                // Only plugins that provide several names are placed in the tree here. Single-node
                // plugins are never shown by this constructor.
                if (thePlugin instanceof MultipleNodeInterface)
                {
                    MultipleNodeInterface multipleNodePlugin = (MultipleNodeInterface)thePlugin;
                    ArrayList m_displayNames = new ArrayList();
                    m_displayNames = multipleNodePlugin.getNames();

                    // put them in alphabetical order.
                    Collections.sort(m_displayNames, Collator.getInstance());
                    // The master list is sorted per plugin only; names from different plugins keep
                    // plugin load order.
                    masterNameList.addAll(m_displayNames);
                    for (int pos = 0; pos < m_displayNames.size(); pos++)
                    {
                        buildTree(m_treeModel, (String)m_displayNames.get(pos), nodeRoot, thePlugin,
                                 false, true, pos);
                    }
                }
            }

            // When there are no names, this constructor warns and returns early, leaving the
            // wizard with only the select tab and m_noTypes set. It has no single-node fallback,
            // unlike the Workspace constructor.
            if (masterNameList.size() == 0)
            {
                // No types available
                JOptionPane.showMessageDialog(Workspace.getWorkspace(), bundle
                        .getString("MetadataExporter.NoTypesAvailable.txt"), bundle
                        .getString("MetadataExporter.NoTypesAvailable.Title.txt"),
                        JOptionPane.WARNING_MESSAGE);
                m_noTypes = true;
                return;                
            }
            
            addWizardData("PLUGIN_NAMELIST", masterNameList);

            // expand the tree
            m_tree.expandPath(new TreePath(nodeRoot.getPath()));

            // The select tab's first NEXT target is a placeholder name; validateData swaps it for
            // the chosen plugin's initial tab.
            String[][] transitionTabList = { {"MetadataExporterSelectTab", "NEXT",
                        "temptab2"}};

            // add the select type transitions for the first time.
            m_wizardModel.addTransitions(transitionTabList);

            // When user right clicks on the tree add a popup menu to the tree
            m_tree.addMouseListener(new MouseAdapter()
            {

                public void mouseReleased(MouseEvent e)
                {
                    if (e.isPopupTrigger())
                    {
                        JPopupMenu popMenu = new JPopupMenu();
                        JMenuItem menuItem = new JMenuItem(bundle
                                .getString("Common.ShowDetail.txt"));
                        menuItem.setToolTipText(bundle
                                .getString("Common.ShowDetail.ToolTip.txt"));
                        menuItem.setMnemonic((bundle.getString("Common.ShowDetail.mnem"))
                                .charAt(0));
                        menuItem.addMouseListener(new MouseAdapter()
                        {

                            // This acts on the tree's current selection, not on the node under the
                            // mouse, so right-clicking without selecting first shows details for
                            // whatever was selected before.
                            public void mouseReleased(MouseEvent e)
                            {
                                Object o = m_tree.getLastSelectedPathComponent();
                                String selectedNodeName = "";
                                // A null or non-plugin selection, such as the root, gets the
                                // no-detail message; unlike the button, there is no separate
                                // message for no selection.
                                if (o instanceof cAbstractDesignerPluginNode)
                                {
                                    cAbstractDesignerPluginNode node = (cAbstractDesignerPluginNode)o;
                                    MetadataExporterInterface plugin = (MetadataExporterInterface)node
                                            .getPlugin();
                                    selectedNodeName = node.getNodeName();
                                    String information = plugin
                                            .getInformation(selectedNodeName);

                                    //<title>Get Information Dialog</title>
                                    //<desc>Information about the currently selected type</desc>
                                    JDialog infoBox = new cGetInfoDialog(information,
                                            selectedNodeName);
                                    infoBox.setVisible(true);
                                }
                                else
                                { //NoDetails not found
                                    MessageUtil.displayMessage(bundle
                                            .getString("MetadataCommon.ShowDetails.NoDetail.txt"),
                                            bundle.getString("MetadataExporter.Title.txt"),
                                            JOptionPane.INFORMATION_MESSAGE);
                                }
                            }
                        }); //End of MouseAdapter
                        popMenu.add(menuItem);
                        // The popup is added to the tree component before show(), and a new menu
                        // is built on every popup trigger.
                        JComponent c = (JComponent)e.getSource();
                        c.add(popMenu);
                        popMenu.show(c, e.getX(), e.getY());
                    }
                }
            }); //End of MouseAdapter
        }
        else
        {
            MessageUtil.displayMessage(bundle.getString("MetadataExporter.NoTypesFound.txt"), bundle
                    .getString("MetadataExporter.NoTypesFound.Title.txt"),
                            JOptionPane.INFORMATION_MESSAGE);
            m_noTypes = true;
        }
    }

    /**
     * Output a file containing the definitions of the objects in a repo.
     * 
     * @param wsp      the associated workspace object
     * @param psTitle  the title for the wizard
     * @param theRepos the repository to export from; can be null
     * @param theCMRepos the CM repository to export from; used when theRepos is null
     */
    public MetadataExporter(Workspace wsp, String psTitle, Repository theRepos,
            CMetadata theCMRepos)
    {
        // Use the abstract designer's initialization constructor.
        super(wsp, psTitle);

        // check if we are passed in a Repository object or a cmRepository.
        CMetadata theEnv = null;

        // A Repository is wrapped in an "Environment" metadata object so the tabs always get a
        // CMetadata under REPOSITORY. When creation fails remotely, theEnv stays null, but m_repos
        // is still kept.
        if (theRepos != null)
        {
            try
            {
                // Create a repository object
                theEnv = Workspace.getMdFactory().createSimpleMetadataObject(
                				theRepos.getName(), "Environment", theRepos.getFQID());
                theEnv.setDesc(theRepos.getDesc()); 
            }
            catch (java.rmi.RemoteException remote)
            {
            	Workspace.handleRemoteException(remote);
            }
            // A non-null m_repos later makes validateData pass the repository's OMI connection to
            // the plugin.
            m_repos = theRepos;
        }
        else
            theEnv = theCMRepos;

        // retrieve any exporters
        PluginLoader pluginLoader = wsp.getPluginLoader();
        pluginLoader.setParamTypes(null);
        ArrayList plugins = pluginLoader
              .getPluginsDetailed("com.ralnoro.workspace.plugins.MetadataExporterInterface");
        ArrayList validPlugins = pluginLoader.getValidPlugins(plugins);  
        ArrayList badPlugins = pluginLoader.getInvalidPlugins(plugins);

        // tell user about potential plugins that could not be loaded
        PluginLoader.PluginDetails details;
        boolean showMIMBwarning;
        MetadataMIMBCheckBoxDialog m_ckbShowdlg; 
        for (Iterator iter = badPlugins.iterator(); iter.hasNext();) 
        {
           details = (PluginLoader.PluginDetails)iter.next();
           Throwable exception = details.getException();
           if(exception instanceof NoClassDefFoundError)
           {
             if (details.getPluginName().equals("com.ralnoro.CWMImport.MIExporter"))
             {
               showMIMBwarning = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("MIMB.ShowWarning", true);

	       if (showMIMBwarning)
               {
	        //<title>com.ralnoro.CWMImport.MIExporter warning Checkbox</title>
	        //<desc>Checkbox correcsponding to warning message displayed regarding the need for the MIMB jars when using the Metadata Server  to import / export .mdl or .ert files.</desc>
		m_ckbShowdlg=new MetadataMIMBCheckBoxDialog(Workspace.getWorkspace());
		m_ckbShowdlg.doShow(false);
               }
             }
	     else
             {
               MessageUtil.displayMessage(bundle.formatString(
                                         "MetadataCommon.PluginNotFound.txt",details.getPluginName()),
                                         bundle.getString("MetadataCommon.NoClassDef.Title.txt"), JOptionPane.WARNING_MESSAGE);
             }
           }
        }
        
        if ((validPlugins != null) && (validPlugins.size() > 0))
        {
            // pass in the repository to export from
            addWizardData("REPOSITORY", theEnv);

            // no finish information yet.
            addWizardData("FINISHINFO", "");

            // pass in a parent object so inter-tab error messages will work.
            addWizardData("PARENT", this);

            // create a wizard model for the tabs
            m_wizardModel = new WATransitionWizardModel();
            setWizardModel(m_wizardModel);

            // create a selection tree from which the user will select a type. plugins will be added
            // to the tree as nodes add its root and create the model.
            cAbstractDesignerRootNode nodeRoot = new cAbstractDesignerRootNode(bundle
                    .getString("MetadataExporter.TreeTypes.RootNode.txt"), bundle
                    .getString("MetadataExporter.TreeTypes.RootNode.txt"));
            m_treeModel = new cAbstractDesignerTreeModel(nodeRoot);

            // create a select type tab.
            ImageIcon image = bundle.getImageIcon("MetadataExporter.SelectTab.image");

            //<title>Tab</title>
            //<desc>Initial tab of Export wizard</desc>
            addTab(bundle.getString("MetadataExporter.Title.txt"),
                   "MetadataExporterSelectTab",
                   new cSelectTab(bundle.getString("MetadataExporter.SelectTab.Title.txt"),
                    "MetadataImporterSelectTab"), "wa_cwmexport_format.gif", image, false);

            // get the tree set up with all of the export modules available.
            ArrayList masterNameList = new ArrayList();

            for (int i = 0; i < validPlugins.size(); i++)
            {
                MetadataExporterInterface thePlugin = (MetadataExporterInterface)validPlugins.get(i);

                // the plugins don't use their own repository panel here
                thePlugin.setUseRepositoryPanel(false);
                if (thePlugin instanceof MultipleNodeInterface)
                {
                    MultipleNodeInterface multipleNodePlugin = (MultipleNodeInterface)thePlugin;
                    ArrayList m_displayNames = new ArrayList();
                    m_displayNames = multipleNodePlugin.getNames();

                    // put them in alphabetical order.
                    Collections.sort(m_displayNames, Collator.getInstance());
                    masterNameList.addAll(m_displayNames);
                    for (int pos = 0; pos < m_displayNames.size(); pos++)
                    {
                        buildTree(m_treeModel, (String)m_displayNames.get(pos), nodeRoot, thePlugin,
                                 false, true, pos);
                    }
                }
            }

            // Single-node plugins are added only when no plugin of the MultipleNodeInterface kind
            // gave any names. If even one multiple-node plugin gave a name, every single-node
            // plugin stays out of the tree.
            if (masterNameList.size() == 0)
            {
               // fall back to plug-ins that provide a single node each
                String fixedName;
                for (int i = 0; i < validPlugins.size(); i++)
                {
                    MetadataExporterInterface thePlugin = (MetadataExporterInterface)validPlugins.get(i);

                    // the plugins don't use their own repository panel here
                    thePlugin.setUseRepositoryPanel(false);
                    // Multiple-node plugins were handled by the loop above; adding them here would
                    // give duplicate nodes.
                    if (thePlugin instanceof MultipleNodeInterface)
                        continue;
                    String name = thePlugin.getName();

                    // swap the periods between name segments for colons
                    fixedName = name.replace('.', ':');
                    masterNameList.add(fixedName);
                    buildTree(m_treeModel, thePlugin.getCategory(), nodeRoot, thePlugin,
                             false, false);
                }
            }

            addWizardData("PLUGIN_NAMELIST", masterNameList);

            // expand the tree
            m_tree.expandPath(new TreePath(nodeRoot.getPath()));

            String[][] transitionTabList = { {"MetadataExporterSelectTab", "NEXT",
                        "temptab2"}};

            // add the select type transitions for the first time.
            m_wizardModel.addTransitions(transitionTabList);

            // When user right clicks on the tree add a popup menu to the tree
            m_tree.addMouseListener(new MouseAdapter()
            {

                public void mouseReleased(MouseEvent e)
                {
                    if (e.isPopupTrigger())
                    {
                        JPopupMenu popMenu = new JPopupMenu();
                        JMenuItem menuItem = new JMenuItem(bundle
                                .getString("Common.ShowDetail.txt"));
                        menuItem.setToolTipText(bundle
                                .getString("Common.ShowDetail.ToolTip.txt"));
                        menuItem.setMnemonic((bundle.getString("Common.ShowDetail.mnem"))
                                .charAt(0));
                        menuItem.addMouseListener(new MouseAdapter()
                        {

                            public void mouseReleased(MouseEvent e)
                            {
                                Object o = m_tree.getLastSelectedPathComponent();

                                String selectedNodeName = "";
                                if (o instanceof cAbstractDesignerPluginNode)
                                {
                                    cAbstractDesignerPluginNode node = (cAbstractDesignerPluginNode)o;
                                    MetadataExporterInterface plugin = (MetadataExporterInterface)node
                                            .getPlugin();
                                    selectedNodeName = node.getNodeName();
                                    String information = plugin
                                            .getInformation(selectedNodeName);

                                    //<title>Get Information Dialog</title>
                                    //<desc>Information about the currently selected type</desc>
                                    JDialog infoBox = new cGetInfoDialog(information,
                                            selectedNodeName);
                                    infoBox.setVisible(true);
                                }
                                else
                                { //NoDetails not found
                                    MessageUtil.displayMessage(bundle
                                            .getString("MetadataCommon.ShowDetails.NoDetail.txt"),
                                            bundle.getString("MetadataExporter.Title.txt"),
                                            JOptionPane.INFORMATION_MESSAGE);

                                }
                            }
                        });
                        popMenu.add(menuItem);
                        JComponent c = (JComponent)e.getSource();
                        c.add(popMenu);
                        popMenu.show(c, e.getX(), e.getY());
                    }
                }
            }); //End of MouseAdapter
        }
        else
        {
	    //<title>No Exporters Found</title>
	    //<desc>User message where no exporters are found within the List of Loaded Plug-ins</desc>
            MessageUtil.displayMessage(bundle.getString("MetadataExporter.NoTypesFound.txt"), bundle
                    .getString("MetadataExporter.NoTypesFound.Title.txt"),
                    JOptionPane.INFORMATION_MESSAGE);
            m_noTypes = true;
        }
    }

    /**
     * Sizing is applied to the main panel, not to the dialog, so it controls the content area that
     * pack() measures.
     */
    public void setPreferredSize(Dimension size)
    {
        getMainPanel().setPreferredSize(size);
    }

    /**
     * A wizard tab that displays the available export types.
     */
    protected class cSelectTab extends WsDescriptionWizardTab
    {

        private static final long serialVersionUID = 1L;
        protected String                                         m_initialTab;

        /**
        * Creates a description wizard tab with the given name
        * and initialTab
        * @param theID the name of this tab
        * @param initialTab the tab that should be displayed the first time that 
        *  the Next button is hit
        */
        public cSelectTab(String theID, String initialTab)
        {
            super(theID);
            m_initialTab = initialTab;
            _initialize();
        } // cSelectTab()         

        /**
        * Does nothing. Validation is done in validateData.
        */
        public boolean doDataExchange(boolean bSaveToModel) 
                throws MdException, RemoteException
        {
            return true;
        } // doDataExchange()

        /**
         * Set up the Select Type Tab.
         */
        public void _initialize()
        {
            //<title>Help Title Text - Select export type</title>
            //<desc>Text describing information about Select export type dialog window used by Help</desc>
            setHelpProduct("export");
            setHelpTopic("exportwiz_1");

            // create the tree we'll need later
            m_tree = MetadataExporter.this.new cAbstractDesignerTree(m_treeModel);
            m_tree.setToolTipText(bundle.getString("MetadataExporter.SelectType.ToolTip.txt"));
            JScrollPane treeScrollPane = new JScrollPane(m_tree);

            GridBagLayout gbl = new GridBagLayout();
            setLayout(gbl);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            // span the remaining columns of the row
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            // determines whether a column is given extra horizontal space or not
            gbc.weightx = 1.0;
            // determines whether a row is given extra vertical space or not
            gbc.weighty = 1.0;
            // anchor it to upper right corner
            gbc.anchor = GridBagConstraints.NORTHEAST;
            // fill it horizontally
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 0, 0);
            gbl.setConstraints(treeScrollPane, gbc);       
            add(treeScrollPane);            
			
			//<title>Button</title>
            //<desc>Button used to display detailed information about selected item</desc> 
            JButton bntDet = new JButton(bundle.getString("Common.ShowDetail.txt"));
            bntDet.setMnemonic(bundle.getString("Common.ShowDetail.mnem").charAt(0));
            bntDet.setToolTipText(bundle.getString("Common.ShowDetail.ToolTip.txt"));
            bntDet.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                     Object o = m_tree.getLastSelectedPathComponent();
                     if (o instanceof cAbstractDesignerPluginNode)
                     {
                         cAbstractDesignerPluginNode node = (cAbstractDesignerPluginNode)o;
                         MetadataExporterInterface plugin = (MetadataExporterInterface)node
                                .getPlugin();

                         String selectedNodeName = node.getNodeName();
                         String information = plugin.getInformation(selectedNodeName);
                         
                        //<title>Get Information Dialog</title>
                        //<desc>Information about the currently selected type</desc>
                        JDialog infoBox = new cGetInfoDialog(information, selectedNodeName);
                        infoBox.setVisible(true);
                     }
                     else
                     {
                         // A null selection and a selected non-plugin node, such as the root, get
                         // different messages.
                         if (o == null)
	                     {		
							//<title>No Selection</title>					
		                    //<desc>No item is selected.</desc>
                            MessageUtil.displayMessage(bundle
                                     .getString("MetadataExporter.ShowDetails.NotSelected.txt"),
                                     bundle.getString("MetadataExporter.Title.txt"),
                                     JOptionPane.INFORMATION_MESSAGE);
	                     }
                         else
                         {    
							//<title>No Detail Information Found</title>					
		                    //<desc>No information available for this selection.</desc>
	                         MessageUtil.displayMessage(
	                                 bundle.getString("MetadataCommon.ShowDetails.NoDetail.txt"),
	                                 bundle.getString("MetadataExporter.Title.txt"),
	                                 JOptionPane.INFORMATION_MESSAGE);
                         }
                     }
                }
             });

            gbc = new GridBagConstraints();
            // The button sits at column 2, row 1, below and right of the tree row, with no weight,
            // so it keeps its preferred size.
            gbc.gridx = 2;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.SOUTHEAST;
            gbc.insets = new Insets(5, 5, 0, 0);
            gbl.setConstraints(bntDet, gbc);
            add(bntDet);     
        } // _initialize()


        /**
         * Used during wizard transition to validate model data for the selected pane.
         * 
         * @return true if the model data was valid, false otherwise.
         */
        public boolean validateData()
        {
            // Only a plugin leaf node may move on; the root or a category node fails validation
            // with an error message.
            Object o = m_tree.getLastSelectedPathComponent();

            // check that a plugin node is selected.
            if (o instanceof cAbstractDesignerPluginNode)
            {
                cAbstractDesignerPluginNode node = (cAbstractDesignerPluginNode)o;
                MetadataExporterInterface plugin = (MetadataExporterInterface)node.getPlugin();

                // change the cursor while some things are going on.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // remove the select tab's current NEXT transition.
                m_wizardModel.removeTransition("MetadataExporterSelectTab", "NEXT");

                // let the plugin set up its wizard tabs, only if the plugin
                // hasn't added its transitions yet.
		if (!m_wizardModel.isTransitionAlreadyAdded(plugin.getInitialTabName()))		
                {
               	       plugin.initializeWizard(MetadataExporter.this, m_wizardModel);
		        if (m_repos != null)
		            plugin.setCMRHandle(m_repos.getOMIConnection());
		}
                    
                  // replaceWizardData rather than addWizardData, since this runs again each time
                  // the user passes the select tab.
                  replaceWizardData("PLUGIN", plugin);                   

                  // point the select tab's NEXT transition at the plugin's initial tab.
                  m_wizardModel.addTransition("MetadataExporterSelectTab", 
                          "NEXT", plugin.getInitialTabName());   
                
                // always update the node index as the person might have changed
                // their selection.
                TreeNode parent = node.getParent();
                int index = parent.getIndex(node);
                replaceWizardData("NODEINDEX", new Integer(index));
                // The wait cursor is reset only on the success path; the failure path never set
                // it.
                setCursor(null);
                return true;
            }
            else
            //<title>Error</title>						
            //<desc>Error message when neither a plug-in nor data available</desc> 
            MessageUtil.displayMessage(bundle.getString("MetadataExporter.Error.txt"),
                                        JOptionPane.ERROR_MESSAGE);
            return false;
        }
    } // cSelectTab

    /**
    * This dialog displays the information a plugin provides
    * about the selected export type.
    */
    protected class cGetInfoDialog extends JDialog implements ActionListener
    {
        private static final long serialVersionUID = 1L;
        protected JPanel                                         m_panel;
        protected JScrollPane                                    m_scrollPane;
        protected JButton                                        m_bOK;
        protected String                                         m_info;
        protected String                                         m_title;

        /**
        * Create the modal dialog.
        * 
        * @param info  the information to display to the user
        * @param title the title of the information border
        */
        public cGetInfoDialog(String info, String title)
        {
            // The dialog is modal and owned by the workspace frame, so setVisible blocks until it
            // is closed. center() positions it relative to that frame.
            super(Workspace.getWorkspace(), bundle.getString("MetadataExporter.Title.txt"), true);
            setResizable(true);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            m_info = info;
            m_title = title;
            initialize();
            layoutWidgets();
            pack();
            center();
        }

        protected void initialize()
        {
            m_panel = new JPanel();
            // The panel is a little larger than the scroll pane's 590x370, which leaves room for
            // the button row and the insets.
            m_panel.setPreferredSize(new Dimension(600, 375));
            m_bOK = new JButton(bundle.getString("Common.OK.txt"));
            m_bOK.addActionListener(this);

            m_scrollPane = new JScrollPane();
            m_scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            m_scrollPane.setBackground(SystemColor.control);
            m_scrollPane.getViewport().setBackground(SystemColor.control);
            m_scrollPane.setBorder(BorderFactory.createTitledBorder(null, m_title,
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                    null));
            m_scrollPane.setPreferredSize(new Dimension(590, 370));
            JTextArea text = new JTextArea(m_info);
            text.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            text.setEditable(false);
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            // Word wrap with a scroll pane that scrolls only as needed lets long plugin text flow
            // down instead of widening the dialog.
            m_scrollPane.getViewport().add(text);
        }

        protected void layoutWidgets()
        {
            m_panel.setLayout(new GridBagLayout());
            // Grid rows 1 and 6 only set the order; empty rows in between take up no space, so the
            // button sits right under the text.
            m_panel.add(m_scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0,
                            0, 0), 0, 0));
             m_panel.add(m_bOK, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10,
                            10, 10, 10), 0, 0));
            setContentPane(m_panel);
        }

        /**
        *  Centers the dialog in the center of the parent.
        */
        private void center()
        {
            Dimension szDialog = getPreferredSize();
            Dimension szParent = getParent().getSize();
            Dimension szScreen = getToolkit().getScreenSize();

            Point ptParent = getParent().getLocation();
            int x = ptParent.x + (szParent.width - szDialog.width) / 2;
            int y = ptParent.y + (szParent.height - szDialog.height) / 2;

            // Clamp the centered point so the whole dialog stays on screen, left and top edges
            // winning when the dialog is larger than the screen. Example: parent at x=100 with
            // width 400 and dialog width 600 gives x=100+(400-600)/2=0; on a 1024-wide screen the
            // clamp keeps x within 0..424.
            x = Math.max(0, Math.min(x, szScreen.width - szDialog.width));
            y = Math.max(0, Math.min(y, szScreen.height - szDialog.height));

            setLocation(x, y);
        } // center

        /**
         * Handles button clicks.
         * 
         * @param e the event object.
         */
        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();

            // Only the OK button is registered with this listener, so other sources are ignored.
            if (source == m_bOK)
            {
                dispose();
            }
        } // actionPerformed()
    } // cGetInfoDialog
} // MetadataExporter
