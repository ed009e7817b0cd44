/*
 * Builds a Swing panel with a categorized tree of expression functions beside an HTML help pane,
 * and inserts the chosen function's text into the owning ExpressionPanel. Unless a model is passed
 * in, the constructor builds a default model in a fixed order: base functions from a resource
 * bundle with their help files, then vendor pushdown and vendor functions from XML, optional extra
 * XML, SQL functions matched against the base set, and last the user-defined functions. Selecting
 * a node stores the function, notifies the expression panel and renders help from an HTML file or
 * from generated HTML. Double-clicking a node or calling getInsertText pastes the insert string
 * and selects its first angle-bracket placeholder. setExpressionBuilder must run before any
 * selection or insert, and the help path and PDF command are cached in static fields shared by
 * every instance.
 */
package com.ralnoro.workspace.visuals.expression;

import com.ralnoro.expressions.visuals.CustomTabInterface;
import com.ralnoro.expressions.visuals.ExpressionBuilderInterface;
import com.ralnoro.workspace.imsmc.visuals.FlatSplitPane;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class implements a basic functions tab which acts
 * as a component in the ExpressionPanel.  The basic functionality
 * is a categorized tree of functions where the labels display
 * the function name and the user is able to select a function
 * resulting in the help displaying in the right view.  At that point,
 * the user is able to double click to insert
 * the function in the text.
 *
 */
