package com.ralnoro.workspace.imsmc;

import com.ralnoro.workspace.imsmc.model.MessageHandler;
import com.ralnoro.workspace.imsmc.model.MessageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * User preference repository. User preferences are maintained in file
 * IMSApplicationProperties.properties, in the files location, "user.home". That
 * location will vary from user to user.
 * <p>
 * If that file does not exist in the expected location, it is created when
 * ApplicationProperty.saveApplicationProperties is executed.
 */
public class ApplicationProperty extends Properties {

	private static final long serialVersionUID = 8085328467757650177L;

	// Cached properties. Inititialized to null, so that the "active"
	// properties file is cached until a call to saveApplicationProperties()
	// saves
	// the file to disk.

	protected static Properties m_appProperties = null;

	static ApplicationResource bundle = new ApplicationResource(ApplicationProperty.class);

	// The following constants represent join generation rules, used as values
	// of the preference "REL_OPTION_AUTO_JOIN".
	public static final String JOIN_RULE_MANUAL = "manual";
	public static final String JOIN_RULE_IMPORT = "import";
	public static final String JOIN_RULE_GUESS = "guess";

	
	// Various settings for how joins should be drawn.
	public static final String JOIN_DISPLAY_IMS="imsStyledJoinLines";
	public static final String JOIN_DISPLAY_EG="egStyledJoinLines";
	public static final String JOIN_DISPLAY_CUSTOM="customStyledJoinLines";
	public static final String JOIN_DISPLAY_VERSION_TWO="versionOneStyledJoinLines";

	// User preference that defines which descriptions should be preferred over
	// others.
	public static final String DESCRIPTION_PREFERENCE = "descPref";

	public static final String DATA_BASE_DESCRIPTION = "dbdesc"; // prefer the database descriptions
	public static final String TABLE_COLUMN_DESCRIPTION = "tableColDesc"; // prefer the column descriptions
	public static final String EXPRESSION_DESCRIPTION = "expressionDesc"; // prefer the expression description

	// User preference that defines which join rule should be executed.
	public static final String REL_OPTION_AUTO_JOIN = "JoinRule";

	// User preferences for style of windows

	// If this preference is set to true, the size and position of the main window
	// are remembered and restored between sessions.
	public static final String REMEMBER_AND_RESTORE_WINDOW_INFORMATION = "rememberRestorePreviousWindowSizeLoc";
	public static final boolean REMEMBER_AND_RESTORE_WINDOW_INFORMATION_DEFAULT = true;

	// The following properties are used in conjunction with the previous.  These are the values
	// that reshape the window.

	public static final String PROPERTIES_PANE_LAST_SHOWING_STATE = "propertiesPaneLastShowing";
	public static final String REPOSITORY_PANE_LAST_SHOWING_STATE = "repositoryPaneLastShowing";
	
	public static final String WINDOW_WIDTH = "windowWidth";
	public static final String WINDOW_HEIGHT = "windowHeight";
	public static final String WINDOW_X = "windowX";
	public static final String WINDOW_Y = "windowY"; 
	public static final String WINDOW_REPOSITORY_SLIDER_POSITION = "reposSliderOffset";
	public static final String WINDOW_PROPTABLE_SLIDER_POSITION = "propertyTableSliderOffset";
	public static final String WINDOW_MAP_PANE_SLIDER_POSITION = "mapPaneSliderOffset";
	public static final String WINDOW_PROPERTIES_PANE_SLIDER_POSITION = "mapPropertiesPaneSliderOffset";
	// User preference that tells the join generation code whether to apply the join generation rule to 
	// aliases of tables that already have joins.
	public static final String APPLY_JOIN_RULE_TO_ALIASES = "applyJoinRuleToAliases";
	public static final boolean APPLY_JOIN_RULE_TO_ALIASES_DEFAULT = true;

