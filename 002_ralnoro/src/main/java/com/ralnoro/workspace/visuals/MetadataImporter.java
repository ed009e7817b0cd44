package com.ralnoro.workspace.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.workspace.AbstractDesigner;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.plugins.MetadataImporterInterface;
import com.ralnoro.workspace.plugins.MultipleNodeInterface;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
 *
 * Metadata Importer.
 *
 */

public class MetadataImporter extends AbstractDesigner {

	private static final long serialVersionUID = 1L;

	//////////////////////////
	// Attributes
	//////////////////////////

	private static WAdminResource bundle = WAdminResource
			.getBundle(com.ralnoro.workspace.visuals.MetadataImporter.class);

	public boolean m_noTypes = false;

	/**
	 * The destination repository
	 */
	protected Repository m_repos = null;

	/**
	 * The property tab for the select format panel.
	 */
	protected WAPropertyTab m_selectFormatPanel;

	//////////////////////////
	// Local Classes
	//////////////////////////

	/**
	 * MetadataImporter selectTab
	 */
	protected class cSelectTab extends WsDescriptionWizardTab {

		private static final long serialVersionUID = 1L;

		/**
		 * The tab this wizard should start with.
		 */
		protected String m_initialTab;

		public cSelectTab(String name, String initialTab) {
			super(name);
			m_initialTab = initialTab;
			_initialize();
		}

		public boolean doDataExchange(boolean bSaveToModel)
				throws MdException, java.rmi.RemoteException {
			return true;
		}

		public void _initialize() {
			setHelpProduct("import");
			setHelpTopic("importwiz_1");
			// The tree is created here, inside the tab, from the outer m_treeModel, so the
			// constructors must assign m_treeModel before building this tab and must not touch
			// m_tree before then.
			MetadataImporter.this.m_tree = MetadataImporter.this.new cAbstractDesignerTree(MetadataImporter.this.m_treeModel);
			MetadataImporter.this.m_tree.setToolTipText(bundle
							.getString("MetadataImporter.SelectType.ToolTip.txt"));

			JScrollPane treeScrollPane = new JScrollPane(MetadataImporter.this.m_tree);
			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);
			GridBagConstraints gbc;

			// this will be on the left side for now.
			gbc = new GridBagConstraints();
			gbc.gridx = 0; // first column
			gbc.gridy = 0; // first row
			gbc.gridwidth = GridBagConstraints.REMAINDER; // all visible
																// columns
			gbc.weightx = 1; // expandable
			gbc.weighty = 1; // can tree get taller
			gbc.anchor = GridBagConstraints.NORTHEAST;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.fill = GridBagConstraints.BOTH;
			gbl.setConstraints(treeScrollPane, gbc);
			add(treeScrollPane);

			// put the button under the tree
			JButton bntDet = new JButton(bundle.getString("Common.ShowDetail.txt"));
			bntDet.setToolTipText(bundle
					.getString("Common.ShowDetail.ToolTip.txt"));
			bntDet.setMnemonic(bundle.getString("Common.ShowDetail.mnem")
					.charAt(0));

			bntDet.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String selectedNodeName = "";
					MetadataImporterInterface plugin = null;
					// With nothing selected this is null, which is told apart below from selecting
					// a node that has no details.
					Object nodetype = MetadataImporter.this.m_tree.getLastSelectedPathComponent();

					// getting node user selected.
					if (nodetype instanceof cAbstractDesignerPluginNode) {
						cAbstractDesignerPluginNode node = (cAbstractDesignerPluginNode) nodetype;
						plugin = (MetadataImporterInterface) node.getPlugin();
						selectedNodeName = node.getNodeName();
						String info = plugin.getInformation(selectedNodeName);
						JDialog infoBox = new cGetInfoDialog(info,
								selectedNodeName);
						infoBox.setVisible(true);
					} else {
						if (nodetype == null) {
							// tell user to select plugin type
							MessageUtil
									.displayMessage(
											bundle.getString("MetadataImporter.ShowDetails.NotSelected.txt"),
											bundle.getString("MetadataImporter.Title.txt"),
											JOptionPane.INFORMATION_MESSAGE);
						} else {
							// tell user that this item has no additional
							// details
							MessageUtil
									.displayMessage(
											bundle.getString("MetadataCommon.ShowDetails.NoDetail.txt"),
											bundle.getString("MetadataImporter.Title.txt"),
											JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});

			gbc = new GridBagConstraints();
			// Column 2 of row 1 with no weight, so the button stays right-aligned under the tree
			// at its own size.
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0; // fixed size
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			gbc.insets = new Insets(5, 5, 0, 0);
			gbl.setConstraints(bntDet, gbc);
			add(bntDet);
		}

