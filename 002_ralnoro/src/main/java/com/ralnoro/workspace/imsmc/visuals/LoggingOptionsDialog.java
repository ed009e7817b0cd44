/*
 * A modal dialog that gathers logging settings and turns them into a comma-separated pattern, and
 * also applies such a pattern. The user picks a default level, up to four package/level rows and
 * an output file; getPatternString reads those components and serializes them as key,value pairs.
 * setDebuggingBasedOnPattern parses such a pattern and hands the result either to
 * Workspace.setLoggingPriorities or to an XML configuration written to a temp file, which a system
 * property then points at. The descriptor vector m_LOPD is shared by both directions: it supplies
 * the package combo labels and maps labels to tokens and tokens to package names. The constructor
 * runs init, which creates every component the getters later read.
 */
package com.ralnoro.workspace.imsmc.visuals;

import com.ralnoro.services.util.XMLUtil;
import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.imsmc.ApplicationResource;
import com.ralnoro.workspace.imsmc.Logger;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * The dialog box for IMS logging options.
 * Basically you use this in a constructor that you pass a
 * set of LoggingOptionsPackageDescriptor objects which describe the
 * logging categories that you will offer to users.
 */

public class LoggingOptionsDialog extends BaseDialog
{
	/**
	 * UID
	 */
	private static final long serialVersionUID = -6271721535829072624L;

	// ------------------------------------------------------------------------
	//
	// Fields
	//
	// ------------------------------------------------------------------------

	protected Vector /*String[]*/ m_levelList = null;
	/**
	 * Built lazily by makePackageCombo from the localized names of m_LOPD, in order, plus a final
	 * empty entry; the same Vector instance is passed to all four package combos.
	 */
	protected Vector /*String[]*/ m_packageList = null;

	/**
	 * Used for lookups in both directions: getTokenString turns a shown label into its token, and
	 * getPackageNameForToken turns a token into its package name. Each lookup returns the first
	 * match, so with duplicate labels or tokens the earlier descriptor wins.
	 */
	protected Vector /*LoggingOptionsPackageDescriptor[]*/ m_LOPD = null;

	/**
	 * These components are created in init and afterwards only read. Row n uses m_logNPackage,
	 * m_packageN and m_logNLevel together, where n runs from 1 to 4.
	 */
	protected BaseComboBox m_defaultLogging = null;
	protected JTextField m_outputFile = null;
	protected JButton m_browseButton = null;
	
	protected BaseComboBox m_log1Package = null;
	protected BaseComboBox m_log1Level = null;
	
	protected BaseComboBox m_log2Package = null;
	protected BaseComboBox m_log2Level = null;
	
	protected BaseComboBox m_log3Package = null;
	protected BaseComboBox m_log3Level = null;
	
	protected BaseComboBox m_log4Package = null;
	protected BaseComboBox m_log4Level = null;
	
	protected JTextField m_package1 = null;
	protected JTextField m_package2 = null;
	protected JTextField m_package3 = null;
	protected JTextField m_package4 = null;
	
	/**
	 * Serves as the initial text of the output field and as the fallback in getLoggingFile when
	 * that field is blank.
	 */
	protected String m_DefaultLogName;
	
	// ------------------------------------------------------------------------
	//
	// Static Fields
	//
	// ------------------------------------------------------------------------

	static ApplicationResource bundle = new ApplicationResource(LoggingOptionsDialog.class);
	
	/**
	 * Loaded once per class from the bundle. getLevelString recognizes a combo selection only by
	 * comparing it against these same strings, so the combo entries and these fields must stay
	 * identical.
	 */
	private static String sFatal = bundle.getString("LoggingOptionsDialog.DebugLevelfatal.txt");
	private static String sError = bundle.getString("LoggingOptionsDialog.DebugLevelerror.txt");
	private static String sWarn  = bundle.getString("LoggingOptionsDialog.DebugLevelwarn.txt");
	private static String sInfo  = bundle.getString("LoggingOptionsDialog.DebugLevelinfo.txt");
	private static String sDebug = bundle.getString("LoggingOptionsDialog.DebugLeveldebug.txt");
	
	// ------------------------------------------------------------------------
	//
	// Constructors
	//
	// ------------------------------------------------------------------------