	// Related to data integration.
	public static final String DI_OPTION_REPLACE_UNDERSCORES = "replaceUnderscoresDINames";
	public static final boolean DI_OPTION_REPLACE_UNDERSCORES_DEFAULT = true;
	public static final String DI_OPTION_INIT_CAP = "initCapDINames";
	public static final boolean DI_OPTION_INIT_CAP_DEFAULT = true;
	public static final String DI_OPTION_USE_LABELS = "useLabelsDINames";
	public static final boolean DI_OPTION_USE_LABELS_DEFAULT = true;
	
	public static final String DI_OPTION_CREATE_TARGET_FOLDER = "createTargetFolderDItems";
	public static final boolean DI_OPTION_CREATE_TARGET_FOLDER_DEFAULT = true;

	// Related to data selection.
	public static final String OPTION_SHOW_XML_BUTTON_FOR_DATASELECTION = "showXMLforDataSelection";
	public static final boolean OPTION_SHOW_XML_BUTTON_FOR_DATASELECTION_DEFAULT = false;
	
	// related to other developer options
	public static final String OPTION_SHOW_DEVELOPER_OPTIONS_TAB="showDeveloperOptionsTab";
	public static final boolean OPTION_SHOW_DEVELOPER_OPTIONS_TAB_DEFAULT=true;
	public static final String OPTION_SHOW_DEVELOPER_WARN_MISSING_INI="warnMissingINI";
	public static final boolean OPTION_SHOW_DEVELOPER_WARN_MISSING_INI_DEFAULT=true;
	public static final String OPTION_SHOW_DEVELOPER_WARN_MISSING_HELPS="warnMissingHelps";
	public static final boolean OPTION_SHOW_DEVELOPER_WARN_MISSING_HELPS_DEFAULT=true;
	public static final String OPTION_SHOW_DEVELOPER_PROJECT_MANAGEMENT_VIEW="projectManagementView";
	public static final boolean OPTION_SHOW_DEVELOPER_PROJECT_MANAGEMENT_VIEW_DEFAULT=false;
	

	// Display detailed map icons preference
	public static final String OPTION_SHOW_DETAILED_MAP_ICONS="showDetailedMapIcons";
	public static final boolean OPTION_SHOW_DETAILED_MAP_ICONS_DEFAULT=true;
	
	// Start up hint Text.
    public static final String OPTION_SHOW_STARTUP_HINT1="showStartUpHintText";
    public static final boolean OPTION_SHOW_STARTUP_HINT1_DEFAULT=true;
	
	// User preferences that define which panes of the main window are to be shown
	// initially.
	public static final String INIT_SHOW_REPOSITORY_RULE = "initiallyShowRepository";
	public static final String INIT_SHOW_XML_RULE = "initiallyShowXMLTab";
	public static final String INIT_SHOW_PROPERTIES_RULE = "initiallyShowProperties";
	
	// User preference that defines how the attributes on a table should be displayed.
	public static final String COLUMN_DISPLAY_RULE = "columnDisplayPreference";

	//user preference that defines whether to show the tabs on the custom attribute pane.
	public static final String INIT_SHOW_CA_TABS_RULE = "initiallyShowCATabs";
	public static final boolean INIT_SHOW_CA_TABS_DEFAULT = false;
	
	// user preference that defines the file name of the file that can be imported to automatically 
	// reset all custom attributes to known values.
	public static final String CA_TEMPLATE_FILE_NAME = "caTemplateFileName";
	public static final String CA_TEMPLATE_FILE_NAME_DEFAULT=""; 
	
	// User preferences that define the values to use for whatever value to use for the caption of
	// each of the columns for the CA tables.
	public static final String CA_COLUMN0_NAME = "caColumn0Name";
	public static final String CA_COLUMN1_NAME = "caColumn1Name";
	public static final String CA_COLUMN2_NAME = "caColumn2Name";
	public static final String CA_COLUMN3_NAME = "caColumn3Name";	
	public static final String CA_COLUMN4_NAME = "caColumn4Name";
	