		public boolean validateData() {

			MetadataImporterInterface plugin = null;
			cAbstractDesignerPluginNode node;
			Object nodetype = MetadataImporter.this.m_tree.getLastSelectedPathComponent();

			// getting node user selected.
			if (nodetype instanceof cAbstractDesignerPluginNode) {
				node = (cAbstractDesignerPluginNode) nodetype;
				plugin = (MetadataImporterInterface) node
						.getPlugin();
			} else {
				MessageUtil.displayMessage(bundle.getString("MetadataImporter.Error.txt"),
						JOptionPane.ERROR_MESSAGE);
				// tell user to select plugin type
				return false;
			}

			// The wait cursor is reset at the end only on the normal path; an exception from the
			// plugin leaves it set.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// The NEXT transition from the select tab is removed before re-adding it below, so
			// only the currently selected plugin's first tab follows; leaving it would keep the
			// transition from an earlier selection.
			MetadataImporter.this.m_wizardModel
					.removeTransition("MetadataImporterSelectTab", "NEXT");
			// do this only once
			if (!(MetadataImporter.this.m_wizardModel
					.isTransitionAlreadyAdded(plugin.getInitialTabName()))) {
				plugin.initializeWizard(MetadataImporter.this,
						MetadataImporter.this.m_wizardModel);
				// The connection is passed only when a Repository was supplied; when the
				// destination came as CMetadata, m_repos is null and no handle is set here.
				if (MetadataImporter.this.m_repos != null) {
					plugin.setCMRHandle(MetadataImporter.this.m_repos.getOMIConnection());
				}
			}
			// exception: for a change analysis, reinitialize the plugin's
			// wizard each time the user picks next
			else {
				// ChangeAnalysis is stored by the change-analysis constructors; in the other
				// constructors it is absent and the null check keeps the plugin's tabs from being
				// rebuilt.
				Boolean changeAnalysis = (Boolean) MetadataImporter.this.getWizardData("ChangeAnalysis");
				if ((changeAnalysis != null) && changeAnalysis.booleanValue()) {
					plugin.initializeWizard(MetadataImporter.this,
							MetadataImporter.this.m_wizardModel);
				}
			}

			// replace rather than add, because this runs on every NEXT and the selected plugin may
			// differ each time.
			MetadataImporter.this.replaceWizardData("PLUGIN", plugin);
			// add the next transitions
			MetadataImporter.this.m_wizardModel
					.addTransition("MetadataImporterSelectTab", "NEXT",
							plugin.getInitialTabName());
			// store the index of the selected node under its parent
			TreeNode parent = node.getParent();
			// The index is relative to the parent, not the whole tree; with two formats under one
			// category, picking the second stores 1.
			int index = parent.getIndex(node);
			MetadataImporter.this.addWizardData("NODEINDEX",
					new Integer(index));
			this.setCursor(null);
			return true;
		}

	}

	/**
	 * Inner class for Information dialog panel.
	 */
	protected class cGetInfoDialog extends JDialog implements ActionListener {

		private static final long serialVersionUID = 1L;

		protected JPanel m_panel;

		protected JScrollPane m_scrollPane;

		protected JButton m_bOK;

		protected String m_info;

		protected String m_title;

		public cGetInfoDialog(String info, String title) {
			super(Workspace.getWorkspace(), bundle
							.getString("MetadataImporter.Title.txt"), true);

			this.setResizable(true);
			this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			m_info = info;
			m_title = title;
			initialize();
			layoutWidgets();
			// pack must run before center, since center relies on the preferred size set in
			// initialize.
			pack();
			center();
		}