	/**
	 * Constructs a LoggingOptionsDialog.
	 *
	 * @param parent the parent window of this dialog
	 * @param javahelp the helper object for Java Help
	 */
	public LoggingOptionsDialog(JFrame parent, SASJavaHelp javahelp, String appDefaultLogName, Vector /*LoggingOptionsPackageDescriptor[]*/ loggingOptionsPackageDescriptors)
	{
		super(parent,true);
		
		m_DefaultLogName = appDefaultLogName;
		
		// The field holds the caller's Vector reference. With null, four built-in descriptors are
		// used instead, each pairing a token, a localized label and a package name.
		m_LOPD = loggingOptionsPackageDescriptors;
		
		if (m_LOPD == null)
		{
		    m_LOPD = new Vector(); 
		
		    m_LOPD.add(new LoggingOptionsPackageDescriptor("storedProcess", bundle.getString("LoggingOptionsDialog.DebugComponentstoredprocess.txt"), "com.ralnoro.iquery.dataretrieval.StoredProcessHandler"));
			m_LOPD.add(new LoggingOptionsPackageDescriptor("metadata", bundle.getString("LoggingOptionsDialog.DebugComponentmetadata.txt"), "com.ralnoro.metadata"));
			m_LOPD.add(new LoggingOptionsPackageDescriptor("mapStudio", bundle.getString("LoggingOptionsDialog.DebugComponentmapstudio.txt"), "com.ralnoro.apps.mapStudio"));
			m_LOPD.add(new LoggingOptionsPackageDescriptor("iquery", bundle.getString("LoggingOptionsDialog.DebugComponentiquery.txt"), "com.ralnoro.iquery"));	
		}
		
		try
		{
			// The busy state is cleared in the finally block, so it ends even if setting the
			// title, setting the help ID or init throws.
			WindowUtil.busyOn(this);
	
			setTitle(bundle.getString("LoggingOptionsDialog.DialogTitle.txt"));
						
			if (javahelp != null)
			{
				setHelpID(javahelp,"diagsettings","about");
			}
	
			// init must run before any getter, because it creates every component that
			// getPatternString, getLoggingFile and onOK read.
			init();
		}
		finally
		{
			WindowUtil.busyOff(this);
		}
	}

	/**
	 * Constructs a LoggingOptionsDialog using the default logging parameters.
	 * @param parent the parent window of this dialog
	 * @param javahelp the helper object for Java Help
	 * @param appDefaultLogName a default log file name to use
	 */
	public LoggingOptionsDialog(JFrame parent, SASJavaHelp javahelp, String appDefaultLogName)
	{
		// Passing null descriptors selects the four built-in ones.
		this(parent, javahelp, appDefaultLogName, null);
	}

	//------------------------------------------------------------------------
	//
	// Methods
	//
	// ------------------------------------------------------------------------

	private BaseComboBox makeLevelCombo()
	{
		// The list is built on the first call and reused by all five level combos. Its order
		// (Fatal, Error, Warn, Info, Debug) determines what the selected index below refers to.
		if (m_levelList == null)
		{
			m_levelList = new Vector();
			m_levelList.add(sFatal);
			m_levelList.add(sError);
			m_levelList.add(sWarn);
			m_levelList.add(sInfo);
			m_levelList.add(sDebug);
		}
		
		BaseComboBox ret = new BaseComboBox(m_levelList);
		
		// Index 1 is the sError entry, so every level combo starts at error.
		ret.setSelectedIndex(1);
		
		return ret;
	}
	
	private BaseComboBox makePackageCombo()
	{
		if (m_packageList == null)
		{
			m_packageList = new Vector();
			
			for (int i = 0; i < m_LOPD.size(); i++)
			{
				m_packageList.add(((LoggingOptionsPackageDescriptor)m_LOPD.elementAt(i)).getLocalizedName());
			}
			
			// The trailing empty entry stands for no area. getTokenString finds no descriptor for
			// it and returns an empty token, so getClause skips the row unless its text field
			// holds a package.
			m_packageList.add("");
		}
		
		BaseComboBox ret = new BaseComboBox(m_packageList);
		
		// Selecting "" puts each new package combo on that empty entry.
		ret.setSelectedItem("");
		
		return ret;
	}
	