	public static final String CA_COLUMN0_WIDTH = "caColumn0Width";
	public static final String CA_COLUMN1_WIDTH = "caColumn1Width";
	public static final String CA_COLUMN2_WIDTH = "caColumn2Width";
	public static final String CA_COLUMN3_WIDTH = "caColumn3Width";	
	public static final String CA_COLUMN4_WIDTH = "caColumn4Width";
	
	public static final String CA_CONFIRM_ROW_DELETION = "caConfirmRowDeletion";
	public static final boolean CA_CONFIRM_ROW_DELETION_DEFAULT = true;
	
	public static final String CA_ENABLE_SORTABLE_TABLE = "caSortableTable";
	public static final boolean CA_ENABLE_SORTABLE_TABLE_DEFAULT = true;
	
	public static final String DEV_DRAW_LAYOUT_RECTANGLES = "debugRelationshipGraphics";
	public static final boolean DEV_DRAW_LAYOUT_RECTANGLES_DEFAULT = false;

	/**
	 * Default captions for the five CA table columns, in the same order as CA_COLUMN0_NAME through
	 * CA_COLUMN4_NAME.
	 */
	public static final String CA_COLUMN_NAMES_DEFAULT[] = {
		"ROWNUM","SELECTED", "NAME", "DESCRIPTION", "VALUE"
	};
	
	
	/**
	 * The two arguments are the v5 or v6 reference, and the type of object that
	 * has been opened.
	 */
	public static final String RECENTLY_OPENED_MAP_PATH_TEMPLATE = "recentlyOpenedMapPath.{0}.{1}";
	public static final String RECENTLY_OPENED_MAP_NAME_TEMPLATE = "recentlyOpenedMapName.{0}.{1}";

	public static final String COLUMN_DISPLAY_RULE_NAME = "name";
	public static final String COLUMN_DISPLAY_RULE_LABEL = "label";
	public static final String COLUMN_DISPLAY_RULE_NAME_PAREN_LABEL = "nameLabel";
	public static final String COLUMN_DISPLAY_RULE_LABEL_PAREN_NAME = "labelName";

	//user preference values for the initial state of the repository pane.
	// May be initShow , initHide , or remember
	public static final String REPOS_PANE_INIT_SHOW = "initShow";
	public static final String REPOS_PANE_INIT_HIDE = "initHide";
	public static final String REPOS_PANE_INIT_REMEMBER = "remember";	
	
	//user preference values for the initial state of the XML pane.
	//  May be initShow , initHide , or remember
	public static final String XML_PANE_INIT_SHOW = "initShow";
	public static final String XML_PANE_INIT_HIDE = "initHide";
	public static final String XML_PANE_INIT_REMEMBER = "remember";	
	
	//user preference values for the initial state of the properties pane.
	//  May be initShow , initHide , or remember
	public static final String PROPERTIES_PANE_INIT_SHOW = "initShow";
	public static final String PROPERTIES_PANE_INIT_HIDE = "initHide";
	public static final String PROPERTIES_PANE_INIT_REMEMBER = "remember";	
	
    // This option, if true, indicates that the system should confirm deletion of dataitems in the repository
    public static final String OPTION_CONFIRM_DATAITEM_DELETION = "confirmDeleteDataItem";
    public static final boolean OPTION_CONFIRM_DATAITEM_DELETION_DEFAULT = true;
  
    // This option, if true, indicates that the system should confirm deletion of map folders in the repository
    public static final String OPTION_CONFIRM_MAP_FOLDER_DELETION = "confirmDeleteMapFolder";
    public static final boolean OPTION_CONFIRM_MAP_FOLDER_DELETION_DEFAULT = true;
    
    // This option, if true, indicates that the system should confirm deletion of custom attributes in the repository
    public static final String OPTION_CONFIRM_CUSTOM_ATTRIBUTE_DELETION = "confirmDeleteCustomAttribute";
    public static final boolean OPTION_CONFIRM_CUSTOM_ATTRIBUTE_DELETION_DEFAULT = true;