		protected void initialize() {
			m_panel = new JPanel();
			m_panel.setPreferredSize(new Dimension(600, 375));
			// buttons
			m_bOK = new JButton(bundle.getString("Common.OK.txt"));
			m_bOK.addActionListener(this);

			m_scrollPane = new JScrollPane();
			m_scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			m_scrollPane.setBackground(java.awt.SystemColor.control);
			m_scrollPane.getViewport().setBackground(java.awt.SystemColor.control);
			m_scrollPane.setBorder(BorderFactory.createTitledBorder(null, m_title,
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null));
			m_scrollPane.setPreferredSize(new Dimension(600, 375));

			JTextArea text = new JTextArea(m_info);
			text.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			text.setEditable(false);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			m_scrollPane.getViewport().add(text);
		}

		protected void layoutWidgets() {
			m_panel.setLayout(new GridBagLayout());

			// Grid rows 1 and 6 only set the order; the empty rows between take no space.
			m_panel.add(m_scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
							10, 0, 0, 0), 0, 0));

			m_panel.add(m_bOK, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
							10, 10, 10, 10), 0, 0));

			this.setContentPane(m_panel);
		}

		/**
		 * Centers the dialog over its parent, then clamps it so the whole dialog stays on screen.
		 * Example: parent at x 100 and 800 wide, dialog 600 wide gives x = 100 + 100 = 200; on a
		 * 700-wide screen that is clamped to 700 - 600 = 100.
		 */
		private void center() {
			// get components object sizes
			Dimension szDialog   = this.getPreferredSize();
			Dimension szParent   = this.getParent().getSize();
			Dimension szScreen   = this.getToolkit().getScreenSize();

			Point ptParent = this.getParent().getLocation();

			int x = ptParent.x + (szParent.width  - szDialog.width ) / 2;
			int y = ptParent.y + (szParent.height - szDialog.height) / 2;

			// shift as necessary to ensure it is not off the screen...
			x = Math.max( 0, Math.min(x, szScreen.width  - szDialog.width ));
			y = Math.max( 0, Math.min(y, szScreen.height - szDialog.height));

			// now position the dialog...
			this.setLocation(x,y);
		}

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();

			if (source == m_bOK) {
				this.dispose();
			}
		}
	}

	//////////////////////////
	// Methods
	//////////////////////////

	public MetadataImporter(Workspace ws,
			String title,
			com.ralnoro.workspace.Repository repos) {

		this(ws, title, repos, null);
		return;
	}

	/**
	 * Constructor which uses the supplied workspace and uses the provided title
	 * and destination metadata.
	 *
	 * @param title
	 *            The title of the Metadata Importer
	 */
	public MetadataImporter(Workspace ws, String title,
			com.ralnoro.metadata.remote.CMetadata repos) {
		this(ws, title, (Repository) null, repos);
		return;
	}

	/**
	 * Constructor which uses the supplied workspace and uses the provided title
	 * and destination metadata. Constructor for change analysis.
	 *
	 * @param title
	 *            The title of the Metadata Importer
	 */
	public MetadataImporter(Workspace ws, String title,
			com.ralnoro.metadata.remote.CMetadata repos, boolean changeAnalysis) {
		this(ws, title, (Repository) null, repos);
		this.addWizardData("ChangeAnalysis",
				new Boolean(changeAnalysis));
		// m_selectFormatPanel is only null when the delegated constructor returned early because
		// no plugin types were found.
		if (changeAnalysis && this.m_selectFormatPanel != null) {
			this.m_selectFormatPanel.setHelpProduct("importca");
			this.m_selectFormatPanel.setHelpTopic("select_format");
			this.setResizable(true);
		}
		return;
	}

	/**
	 * Constructor for change analysis:
	 * Creates the metadata importer, on the fly.
	 */
	public MetadataImporter(Workspace ws,
			com.ralnoro.metadata.remote.CMetadata repos, boolean changeAnalysis) {
		this(ws, bundle.getString("MetadataImporter.Title.txt"), (Repository) null,
				repos);
		this.addWizardData("ChangeAnalysis",
				new Boolean(changeAnalysis));
		if (changeAnalysis && this.m_selectFormatPanel != null) {
			this.m_selectFormatPanel.setHelpProduct("importca");
			this.m_selectFormatPanel.setHelpTopic("select_format");
			this.setResizable(true);
		}
		return;
	}

	/**
	 * Constructor for change analysis:
	 * Creates the metadata importer, on the fly, without repository
	 * information.
	 */
	public MetadataImporter(Workspace ws, boolean changeAnalysis) {
		this(ws, bundle.getString("MetadataImporter.Title.txt"), changeAnalysis);
		return;
	}

	/**
	 * Constructor for change analysis:
	 * Creates the metadata importer, on the fly, without repository
	 * information.
	 */
	public MetadataImporter(Frame parent, String title, boolean changeAnalysis) {
		// The Frame constructor stores no REPOSITORY in the wizard data, so plugins get no
		// destination from it.
		this(parent, title);
		this.addWizardData("ChangeAnalysis",
				new Boolean(changeAnalysis));
		if (changeAnalysis) {
			if (this.m_selectFormatPanel != null) {
				this.m_selectFormatPanel.setHelpProduct("importca");
				this.m_selectFormatPanel.setHelpTopic("select_format");
				this.setResizable(true);
			}
		}
		return;
	}

	/**
	 * Constructor uses the supplied parent frame.
	 *
	 * @param parent the parent frame
	 * @param title
	 *            The title of the Metadata Importer
	 */
	public MetadataImporter(Frame parent, String title) {
		// Unlike the Workspace constructor, this one uses the singleton workspace and only builds
		// nodes for plugins implementing MultipleNodeInterface; if none do, it shows the no-types
		// warning and returns.
		super(parent, title);

		/*
		 * get the plugins and display a tree for them. User can choose type
		 */

		// load the plugins
		PluginLoader pluginLoader = Workspace.getWorkspace().getPluginLoader();

		// set the signature (param for each interface)
		// for MetadataImporterInterface
		pluginLoader.setParamTypes(null);

		// set the plugins directory
		this.addWizardData("PLUGINDIR", Workspace.getWorkspace()
				.getPluginsDir());

		// get plugins that can be instantiated
		ArrayList pluginDetails = pluginLoader
				.getPluginsDetailed("com.ralnoro.workspace.plugins.MetadataImporterInterface");
		ArrayList plugins = pluginLoader.getValidPlugins(pluginDetails);

		// plugins that could not be loaded
		ArrayList details = pluginLoader.getInvalidPlugins(pluginDetails);

		Iterator it = details.iterator();
		PluginLoader.PluginDetails detail;

		while (it.hasNext()) {
			detail = (PluginLoader.PluginDetails) it.next();
			// Only class-definition failures are reported; plugins invalid for other reasons are
			// skipped silently.
			if (detail.getException() instanceof NoClassDefFoundError) {
				//if MIMB, check default file
				if (detail.getPluginName().equals("com.ralnoro.CWMImport.MIImporter")) {
					// The warning for this importer can be turned off through the application
					// defaults file; it defaults to shown.
					boolean showMIMBwarning = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("MIMB.ShowWarning", true);

					if (showMIMBwarning) {
						MetadataMIMBCheckBoxDialog m_ckbShowdlg = new MetadataMIMBCheckBoxDialog(Workspace.getWorkspace());
						m_ckbShowdlg.doShow(false);
					}

				} else {
					JOptionPane.showMessageDialog(Workspace.getWorkspace(),
							bundle.formatString("MetadataCommon.PluginNotFound.txt",
									detail.getPluginName()), bundle
									.getString("MetadataCommon.NoClassDef.Title.txt"),
							JOptionPane.WARNING_MESSAGE);
				}
			}
		}

		// if no plugins found, give error back to user
		if ( (plugins == null) || (plugins.size() <= 0)) {
			JOptionPane.showMessageDialog(Workspace.getWorkspace(), bundle
							.getString("MetadataImporter.NoTypesFound.txt"), bundle
							.getString("MetadataImporter.NoTypesFound.Title.txt"),
							JOptionPane.WARNING_MESSAGE);
			m_noTypes = true;
			return;
		}

		this.addWizardData("FINISHINFO", "");

		this.addWizardData("PARENT", this);
		m_wizardModel = new WATransitionWizardModel();
		this.setWizardModel(m_wizardModel);

		// initialize the tree
		cAbstractDesignerRootNode nodeRoot = new cAbstractDesignerRootNode(bundle
				.getString("MetadataImporter.TypesTree.RootNode.txt"), bundle
				.getString("MetadataImporter.TypesTree.RootNode.txt"));

		m_treeModel = new cAbstractDesignerTreeModel(nodeRoot);

		// create the select format panel
		ImageIcon image = bundle
				.getImageIcon("MetadataImporter.SelectTab.image");

		// A subclass may already have set the panel; it is only created when still null.
		if (this.m_selectFormatPanel == null) {
			this.m_selectFormatPanel = this.new cSelectTab(
					bundle.getString("MetadataImporter.SelectTab.Title.txt"),
					"MetadataImporterSelectTab");
		}

		this.addTab(bundle.getString("MetadataImporter.Title.txt"),
				"MetadataImporterSelectTab", this.m_selectFormatPanel,
				"wa_cwmimport_format.gif", image, false);

		int i, j;
		ArrayList masterNameList = new ArrayList();
		for (i = 0; i < plugins.size(); i++) {
			MetadataImporterInterface plugin = (MetadataImporterInterface) plugins
					.get(i);
			plugin.setUseRepositoryPanel(false);

			if (plugin instanceof MultipleNodeInterface) {
				MultipleNodeInterface inter = (MultipleNodeInterface) plugin;

				ArrayList m_displayNames = new ArrayList();
				m_displayNames = inter.getNames();
				// Names are sorted with the locale collator before the nodes are built, so the
				// index j given to buildTree matches the sorted position.
				Collections.sort(m_displayNames, Collator.getInstance());

				// masterNameList is the concatenation of every plugin's sorted names, in plugin
				// load order, not sorted overall.
				masterNameList.addAll(m_displayNames);
				for (j = 0; j < m_displayNames.size(); j++) {
					MetadataImporter.this.buildTree(this.m_treeModel, (String) m_displayNames.get(j),
							nodeRoot, plugin, false, true, j);
				} // for NODENUMBER of inter

			}
		} // for each plugin check if MultipleNodeEnabled.

		// Here an empty list means no plugin offered a node, so the importer is marked unusable
		// even though plugins loaded.
		if (masterNameList.size() == 0) {
			// there are no types available
			JOptionPane.showMessageDialog(Workspace.getWorkspace(), bundle
					.getString("MetadataImporter.NoTypesAvailable.txt"), bundle
					.getString("MetadataImporter.NoTypesAvailable.Title.txt"),
					JOptionPane.WARNING_MESSAGE);
			m_noTypes = true;
			return;
		}

		this.addWizardData("PLUGIN_NAMELIST", masterNameList);

		this.m_tree.expandPath(new TreePath(nodeRoot.getPath()));

		// A placeholder NEXT target; validateData removes it and adds the selected plugin's
		// initial tab.
		String[][] transitionList = {
				{ "MetadataImporterSelectTab", "NEXT", "temptab2" },
		};
		this.m_wizardModel.addTransitions(transitionList);

		// add the popup for the tree
		this.m_tree.addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					JPopupMenu popMenu = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem(bundle
							.getString("Common.ShowDetail.txt"));
					menuItem.setMnemonic(bundle
							.getString("Common.ShowDetail.mnem").charAt(0));
					menuItem
							.setToolTipText(bundle
									.getString("Common.ShowDetail.ToolTip.txt"));
					// The item reacts to a mouse release rather than an action, so choosing it
					// from the keyboard does nothing.
					menuItem.addMouseListener(new MouseAdapter() {
						public void mouseReleased(MouseEvent e) {
							MetadataImporterInterface plugin = null;

							Object nodetype = MetadataImporter.this.m_tree
									.getLastSelectedPathComponent();
							String selectedNodeName = "";
							// getting node user selected.
							if (nodetype instanceof cAbstractDesignerPluginNode) {
								cAbstractDesignerPluginNode node = (cAbstractDesignerPluginNode) nodetype;
								plugin = (MetadataImporterInterface) node
										.getPlugin();
								selectedNodeName = node.getNodeName();
								String info = plugin
										.getInformation(selectedNodeName);

								JDialog infoBox = new cGetInfoDialog(info,
										selectedNodeName);
								infoBox.setVisible(true);
							}

							else {
								MessageUtil
										.displayMessage(
												bundle
														.getString("MetadataCommon.ShowDetails.NoDetail.txt"),
												bundle
														.getString("MetadataImporter.Title.txt"),
												JOptionPane.INFORMATION_MESSAGE);
							}
						}
					});
					popMenu.add(menuItem);
					// The popup is attached to the tree that raised the event before being shown
					// at the click point.
					JComponent source = (JComponent) e.getSource();
					source.add(popMenu);
					popMenu.show(source, e.getX(), e.getY());
				}
			}
		});


		return;
	}

	/**
	 * Constructor which uses the supplied workspace and uses the provided
	 * title and destination repository.
	 *
	 * @param ws
	 *            the workspace
	 *
	 * @param title
	 *            The title of the Metadata Importer
	 */
	public MetadataImporter(Workspace ws,
			String title,
			com.ralnoro.workspace.Repository repos,
			com.ralnoro.metadata.remote.CMetadata cmRepos) {
		super(ws, title);

		com.ralnoro.metadata.remote.CMetadata repository = null;

		// the destination comes from repos if given, otherwise from cmRepos
		if (repos != null) {
			try {
				repository = Workspace.getMdFactory()
						.createSimpleMetadataObject(repos.getName(),
								"Environment",
								repos.getFQID());
				repository.setDesc(repos.getDesc());
			} catch (java.rmi.RemoteException ex) {
				Workspace.handleRemoteException(ex);
			}
			this.m_repos = repos;
		} else {
			repository = cmRepos;
		}

		/*
		 * get the plugins and display a tree for them. User can choose type
		 */

		// load the plugins
		PluginLoader pluginLoader = ws.getPluginLoader();

		// set the signature (param for each interface)
		// for MetadataImporterInterface
		pluginLoader.setParamTypes(null);

		// set the plugins directory
		this.addWizardData("PLUGINDIR", ws.getPluginsDir());

		// get plugins that can be instantiated
		ArrayList pluginDetails = pluginLoader
				.getPluginsDetailed("com.ralnoro.workspace.plugins.MetadataImporterInterface");
		ArrayList plugins = pluginLoader.getValidPlugins(pluginDetails);

		// plugins that could not be loaded
		ArrayList details = pluginLoader.getInvalidPlugins(pluginDetails);

		Iterator it = details.iterator();
		PluginLoader.PluginDetails detail;

		while (it.hasNext()) {
			detail = (PluginLoader.PluginDetails) it.next();
			if (detail.getException() instanceof NoClassDefFoundError) {
				//if MIMB, check default file
				if (detail.getPluginName().equals("com.ralnoro.CWMImport.MIImporter")) {
					boolean showMIMBwarning = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("MIMB.ShowWarning", true);
					if (showMIMBwarning) {
						MetadataMIMBCheckBoxDialog m_ckbShowdlg = new MetadataMIMBCheckBoxDialog(Workspace.getWorkspace());
						m_ckbShowdlg.doShow(false);
					}//else if user don't want to show the no-mimb warning dialog, don't show and continue.
				} else {
					JOptionPane.showMessageDialog(Workspace.getWorkspace(),
							bundle.formatString("MetadataCommon.PluginNotFound.txt",
									detail.getPluginName()), bundle
									.getString("MetadataCommon.NoClassDef.Title.txt"),
							JOptionPane.WARNING_MESSAGE);
				}
			}
		}

		// if no plugins found, give error back to user
		if ( (plugins == null) || (plugins.size() <= 0)) {
			JOptionPane.showMessageDialog(Workspace.getWorkspace(), bundle
							.getString("MetadataImporter.NoTypesFound.txt"), bundle
							.getString("MetadataImporter.NoTypesFound.Title.txt"),
							JOptionPane.WARNING_MESSAGE);
			m_noTypes = true;
			return;
		}

		// destination location
		this.addWizardData("REPOSITORY", repository);

		this.addWizardData("FINISHINFO", "");

		this.addWizardData("PARENT", this);
		m_wizardModel = new WATransitionWizardModel();
		this.setWizardModel(m_wizardModel);

		// initialize the tree
		cAbstractDesignerRootNode nodeRoot = new cAbstractDesignerRootNode(bundle
				.getString("MetadataImporter.TypesTree.RootNode.txt"), bundle
				.getString("MetadataImporter.TypesTree.RootNode.txt"));

		m_treeModel = new cAbstractDesignerTreeModel(nodeRoot);

		// create the select format panel
		ImageIcon image = bundle
				.getImageIcon("MetadataImporter.SelectTab.image");

		if (this.m_selectFormatPanel == null) {
			this.m_selectFormatPanel = this.new cSelectTab(
					bundle.getString("MetadataImporter.SelectTab.Title.txt"),
					"MetadataImporterSelectTab");
		}

		this.addTab(bundle.getString("MetadataImporter.Title.txt"),
				"MetadataImporterSelectTab", this.m_selectFormatPanel,
				"wa_cwmimport_format.gif", image, false);

		int i, j;
		ArrayList masterNameList = new ArrayList();
		for (i = 0; i < plugins.size(); i++) {
			MetadataImporterInterface plugin = (MetadataImporterInterface) plugins
					.get(i);
			plugin.setUseRepositoryPanel(false);

			if (plugin instanceof MultipleNodeInterface) {
				MultipleNodeInterface inter = (MultipleNodeInterface) plugin;

				ArrayList m_displayNames = new ArrayList();
				m_displayNames = inter.getNames();

				Collections.sort(m_displayNames, Collator.getInstance());

				masterNameList.addAll(m_displayNames);
				for (j = 0; j < m_displayNames.size(); j++) {
					MetadataImporter.this.buildTree(this.m_treeModel, (String) m_displayNames.get(j),
							nodeRoot, plugin, false, true, j);
				} // for NODENUMBER of inter
			}
		} // for each plugin check if MultipleNodeEnabled.

		// build the tree for plugins that are not MultipleNodeEnabled.

		if (masterNameList.size() == 0) {
			for (i = 0; i < plugins.size(); i++) {
				MetadataImporterInterface plugin = (MetadataImporterInterface) plugins
						.get(i);
				plugin.setUseRepositoryPanel(false);

				if (! (plugin instanceof MultipleNodeInterface)) {
					String fixedName = plugin.getName();

					// Dots in the plugin name become colons in the name list, for example a.b.C
					// becomes a:b:C; the tree node itself is built from the category, not this
					// name.
					fixedName = fixedName.replace('.', ':');
					masterNameList.add(fixedName);

					MetadataImporter.this.buildTree(this.m_treeModel, plugin.getCategory(),
							nodeRoot, plugin, false, false);

				}
			}
		}

		this.addWizardData("PLUGIN_NAMELIST", masterNameList);

		this.m_tree.expandPath(new TreePath(nodeRoot.getPath()));

		String[][] transitionList = {
				{ "MetadataImporterSelectTab", "NEXT", "temptab2" },
		};
		this.m_wizardModel.addTransitions(transitionList);

		// add the popup for the tree
		this.m_tree.addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					JPopupMenu popMenu = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem(bundle
							.getString("Common.ShowDetail.txt"));
					menuItem.setMnemonic(bundle
							.getString("Common.ShowDetail.mnem").charAt(0));
					menuItem
							.setToolTipText(bundle
									.getString("Common.ShowDetail.ToolTip.txt"));
					menuItem.addMouseListener(new MouseAdapter() {
						public void mouseReleased(MouseEvent e) {
							MetadataImporterInterface plugin = null;

							Object nodetype = MetadataImporter.this.m_tree
									.getLastSelectedPathComponent();
							String selectedNodeName = "";
							// getting node user selected.
							if (nodetype instanceof cAbstractDesignerPluginNode) {
								cAbstractDesignerPluginNode node = (cAbstractDesignerPluginNode) nodetype;
								plugin = (MetadataImporterInterface) node
										.getPlugin();
								selectedNodeName = node.getNodeName();
								String info = plugin
										.getInformation(selectedNodeName);

								JDialog infoBox = new cGetInfoDialog(info,
										selectedNodeName);
								infoBox.setVisible(true);
							}

							else {
								MessageUtil
										.displayMessage(
												bundle
														.getString("MetadataCommon.ShowDetails.NoDetail.txt"),
												bundle
														.getString("MetadataImporter.Title.txt"),
												JOptionPane.INFORMATION_MESSAGE);
							}
						}
					});
					popMenu.add(menuItem);
					JComponent source = (JComponent) e.getSource();
					source.add(popMenu);
					popMenu.show(source, e.getX(), e.getY());
				}
			}
		});


		return;
	}

	/**
	 * @param d the preferred size of the main panel
	 */
	public void setPreferredSize(Dimension d) {
		this.getMainPanel().setPreferredSize(d);
	}

}