	/**
	 * Initializes the dialog box.
	 */
	private void init()
	{
	    // Row counter for the grid. Column 0 holds the numbered markers, column 1 the combos and
	    // the output field, column 2 the "or" label, column 3 the typed package, and column 4 the
	    // levels and the Browse button.
	    int gridy = 1;

		//
		// Create the main panel of the dialog
		//
		GridBagPanel mainPanel = new GridBagPanel();
	
		mainPanel.addLabel (0,gridy,bundle.getString("LoggingOptionsDialog.ExplanationGeneral.txt"),5,1,1,0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
		gridy++;
		
		mainPanel.addLabel(0,gridy,bundle.getString("LoggingOptionsDialog.oneParen.txt"));
		mainPanel.addLabel(1,gridy,bundle.getString("LoggingOptionsDialog.ExplanationDefault.txt"),4,1,1,0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
		gridy++;
		
		mainPanel.addLabel(1, gridy, bundle.getString("LoggingOptionsDialog.DefaultLoggingLabel.txt"));
		gridy++;
		
		m_defaultLogging = makeLevelCombo();
		mainPanel.addComponent(1, gridy, m_defaultLogging, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		gridy++;
		
		mainPanel.addLabel(0, gridy, bundle.getString("LoggingOptionsDialog.twoParen.txt"));
		mainPanel.addLabel(1, gridy, bundle.getString("LoggingOptionsDialog.ExplanationPairs.txt"), 4, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		gridy++;
		
		mainPanel.addLabel(1, gridy, bundle.getString("LoggingOptionsDialog.AreaOrPackageLabel.txt"));
		mainPanel.addLabel(3, gridy, bundle.getString("LoggingOptionsDialog.PackageLabel.txt"));
		mainPanel.addLabel(4, gridy, bundle.getString("LoggingOptionsDialog.LevelLabel.txt"));
		gridy++;
		
		// Each of the four rows offers a package either by choosing a known area in column 1 or by
		// typing a name in column 3; getClause prefers the typed name.
		m_log1Package = makePackageCombo();
		mainPanel.addComponent(1,gridy,m_log1Package,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addLabel(2,gridy,bundle.getString("LoggingOptionsDialog.or.txt"));
		
		m_package1 = mainPanel.addTextField(3, gridy,null);
		
		m_log1Level = makeLevelCombo();
		mainPanel.addComponent(4,gridy,m_log1Level,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		gridy++;
		
		m_log2Package = makePackageCombo();
		mainPanel.addComponent(1,gridy,m_log2Package,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addLabel(2,gridy,bundle.getString("LoggingOptionsDialog.or.txt"));
		
		m_package2 = mainPanel.addTextField(3, gridy,null);
		
		m_log2Level = makeLevelCombo();
		mainPanel.addComponent(4,gridy,m_log2Level,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		gridy++;
		
		m_log3Package = makePackageCombo();
		mainPanel.addComponent(1,gridy,m_log3Package,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addLabel(2,gridy,bundle.getString("LoggingOptionsDialog.or.txt"));
		
		m_package3 = mainPanel.addTextField(3, gridy,null);
		
		m_log3Level = makeLevelCombo();
		mainPanel.addComponent(4,gridy,m_log3Level,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		gridy++;
		
		m_log4Package = makePackageCombo();
		mainPanel.addComponent(1,gridy,m_log4Package,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addLabel(2,gridy,bundle.getString("LoggingOptionsDialog.or.txt"));
		
		m_package4 = mainPanel.addTextField(3, gridy,null);
				
		m_log4Level = makeLevelCombo();
		mainPanel.addComponent(4,gridy,m_log4Level,1,1,1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);	
		gridy++;
		
		mainPanel.addLabel(0,gridy,bundle.getString("LoggingOptionsDialog.threeParen.txt"),1,1,1,0, GridBagConstraints.SOUTHWEST,GridBagConstraints.HORIZONTAL);
		mainPanel.addLabel(1,gridy,bundle.getString("LoggingOptionsDialog.ExplanationOutputFile.txt"),4,1,1,0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
		gridy++;
		
		mainPanel.addLabel(1, gridy, bundle.getString("LoggingOptionsDialog.LoggingOutputFileLabel.txt"));
		gridy++;
		
		// The field starts with the default log name. getLoggingFile adds the home directory later
		// if the text contains no separator.
		m_outputFile = mainPanel.addTextField(1, gridy, m_DefaultLogName, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		
		m_browseButton = mainPanel.addButton(4,gridy,bundle.getString("Common.Browse....txt"),1,1,1,0, GridBagConstraints.CENTER,GridBagConstraints.NONE, 0,0,6,6);
		
		gridy++;
		
		setDialogPanel(mainPanel);	
		
		m_browseButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// getLoggingFile already fills a blank field and adds a directory, so
						// filepath is never empty here.
						String filepath = getLoggingFile();
						
						int pathindex = filepath.lastIndexOf(System.getProperty("file.separator"));
						
						// Only the part before the last separator is kept, so the chooser opens in
						// the file's directory. When the only separator is at index 0, as in
						// "/app.log", the whole string is kept.
						if (pathindex > 0)
						{
							filepath = filepath.substring(0, pathindex);
						}
						
						JFileChooser chooser = new JFileChooser(filepath);
						
						chooser.setDialogTitle(bundle.getString("LoggingOptionsDialog.BrowseDialogTitle.txt")); 
						
						// Only an approved choice changes the field; cancelling leaves the current
						// text in place.
						int returnVal = chooser.showOpenDialog(LoggingOptionsDialog.this);

						if (returnVal == JFileChooser.APPROVE_OPTION) 
						{
							String fileSelected = chooser.getSelectedFile().getAbsolutePath();

							Logger.debug("You chose log file: " + fileSelected, this);

							m_outputFile.setText(fileSelected);
						}
					}
				});	
	}

	/**
	 * Builds one "package,LEVEL" pair for a row, and a typed package wins. Text "com.foo" with
	 * Debug gives "com.foo,DEBUG". With blank text and a built-in area chosen, the result is its
	 * token, e.g. "metadata,ERROR". With the empty area entry the result is "", and
	 * getPatternString leaves the row out.
	 */
	private String getClause(JComboBox areacombo, JTextField textarea, JComboBox levelcombo)
	{
		String ret = "";
		
		// The typed text is trimmed before use, so whitespace-only input counts as blank.
		ret += textarea.getText().trim();
	
		if (ret.trim().length() == 0)
		{
			String areatext = getTokenString (areacombo);
		
			if (areatext.trim().length() > 0)
			{
				ret += areatext;
				
				ret += ",";
				
				ret += getLevelString (levelcombo);
			}
		}
		else
		{
			ret += ",";
			
			ret += getLevelString (levelcombo);
		}
		
		return ret;
	}
	
	/**
	 * Maps the combo's shown label back to a descriptor token by exact match on getLocalizedName.
	 * The empty entry, or any unmatched label, yields "".
	 */
	private String getTokenString (JComboBox pkgcombo)
	{
		String pkgtext = pkgcombo.getSelectedItem().toString();
		
		String retval = "";
		
		for (int i = 0; i < m_LOPD.size(); i++)
		{
			LoggingOptionsPackageDescriptor lopd = (LoggingOptionsPackageDescriptor)m_LOPD.elementAt(i);
			
			if (pkgtext.equals(lopd.getLocalizedName()))
			{
				return lopd.getTokenName();
			}
		}
		
		return retval;
	}
	
	/**
	 * Turns a localized level label into the fixed English name used in patterns. Any label that
	 * matches none of the first four strings falls to DEBUG, so the result is never empty.
	 */
	private String getLevelString (JComboBox levelcombo)
	{
		String leveltext = levelcombo.getSelectedItem().toString();
		
		String retval = "";
		
		if (leveltext.equals(sFatal))
		{
			retval = "FATAL";
		}
		else if (leveltext.equals(sError))
		{
			retval = "ERROR";
		}
		else if (leveltext.equals(sWarn))
		{
			retval = "WARN";
		}
		else if (leveltext.equals(sInfo))
		{
			retval = "INFO";
		}
		else
		{
			retval = "DEBUG";
		}
		
		return retval;
	}
	
	/**
	 * Get the logging file name
	 * @return logging file.
	 */
	public String getLoggingFile()
	{
		// Example where the separator is "/": "app.log" becomes the user.home value followed by
		// "/app.log", while "/tmp/x.log" is returned as is. A blank field first falls back to
		// m_DefaultLogName and then goes through the same check.
		String retValue = m_outputFile.getText().trim();	
		
		if (retValue.length() == 0)
		{
			retValue = m_DefaultLogName;
		}
		
		// The test looks for a separator anywhere in the name, so a relative path such as
		// "logs/app.log" is returned without the home directory.
		if (retValue.indexOf(System.getProperty("file.separator")) < 0)
		{
			retValue = System.getProperty("user.home") + System.getProperty("file.separator") + retValue;
		}
		
		return retValue;
	}
	
    /**
     * Serializes the dialog into the form setDebuggingBasedOnPattern parses. DEFAULT and its level
     * come first, then LOGFILE and the path, then each non-empty row pair in row order. Example:
     * Error default, file /tmp/a.log, row 1 typed "com.foo" at Debug and the other rows empty
     * gives "DEFAULT,ERROR,LOGFILE,/tmp/a.log,com.foo,DEBUG".
     */
    public String getPatternString()
    {
        String retval = "";
        
        String currentsel = null;
        
        // getLevelString always returns a level, so the DEFAULT pair is always present and always
        // first.
        currentsel = getLevelString(m_defaultLogging);
        
        if (currentsel.trim().length() > 0)
        {
            if (retval.trim().length() > 0)
            {
                retval += ",";
            }
            
            retval += "DEFAULT,";
                
            retval += currentsel.trim();
        }
        
        // Output file setting
        String outfile = getLoggingFile();
        
        if (outfile.length() > 0) 
        {
	        if (retval.trim().length() > 0)
	        {
	            retval += ",";
	        }
	        
	        retval += "LOGFILE,";
	        
	        retval += outfile;
        }
        
        // A row whose clause is empty adds nothing, and commas go only between non-empty parts, so
        // skipped rows leave no empty fields.
        currentsel = getClause(m_log1Package, m_package1, m_log1Level);
        
        if (currentsel.trim().length() > 0)
        {
            if (retval.trim().length() > 0)
            {
                retval += ",";
            }
                
            retval += currentsel.trim();
        }
        
        currentsel = getClause(m_log2Package, m_package2, m_log2Level);
        
        if (currentsel.trim().length() > 0)
        {
            if (retval.trim().length() > 0)
            {
                retval += ",";
            }
                
            retval += currentsel.trim();
        }
        
        currentsel = getClause(m_log3Package, m_package3, m_log3Level);
        
        if (currentsel.trim().length() > 0)
        {
            if (retval.trim().length() > 0)
            {
                retval += ",";
            }
                
            retval += currentsel.trim();
        }
        
        currentsel = getClause(m_log4Package, m_package4, m_log4Level);
        
        if (currentsel.trim().length() > 0)
        {
            if (retval.trim().length() > 0)
            {
                retval += ",";
            }
                
            retval += currentsel.trim();
        }
      
        Logger.debug("Returned pattern string:" + retval, this);
        
        return retval;
    }
    
    public void onOK()
    {
        // Only a file that exists and is not writable blocks closing. A file that does not exist
        // yet passes without any check of its directory.
        File logfile = new File(getLoggingFile());
        
        if (logfile.exists() && !logfile.canWrite())
        {
            // The dialog stays open after the message, because super.onOK is not called on this
            // path.
            MessageBox.showMessageBox(this, bundle.getString("LoggingOptionsDialogErrorTitle.txt"),bundle.getString("LoggingOptionsDialog.LoggingOutputFileError.txt"));
        }
        else
        {
            super.onOK();
        }
    }
	
	// -----------------------------------------------------------------------
	//
	// Patterns
	//
	// -----------------------------------------------------------------------

	/**
	 * Splits the input at each comma; a trailing piece is kept only if it
	 * is not blank.
	 */
	private static Vector getWords(String userInput)
	{
	    // Example: "a,,b , c " gives "a", "", "b " and "c". Pieces before a comma are kept as they
	    // are, even when empty or padded; only the last piece is trimmed.
	    Vector words = new Vector();
	    
	    String leftovers = userInput;
	    
	    while (leftovers.indexOf(",") > -1)
	    {
	        int equal = leftovers.indexOf(",");
	        
	        String word = leftovers.substring(0,equal);
	        
	        leftovers = leftovers.substring(equal+1, leftovers.length()); 
	        
	        words.addElement(word);
	    }
	    
	    if (leftovers.trim().length() > 0)
	    {
	        words.addElement(leftovers.trim());
	    }
	    
	    return words;
	}
	
	// -----------------------------------------------------------------------
	
	/**
	 * Set the debug based on the input user pattern.
	 * 
	 * @param userInput a pattern descriptor for the logging level.
	 */
	public void setDebuggingBasedOnPattern(String userInput)
	{
        // Defaults to writing an XML configuration rather than calling
        // Workspace.setLoggingPriorities.
        setDebuggingBasedOnPattern(userInput, false);		
	}

	/**
	 * Set the debug based on the input user pattern.
	 * 
	 * @param userInput a pattern descriptor for the logging level.
	 * @param useWorkSpaceLogger if true then use Workspace.setLoggingPriorities.
	 */
	public void setDebuggingBasedOnPattern(String userInput, boolean useWorkSpaceLogger)
	{
	    // Words are consumed two at a time as key,value pairs. Without a DEFAULT pair the default
	    // stays ERROR, and without a LOGFILE pair the relative name below is used.
	    Vector words = getWords(userInput);
	    
	    String layoutPattern = "%d [%t] %-5p %c - %m%n";

	    String outputFile = "IMS_Log.log"; // default log path

	    String defaultLoggingLevel = "ERROR"; // our default
	    
	    Vector debug = new Vector();
	    Vector info  = new Vector();
	    Vector warn  = new Vector();
	    Vector error = new Vector();
	    Vector fatal = new Vector();
	    
	    // cursor always points at the next key; each branch reads the value at cursor and then
	    // advances past it.
	    int cursor = 0;
	    
	    while (cursor < words.size())
	    {
	        String actionOrPackage = (String)words.elementAt(cursor);
	        
	        cursor++;
	        
	        // A word without a following value leaves the logging unchanged
	        if (cursor >= words.size())
	        {
	            return;
	        }
	        
	        // DEFAULT and LOGFILE are matched ignoring case, but descriptor tokens are matched
	        // exactly, so a token written in another case is passed through as a literal package
	        // name. A later DEFAULT pair overwrites an earlier one.
	        if (actionOrPackage.equalsIgnoreCase("DEFAULT"))
	        {
	            String value = (String)words.elementAt(cursor);
	            cursor++;
	            defaultLoggingLevel = getLevelForWord(value);
	            continue;
	        }
	        
	        if (actionOrPackage.equalsIgnoreCase("LOGFILE"))
	        {
	            String value = (String)words.elementAt(cursor);
	            cursor++;
	            // The value is used as split, which means it is not trimmed unless it is the last
	            // word.
	            outputFile = value;
	            continue;
	        }
	        
	        // A token from m_LOPD becomes its package name; any other word, such as a typed
	        // package name, is used unchanged.
	        String pkg = getPackageNameForToken(actionOrPackage);
	        
	        String value = (String)words.elementAt(cursor);
            cursor++;
            
            // Only the first letter counts, so "d", "Debug" and "dummy" all become DEBUG. A value
            // starting with another letter throws from getLevelForWord, and an empty value, as
            // from ",,", fails in charAt. Neither failure is caught here, so the caller gets the
            // exception and no settings are applied.
            value = getLevelForWord(value);
            
            if (value.equals("DEBUG"))
            {
                debug.addElement(pkg);
                continue;
            }
	        
	        if (value.equals("INFO"))
	        {
	            info.addElement(pkg);
	            continue;
	        }
	        
	        if (value.equals("WARN"))
	        {
	            warn.addElement(pkg);
	            continue;
	        }
	        
	        if (value.equals("ERROR"))
	        {
	            error.addElement(pkg);
	            continue;
	        }
	        
	        if (value.equals("FATAL"))
	        {
	            fatal.addElement(pkg);
	            continue;
	        }
	        
	        // getLevelForWord returns only the five names tested above, so with this code this
	        // throw is not reached.
	        throw new RuntimeException("Impossible debug value of " + value);
	    }
	    
	    if (useWorkSpaceLogger)
	    {
	    	try
	    	{
			    // In this branch the com.ralnoro package receives the default level.
			    Vector defaultPackage = new Vector();
			    
	    		defaultPackage.add("com.ralnoro");
	    		
			    // Priorities: 10000 DEBUG, 20000 INFO, 30000 WARN, 40000 ERROR, 50000 FATAL
			    if (defaultLoggingLevel.equals("DEBUG"))
			    {
			        Workspace.setLoggingPriorities(defaultPackage, 10000);	
			    }
			    else if (defaultLoggingLevel.equals("INFO"))
			    {
			        Workspace.setLoggingPriorities(defaultPackage, 20000);
			    }
			    else if (defaultLoggingLevel.equals("WARN"))
			    {
			        Workspace.setLoggingPriorities(defaultPackage, 30000);
			    }
			    else if (defaultLoggingLevel.equals("ERROR"))
			    {
			        Workspace.setLoggingPriorities(defaultPackage, 40000);
			    }
			    else if (defaultLoggingLevel.equals("FATAL"))
			    {
			        Workspace.setLoggingPriorities(defaultPackage, 50000);
			    }
			    else
			    {
			        // defaultLoggingLevel is either the initial ERROR or a result of
			        // getLevelForWord, so this branch is not taken with this code.
			        throw new RuntimeException("Impossible default logging value of "+defaultLoggingLevel);
			    }
	
		        // This runs after the com.ralnoro default is set, so package-specific priorities are
		        // applied last. Any exception here is only logged, so later calls may be skipped
		        // and the priorities left partly applied.
		        Workspace.setLoggingPriorities(debug,10000);	
	
		        Workspace.setLoggingPriorities(info ,20000);	
	
		        Workspace.setLoggingPriorities(warn ,30000);	
	
		        Workspace.setLoggingPriorities(error,40000);	
	
		        Workspace.setLoggingPriorities(fatal,50000);	
	    	}
	    	catch (Exception e)
	    	{
	    		// The exception is logged with an empty message, and the method then returns
	    		// normally.
	    		Workspace.getDefaultLogger().error("", e);
	    	}
	    }
	    else
	    {
		    // When the Workspace logger is not used, an XML configuration is written to a temp
		    // file. The system property is then pointed at that file as a file: URL. It takes
		    // effect only for whatever reads com.ralnoro.services.logging.configurationURL afterwards.
		    String loggerDeploymentString = generateLoggingXML
		    (
		        defaultLoggingLevel,
		        outputFile,
		        layoutPattern,
		        debug,
		        info,
		        warn,
		        error,   
		        fatal
		    );
	
		    try
		    {
			    // The file gets a unique name in the default temp directory and is removed when
			    // the JVM exits, so this configuration lasts only for the current process.
			    File tempLoggingInstructions = File.createTempFile ("SAS-logging-",".xml");
		        
		        tempLoggingInstructions.deleteOnExit();
		        
		        String loggingInstructionsFilename = tempLoggingInstructions.getCanonicalPath();
		        
	            FileOutputStream fos = new FileOutputStream(loggingInstructionsFilename);
	            // The text is written as UTF-8 to agree with the encoding declared in the
	            // generated XML header.
	            OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8");
	            osw.write(loggerDeploymentString);
	            osw.close();
	            fos.close();  
	      
	            // The property is set only after the write succeeds. On any exception it keeps its
	            // previous value and the error is only logged.
	            System.setProperty("com.ralnoro.services.logging.configurationURL", "file:" + loggingInstructionsFilename);
		    }
		    catch (Exception e)
		    {
		    	Workspace.getDefaultLogger().error("", e);
		    }
	    }
	}
	
	/**
	 * Returns the package of the first descriptor whose token equals the word exactly; an
	 * unmatched word is itself returned as the package name.
	 */
	private String getPackageNameForToken (String word)
	{
		String retval = word;
		
		for (int i = 0 ; i < m_LOPD.size();i++)
		{
			LoggingOptionsPackageDescriptor lopd = (LoggingOptionsPackageDescriptor)m_LOPD.elementAt(i);
			
			if (word.equals(lopd.getTokenName()))
			{
				return lopd.getPackage();
			}
		}
		
		return retval;
	}
	
	/**
	 * Chooses a level by the word's first letter, ignoring case. Any other letter throws a
	 * RuntimeException, and an empty word fails in charAt(0).
	 */
	private static String getLevelForWord(String word)
	{
	    String retval = "";
	    
	    if (word.toUpperCase().charAt(0) == 'D')
	    {
	        retval = "DEBUG";
	    }
	    else if (word.toUpperCase().charAt(0) == 'I')
	    {
	        retval = "INFO";
	    }
	    else if (word.toUpperCase().charAt(0) == 'W')
	    {
	        retval = "WARN";
	    }
	    else if (word.toUpperCase().charAt(0) == 'E')
	    {
	        retval = "ERROR";
	    }
	    else if (word.toUpperCase().charAt(0) == 'F')
	    {
	        retval = "FATAL";
	    }
	    else
	    {
	        throw new RuntimeException("illegal arg "+word);
	    }
	    
	    return retval;
	}
	
	// -------------------------------------------------------------
	private static String generateLoggingXML(
	        String defaultLoggingLevel,
	        String outputFile,
	        String layoutPattern,
	        Vector debug,
	        Vector info,
	        Vector warn,
	        Vector error,   
	        Vector fatal)
	{     
	    // Builds the text in a fixed order: a root context and a com.ralnoro context, both at the
	    // default level, then one non-chained context per package grouped by level from DEBUG to
	    // FATAL, then the single output. Every context refers to that output by the id "SAS".
	    String retval = "";
	    
	    retval += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";
	    retval += "<LoggingService>\n\n";
	    retval += "  <!-- LOG CONTEXTS - WHAT TO LOG                                           -->\n\n";
	    retval += "  <!-- Default for all subsystems outside of IMS                            -->\n";
	    retval += "  <RootLoggingContext priority = \"" + defaultLoggingLevel + "\">\n";
	    retval += "    <OutputRef outputID = \"SAS\" />\n";
	    retval += "  </RootLoggingContext>\n\n";
	    // com.ralnoro gets its own context at the default level with chained set to false, alongside
	    // the root context.
	    retval += "  <LoggingContext name     = \"com.ralnoro\"\n";
	    retval += "                  priority = \"" + defaultLoggingLevel + "\"\n";
	    retval += "                  chained  = \"false\">\n";
	    retval += "    <OutputRef outputID = \"SAS\" />\n";
	    retval += "  </LoggingContext>\n\n";
	    
	    for (int i = 0; i < debug.size(); i++)
	    {
	        // Each name is trimmed, and a package that appears in several lists produces one
	        // context per appearance.
	        String word = ((String)debug.elementAt(i)).trim();
	    	
		    retval += "  <LoggingContext name     = \"" + word + "\"\n";
		    retval += "                  priority = \"DEBUG\"\n";
		    retval += "                  chained  = \"false\">\n";
		    retval += "    <OutputRef outputID = \"SAS\" />\n";
		    retval += "  </LoggingContext>\n";
		    retval+= "\n";
	    }
	    
	    for (int i=0 ;i < info.size(); i++ )
	    {
	        String word = ((String)info.elementAt(i)).trim();
	    	
	    	retval += "  <LoggingContext name     = \"" + word + "\"\n";
	    	retval += "                  priority = \"INFO\"\n";
	    	retval += "                  chained  = \"false\">\n";
	    	retval += "    <OutputRef outputID = \"SAS\" />\n";
	    	retval += "  </LoggingContext>\n";
	    	retval+= "\n";
	    }
	    
	    for (int i=0 ;i < warn.size(); i++ )
	    {
	        String word = ((String)warn.elementAt(i)).trim();
	    	
	    	retval += "  <LoggingContext name     = \"" + word + "\"\n";
	    	retval += "                  priority = \"WARN\"\n";
	    	retval += "                  chained  = \"false\">\n";
	    	retval += "    <OutputRef outputID = \"SAS\" />\n";
	    	retval += "  </LoggingContext>\n";
	    	retval+= "\n";
	    }
	    
	    for (int i=0 ;i < error.size(); i++ )
	    {
	        String word = ((String)error.elementAt(i)).trim();
	    	
	    	retval += "  <LoggingContext name     = \"" + word + "\"\n";
	    	retval += "                  priority = \"ERROR\"\n";
	    	retval += "                  chained  = \"false\">\n";
	    	retval += "    <OutputRef outputID = \"SAS\" />\n";
	    	retval += "  </LoggingContext>\n";
	    	retval+= "\n";
	    }
	    
	    for (int i=0 ;i < fatal.size(); i++ )
	    {
	        String word = ((String)fatal.elementAt(i)).trim();
	    	
	    	
	    	retval += "  <LoggingContext name     = \"" + word + "\"\n";
	    	retval += "                  priority = \"FATAL\"\n";
	    	retval += "                  chained  = \"false\">\n";
	    	retval += "    <OutputRef outputID = \"SAS\" />\n";
	    	retval += "  </LoggingContext>\n";
	    	retval+= "\n";
	    }
	    
	    retval += "  <!-- OUTPUT SPECIFICATIONS - HOW/WHERE TO DISPLAY LOGS                    -->\n";
	    retval += "  <!--                                                                      -->\n";
	    retval += "  <!-- The layoutPatterns include 'percent' codes. These include:           -->\n";
	    retval += "  <!-- c: the logging context. Followed by {n}, only includes the n         -->\n";
	    retval += "  <!--    right-most parts of the logging context. For instance, if {2} is  -->\n";
	    retval += "  <!--    used for context com.ralnoro.apps.citation.util, 'citation.util' is   -->\n";
	    retval += "  <!--    included in the output.                                           -->\n";
	    retval += "  <!-- d: date/time stamp. Typically followed by {ABSOLUTE}, {DATE} or      -->\n";
	    retval += "  <!--    {ISO8601}.                                                        -->\n";
	    retval += "  <!-- m: the message.                                                      -->\n";
	    retval += "  <!-- n: newline in OS-appropriate form.                                   -->\n";
	    retval += "  <!-- p: priority \"DEBUG\" ... \"ERROR\"                                      -->\n";
	    retval += "  <!-- s: session context. Very useful for debugging multi-session code,    -->\n";
	    retval += "  <!--    but adds a long string to the output.                             -->\n";
	    retval += "  <!-- t: thread id.                                                        -->\n\n";
	    
	    retval += "  <!-- u: user name. Useful for debugging multi-user code.                  -->\n\n";
	    
	    // The output has type File and uses the layout pattern passed in; its params set the
	    // target path and Append to true.
	    retval += "  <Output id            = \"SAS\"\n";
	    retval += "          type          = \"File\"\n";
	    retval += "          layoutPattern = \"" + layoutPattern + "\">\n";
	    retval += "    <param name  = \"File\"\n";
	    
	    // The path passes through XMLUtil.normalize before it is placed in the quoted value
	    // attribute.
	    String tmpOutputFile = XMLUtil.normalize(outputFile);
	    
	    retval += "           value = \"" + tmpOutputFile + "\" />\n";
	    
	    retval += "    <param name  = \"Append\"\n";
	    retval += "           value = \"true\" />\n";
	    retval += "  </Output>\n\n";
	    retval += "</LoggingService>\n\n";
	
	    return retval;
	}		
}