    /** 
     * Options related to the memory monitor.
 	 */ 
    public static final String MEMORY_MONITOR_ENABLED="memoryMonitorEnabled";
    public static final boolean MEMORY_MONITOR_ENABLED_DEFAULT=true;
    public static final String MEMORY_MONITOR_LOW_WATER_MARK="memoryMonitorLowWaterMark";
    public static final int    MEMORY_MONITOR_LOW_WATER_MARK_DEFAULT=3;
    public static final String MEMORY_MONITOR_HIGH_WATER_MARK="memoryMonitorHighWaterMark";
    public static final int    MEMORY_MONITOR_HIGH_WATER_MARK_DEFAULT=20;
    public static final String MEMORY_MONITOR_INTERVAL ="memoryMonitorInterval";
    public static final int    MEMORY_MONITOR_INTERVAL_DEFAULT =30;
    
    public static final String MEMORY_MONITOR_STDOUT="memoryMonitorOutputToStdOut";
    
    /** Developer options used for any special settings in the virtual machine
     */
    public static final String VM_TRACE_METHODS="vmTraceMethods"; 
    public static final boolean VM_TRACE_METHODS_DEFAULT=false;
    public static final String VM_TRACE_INSTRUCTIONS="vmTraceInstructions"; 
    public static final boolean VM_TRACE_INSTRUCTIONS_DEFAULT=false;
    public static final String OPTION_AUTO_GARBAGE_COLLECT="autoGC"; 
    public static final boolean OPTION_AUTO_GARBAGE_COLLECT_DEFAULT=false;

    /** Developer options to control display of certain options in the UI.  The first option
     * is to allow the display of the hidden role.
     */
    public static final String OPTION_DISPLAY_HIDDEN_ROLE="allowHiddenRole"; 
    public static final boolean OPTION_DISPLAY_HIDDEN_ROLE_DEFAULT=false;
    
    public static final String OPTION_DISPLAY_ROLAP_ROLE="allowRolapRole"; 
    public static final boolean OPTION_DISPLAY_ROLAP_ROLE_DEFAULT=false;
    
    public static final String OPTION_DISPLAY_CROSS_JOIN_OPTION="allowCrossJoinOption"; 
    public static final boolean OPTION_DISPLAY_CROSS_JOIN_OPTION_DEFAULT=false;
    
    public static final String OPTION_DISPLAY_POST_VERSION2_JOIN_INFO="showPostVersion2JoinInfo"; 
    public static final boolean OPTION_DISPLAY_POST_VERSION2_JOIN_INFO_DEFAULT=true;
    
    
    /** Developer options to control the display characteristics of a join.
     */
    public static final String OPTION_DISPLAY_JOIN_CARDINALITY_STRING_ON_SELECTED="showCardinalityStringOnSelectedJoin";
    public static final boolean OPTION_DISPLAY_JOIN_CARDINALITY_STRING_ON_SELECTED_DEFAULT=false;
    public static final String OPTION_DISPLAY_JOIN_CARDINALITY_STRING_ON_NON_SELECTED="showCardinalityStringOnNonSelectedJoin";
    public static final boolean OPTION_DISPLAY_JOIN_CARDINALITY_STRING_ON_NON_SELECTED_DEFAULT=false;
    
    public static final String OPTION_DISPLAY_JOIN_CARDINALITY_ON_FEET="showCardinalityOnJoinFeet";
    public static final boolean OPTION_DISPLAY_JOIN_CARDINALITY_ON_FEET_DEFAULT=true;
    public static final String OPTION_DISPLAY_JOIN_TYPE_ON_FEET="showTypeOnJoinFeet";
    public static final boolean OPTION_DISPLAY_JOIN_TYPE_ON_FEET_DEFAULT=false;
    
    
   
    public static final String OPTION_DISPLAY_JOIN_ARROW_SELECTED="showArrowHeadOnSelectedJoin";
    public static final boolean OPTION_DISPLAY_JOIN_ARROW_SELECTED_DEFAULT=false;
    public static final String OPTION_DISPLAY_JOIN_ARROW_NON_SELECTED="showArrowHeadOnNonSelectedJoin";
    public static final boolean OPTION_DISPLAY_JOIN_ARROW_NON_SELECTED_DEFAULT=false;