public class FunctionsTab extends JPanel implements
                                                         CustomTabInterface {
	/**
	 * Shared resource bundle that supplies the tree icons, the generated-help style block, the
	 * localized section headings and the page-reference format.
	 */
	private static final WAdminResource bundle = WAdminResource.getBundle(FunctionsTab.class);
	
    /**
     * The key suffix for the divider location.
     */
    private static final String DIVIDER_LOCATION_KEY = ".DividerLocation";

    /**
     * The name of the file contained in help\<lang> that has help
     * that was supplied by the database vendor and is present for
     * that vendor only.
     */
    private static final String TERADATA_HELP_FILE = "TeradataHelp.pdf";

    /**
     * The name of the file contained in help\<lang> that has help
     * that gets special treatment so that the user can provide
     * descriptions in a dialog.
     */
    private static final String USER_DEFINED_HELP_FILE = "UserDefinedHelp";

    /**
     * The icons used for showing folders and functions.
     */
    private static Icon FOLDER_ICON = bundle.getIcon("FunctionsTab.Folder.image");
    /**
     * Both icons load once when the class initializes and are shared by every tree;
     * FunctionTreeCellRenderer uses FUNCTION_ICON for leaves and FOLDER_ICON for every other node.
     */
    private static Icon FUNCTION_ICON = bundle.getIcon("FunctionsTab.Function.image");

    /**
     * The model that the functions tab is based on.
     */
    private FunctionsModel      m_mdlFunctions;
    /**
     * Tree adapter built over m_mdlFunctions in initialize; both listeners use it to map a
     * TreePath back to a Function and treat a null result as no function.
     */
    private FunctionsTreeModel  m_mdlTree;

    /**
     * Components
     */
    private JTree   m_treeFunctions;
    /**
     * Read-only HTML pane whose content is replaced either by setPage for file-based help or by
     * the document that generateHelpFor builds.
     */
    private JTextPane  m_txtHelp;
    private JScrollPane m_scrHelp;
    /**
     * The inner splitter taken from FlatSplitPane; its divider location is the only value that
     * saveSettings and restoreSettings persist.
     */
    private JSplitPane  m_splt;
    /**
     * Set only through setExpressionBuilder and null until then; setSelectedFunction,
     * insertFunction and the deferred selection all call it, so it must be assigned before the
     * tree is used.
     */
    private ExpressionPanel m_pnlExpression;

    /**
     * The location to start loading help files from
     */
    private static String s_sHelpPath;

    /**
     * The command used to open a PDF from the command line.  Empty when
     * the lookup was done but no command was found.
     */
    private static String s_sPDFOpenCommand;
    
    /**
     * The current selected function so that we know when they change
     */
    private Function  m_selectedFunction;

    /**
     * Default constructor when no model is provided
     */
    public FunctionsTab()
    {
        // Passing null makes the other constructor build the default model.
        this(null);
    }

    /**
     * Constructs the tab for the given model, or for a default model when null
     */
    public FunctionsTab (FunctionsModel mdlFunctions)
    {
        m_mdlFunctions = mdlFunctions;
        if (m_mdlFunctions == null)
        {
            // The default model reads bundles and files, so it is built only when the caller
            // supplies no model.
            m_mdlFunctions = createDefaultFunctionsModel();
        }

        // initialize must run after m_mdlFunctions is set, because the tree model wraps it.
        initialize();
    }

    /**
     * Creates the default functions model when one is not specified.
     * This loads the locale appropriate help and adds the user defined
     * functions for this workstation.
     */
    private FunctionsModel createDefaultFunctionsModel()
    {
        // The start time is used only for the debug timing line at the end.
        long start = System.currentTimeMillis();
        PropertiesFunctionsModel mdl = new PropertiesFunctionsModel();

        // Fills the model from the Functions bundle that sits beside ExpressionPanel, passing the
        // key prefix 'SQL.'.
        mdl.load(new WAdminResource(ExpressionPanel.class, "Functions"), "SQL.");
        // Passes the model and the locale help directory to FunctionsModelsUtilities; the
        // getHelpPath call here also caches s_sHelpPath for every later help lookup.
        FunctionsModelsUtilities.getHelpFilesForAllFunctions(mdl, getHelpPath());

        // keep the functions loaded so far; the SQL functions are matched against them
        Function[] allInitialFunctions = mdl.getAllFunctions();

        // Load functions from resource file first!
    	addAllTeradataFunctions(mdl);
        // Extra XML goes into the same target model after the vendor entries and before the SQL
        // entries.
        addExtraFunctions(mdl);
        
        // SQL entries are matched against the snapshot taken before the vendor and extra functions
        // were added, so only base functions can act as their source.
        addAllSQLFunctions(mdl, allInitialFunctions);
        // User-defined functions are loaded last, after every other step.
        addUserDefinedFunctions(mdl);
        long end = System.currentTimeMillis();
        // Elapsed milliseconds divided by 1000d gives seconds; for example, 1250 ms logs 1.25.
        Workspace.getDefaultLogger().debug("load model:"+((end-start)/1000d));
        return mdl;
    }

    /**
     * Reads the vendor XML from the file named by a system property, or from the XML resource
     * beside this class when the property is unset, then adds pushdown entries followed by the
     * vendor's own entries to the target.
     */
    private void addAllTeradataFunctions(AbstractFunctionsModel mdlTarget) {
        // allow options to set to a specific path. If not designated, look in class
        String sTeradataFunctionsPath = System.getProperty("ExpressionPanelTeradataFunctionsPath");
        InputStream strmTeradataFunctions = null;
        try {
            // A missing override file only logs a warning; the stream stays null, createModel
            // returns null, and nothing is added.
            strmTeradataFunctions = sTeradataFunctionsPath != null ? new FileInputStream(sTeradataFunctionsPath) :
                    FunctionsTab.class.getResourceAsStream("TeradataFunctions.xml");
        } catch (FileNotFoundException ex) {
            Workspace.getDefaultLogger().warn("Error opening expression panel Teradata functions: ", ex);
        }

        AbstractFunctionsModel mdlTeradata = createModel(strmTeradataFunctions);
        if (mdlTeradata == null)
        {
            return;
        }
        
        // Pushdown runs first, while the target still holds only the base functions, so its name
        // lookups can only find base entries.
        addPushdownFunctions(mdlTeradata, mdlTarget);
        addTeradataFunctions(mdlTeradata, mdlTarget);
    }

    /**
     * The SQL list always comes from the bundled resource; if the resource is absent the stream is
     * null and the whole step is skipped.
     */
    private void addAllSQLFunctions(AbstractFunctionsModel mdlTarget, Function[] allInitialFunctions) {
        InputStream strmSQLFunctions =
            FunctionsTab.class.getResourceAsStream("SQL_Functions.xml");
        
        AbstractFunctionsModel mdlSQL = createModel(strmSQLFunctions);
        if (mdlSQL == null)
        {
            return;
        }

        addSQLFunctions(mdlSQL, mdlTarget, allInitialFunctions);
    }

    /**
     * Copies each source category into a target category of the same name, creating it when
     * needed, and turns help-only entries into starred copies of the matching base functions.
     */
    private void addSQLFunctions(AbstractFunctionsModel mdlSource, AbstractFunctionsModel mdlTarget, Function[] allInitialFunctions) {
        Category[] sourceCategories = mdlSource.getCategories();

        for (int iCategory = 0; iCategory < sourceCategories.length; iCategory++) {
            Category thisCategory = sourceCategories[iCategory];
            // Passes the source category's name for both arguments of acquireCategory.
            Category categoryTarget = mdlTarget.acquireCategory(thisCategory.getName(), thisCategory.getName());
            Function[] functions = thisCategory.getFunctions();

            for (int iFunction = 0; iFunction < functions.length; iFunction++) {
                Function functionNew = null;
                Function thisFunction = functions[iFunction];

                if (thisFunction.getInsertString().length() == 0) { // these are existing functions that get help to display
                    // this code is what happens to the existing functions, the lower code is what happens to the one from the xml file.
                    String sName = thisFunction.getName();
                    // Maps several SQL names to the display names used in the base set; for
                    // example, ACOS is looked up as ARCOS and COUNT as COUNT(argument).
                    // addPushdownFunctions repeats the same table, so a change here needs the same
                    // change there.
                    if ("AVG".equalsIgnoreCase(sName)) {
                        sName = "AVG(argument)";
                    } else if ("COUNT".equalsIgnoreCase(sName)) {
                        sName = "COUNT(argument)";
                    } else if ("SUBSTR".equalsIgnoreCase(sName)) {
                        sName = "SUBSTR \"Extract\"";
                    } else if ("ACOS".equalsIgnoreCase(sName)) {
                        sName = "ARCOS";
                    } else if ("ASIN".equalsIgnoreCase(sName)) {
                        sName = "ARSIN";
                    }

                    String extraDescription = "";
                    String thisDescription = thisFunction.getDescription();
                    // A non-empty description is appended after two line breaks; for example, base
                    // 'Average' plus SQL 'Ignores nulls' gives 'Average<br/><br/>Ignores nulls'.
                    // The description must be non-null, because length() is called on it.
                    if (thisDescription.length() != 0) {
                        extraDescription = "<br/><br/>" + thisDescription;
                    }

                    // The lookup is an exact, case-sensitive match on display name in the base
                    // snapshot; when nothing matches, the entry is logged and dropped.
                    Function pdFunction = findFunction(allInitialFunctions, sName);
                    if (pdFunction == null) {
                        Workspace.getDefaultLogger().debug("No existing function found for " + thisFunction.getName());
                    } else {
                        // The new entry keeps the base function's name, tooltip, insert text and
                        // help file but shows the SQL name with ' *' appended; for example, 'ACOS
                        // *' inserts the text of the base function displayed as ARCOS.
                        functionNew = new BaseFunction(categoryTarget,
                                pdFunction.getName(),
                                thisFunction.getName() + " *",
                                pdFunction.getDescription() + extraDescription,
                                pdFunction.getToolTip(),
                                pdFunction.getInsertString(),
                                pdFunction.getHelpFileName());
                        // When the display name differs from the name, ignoring case, a second
                        // entry with the same content is added under the display name, so both
                        // spellings appear in the tree.
                        if (!thisFunction.getName().equalsIgnoreCase(thisFunction.getDisplayName())) {
                            Function secondFunc = null;
                            secondFunc = new BaseFunction(categoryTarget,
                                    thisFunction.getDisplayName(),
                                    thisFunction.getDisplayName() + " *",
                                    pdFunction.getDescription() + extraDescription,
                                    pdFunction.getToolTip(),
                                    pdFunction.getInsertString(),
                                    pdFunction.getHelpFileName());
                            categoryTarget.addFunction(secondFunc);
                        }
                    }
                } else {
                    // Entries that have insert text are copied with a null help file name, so
                    // showHelpFor generates their help; the help page range is carried across.
                    functionNew = new BaseFunction(categoryTarget,
                            thisFunction.getName(),
                            thisFunction.getDisplayName(),
                            thisFunction.getDescription(),
                            thisFunction.getToolTip(),
                            thisFunction.getInsertString(),
                            null,
                            thisFunction.getHelpPageRange());
                }
                // functionNew is null only when the base lookup failed.
                if (functionNew != null) {
                    categoryTarget.addFunction(functionNew);
                } 
            }
        }
    }

    /**
     * Creates a functions model from the stream and returns the model.
     * Returns null if the function list could not be loaded
     */
    private AbstractFunctionsModel createModel(InputStream inStream) {
        // A null stream comes from an absent resource or a failed file open, and returning null
        // lets each caller skip its step.
        if (inStream == null) {
            return null;
        }
        // Loads into a fresh model of its own, so categories can be picked and remapped before
        // anything reaches the target.
        AbstractFunctionsModel mdlFunctions = new PropertiesFunctionsModel();
        try {
            mdlFunctions.loadXML(inStream);
        } catch (IOException ex) {
            Workspace.getDefaultLogger().warn("Error reading expression panel Teradata functions: ", ex);
            // On a read error the partly loaded model is discarded; the finally block still closes
            // the stream.
            return null;
        } finally {
            try {
                inStream.close();
            } catch (IOException ex) {
                // A close failure is only logged and does not change the result.
                Workspace.getDefaultLogger().error(ex);
            }
        }
        return mdlFunctions;
    }

    /**
     * Copies each function of the file's vendor category into the target's vendor category and
     * points it at the vendor PDF name, which makes showHelpFor generate help with a page
     * reference.
     */
    private void addTeradataFunctions(AbstractFunctionsModel mdlTeradata, AbstractFunctionsModel mdlTarget) {
        // Build complete set of Teradata functions from those loaded from the file
        Category categoryTeradata = mdlTeradata.findCategory("Teradata");
        if (categoryTeradata == null) {
            return;
        }

        Function[] aTeradataFunctions = categoryTeradata.getFunctions();
        // Both early returns happen before acquireCategory, so an absent or empty source category
        // never creates an empty target category.
        if (aTeradataFunctions.length == 0) {
            return;
        }

        Category categoryTarget = mdlTarget.acquireCategory("Teradata", "Teradata");
        for (int iFunction = 0; iFunction < aTeradataFunctions.length; iFunction++) {
            String description = aTeradataFunctions[iFunction].getDescription();
            // Falls back to the insert string when the description is null or empty, so the
            // generated help still has a description line.
            if (description == null || description.length() == 0) {
                description = aTeradataFunctions[iFunction].getInsertString();
            }
            // The source name is used as both the name and the display name.
            Function functionNew = new BaseFunction(categoryTarget,
                    aTeradataFunctions[iFunction].getName(),
                    aTeradataFunctions[iFunction].getName(),
                    description,
                    aTeradataFunctions[iFunction].getToolTip(),
                    aTeradataFunctions[iFunction].getInsertString(),
                    TERADATA_HELP_FILE,
                    aTeradataFunctions[iFunction].getHelpPageRange());
            categoryTarget.addFunction(functionNew);
        }
    }

    /**
     * Turns the names in the file's pushdown category into starred copies of existing target
     * functions, placed in the vendor category.
     */
    private void addPushdownFunctions(AbstractFunctionsModel mdlTeradata, AbstractFunctionsModel mdlTarget) {
        // Build Pushdown functions based on provided XML list
        Category categoryTeradata = mdlTeradata.findCategory("Pushdown");
        if (categoryTeradata == null) {
            return;
        }

        Function[] aPushdownFunctions = categoryTeradata.getFunctions();
        if (aPushdownFunctions.length == 0) {
            return;
        }

        Category categoryTarget = mdlTarget.acquireCategory("Teradata", "Teradata");
        Function functionNew;
        // The snapshot is taken once, before the loop, so entries added here are never searched
        // and one pushdown name cannot match another.
        Function[] aAllFunctions = mdlTarget.getAllFunctions();
        for (int iFunction = 0; iFunction < aPushdownFunctions.length; iFunction++) {
            String sName = aPushdownFunctions[iFunction].getName();
            if ("AVG".equalsIgnoreCase(sName)) {
                sName = "AVG(argument)";
            } else if ("COUNT".equalsIgnoreCase(sName)) {
                sName = "COUNT(argument)";
            } else if ("SUBSTR".equalsIgnoreCase(sName)) {
                sName = "SUBSTR \"Extract\"";
            } else if ("ACOS".equalsIgnoreCase(sName)) {
                sName = "ARCOS";
            } else if ("ASIN".equalsIgnoreCase(sName)) {
                sName = "ARSIN";
            }

            // An unmatched name is only logged at debug level and skipped.
            Function function = findFunction(aAllFunctions, sName);
            if (function == null) {
                Workspace.getDefaultLogger().debug("No existing function found for " + aPushdownFunctions[iFunction].getName());
            } else {
                // The display name is the pushdown name plus ' *', and the base help file is kept,
                // unlike the vendor entries that point at the PDF.
                functionNew = new BaseFunction(categoryTarget,
                        function.getName(),
                        aPushdownFunctions[iFunction].getName() + " *",
                        function.getDescription(),
                        function.getToolTip(),
                        function.getInsertString(),
                        function.getHelpFileName());
                categoryTarget.addFunction(functionNew);
            }
        }
    }

    /**
     * Linear scan that returns the first exact, case-sensitive display-name match, or null; when
     * names repeat, the earliest one wins.
     */
    private Function findFunction(Function[] aFunctions, String sDisplayName) {
        for (int iFunction = 0; iFunction < aFunctions.length; iFunction++) {
            if (aFunctions[iFunction].getDisplayName().equals(sDisplayName)) {
                return aFunctions[iFunction];
            }
        }
        return null;
    }

    private void addExtraFunctions(AbstractFunctionsModel mdl) {
        // allow options to set to a specific path. If not designated, do nothing
        String sExtraFunctions = System.getProperty("ExpressionPanelAdditionalFunctionsPath");
        // With the property unset this step does nothing; a bad path only logs a warning.
        if (sExtraFunctions != null) {
            try {
            	loadFunctionsFromPathOrFile(mdl, sExtraFunctions);
            } catch (FileNotFoundException ex) {
                Workspace.getDefaultLogger().warn("Invalid path specified for additional expression panel functions: " +
                        ex.getLocalizedMessage());
            }
        }
    }

	/**
	 * Accepts a single file or a directory of XML files; a path that is neither is ignored without
	 * a message.
	 */
	private void loadFunctionsFromPathOrFile(AbstractFunctionsModel mdl,
			String sExtraFunctions) throws FileNotFoundException {
		File f = new File(sExtraFunctions);
		if (f.isFile())
		{
			// load the functions in the file
		    loadFunctionsFromFile(mdl, sExtraFunctions, "Error reading additional expression panel functions:");
		}
		else if (f.isDirectory())
		{
			// Only names ending in '.xml' pass; File.list gives no order guarantee, so the load
			// order of the files is unspecified.
			String[] contents = f.list(new FileExtensionFilter(".xml"));
			for (int i=0; i<contents.length; i++)
            {
			    // Child paths are joined with a backslash, the Windows separator.
			    loadFunctionsFromFile(mdl, sExtraFunctions+"\\"+contents[i], "Error reading additional expression panel functions:");
            }
		}
	}

	/**
	 * A missing file raises FileNotFoundException to the caller, which ends a directory loop
	 * early; a read error is only logged with sMessage in front.
	 */
	private void loadFunctionsFromFile(AbstractFunctionsModel mdl,
			String sExtraFunctions, String sMessage) throws FileNotFoundException
    {
		InputStream strmExtra = new FileInputStream(sExtraFunctions);

		try {
		    mdl.loadXML(strmExtra);
		} catch (IOException ex) {
		    Workspace.getDefaultLogger().warn(sMessage + ex.getLocalizedMessage());
		}
    }

    /**
     * Loads user-defined functions from the UserDefinedFunctionsPath property when it is set,
     * otherwise from UserDefinedFunctions.xml in the application data folder.
     */
    private void addUserDefinedFunctions(AbstractFunctionsModel mdl) {
        // allow options to set to a specific path.
        String sUDFunctionsFileName = System.getProperty("UserDefinedFunctionsPath");
        
        if (sUDFunctionsFileName == null) {
            sUDFunctionsFileName = Workspace.getAppDataFilePath("UserDefinedFunctions.xml");
        }
        // Skips loading when no path could be formed.
        if (sUDFunctionsFileName != null) {
            try {
            	// Goes through loadFunctionsFromPathOrFile, so a directory of XML files works here
            	// too; a missing file only logs a warning.
            	loadFunctionsFromPathOrFile(mdl, sUDFunctionsFileName);
            } catch (FileNotFoundException ex) {
                Workspace.getDefaultLogger().warn("Invalid path specified for additional expression panel functions: " +
                        ex.getLocalizedMessage());
            }
        }
    }

    /*********************************************************************
     *                         View Creation
     *********************************************************************/

    /**
     * Build the functions tree and the help view
     */
    private void initialize()
    {
        // set up the tree that shows the functions
        m_mdlTree = new FunctionsTreeModel(m_mdlFunctions);
        // Hiding the root makes categories the top-level rows.
        m_treeFunctions = new JTree(m_mdlTree);
        m_treeFunctions.setScrollsOnExpand(true);
        m_treeFunctions.setRootVisible(false);
        m_treeFunctions.setShowsRootHandles(false);
        m_treeFunctions.getSelectionModel().addTreeSelectionListener(new FunctionSelectionListener());
        // Single selection means each selection event carries at most one newly selected path.
        m_treeFunctions.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        m_treeFunctions.addMouseListener(new FunctionsTreeMouseListener());
        m_treeFunctions.setCellRenderer(new FunctionTreeCellRenderer());
        JScrollPane scrFunctions = new JScrollPane(m_treeFunctions);
        Border brdrInner = scrFunctions.getBorder();
        // The empty border sits outside the scroll pane's own border and adds 5 px on the right,
        // matching the 6 px added on the left of the help side.
        Border brdrOuter = BorderFactory.createEmptyBorder(0,0,0,5);
        scrFunctions.setBorder(BorderFactory.createCompoundBorder(brdrOuter, brdrInner));

        // set up the text area that shows the help
        m_txtHelp = new JTextPane();
        m_txtHelp.setEditable(false);
        m_txtHelp.setEditorKit(new HTMLEditorKit());
        m_txtHelp.addHyperlinkListener(new HelpHyperlinkListener());
        m_scrHelp = new JScrollPane(m_txtHelp);
        brdrInner = m_scrHelp.getBorder();
        brdrOuter = BorderFactory.createEmptyBorder(0,6,0,0);
        m_scrHelp.setBorder(BorderFactory.createCompoundBorder(brdrOuter, brdrInner));

        // layout the two components
        FlatSplitPane spltTemp = new FlatSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Only the inner JSplitPane from FlatSplitPane is kept and added to this panel;
        // getSplitPane exposes the same instance.
        m_splt = spltTemp.getSplitter();
        m_splt.setContinuousLayout(true);
        m_splt.setLeftComponent(scrFunctions);
        m_splt.setRightComponent(m_scrHelp);
        m_splt.setDividerSize(3);
        // A resize weight of 0.5 shares any added width equally between the tree and the help.
        m_splt.setResizeWeight(0.50d);
        setLayout(new BorderLayout());
        add(m_splt, BorderLayout.CENTER);
        // Preferred widths of 67 and 123 set the starting split near 35/65 (67 of 190), while the
        // computed heights are kept.
        scrFunctions.setPreferredSize(new Dimension(67, scrFunctions.getPreferredSize().height));
        m_scrHelp.setPreferredSize(new Dimension(123, m_scrHelp.getPreferredSize().height));
    }


    /*********************************************************************
     *                         Accessing
     *********************************************************************/

    /**
     * Sets the selected function which causes the help to change
     * and the insert buttons to enable/disable appropriately.
     */
    private void setSelectedFunction(Function function) {
        // The identity check makes repeated events for the same function do nothing, which avoids
        // reloading the help.
        if (function == m_selectedFunction)
        {
            return;
        }

        m_selectedFunction = function;
        // The expression panel is told that the insert state changed even when the new selection
        // is null, such as a category row.
        m_pnlExpression.insertExpressionTextChanged();
        // With no function selected, the help pane keeps its previous page.
        if (m_selectedFunction != null) {
            showHelpFor(m_selectedFunction);
        }
    }

    /**
     * Gets the selected function
     */
    private Function getSelectedFunction()
    {
        return m_selectedFunction;
    }

    /*********************************************************************
     *                  CustomTabInterface
     *********************************************************************/
    /*
     * @see com.ralnoro.expressions.visuals.CustomTabInterface#getSplitPane()
     */
    public JSplitPane getSplitPane()
    {
        return m_splt;
    }
    /*
     * @see com.ralnoro.expressions.visuals.CustomTabInterface#restoreSettings(java.lang.String, com.ralnoro.workspace.WorkspaceFile)
     */
    public void restoreSettings(String settingsKeyPrefix, WorkspaceFile appDefaults)
    {
        // When the key is absent, -1 is passed to setDividerLocation.
        m_splt.setDividerLocation(appDefaults.getPropertyInt(
            settingsKeyPrefix + DIVIDER_LOCATION_KEY,-1));
    }
    /*
     * @see com.ralnoro.expressions.visuals.CustomTabInterface#saveSettings(java.lang.String, com.ralnoro.workspace.WorkspaceFile)
     */
    public void saveSettings(String settingsKeyPrefix, WorkspaceFile appDefaults)
    {
        // The key is the prefix plus '.DividerLocation'; for example, prefix 'Expr.Functions'
        // stores 'Expr.Functions.DividerLocation'.
        appDefaults.setPropertyInt(
            settingsKeyPrefix + DIVIDER_LOCATION_KEY,
            m_splt.getDividerLocation());
    }
    /*
     * @see com.ralnoro.expressions.visuals.CustomTabInterface#isInsertButtonEnabled()
     */
    public boolean isInsertButtonEnabled()
    {
        // The insert button is enabled exactly when a function is selected.
        return getSelectedFunction() != null;
    }
    /*
     * @see com.ralnoro.expressions.visuals.CustomTabInterface#setExpressionBuilder(com.ralnoro.expressions.visuals.ExpressionBuilderInterface)
     */
    public void setExpressionBuilder(ExpressionBuilderInterface component)
    {
        // The builder must be an ExpressionPanel; any other type throws ClassCastException.
        m_pnlExpression = (ExpressionPanel)component;
    }
    /*
     * @see com.ralnoro.expressions.visuals.CustomTabInterface#getInsertText()
     */
    public String getInsertText()
    {
        // Inserts directly so that insertFunction can also select the placeholder, and returns an
        // empty string because the text is already in place.
        insertFunction(getSelectedFunction());
        return "";
    }
    /*
     * @see com.ralnoro.expressions.visuals.CustomTabInterface#insertTextChanged()
     */
    public void insertTextChanged()
    {
    }

    /*********************************************************************
     *                         FunctionSelectionListener
     *********************************************************************/
    /**
     * Listens to selection changes in the tree.
     */
    private class FunctionSelectionListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent ev)
        {
            // Maps the event's path to a function; a null result clears the stored selection.
            setSelectedFunction(m_mdlTree.getFunctionForPath(ev.getPath()));
        }
    }

    /*********************************************************************
     *                         FunctionTreeCellRenderer
     *********************************************************************/
    /**
     * Puts icons in front of the normal labels
     */
    private static class FunctionTreeCellRenderer extends DefaultTreeCellRenderer
    {
        public Component getTreeCellRendererComponent(JTree tree, Object node, boolean bSelected,
                boolean bExpanded, boolean bLeaf, int iRow, boolean bHasFocus)
        {
            // The superclass sets the text, colors and focus border; only the icon is replaced.
            JLabel lbl = (JLabel)super.getTreeCellRendererComponent(tree, node, bSelected,
                    bExpanded, bLeaf, iRow, bHasFocus);
            lbl.setIcon(bLeaf ? FUNCTION_ICON : FOLDER_ICON);
            return lbl;
        }
    }

    /*********************************************************************
     *                       FunctionsTreeMouseListener
     *********************************************************************/
    /**
     * Inserts when double clicked on a node
     */
    private class FunctionsTreeMouseListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent ev)
        {
            // Only left-button double clicks insert.
            if (ev.getClickCount() == 2 && ev.getButton() == MouseEvent.BUTTON1)
            {
                TreePath path = m_treeFunctions.getPathForLocation(ev.getX(), ev.getY());
                // The clicked row must be selected, which the tree's own press handling has done
                // by the second click; a click on empty space gives a null path and does nothing.
                if (path != null && m_treeFunctions.isPathSelected(path))
                {
                    Function function = m_mdlTree.getFunctionForPath(path);
                    if (function != null)
                    {
                        insertFunction(function);
                    }
                }
            }
        }
    }

    /**
     * Inserts the function text into the expression builder part of
     * the expression panel.
     */
    private void insertFunction(Function function)
    {
        // Guards the getInsertText path, where nothing may be selected.
        if (function == null) {
            return;
        }
        String sInsert = function.getInsertString();
        // The insert position is read before inserting, because insertion moves it and the
        // placeholder offsets are relative to it.
        int iInsert = m_pnlExpression.getInsertPosition();
        int iArgumentStart = sInsert.indexOf('<');
        // Finds the first '<' and the next '>' after it; a '<' at index 0 is ignored. For example,
        // 'ABS(<value>)' inserted at 10 has '<' at 4 and '>' at 10, so the selection covers 14 to
        // 21, exactly '<value>'.
        int iArgumentEnd = iArgumentStart > 0 ? sInsert.indexOf('>', iArgumentStart) : -1;
        m_pnlExpression.insertExpressionText(sInsert);
        if ((iArgumentStart > 0) && (iArgumentEnd > iArgumentStart))
        {
            // The selection is queued with invokeLater so it runs after the insertion's own
            // document and caret updates on the event thread.
            SwingUtilities.invokeLater(new SelectExpressionTextRunnable(
                iInsert + iArgumentStart,
                iInsert + iArgumentEnd + 1));
        }
    }


    /**
     * Runnable to facilitate highlighting text that gets inserted after text is entered.
     */
    private class SelectExpressionTextRunnable implements Runnable
    {
        /**
         * Absolute offsets in the expression text; the end is one past the closing '>', so it is
         * exclusive.
         */
        private int m_iStart;
        private int m_iEnd;

        public SelectExpressionTextRunnable(int iStart, int iEnd)
        {
            m_iStart = iStart;
            m_iEnd = iEnd;
        }
        public void run()
        {
            m_pnlExpression.selectExpressionText(m_iStart, m_iEnd);
        }
    }

    /*********************************************************************
     *                         Help Methods
     *********************************************************************/
    /**
     * Shows the help page requested.
     */
    private void showHelpFor(Function function)
    {
        // The wait cursor is set on the whole window, and the finally block resets it even when
        // loading fails.
        getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            String sHelpFileName = function.getHelpFileName();
            // A null name, the user-defined marker and the vendor PDF name all lead to generated
            // help; any other name is loaded as a file.
            if (sHelpFileName == null) {
                generateHelpFor(function);
            } else {
                if (USER_DEFINED_HELP_FILE.equals(sHelpFileName)) {
                    generateHelpFor(function);
                } else if (TERADATA_HELP_FILE.equals(sHelpFileName)) {
                    generateHelpFor(function);
                } else {
                    URL urlHelp;
                    // A leading '#' marks a name relative to the locale help folder; for example,
                    // '#abs.htm' with help path '/app/html/ExpressionPanelHelp/en/' loads
                    // '/app/html/ExpressionPanelHelp/en/abs.htm'.
                    if (sHelpFileName.startsWith("#")) {
                        urlHelp = new File(getHelpPath() + sHelpFileName.substring(1)).toURL();
                    } else {
                        urlHelp = new File(sHelpFileName).toURL();
                    }
                    Workspace.getDefaultLogger().debug(urlHelp);
                    m_txtHelp.setPage(urlHelp);
                }
            }
        }
        catch (MalformedURLException ex)
        {
            // Both failure branches fall back to generated help, so the pane shows something for
            // the new selection.
            Workspace.getDefaultLogger().error("", ex);
            // no help for this function
            generateHelpFor(function);
            return;
        } catch (IOException ex) {
            Workspace.getDefaultLogger().error("", ex);
            generateHelpFor(function);
            return;
        } finally
        {
            getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Determines the location of the help\<lang> location where html help
     * pages are found for functions.  This is based on overriding of
     * ExpressionPanelHelpPath to point to the location and the user locale.
     */
    private String getHelpPath()
    {
        // The result is cached for the whole JVM, so later changes to the locale or system
        // properties have no effect once the first call has run.
        if (s_sHelpPath != null)
        {
            return s_sHelpPath;
        }

        String sFileSeparator = System.getProperty("file.separator");
        StringBuffer sbPath = new StringBuffer(256);

        // set the overridable helpfile root directory
        String sOptionPath = System.getProperty("ExpressionPanelHelpPath");
        // The default root is the working directory's html/ExpressionPanelHelp folder.
        if (sOptionPath == null)
        {
            sbPath.append(System.getProperty("user.dir"));
            sbPath.append(sFileSeparator);
            sbPath.append("html");
            sbPath.append(sFileSeparator);
            sbPath.append("ExpressionPanelHelp");
        }
        else
        {
            sbPath.append(sOptionPath);
        }

        // set the help files for the locale
        sbPath.append(sFileSeparator);
        // lPath marks where the language part starts, so it can be replaced with 'en' without
        // rebuilding the path.
        int lPath = sbPath.length();
        // For example, with root /app/help and a German locale it tries /app/help/de and falls
        // back to /app/help/en.
        sbPath.append(Locale.getDefault().getLanguage());
        if (!new File(sbPath.toString()).isDirectory())
        {
            Workspace.getDefaultLogger().warn("Help directory for " +
                Locale.getDefault().getDisplayLanguage() + " not found: " + sbPath.toString());
            sbPath.replace(lPath, sbPath.length(), "en");
            if (!new File(sbPath.toString()).isDirectory())
            {
                // The path is cached even when the English folder is missing; file help then fails
                // in setPage and showHelpFor falls back to generated help.
                Workspace.getDefaultLogger().warn("Help directory for English not found: " + sbPath.toString());
            }
        }
        // The trailing separator lets callers append a file name directly.
        sbPath.append(sFileSeparator);
        s_sHelpPath = sbPath.toString();
        return s_sHelpPath;
    }

    /**
     * Builds the help from the name and description when no help page is specified.
     * The help page is generated in HTML from the properties stored in the Function.
     */
    private void generateHelpFor(Function function)
    {
        // Builds a small HTML page with the display name as title and heading, a description
        // paragraph, and Category and Syntax sections under localized headings, plus a page
        // reference for vendor entries.
        StringBuffer sbHelp = new StringBuffer();

        sbHelp.append("<html>");
        sbHelp.append("<head>");
        sbHelp.append("<meta http-equiv=\"Content-Type\" content=\"text/html\">");
        // put in explicit style to avoid the embedded stylesheet
        sbHelp.append(bundle.getString("FunctionsTab.GeneratedHelp.Style.lcl"));
        sbHelp.append("<title>");
        sbHelp.append(function.getDisplayName());
        sbHelp.append("</title>");
        sbHelp.append("</head>");
        sbHelp.append("<body>");
        sbHelp.append("<h1 style='margin-top:0in;margin-right:0in;margin-bottom:3.0pt;margin-left:0in;page-break-after:avoid;tab-stops:.25in .5in .75in'>");
        sbHelp.append("<b><span style='mso-bidi-font-family:Arial;mso-font-kerning:16.0pt'>");
        sbHelp.append(function.getDisplayName());
        sbHelp.append("<o:p></o:p></span></b></h1>");
        sbHelp.append("<p class=MsoNormal style='tab-stops:.25in .5in .75in'><span style='mso-bidi-font-family:Arial'>");
        sbHelp.append(function.getDescription());
        sbHelp.append("<o:p></o:p></span></p>");
        sbHelp.append("<h2 style='margin-top:12.0pt;margin-right:0in;margin-bottom:3.0pt;margin-left:");
        sbHelp.append(".25in;page-break-after:avoid;tab-stops:.25in .5in .75in'><b><span");
        sbHelp.append("style='mso-bidi-font-family:Arial'>").append(bundle.getString("FunctionsTab.GeneratedHelp.Category.txt")).append("<o:p></o:p></span></b></h2>");
        sbHelp.append("<p class=MsoNormal style='margin-top:0in;margin-right:0in;margin-bottom:6.0pt;");
        sbHelp.append("   margin-left:.25in;tab-stops:.25in .5in .75in'><span style='mso-bidi-font-family:");
        sbHelp.append("   Arial'>");
        sbHelp.append(function.getCategory().getDisplayName());
        sbHelp.append("<o:p></o:p></span></p>");
        sbHelp.append("<h2 style='margin-top:12.0pt;margin-right:0in;margin-bottom:3.0pt;margin-left:");
        sbHelp.append(".25in;page-break-after:avoid;tab-stops:.25in .5in .75in'><b><span");
        sbHelp.append("style='mso-bidi-font-family:Arial'>").append(bundle.getString("FunctionsTab.GeneratedHelp.Syntax.txt")).append("<o:p></o:p></span></b></h2>");
        sbHelp.append("<p class=MsoNormal style='margin-top:0in;margin-right:0in;margin-bottom:6.0pt;");
        sbHelp.append("   margin-left:.25in;tab-stops:.25in .5in .75in'><span style='mso-bidi-font-family:");
        sbHelp.append("   Arial'>");
        // replace < and > with entities when writing the insert string
        String sInsert = function.getInsertString();
        // In the Aggregate category the syntax section shows the tooltip instead of the insert
        // string.
        if ("Aggregate".equals(function.getCategoryName()))
        {
            sInsert = function.getToolTip();
        }
        // For example, 'ABS(<value>)' becomes 'ABS(&lt;value&gt;)', so placeholders show as text
        // and are not parsed as tags.
        for (int iInsert = 0; iInsert < sInsert.length(); iInsert++)
        {
            char c = sInsert.charAt(iInsert);
            switch(c)
            {
                case '<':
                    sbHelp.append("&lt;");
                    break;
                case '>':
                    sbHelp.append("&gt;");
                    break;
                default:
                    sbHelp.append(c);
            }
        }
        sbHelp.append("   <o:p></o:p></span></p>");
        // The cast requires entries in the vendor category to be BaseFunction objects, which holds
        // for those built in the vendor step; only the first element of the page range is shown.
        if ("Teradata".equals(function.getCategoryName()) &&
            ((BaseFunction)function).getHelpPageRange() != null) {
            String s = bundle.formatString("FunctionsTab.GeneratedHelp.SeeIn.fmt.txt",
                    function.getDisplayName(),
                    bundle.getString("FunctionsTab.GeneratedHelp.Document.lcl"),
                    new Integer(((BaseFunction) function).getHelpPageRange()[0]));
            sbHelp.append(s);
        }
        sbHelp.append("</body>");
        sbHelp.append("</html>");

        StringReader strm = new StringReader(sbHelp.toString());
        try
        {
            // Clears the pane and resets the content type before reading the new document into it.
            m_txtHelp.setText("");
            m_txtHelp.setContentType("text/html");
            // Clearing the 'stream' property stops JEditorPane from treating a later setPage for
            // the same URL as already loaded, so file help reloads after generated help.
            m_txtHelp.getDocument().putProperty("stream", null);
            m_txtHelp.getEditorKit().read(strm, m_txtHelp.getDocument(), 0);
            // Moving the caret to 0 scrolls the pane back to the top of the new page.
            m_txtHelp.setCaretPosition(0);
        }
        catch (IOException ex)
        {
            Workspace.getDefaultLogger().error("", ex);
        } catch (BadLocationException ex) {
            Workspace.getDefaultLogger().error("", ex);
        }

    }

    /**
     * Catches HTML browser events for the help page.
     */
    private class HelpHyperlinkListener implements HyperlinkListener
    {
        public void hyperlinkUpdate(HyperlinkEvent ev)
        {
            // Only clicks (ACTIVATED) are handled; hover enter and exit events are ignored.
            if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
                URL url = ev.getURL();
                String sDescription = ev.getDescription();
                // when description starts with Teradata#, show the PDF in acrobat or explorer
                if (sDescription.startsWith("Teradata#"))
                {
                    // Keeps everything after the 9-character prefix and appends PDF view options;
                    // for example, 'page=42' becomes
                    // 'page=42&pagemode=none&toolbar=0&navpanes=0&zoom=100'.
                    String sOptions = sDescription.substring(9) + "&pagemode=none&toolbar=0&navpanes=0&zoom=100";
                    // A system property can point to the PDF; otherwise the vendor PDF in the
                    // locale help folder is used.
                    String sTeradataHelpPath = System.getProperty("ExpressionPanelTeradataHelpPath");
                    if (sTeradataHelpPath == null) {
                        sTeradataHelpPath = getHelpPath() + TERADATA_HELP_FILE;
                    }
                    String sPDFOpenCommand = getPDFOpenCommand();
                    String sCommand;
                    if (sPDFOpenCommand != null)
                    {
                        // With a known reader command, the options go after /A and the quoted PDF
                        // path comes last.
                        sCommand = sPDFOpenCommand + " /A \"" + sOptions + "\" \"" + sTeradataHelpPath + "\"";
                    }
                    else
                    {
                        sCommand = "explorer.exe \"file://" + sTeradataHelpPath + "#" + sOptions + "\"";
                    }

                    Workspace.getDefaultLogger().debug("Command to show Teradata help: " + sCommand);
                    try
                    {
                        Runtime.getRuntime().exec(sCommand);
                    }
                    catch (IOException ex)
                    {
                        Workspace.getDefaultLogger().error(ex.getLocalizedMessage());
                    }
                }
                else
                {
                    // http links open in the Windows default handler through url.dll; any other
                    // URL, such as a link to another local help page, loads in the pane.
                    if (url.toString().startsWith("http:"))
                    {
                        try
                        {
                            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url.toString());
                        }
                        catch (IOException ex)
                        {
                            Workspace.getDefaultLogger().error(ex.getLocalizedMessage());
                        }
                    }
                    else
                    {
                        try
                        {
                            m_txtHelp.setPage(url);
                        }
                        catch (IOException ex)
                        {
                            Workspace.getDefaultLogger().error("", ex);
                            // On failure the pane shows a short message with the URL that could
                            // not be loaded.
                            m_txtHelp.setText("<b>Help not found: </b> " + ev.getURL());
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the command that opens PDF files by exporting keys from
     * the registry.  Returns null when no command could be found.
     */
    private String getPDFOpenCommand()
    {
        // when command known, quit.
        if (s_sPDFOpenCommand != null)
        {
            // An empty cached value stands for a lookup already tried that found nothing, so the
            // registry is queried at most once per JVM.
            return s_sPDFOpenCommand.length() != 0 ? s_sPDFOpenCommand : null;
        }
        else
        {
            // put in something to prevent trying to load again
            s_sPDFOpenCommand = "";
        }

        String sTempDir = System.getProperty("java.io.tmpdir");
        String sPDFOpenWithListFileName = sTempDir + "PDFOpenWithList.txt";
        // Exports the .pdf OpenWithList registry key to a temporary file with regedit /e.
        String sCommand = "regedit /e " + sPDFOpenWithListFileName + " HKEY_CLASSES_ROOT\\.pdf\\OpenWithList";
        Workspace.getDefaultLogger().debug("Get PDF Open With List Command: " + sCommand);
        try
        {
            Process p = Runtime.getRuntime().exec(sCommand);
            // Waits for regedit to exit so the export file exists before it is read.
            p.waitFor();

            // read the registry key
            StringBuffer sb = readFile(sPDFOpenWithListFileName);

            try
            {
                // get the application name
                // [HKEY_CLASSES_ROOT\.pdf\OpenWithList\AcroRd32.exe]
                String sOpenApplicationKey = "[HKEY_CLASSES_ROOT\\.pdf\\OpenWithList\\";
                // The first subkey line gives the application; for example,
                // '[HKEY_CLASSES_ROOT\.pdf\OpenWithList\view.exe]' yields 'view.exe'. Only the
                // first listed application is used.
                int iOpenApplicationStart = sb.indexOf(sOpenApplicationKey);
                if (iOpenApplicationStart < 0)
                {
                    return null;
                }
                int iOpenApplicationEnd = sb.indexOf("]", iOpenApplicationStart);
                if (iOpenApplicationEnd < 0)
                {
                    return null;
                }
                String sOpenApplication = sb.substring(
                        iOpenApplicationStart + sOpenApplicationKey.length(),
                        iOpenApplicationEnd);
                Workspace.getDefaultLogger().debug(
                        "PDF Open Application Name: " + sOpenApplication);

                // get the command used for the application
                String sOpenCommandKey = "HKEY_CLASSES_ROOT\\Applications\\" + sOpenApplication +
                    "\\shell\\Read\\command";
                String sPDFOpenCommandFileName = sTempDir + "PDFOpenWithExecutable.txt";
                sCommand = "regedit /e " + sPDFOpenCommandFileName + " " + sOpenCommandKey;
                Workspace.getDefaultLogger().debug("Get PDF Open Command Command: " + sCommand);
                p = Runtime.getRuntime().exec(sCommand);
                p.waitFor();

                sb = readFile(sPDFOpenCommandFileName);

                try
                {
                    // strip out the text around the command, which follows the
                    // key line in the form @="\"<command>\"..., and unescape backslashes
                    int iPDFOpenCommandStart = sb.indexOf(sOpenCommandKey);
                    if (iPDFOpenCommandStart < 0)
                    {
                        return null;
                    }
                    // Moves past the key, ']', the newline added by readFile, '@=' and the opening
                    // quote and backslash of the value. For an export line
                    // @="\"C:\\Apps\\view.exe\" \"%1\"", this lands on the quote before C:.
                    iPDFOpenCommandStart += (sOpenCommandKey.length() + ("]\n@=\"\\").length());
                    int iDoubleBackSlash = sb.indexOf("\\\\", iPDFOpenCommandStart);
                    // Collapses each escaped double backslash to one, from the command start to
                    // the end of the buffer, before the end search; the example becomes
                    // "C:\Apps\view.exe\" \"%1\"".
                    while (iDoubleBackSlash > 1)
                    {
                        sb.replace(iDoubleBackSlash, iDoubleBackSlash + 2, "\\");
                        iDoubleBackSlash = sb.indexOf("\\\\", iDoubleBackSlash + 1);
                    }
                    // The end is the first backslash-quote after the start, so the example yields
                    // "C:\Apps\view.exe with the closing quote added below.
                    int iPDFOpenCommandEnd = sb.indexOf("\\\"", iPDFOpenCommandStart);
                    if (iPDFOpenCommandEnd < 0)
                    {
                        return null;
                    }
                    // close the quote that opened the executable path
                    s_sPDFOpenCommand = sb.substring(iPDFOpenCommandStart, iPDFOpenCommandEnd) + "\"";
                    return s_sPDFOpenCommand;
                }
                finally
                {
                    // Both temporary export files are deleted in finally blocks, so they are
                    // removed even on an early return.
                    new File(sPDFOpenCommandFileName).delete();
                }
            }
            finally
            {
                new File(sPDFOpenWithListFileName).delete();
            }
        }
        catch (IOException ex)
        {
            // On any failure the cached value stays empty, so later calls return null without
            // retrying.
            Workspace.getDefaultLogger().warn(ex);
        }
        catch (InterruptedException ex)
        {
            Workspace.getDefaultLogger().warn(ex);
        }

        return null;
    }

    /**
     * Reads a unicode text file into one big string buffer
     */
    private StringBuffer readFile(String sFileName) throws IOException
    {
        FileInputStream strm = new FileInputStream(sFileName);
        // The 'Unicode' charset decodes UTF-16 and uses the byte-order mark to pick the byte
        // order, which suits the files regedit /e writes.
        InputStreamReader charReader = new InputStreamReader(strm, "Unicode");
        BufferedReader rdr = new BufferedReader(charReader);

        try
        {
            StringBuffer sb = new StringBuffer(8192);
            String s = rdr.readLine();
            while(s != null)
            {
                // Each line ends in '\n' whatever terminator the file used, which the ']\n' offset
                // in getPDFOpenCommand depends on.
                sb.append(s).append('\n');
                s = rdr.readLine();
            }
            return sb;
        }
        finally
        {
            // Closing the outer reader also closes the file stream.
            rdr.close();
        }
    }
    
    /**
     * Accepts names that end with the given suffix; the match is case-sensitive, so '.XML' files
     * are skipped, and the constructor always replaces the '*' default.
     */
    public class FileExtensionFilter implements FilenameFilter
    {
    	private String ext = "*";
    	public FileExtensionFilter(String ext)
    	{
    		this.ext = ext;
    	}
    	public boolean accept(File dir, String name)
    	{
    		if (name.endsWith(ext))
    		{
    			return true;
    		}
    		return false;
    	}
    }
}