    public static final String OPTION_DISPLAY_JOIN_MIDDLE_EG_STYLE_NON_SELECTED="showJoinWidgetEGStyleNonSelectedJoin";
    public static final boolean OPTION_DISPLAY_JOIN_MIDDLE_EG_STYLE_NON_SELECTED_DEFAULT=false;
    public static final String OPTION_DISPLAY_JOIN_MIDDLE_EG_STYLE_SELECTED="showJoinWidgetEGStyleSelectedJoin";
    public static final boolean OPTION_DISPLAY_JOIN_MIDDLE_EG_STYLE_SELECTED_DEFAULT=false;

    public static final String OPTION_DISPLAY_JOIN_MIDDLE_VENN_STYLE_NON_SELECTED="showJoinWidgetVennStyleNonSelectedJoin";
    public static final boolean OPTION_DISPLAY_JOIN_MIDDLE_VENN_STYLE_NON_SELECTED_DEFAULT=true;
    public static final String OPTION_DISPLAY_JOIN_MIDDLE_VENN_STYLE_SELECTED="showJoinWidgetVennStyleSelectedJoin";
    public static final boolean OPTION_DISPLAY_JOIN_MIDDLE_VENN_STYLE_SELECTED_DEFAULT=true;
    
    public static final String OPTION_DISPLAY_JOIN_STYLE="joinDisplayStyle";
    public static final String OPTION_DISPLAY_JOIN_STYLE_DEFAULT=JOIN_DISPLAY_IMS;
   
    /** If true, causes a new tree to be created in the repository tree to show exports.
     */
    
    public static final String OPTION_SHOW_EXPORT="showExportInTree"; 
    public static final boolean OPTION_SHOW_EXPORT_DEFAULT=false;

    /** If set to true, and the user chooses to view relationships between tables in a physical data model, then only
     * key columns will be shown in the diagram.
     */
    public static final String OPTION_SHOW_KEYS_ONLY="showKeyColumnsOnlyInRelView"; 
    public static final boolean OPTION_SHOW_KEYS_ONLY_DEFAULT=false;
    
    
    /** If true, then a painting extension is applied to adjust the rendering of column icons
     * in a JTree.
     */
    public static final String OPTION_FIX_JTREE_RENDERING_OF_COLUMN_ICONS="applyTreePaintingExtension"; 
    public static final boolean OPTION_FIX_JTREE_RENDERING_OF_COLUMN_ICONS_DEFAULT=true;
    
    /** Explicit install of new reference counting cursors instead of older interfaces.  
     */
    public static final String OPTION_USE_REFERENCE_COUNT_FOR_CURSOR="useReferenceCountingCursor";
    public static final boolean OPTION_USE_REFERENCE_COUNT_FOR_CURSOR_DEFAULT=true;
    
    /** Extra debug messages for the cursor internals in the new reference counting cursor.
     */
    
    public static final String OPTION_PRINT_CURSOR_DEBUG_INFO="printCursorDebugInfo";
    public static final boolean OPTION_PRINT_CURSOR_DEBUG_INFO_DEFAULT=false;
    
    /** Option to control the internal painting of focus rectangles on tool bar buttons.
     */
    public static final String OPTION_INTERNAL_DRAW_FOCUS_RECTS_TOOLBARBUTTONS = "toolBarButtonFocusPainting";
    public static final boolean OPTION_INTERNAL_DRAW_FOCUS_RECTS_TOOLBARBUTTONS_DEFAULT=true;
    /** Option to disable the validation of language settings. The validation is turned on by default.
     */
    public static final String OPTION_VALIDATE_LANGUAGE_SETTINGS = "validateLanguage";
    public static final boolean OPTION_VALIDATE_LANGUAGE_SETTINGS_DEFAULT=true; 
    
    /** Test system option for the number of lines used to flush the console.
     */
    public static final String TEST_AUTOMATION_FLUSH_BLANK_LINE_NUMBER = "flushConsoleLineCount";
    /**
     * -1 is the value returned when the key is absent.
     */
    public static final int TEST_AUTOMATION_FLUSH_BLANK_LINE_NUMBER_DEFAULT=-1;
    
    /** Test option that indicates that a stackTrace that is generated via "printStackTrace" must print
     * each chained exception's stack trace.
     */
    public static final String TEST_SHOW_EACH_CHAINED_EXCEPTION = "ShowEachChainedStackTrace";
    public static final boolean TEST_SHOW_EACH_CHAINED_EXCEPTION_DEFAULT=false;
    
    /** Test option that indicates whether the causes of exceptions should be added to the text
     * displayed with error dialog boxes (true) or not (false).
     */
    public static final String TEST_REASONS_IN_STACK_TRACE = "ShowReasonsInStackTrace";
    public static final boolean TEST_REASONS_IN_STACK_TRACE_DEFAULT=false;
    
    /** defines, for library replacement, whether to replace all tables in a library when a new table replacement occurs.
     * if true, then change all tables. If false, then just the changed tables.
     */
     public static final String REPLACE_ALL_LIBRARIES = "replaceLibraries";
     public static final String REPLACE_ALL_TABLES = "replaceColumns";
     public static final String REPLACE_ALL_DIMENSIONS = "replaceDimensions";
     // Option to enable the asynchronous change support.
     public static final String OPTION_SHOW_ASYNC_CHANGE_SUPPORT="asyncChangeSupportEnabled"; 
     public static final boolean OPTION_SHOW_ASYNC_CHANGE_SUPPORT_DEFAULT=true;
     // The value assigned to this property is one of OPTION_ASYNC_SAS_SUBMIT_VALUES:
     // on: turn on async submit on SAS workspace servers
     // default: turn on async submit if the server appears to support it
     // off: always turn off asynch submit for SAS servers.
	 public static final String[] OPTION_ASYNC_SAS_SUBMIT_VALUES=new String[]{"On","Default","Off"};
     public static final String OPTION_ASYNC_SAS_SUBMIT="EnableAsyncSASSubmit"; 
     public static final String OPTION_ASYNC_SAS_SUBMIT_DEFAULT="Default";
     
     
     public static final String WARN_ABOUT_LOST_SECURITY_SETTINGS_ON_IMPORT="mbp.warnOnImportAboutRLPLoss";
     public static final String WARN_ABOUT_LOST_SECURITY_SETTINGS_ON_EXPORT="mbp.warnOnExportAboutRLPLoss";
     /**
      * Keys with this prefix are the messages that areAllPropertiesTrueBeginningWith and
      * setAllPropertiesTrueThatBeginWith treat as one group.
      */
     public static final String RESETABLE_MESSAGES_PREFIX="mbp.";
    
 
    // Whether to ask the user (or not) if they really want to 
    // replace an entire library when trying to merge to tables back in.
    public static final String LIBRARY_REPLACEMENT_SHOW_DIALOG = "mbp.ShowLibDialogAgain";
     
    // Whether to ask the user (or not) if they really want to 
    // replace one table in a map with the contents of another table.
    public static final  String TABLE_REPLACEMENT_SHOW_DIALOG = "mbp.ShowTableDialogAgain";
    

    // Whether to ask the user (or not) if they really want to 
    // replace an entire dimension when trying to merge to dimensions back in.
    public static final String DIMENSION_REPLACEMENT_SHOW_DIALOG = "mbp.ShowDimensionDialogAgain"; 
    
   /**
     * Get the complete properties set from the external properties file.
     *
     * @return The properties set used by this object.
     */
    protected static Properties getApplicationProperties() {
        // The file is read once, on first use; later edits to the file on disk are not seen until
        // the process restarts, and every setter works on this one cached table.
        if (m_appProperties == null) {
            // The cache is assigned before loading, so if the file is missing or unreadable an
            // empty table stays cached and every getter returns its default.
            m_appProperties = new Properties();
            String fileName = getAppPropertiesFilePath();
            FileInputStream fis;
            // The input stream is never closed here, so each first load leaves the file handle to
            // be released by garbage collection.
            try {
                // If the properties file exists, save the properties to
                // memory:
                fis = new FileInputStream(new File(fileName));
                try {
                    // A load that fails partway may leave some keys already loaded; the error is
                    // swallowed and those keys are kept.
                    m_appProperties.load(fis);
                } catch (IOException ioexcept) {
                    // Bad write permissions, say.
                }
            } catch (FileNotFoundException fnf) {
                // Don't load the properties. Will create on sava if user wants
                // to.
            }
        }

        return m_appProperties;
    }

    /**
     * Set or override the default value for the given property. This value will
     * not be written to the file until
     * ApplicationProperty.saveApplicationProperties is called with the
     * appropriate message handler to handle the results of a failed save
     * attempt, if any.
     *
     * @see ApplicationProperty#saveApplicationProperties
     *
     * @param propertyName
     *            The name of the property to set a value for.
     * @param propertyValue
     *            The value to be set.
     */
    public static void setValue(String propertyName, String propertyValue) {
        // Changes only the in-memory cache; nothing reaches disk until saveApplicationProperties
        // runs.
        Properties p = ApplicationProperty.getApplicationProperties();
        p.setProperty(propertyName, propertyValue);
    }

    /**
     * Set or override the default value for the given property. This value will
     * not be written to the file until
     * ApplicationProperty.saveApplicationProperties is called with the
     * appropriate message handler to handle the results of a failed save
     * attempt, if any.
     *
     * @see ApplicationProperty#saveApplicationProperties
     *
     * @param propertyName
     *            The name of the property to set a value for.
     * @param propertyValue
     *            The value to be set.
     */
    public static void setIntValue(String propertyName, int propertyValue) {
        Properties p = ApplicationProperty.getApplicationProperties();

        String stringValue = Integer.toString(propertyValue);
        p.setProperty(propertyName, stringValue);
    }

    /**
     * Set or override the default value for the given property. This value will
     * not be written to the file until
     * ApplicationProperty.saveApplicationProperties is called with the
     * appropriate message handler to handle the results of a failed save
     * attempt, if any.
     *
     * @see ApplicationProperty#saveApplicationProperties
     *
     * @param propertyName
     *            The name of the property to set a value for.
     * @param propertyValue
     *            The value to be set.
     */
    public static void setBooleanValue(String propertyName, boolean propertyValue) {
        Properties p = ApplicationProperty.getApplicationProperties();
        String stringValue = Boolean.toString(propertyValue);
        p.setProperty(propertyName, stringValue);
    }

    /**
     * Returns true if all properties beginning with the given prefix are set to true
     * @return true if all the properties with the associated prefix are true, false otherwise.
     */
    public static boolean areAllPropertiesTrueBeginningWith(String prefix) {

    	Properties	p = ApplicationProperty.getApplicationProperties();
    	// Only keys already present count, so a prefix with no stored keys yields true, and a key
    	// never saved is treated as true.
    	Enumeration e = p.keys();
    	while (e.hasMoreElements()) {
    		Object o = e.nextElement();
    		if (o instanceof String) {
    			String keyString = (String) o;
    			if (keyString.startsWith(prefix)) {
    				// The default true only matters if the key vanishes mid-scan; any value other
    				// than "0" or "false" also counts as true.
    				if (ApplicationProperty.getBooleanProperty(keyString,true) == false) {
    					return false;
    				}
    			}
    		}
    	}
        return true;
    }

    /**
     * Set all propertys that match the prefix string to true.
     * @param prefix
     */
    public static void setAllPropertiesTrueThatBeginWith(String prefix) {
    	Properties	p = ApplicationProperty.getApplicationProperties();
    	// Only existing keys are reset, so a message that was never stored stays at whatever
    	// default its reader supplies.
    	Enumeration e = p.keys();
    	while (e.hasMoreElements()) {
    		Object o = e.nextElement();
    		if (o instanceof String) {
    			String keyString = (String) o;
    			if (keyString.startsWith(prefix)) {
    				// This calls setProperty on the table being enumerated, but only on existing
    				// keys, so no new key is added during the scan.
    				setBooleanValue(keyString, true);
    			}
    		}
    	}
    }
   
    /**
     * Create a string representing the properties file on disk, in the
     * user.home folder.
     *
     * @return The string representing the ApplicationProperties file.
     */
    private static String getAppPropertiesFilePath() {
        // Example: with user.home "/home/u" and a "/" separator this gives
        // "/home/u/IMSApplicationProperties.properties".
        return System.getProperty("user.home") + System.getProperty("file.separator")
                        + "IMSApplicationProperties.properties";
    }

    /**
     * Saves the modified properties to disk.
     *
     * If hash set `properties' is not initialized, just return (no need to save
     * an empty props file).
     *
     * @param parent
     *            The parent to which message dialogs should be shown
     *
     * @param mh
     *            The message handler to which error (and informational)
     *            messages should be sent
     */
    public static void saveApplicationProperties(JFrame parent, MessageHandler mh) {
        String header = bundle.getString("ApplicationProperties.Header.txt");
        String fileName = getAppPropertiesFilePath();
        // Don't save the properties if they were never loaded:
        if (m_appProperties == null) {
            return;
        }
        try {
            File file = new File(fileName);
            try {
                // This is a no-op when the file exists; the stream opened next creates or
                // truncates the file either way.
                file.createNewFile();
            } catch (Exception alreadyExists) {
                alreadyExists.printStackTrace();
                // ok
            }
            // Opening truncates the file at once, so if store fails partway the previous
            // preferences on disk are lost.
            FileOutputStream fos = new FileOutputStream(file);
            m_appProperties.store(fos, header);
            // When store throws, this close is skipped and the stream stays open until garbage
            // collection.
            fos.close();
        } catch (Exception ioexcept) {
            // Any failure, including a missing resource string, is reported to the user through
            // the handler and the log rather than thrown.
            mh.addError(ioexcept, bundle.getString("ApplicationProperties.IOErrorWhileSaving.txt"));
            Logger.error("Error while saving user preferences", ApplicationProperty.class, ioexcept);
            MessageUtil.displayMessages(parent, mh);
        }

        return;
    }

    public static String getStringProperty(String key) {
        return getApplicationProperties().getProperty(key);
    }

    /**
     * A missing key returns the default silently; a non-numeric value is logged and also returns
     * the default, so "abc" with default 3 gives 3.
     */
    public static int getIntProperty(String key, int notDefinedReturn) {
        String ret = getStringProperty(key);
        int retValue = notDefinedReturn;
        if (ret != null) {
            try {
                retValue = Integer.parseInt(ret);
            } catch (NumberFormatException badNumber) {
                Logger.error("Bad integer input " + ret, ApplicationProperty.class, badNumber);
            }
        }
        return retValue;
    }

    /**
     * Only a missing key falls back; an empty stored value is returned as is.
     */
    public static String getStringProperty(String key, String notDefinedReturn) {
        String ret = getStringProperty(key);
        if (ret == null) {
            ret = notDefinedReturn;
        }
        return ret;
    }

    /**
     * Accepts "1" or "true" and "0" or "false", case-sensitive; any other text, for example
     * "False" or "yes", reads as true, never as the default.
     */
    public static boolean getBooleanProperty(String key, boolean notDefinedReturnValue) {
        String propValue = getApplicationProperties().getProperty(key);

        if (propValue == null) {
            return notDefinedReturnValue;
        }
        if (propValue.equals("1")) {
            return true;
        }
        if (propValue.equals("0")) {
            return false;
        }
        if (propValue.equals("true")) {
            return true;
        }
        if (propValue.equals("false")) {
            return false;
        }
        return true;
    }

}
