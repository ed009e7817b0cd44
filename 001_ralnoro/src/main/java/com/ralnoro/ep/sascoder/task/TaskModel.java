/*
 * Tracks the state of a task's UI as a map of named parameter records, so that SAS code can be
 * generated from it on demand. The constructor builds these records from the task XML: data source
 * roles, options, radio groups, and the server's version and OS. It then optionally overwrites
 * their values with saved JSON. setParm applies one client change and re-evaluates each Dependency
 * condition through Velocity against a context of the enabled records. A set of changed names
 * carries each change on to later dependencies, and the Requirements are then checked against the
 * same context. generateSASCode renders the CodeTemplate against that context. Every public call
 * answers with a Claimcheck XML string, and getParmsList produces the JSON that hydrateCTM and
 * getModelAsCTK later read back.
 */
package com.ralnoro.ep.sascoder.task;

import com.ralnoro.ep.sascoder.directory.DirectoryService;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.sascode.CodeFormatter;
import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.generic.MathTool;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.io.JsonStringEncoder;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/* This class maintains the current state of the task user interface so that it
is able to determine the values of any arguments when the time comes to
create the code. It builds an HashMap of parameter objects (maps) that reflect
the current state of the UI. These parm objects contain values of the
( <option>s ) */
@SuppressWarnings( {  "rawtypes", "unchecked" } )
public class TaskModel
{
	// One UI value record. Its entries are all strings: "true"/"false" for enabled and required,
	// and "0"/"1" for checkbox and radio values. The children list is set only for a radio group
	// record, whose inputType is "variable".
	private class Parm
	{
		/**
		 * Keys are the PARM_* names below, plus "dataSourceParmName" on role records. A get on a
		 * key an option did not carry, for example PARM_VARIABLE on a non-radio record, returns
		 * null.
		 */
		public HashMap<String, String>	parmMap;
		
		/**
		 * Holds the button names in document order for radio group records. The disable, enable
		 * and deselect paths in setParm loop over it without a null check whenever inputType is
		 * "variable".
		 */
		public ArrayList<String>		children	= null;
		
		private Parm(String name, String value, String enabled,
		             String inputType, String required)
		{
			parmMap = new HashMap<String, String>();
			parmMap.put(PARM_NAME, name);
			parmMap.put(PARM_VALUE, value);
			parmMap.put(PARM_ENABLED, enabled);
			parmMap.put(PARM_INPUTTYPE, inputType);
			parmMap.put(PARM_REQUIRED, required);
		}
	}
	
	// Every record by name: roles, options, radio groups, data sources, sasVersion and sasOS, and
	// any unknown name that setParm or hydrateCTM receives. getVelocityContext, the JSON writers
	// and canGenerateCode all read from here.
	HashMap<String, Parm> m_TaskStateMap;
	
	// Values of an Option's inputType attribute. The code tests only some of them: role types for
	// clearing, a set of JSON-valued types for raw output, radio, checkbox, outputdata, date,
	// month, datasource and passwordtext.
	private static String	INPUTTYPE_ROLE				= "role";
	private static String	INPUTTYPE_MODELBUILDER		= "modelbuilder";
	private static String	INPUTTYPE_MIXEDEFFECTS		= "mixedeffects";
	private static String	INPUTTYPE_OUTPUTDATA		= "outputdata";
	private static String	INPUTTYPE_RADIO				= "radio";
	private static String	INPUTTYPE_SELECT			= "select";
	private static String	INPUTTYPE_COLOR				= "color";
	private static String	INPUTTYPE_CHECKBOX			= "checkbox";
	private static String	INPUTTYPE_NUMSTEPPER		= "numstepper";
	private static String	INPUTTYPE_VALIDATIONTEXT	= "validationtext";
	private static String	INPUTTYPE_COMBOBOX			= "combobox";
	private static String	INPUTTYPE_INPUTTEXT			= "inputtext";
	private static String	INPUTTYPE_NUMBERTEXT		= "numbertext";
	private static String	INPUTTYPE_SLIDER			= "slider";
	private static String	INPUTTYPE_DATE				= "datepicker";
	private static String	INPUTTYPE_MONTH				= "monthpicker";
	private static String	INPUTTYPE_MULTIENTRY		= "multientry";
	private static String	INPUTTYPE_TEXTBOX			= "textbox";
	private static String	INPUTTYPE_DISTINCT			= "distinct";
	private static String	INPUTTYPE_DUALSELECTOR		= "dualselector";
	private static String	INPUTTYPE_TIMESERIES		= "timeseriesactions";
	private static String	INPUTTYPE_VARIABLESUMMARY	= "variablesummary";
	private static String	INPUTTYPE_TIMEIDPROPERTIES	= "timeidproperties";
	private static String	INPUTTYPE_OPTIONTABLE		= "optiontable";
	private static String	INPUTTYPE_PRIORDECISIONS	= "priordecisions";
	private static String	INPUTTYPE_SASSERVERPATH		= "sasserverpath";
	private static String	INPUTTYPE_CUSTOMCONTROL		= "customcontrol";
	private static String	INPUTTYPE_STRING			= "string";
	private static String	INPUTTYPE_DATASOURCE		= "datasource";
	private static String	INPUTTYPE_PASSWORDTEXT		= "passwordtext";
	// Pattern that getContextValue uses to parse stored datepicker values before reformatting them
	// for templates.
	public static final String DATE_SERIALIZATION_DATE_FORMAT_PATTERN = "yyyy-MM-dd";
	public static final String DATE_DEFAULT_VALUE_DATE_FORMAT_PATTERN = "yyyy-MM-dd";
	// Pattern that getContextValue uses to parse stored monthpicker values, whose text is year and
	// month only.
	public static final String MONTH_DEFAULT_VALUE_DATE_FORMAT_PATTERN = "yyyy-MM";
	// The quoted M is literal, so the third month of a year becomes "M 03" followed by the
	// four-digit year.
	private static final String MONTH_VELOCITY_DATE_FORMAT_PATTERN = "'M' MM yyyy"; // defines the format for month inputs being passed into task code
	
	// Each TaskModel builds its own engine. Log output is discarded, the string resource loader is
	// the only loader, and reflective calls from templates pass through SecureUberspector.
	// #include and #parse are removed, so conditions and templates cannot pull in other resources.
	public static VelocityEngine getVelocityEngine() throws Exception
	{
		VelocityEngine velocityEngine = new VelocityEngine();
		velocityEngine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
		velocityEngine.setProperty("resource.loader", "blockResources");
		velocityEngine.setProperty("blockResources.loader.description", "No resource loader");
		velocityEngine.setProperty("blockResources.resource.loader.class", "org.apache.velocity.runtime.resource.loader.StringResourceLoader");
		velocityEngine.setProperty("runtime.introspector.uberspect", "org.apache.velocity.util.introspection.SecureUberspector");
		velocityEngine.init();
		velocityEngine.removeDirective("include");
		velocityEngine.removeDirective("parse");
		return velocityEngine;
	}
	
	// Key names inside Parm.parmMap. PARM_VARIABLE is also the inputType value of a radio group
	// record and the key on a button that names its group.
	private static String	PARM_NAME			= "name";
	private static String	PARM_VALUE			= "value";
	private static String	PARM_ENABLED		= "enabled";
	private static String	PARM_INPUTTYPE		= "inputType";
	private static String	PARM_REQUIRED		= "required";
	private static String	PARM_FORMAT			= "format";
	private static String	PARM_SOURCELINK		= "sourceLink";
	private static String	PARM_VISUAL			= "visual";
	private static String	PARM_VARIABLE		= "variable";
	private static String	PARM_NLSKEY			= "nlsKey";
	private static String	PARM_NEWLINES		= "splitLines";
	// Set to "true" to keep getContextValue from converting a datepicker value to SAS date text.
	private static String	PARM_STP_RELATIVE	= "stpRelative";// indicates a datepicker option is set to a relative time frame in STP
	private static String	PARM_EDITABLE	= "editable";
	private static String	PARM_DEFAULTVALUE	= "defaultValue";
	private static String	PARM_RETURNVALUE	= "returnValue";
	private static String   PARM_LINKEDOUTPUTDATA = "linkedoutputdata";
	
	// Set once any DataSource element is read. When it is false, canGenerateCode ignores data
	// sources and getTaskInputs returns no inputs.
	private boolean			m_HasData	= false;
	// Names of roles with minVars above zero and of options marked required="true".
	// canGenerateCode checks them whether or not they are enabled.
	HashSet<String>			m_RequiredParms;
	// Names of outputdata options, read by getTaskOutputs and initializeOutputDataElements.
	HashSet<String>			m_OutputDataSets;
	// Checkbox options that carry a linkedoutputdata attribute.
	HashSet<String>			m_LinkedCheckboxes;
	// Server name given to the constructor; it also chooses the CTMUtil instance.
	String					m_SASServer;
	/* This HashMap is intended to provide a reference map of optionName (consumerName to sourceLink Type (provider). For example:
	 * "smooth" (consumer) : "timeseriesactions" */
	HashMap<String, String>	m_ConsumerNameToProviderType;
	// Group option name mapped to every option and role name inside that group at any depth.
	// updateGroupChildrenInContext uses it to cascade enable and disable.
	HashMap<String, ArrayList<String>>	m_GroupsMap;
	/* This HashMap is intended to provide a reference map of hash values and their corresponding labels for retrieving NLS strings.
	 * */
	HashMap<String, String> m_resourceHash;
	// These three helpers are placed in each Velocity context under the names "math", "CTMUtil"
	// and "CTMMathUtil".
	MathTool				m_MathTool;
	CTMUtil					m_CTMUtil;
	CTMMathUtil				m_CTMMathUtil;
	// Data source parm name mapped to its CTMDataSource. doSetLibraryTableWork always writes a
	// datasource-typed record with the same name into m_TaskStateMap.
	HashMap<String, CTMDataSource>	m_DatasourcesMap;
	// Stays "" when the Task has no schemaVersion attribute.
	private String			m_SchemaVersion	= "";
	// Written back as the TemplateValues version by getModelAsCTK, so a version of 2 is saved as
	// "2.0" and parses back to the same double.
	private double			m_Version;
	// Remains NaN when there is no TemplateValues version attribute.
	private double			m_TemplateValuesVersion;
	private TaskService		m_TaskService;
	private VelocityEngine	m_velocityEngine;
	
	// Order matters. Text is escaped before anything reads it. Options are read after roles, so an
	// option replaces a role record of the same name. sasVersion and sasOS are set after options
	// and override any option of those names. Dependencies are annotated before setParm can run.
	// Hydration comes last, so saved values replace defaults.
	public TaskModel(TaskService taskService, XElement XTask,
	                 String sasVersionShort, String sasOS,
	                 String hydrationJSON, String libraryTableName,
	                 String dataSourceParmName,
	                 String SASServer, HashMap<String, String> resourceHash)
	    throws Exception
	{
		m_TaskService = taskService;
		escapeText(XTask);
		m_TaskStateMap = new HashMap<String, Parm>();
		m_RequiredParms = new HashSet<String>();
		m_SASServer = SASServer;
		m_OutputDataSets = new HashSet<String>();
		m_LinkedCheckboxes = new HashSet<String>();
		m_ConsumerNameToProviderType = new HashMap<String, String>();
		m_GroupsMap = new HashMap<String, ArrayList<String>>();
		m_resourceHash = resourceHash;
		m_MathTool = new MathTool();
		m_CTMUtil = taskService.getCtmUtil(SASServer);
		m_CTMMathUtil = new CTMMathUtil();
		m_DatasourcesMap = new HashMap<String, CTMDataSource>();
		m_velocityEngine = getVelocityEngine();
		// schema version of the task definition, if present
		XAttribute XSchemaVersion = XTask.attribute("schemaVersion");
		if (XSchemaVersion != null)
		{
			m_SchemaVersion = XSchemaVersion.Value;
		}
		
		// The Version text must parse as a double, otherwise construction throws
		// NumberFormatException.
		m_Version = Double.parseDouble(XTask.element("Registration")
		    .element("Version").getValue());
		m_TemplateValuesVersion = Double.NaN;
		XElement XTemplateValues = XTask.element("TemplateValues");
		if (XTemplateValues != null)
		{
			XAttribute XTemplateValuesVersion = XTemplateValues
			    .attribute("version");
			if (XTemplateValuesVersion != null)
			{
				// A non-numeric version attribute also throws NumberFormatException.
				m_TemplateValuesVersion = Double
				    .parseDouble(XTemplateValuesVersion.Value);
			}
		}
		
		XElement XDependencies = XTask.element("Dependencies");
		
		// create parms for every variable (input and output dataset) in the
		// DataSources Roles List
		if (XTask.element("Metadata").element("DataSources") != null)
		{
			PopulateParmsListFromRoles(XTask.element("Metadata").element(
			    "DataSources"));
		}
		
		// create parms for every variable (string, combobox, radio, checkbox)
		// in the Options List
		PopulateParmsListFromOptions(XTask);
		
		// Add the sas version and os to the TaskStateMap
		SetVersionAndOS(sasVersionShort, sasOS);
		
		// record on each dependency which sources affect its targets
		if (XDependencies != null)
		{
			// Adds a DependencyTargetSources attribute to the Dependency elements of this XTask
			// tree, which setParm reads later.
			generateDependencyTargetSources(XDependencies);
		}
		
		// build the group list for group enable/disable dependency controls
		XElement XUI = XTask.element("UI");
		buildGroupList(XUI);
		
		// hydrationJSON must not be null; an empty string keeps the defaults from the task XML.
		if (!hydrationJSON.isEmpty())
		{
			hydrateCTM(hydrationJSON);
		}
	}
	
	// Always returns a Claimcheck. Any exception inside the try, including JSON parse errors,
	// missing attributes and Velocity errors, marks it invalid and adds the encoded exception.
	// Elements added before the failure, such as Name, stay in the reply.
	public String setParm(XElement XTask, String name, String value,
	                      String protocolContext)
	    throws JsonParseException, JsonMappingException, IOException
	{
		XElement XClaimcheck = CreateReturnClaimcheck("OnSetParm");
		XAttribute XStatus = XClaimcheck.attribute("status");
		XElement XName = new XElement("Name", name);
		XClaimcheck.add(XName);
		
		try
		{
			XElement XDependencies = XTask.element("Dependencies");
			XElement XRequirements = XTask.element("Requirements");
			
			String dependencyEventOptionID = name;
			Parm parm = null;
            ObjectMapper mapper = new ObjectMapper();
			// protocolContext must be a JSON object; it is echoed back escaped at the end so the
			// client can match the reply to its request.
			Map nameValueMap = mapper.readValue(protocolContext,
			    Map.class);
			
			if (nameValueMap.containsKey("setParmContext"))
			{
				// Only "updateDataSource" is acted on. Any other setParmContext changes no record,
				// but dependencies still run with name as their source.
				String setParmContext = (String) nameValueMap.get("setParmContext");
				if (setParmContext.equals("updateDataSource"))
				{
					// Must be present for updateDataSource; a missing entry throws
					// NullPointerException, which is caught and becomes an invalid reply.
					String dataSourceContext = (String) nameValueMap.get("dataSourceContext");
					
					if (dataSourceContext.equals("updateDistinct"))
					{
						updateDataSourceCache(name, value);
					}
					else
					{
						// Any dataSourceContext other than "updateDistinct" treats value as the
						// where clause of the data source named name. A name missing from a
						// non-empty map throws NullPointerException.
						if (m_DatasourcesMap.size() > 0)
						{
							CTMDataSource dataSource = m_DatasourcesMap.get(name);
							dataSource.setWhereClause(value);
						}
					}
					if (m_DatasourcesMap.size() > 0)
					{
						dependencyEventOptionID = name;
					}
				}
			}
			else if (m_TaskStateMap.containsKey(name))
			{
				parm = m_TaskStateMap.get(name);
				
				// For a radio group, value is the name of the button to select. Siblings are
				// zeroed and the button set to "1", then the group's value is set to that name. A
				// value naming no record leaves the buttons untouched.
				if (parm.parmMap.get(PARM_INPUTTYPE).equals(PARM_VARIABLE))
				{
					Parm newSelectedParm = m_TaskStateMap.get(value);
					selectRadioButtonParm(newSelectedParm);
				}
				parm.parmMap.put(PARM_VALUE, value);
			}
			else if (!name.equals("InitializeUI_RunAllDependencies"))
			{
				// An unknown name becomes an enabled record with an empty inputType, so it enters
				// the Velocity context and can drive conditions. The sentinel
				// "InitializeUI_RunAllDependencies" is never stored.
				parm = createParm(name, value, "true", "", "false");
				m_TaskStateMap.put(name, parm);
			}
			
			// The VelocityContext Object is the playground for the dependency inputTypes.
			// It is init with all of the current values stored in the TaskState Map.
			VelocityContext context = getVelocityContext();
			
			// The context is built after the value update, so conditions see the new value.
			if (XDependencies != null)
			{
				// if there is at least one dependency child element add the
				// ResolveDependencies Element
				if (XDependencies.elements("Dependency").size() > 0 && dependencyEventOptionID != "")
				{
					XElement XResolveDependencies = new XElement( "ResolveDependencies");
					
					// Names changed during this event. It grows as targets fire, so a later
					// Dependency in document order can react to an earlier one's target;
					// dependencies already passed are not revisited. Example: a change to A fires
					// a target on B, B is added, and a later condition using $B runs.
					HashSet<String> sourceSet = new HashSet<String>();
					// The sentinel name lands here too, which switches off the skipping below.
					sourceSet.add(dependencyEventOptionID);
					
					// A button change also counts as a change to its group, and the reverse.
					UpdateSourceSetInCaseOfRadio(sourceSet, dependencyEventOptionID);
					
					for (XElement XDependency : XDependencies .elements("Dependency"))
					{
						// Radio buttons disabled while selected in this Dependency; they are
						// resolved after all of its targets, once every enable and disable has
						// been applied.
						ArrayList<Parm> deselectRadioArray = new ArrayList<Parm>();
						// This is an optimization. A dependency whose sources
						// are not affected by the current event is skipped
						// outright instead of being resolved and ignored.
						// All dependencies are used when the event is
						// UIInitialization.
						if (!sourceSet.contains("InitializeUI_RunAllDependencies"))
						{
							// A Dependency without this attribute, whose condition names no
							// $reference, is evaluated on every event.
							XAttribute XDependencyTargetSources = XDependency
							    .attribute("DependencyTargetSources");
							if (XDependencyTargetSources != null)
							{
								String dependencyTargetSources = XDependencyTargetSources.Value;
								String[] targetSources = dependencyTargetSources
								    .split(",");
								boolean useDep = getUseDependency(
								    targetSources, sourceSet);
								if (!useDep)
								{
									// we should not use this dependency
									continue;
								}
							}
						}
						String conditionValue = XDependency
						    .attribute("condition").Value;
						// For example, condition $x == 1 becomes an #if block that renders the
						// text "true" or "false". A syntax error in the condition throws inside
						// evaluate and makes the whole reply invalid.
						String veloFragment = buildVelocityConditionFragment(conditionValue);
						
						String targetOption = "";
						String targetAction = "";
						// evaluate the condition which should resolve to the
						// target options(state change on the client)
						for (XElement XTarget : XDependency.elements("Target"))
						{
							Writer dpOut = new StringWriter();
							targetOption = XTarget.attribute("option").Value;
							targetAction = XTarget.attribute("action").Value;
							// Evaluated again for each Target, so a later Target of the same
							// Dependency sees the context as earlier targets changed it.
							m_velocityEngine.evaluate(context, dpOut, "dep",
							    veloFragment);
							String depString = dpOut.toString();
							// Boolean parsing is true only for "true", ignoring case. Any other
							// rendering, including blank output, counts as false.
							boolean setting = new Boolean(depString.trim());
							
							// Only apply the targets whose conditionResult
							// matches the result of the condition itself.
							String conditionResult = XTarget
							    .attribute("conditionResult").Value;
							boolean conditionBool = new Boolean(
							    conditionResult.trim());
							// A Target with conditionResult "false" fires when the condition is
							// false, which gives a Dependency an else branch.
							if (conditionBool == setting)
							{
								// targetOption must name a known record, otherwise the
								// NullPointerException invalidates the whole event.
								Parm targetParm = m_TaskStateMap
								    .get(targetOption);
								// The skipped Target is not sent to the client and is not added to
								// sourceSet.
								if (targetParm.parmMap.get(PARM_INPUTTYPE).equals(INPUTTYPE_PASSWORDTEXT) && targetAction.equalsIgnoreCase("set"))
								{
									//we don't want to allow a dependency to set a password.
									continue;
								}
								////////////
								buildUpdateClientXElement(XTarget,XResolveDependencies);
								////////////
								if (targetAction.equalsIgnoreCase("disable")
								    || targetAction.equalsIgnoreCase("hide"))
								{
									// Hide and disable behave the same here: the record is
									// disabled and removed from the context. Later conditions then
									// see the name as undefined, which is false inside #if.
									targetParm.parmMap.put(PARM_ENABLED, "false");
									
									String inputType = targetParm.parmMap
									    .get(PARM_INPUTTYPE);
									//For the task template context, all we care about is the parm being enabled/disabled
									//not the control being visible or editable.  
									if (inputType.equals(PARM_VARIABLE))
									{
										// Disabling a radio group disables and removes every one
										// of its buttons.
										for (String radioName: targetParm.children)
										{
											Parm radioParm = m_TaskStateMap.get(radioName);
											radioParm.parmMap.put(PARM_ENABLED, "false");
											RemoveParmFromContext(context,radioParm);
										}
									}
										
									// A selected button that becomes disabled would leave its
									// group pointing at a disabled choice, so it is queued for the
									// pass after the targets.
									if (inputType.equals(INPUTTYPE_RADIO) && targetParm.parmMap.get(PARM_VALUE).equals("1"))
									{
										//this is a radio button that's changing to disabled
										//we need to set one of the other radio buttons if there still are other radio buttons
										//that are still enabled.
										//this is deferred until after all updates are committed.
										deselectRadioArray.add(targetParm);
									}
									
									RemoveParmFromContext(context,targetParm);
									//Doing the handling for the target possibly being a group of parms.
									if (m_GroupsMap.containsKey(targetOption))
									{
										// Every member of a disabled group is disabled as well and
										// added to sourceSet, so dependencies on those members run
										// too.
										updateGroupChildrenInContext(context, targetOption, sourceSet, "false");
									}
								}
								else if (targetAction.equalsIgnoreCase("enable")
								    || targetAction.equalsIgnoreCase("show"))
								{
									// Enabling a group re-enables all its buttons. Enabling one
									// button also enables and re-adds its group record, which is
									// all a template needs to read the group's value.
									targetParm.parmMap.put(PARM_ENABLED, "true");
									
									//For the task template context, all we care about is the parm being enabled/disabled
									//not the control being visible or editable.  
									if (targetParm.parmMap.get(PARM_INPUTTYPE).equals(PARM_VARIABLE))
									{
										for (String radioName: targetParm.children)
										{
											Parm radioParm = m_TaskStateMap.get(radioName);
											radioParm.parmMap.put(PARM_ENABLED, "true");
											PutParmIntoContext(context,radioParm);
										}
									}
									else if (targetParm.parmMap.get(PARM_INPUTTYPE).equals(INPUTTYPE_RADIO))
									{
										//Just enable the enclosing Radio Button Group, that is good enough since the velocity code fragment
										//will do a Get(buttonName) where buttonName is the name of the button and it should return the value we want.
										Parm radioVarParm = m_TaskStateMap.get(targetParm.parmMap.get(PARM_VARIABLE));
										radioVarParm.parmMap.put(PARM_ENABLED, "true");
										PutParmIntoContext(context,radioVarParm);
									}
									PutParmIntoContext(context,targetParm);
									if (m_GroupsMap.containsKey(targetOption))
									{
										updateGroupChildrenInContext(context, targetOption, sourceSet, "true");
									}
								}
								else
								{
									// Targets reaching this branch must carry a property
									// attribute. The context receives the record's stored value;
									// the Target's value is written to stored state below only for
									// radio buttons.
									if (XTarget.attribute("property").Value.equalsIgnoreCase("value"))
									{
										PutParmIntoContext(context,targetParm);
									}
									if (targetParm.parmMap.get(PARM_INPUTTYPE).equals(INPUTTYPE_RADIO))
									{
										//if this radio button's property value is being set to true or false
										//then we need to do the radio dance
										if (XTarget.attribute("property").Value.equalsIgnoreCase("value"))
										{
											// "1" selects this button and zeroes its siblings. Any
											// other value clears it, and deselectRadioButtonParm
											// may then pick another button and send that choice to
											// the client.
											String targetSetValue = XTarget.attribute("value").Value;
											if (targetSetValue.equals("1"))
											{
												selectRadioButtonParm(targetParm);
											}
											else
											{
												//deselect the targetRadioParm,
												//see if there is a radio button still selected
												//if not, select the first one.
												deselectRadioButtonParm(targetParm, XResolveDependencies, sourceSet, context);
												
											}
										}
									}
								}
								// add the targetOption to the sourceSet for
								// use in future dependencies during the life of this event.
								if (!sourceSet.contains(targetOption))
								{
									// Only targets whose conditionResult matched reach this point,
									// so a Target that did not fire does not propagate.
									sourceSet.add(targetOption);
									
									UpdateSourceSetInCaseOfRadio(sourceSet, targetOption);
								}
							}
						}
						//handle the case where a disabled radio button contains the current value for the radioitem
						for (Parm radioParm : deselectRadioArray)
						{
						    // The disabled button's own enabled flag is already "false", so it
						    // does not count as an enabled child. If another button is still
						    // enabled, deselecting moves the selection to the first one; otherwise
						    // the whole group is disabled and removed from the context.
						    String variable = radioParm.parmMap.get(PARM_VARIABLE);
						    Parm radioVariableParm = m_TaskStateMap.get(variable);
				            boolean atLeastOneChildIsEnabled = false;
						    for (String radioChildName : radioVariableParm.children)
						    {
						        Parm radioChildParm = m_TaskStateMap.get(radioChildName);
						        if (radioChildParm.parmMap.get(PARM_ENABLED).equals("true"))
						        {
						            atLeastOneChildIsEnabled = true;
						            break;
						        }
					        }
				            if (atLeastOneChildIsEnabled)
				            {
				                deselectRadioButtonParm(radioParm, XResolveDependencies, sourceSet, context);
				            }
				            else
				            {
				                RemoveParmFromContext(context,radioVariableParm);
    		                    radioVariableParm.parmMap.put(PARM_ENABLED, "false");
				            }
				        }
					}
					
					// ResolveDependencies is attached only when at least one Target produced a
					// client update.
					if (XResolveDependencies.elements().size() > 0)
					{
						XClaimcheck.add(XResolveDependencies);
					}
				}
			}
			
			if (XRequirements != null)
			{
				// if there is at least one requirement child element add the
				// RequirementsFailed Element
				if (XRequirements.elements("Requirement").size() > 0)
				{
					// Requirements are checked against the context as the dependencies left it, so
					// a disabled option reads as undefined here.
					XElement XRequirementsFailed = new XElement(
					    "RequirementsFailed");
					
					for (XElement XRequirement : XRequirements
					    .elements("Requirement"))
					{
						String conditionValue = XRequirement
						    .attribute("condition").Value;
						XElement XMessage = XRequirement.element("Message");
						String veloFragment = buildVelocityConditionFragment(conditionValue);
						Writer reqOut = new StringWriter();
						m_velocityEngine.evaluate(context, reqOut, "req",
						    veloFragment);
						String reqString = reqOut.toString();
						boolean reqPassed = new Boolean(reqString.trim());
						// if the requirement failed, add its message to
						// the failed list
						if (!reqPassed)
						{
							// The Message element is copied as-is; its text was XML-escaped once
							// when the model was built.
							XRequirementsFailed.add(XMessage);
						}
					}
					
					if (XRequirementsFailed.elements().size() > 0)
					{
						XClaimcheck.add(XRequirementsFailed);
					}
				}
			}
			
			XElement XProtocolContext = new XElement("ProtocolContext",
			    StringEscapeUtils.escapeXml(protocolContext));
			XClaimcheck.add(XProtocolContext);
		}
		catch (Exception e)
		{
			// Whatever was added before the exception stays in the reply, next to the Exception
			// element.
			XStatus.Value = "invalid";
			XElement XException = new XElement("Exception",
			    SASUtils.encodeException(e));
			XClaimcheck.add(XException);
		}
		
		return XClaimcheck.toString();
	}
	// value must be a JSON object with a columnName string and a rows array. The column name is
	// turned into a SAS-valid literal before caching. This does nothing when no data source
	// exists, and throws for an unknown name when some do.
	private void updateDataSourceCache(String name, String value)
	    throws JsonParseException, JsonMappingException, IOException
	{
		// updating the row distinct cache value
		if (m_DatasourcesMap.size() > 0)
		{
			CTMDataSource dataSource = m_DatasourcesMap.get(name);
			
			ObjectMapper mapper = new ObjectMapper();
			Map datasourceDistinctMap = mapper.readValue(value, Map.class);
			String columnName = (String) datasourceDistinctMap.get("columnName");
			ArrayList<String> columnValues = (ArrayList<String>) datasourceDistinctMap.get("rows");
			String validVarColName = StringUtil.sasValidLiteral(columnName, false, false);
			dataSource.setDistinctValues(validVarColName,columnValues);
		}
	}
	
	// Selecting a new table resets that data source and empties every role bound to it, so columns
	// chosen from the old table do not survive. Failures are reported as an invalid Claimcheck
	// instead of being thrown.
	public String setLibraryTable(String libraryTableName,
	                              String dataSourceParmName)
	{
		XElement XClaimcheck = CreateReturnClaimcheck("OnSetLibraryTable");
		XAttribute XStatus = XClaimcheck.attribute("status");
		XAttribute XDataSourceName = new XAttribute("dataSourceName",
		    dataSourceParmName);
		XClaimcheck.add(XDataSourceName);
		
		try
		{
			doSetLibraryTableWork(libraryTableName, dataSourceParmName,true);
			return XClaimcheck.toString();
		}
		catch (Exception e)
		{
			XStatus.Value = "invalid";
			XElement XException = new XElement("Exception",
			    SASUtils.encodeException(e));
			XClaimcheck.add(XException);
		}
		
		return XClaimcheck.toString();
	}
	
	// Replaces any previous CTMDataSource, which drops its where clause and columns. createParm
	// sets required to "false"; PopulateParmsListFromRoles sets it back to "true" straight after
	// its own call, while other callers keep "false".
	private void doSetLibraryTableWork(String libraryTableName,
	                                   String dataSourceParmName,
	                                   boolean callClearRoles)
	    throws Exception
	{
		m_DatasourcesMap.put(dataSourceParmName, new CTMDataSource(libraryTableName));
		Parm dataSourceParm = createParm(dataSourceParmName, libraryTableName, //
		    "true", INPUTTYPE_DATASOURCE, "false");
		m_TaskStateMap.put(dataSourceParmName, dataSourceParm);

		if (callClearRoles)
		{
			_internalClearRolesHack(dataSourceParmName);
		}
	}
	
	// The protocolContext parse and the first reply elements run outside the try, so bad JSON
	// throws to the caller. Errors inside the try give an invalid reply.
	public String setTableColumns(String jsonOfArray, String protocolContext) throws Exception
	{
		XElement XClaimcheck = CreateReturnClaimcheck("OnSetTableColumns");
		XAttribute XStatus = XClaimcheck.attribute("status");
        ObjectMapper mapper = new ObjectMapper();
		Map nameValueMap = mapper.readValue(protocolContext, Map.class);
		String dataSourceName = (String) nameValueMap.get("dataSourceName");
		boolean bconstructing = false;
		// With syncConstructing "true", the data source is rebuilt from libraryTableName without
		// clearing roles, and any whereclause is reapplied before the columns are set.
		if (nameValueMap.containsKey("syncConstructing") && ((String) nameValueMap.get("syncConstructing")).equalsIgnoreCase("true"))
		{
			bconstructing = true; 
		}
		String dataType = (String) nameValueMap.get("dataType");
		
		XElement XProtocolContext = new XElement("ProtocolContext", StringEscapeUtils.escapeXml(protocolContext));
		XClaimcheck.add(XProtocolContext);

		try
		{
			// An unknown dataSourceName changes nothing and still returns a valid reply.
			if (m_DatasourcesMap.size() > 0 && m_DatasourcesMap.containsKey(dataSourceName))
			{
				if (bconstructing)
				{
					String libraryTableName = (String) nameValueMap.get("libraryTableName");
					doSetLibraryTableWork(libraryTableName, dataSourceName, false);

					CTMDataSource ds = m_DatasourcesMap.get(dataSourceName);
					if (nameValueMap.containsKey("whereclause"))
					{
						ds.setWhereClause(nameValueMap.get("whereclause").toString());
					}
				}
				CTMDataSource ds = m_DatasourcesMap.get(dataSourceName);
				ds.setTableColumns(jsonOfArray);
				ds.setDataType(dataType);
			}
			return XClaimcheck.toString();			
		}
		catch (Exception e)
		{
			XStatus.Value = "invalid";
			XElement XException = new XElement("Exception", SASUtils.encodeException(e));
			XClaimcheck.add(XException);
			XClaimcheck.add(XProtocolContext);
		}
		return XClaimcheck.toString();
	}
	
	
	public String clearRoles()
	{
		return "This function is no longer being called by the client.  If you see this message, the clearRoles API on TaskModel.java needs to be refactored";
	}
	//for this server side only.  Wipes all the roles bound to the given data source.
	private void _internalClearRolesHack(String dataSourceParmName)
	{
		// Only role, modelbuilder and mixedeffects records are touched. Each must carry a
		// dataSourceParmName entry; role records get one in PopulateParmsListFromRoles. The name
		// match ignores case.
		for (Parm parm : m_TaskStateMap.values())
		{
			String inputType = parm.parmMap.get(PARM_INPUTTYPE);
			if (INPUTTYPE_ROLE.equals(inputType) ||
				INPUTTYPE_MODELBUILDER.equals(inputType) ||
				INPUTTYPE_MIXEDEFFECTS.equals(inputType)
				)
			{
				if (parm.parmMap.get("dataSourceParmName").equalsIgnoreCase(dataSourceParmName))
				{
					parm.parmMap.put(PARM_VALUE, "");
				}
			}
		}
	}
	
	// Renders the task's CodeTemplate against the enabled records. A null format, or any casing of
	// "false", returns the output unformatted; any other text runs it through CodeFormatter with
	// the given locale.
	public String generateSASCode(XElement XTask, String format, Locale locale, String protocolContext)
	{
		XElement XClaimcheck = CreateReturnClaimcheck("OnGenerateSASCode");
		XAttribute XStatus = XClaimcheck.attribute("status");

		try
		{
			XElement XTemplate = XTask.element("CodeTemplate");

			// The template text is taken from the CodeTemplate's first child, such as its CDATA
			// section.
			XElement XTempateCDATA = XTemplate.elements().get(0);

			VelocityContext context = getVelocityContext();

			String template = XTempateCDATA.getValue();
			String logTag = "";

			Writer out = new StringWriter();

			m_velocityEngine.evaluate(context, out, logTag, template);

			String finalSASCode = "";
			
			if (format == null)
			{
				format = "false";
			}
			
			if (format.equalsIgnoreCase("false"))
			{
				finalSASCode = out.toString();
			}
			else
			{
				StringReader reader = new StringReader(out.toString());
				StringWriter writer = new StringWriter();
				CodeFormatter formatter = new CodeFormatter(reader, writer, locale);
				formatter.format();
				
				finalSASCode = writer.toString();
			}
			
			String cdata = "<![CDATA[" + finalSASCode + "]]>";
			
			XElement XCodeWrapper = new XElement("SASCode", cdata);
			XClaimcheck.add(XCodeWrapper);

			XElement XProtocolContext = new XElement("ProtocolContext", StringEscapeUtils.escapeXml(protocolContext));
			XClaimcheck.add(XProtocolContext);
		}
		catch (Exception e)
		{
			XStatus.Value = "invalid";
			XElement XException = new XElement("Exception", SASUtils.encodeException(e));
			XClaimcheck.add(XException);
		}

		return XClaimcheck.toString();
	}

	
	// JSON is built by hand: one key for each record except passwordtext, in HashMap order.
	// JSON-valued types are written raw, because their value is already JSON text, or as "" when
	// empty. A data source becomes an object, and everything else becomes a quoted, escaped
	// string. hydrateCTM and getModelAsCTK consume this form.
	public String getParmsList() throws JsonGenerationException, JsonMappingException, IOException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		boolean isfirst = true;
		for (String key : m_TaskStateMap.keySet())
		{
			Parm parm = m_TaskStateMap.get(key);
			String value = parm.parmMap.get(PARM_VALUE);
			String inputType = parm.parmMap.get(PARM_INPUTTYPE);
			//no longer return passwords via getParmsList
			if (inputType.equals(INPUTTYPE_PASSWORDTEXT))
			{
				continue;
			}
			if (!isfirst)
			{
				sb.append(",");
			}
			else
			{
				isfirst = false;
			}
			sb.append("\"");
			sb.append(key);
			sb.append("\"");
			sb.append(":");
			// For example, an optiontable holding [1,2] is emitted as [1,2] and not as "[1,2]".
			// Any value of these types must be valid JSON text, or the output is not valid JSON.
			if (INPUTTYPE_MODELBUILDER.equals(inputType) ||
				INPUTTYPE_CUSTOMCONTROL.equals(inputType) ||
				INPUTTYPE_MIXEDEFFECTS.equals(inputType) ||
			    INPUTTYPE_TIMESERIES.equals(inputType) ||
			    INPUTTYPE_VARIABLESUMMARY.equals(inputType) ||
			    INPUTTYPE_TIMEIDPROPERTIES.equals(inputType) ||
			    INPUTTYPE_OPTIONTABLE.equals(inputType) ||
			    INPUTTYPE_PRIORDECISIONS.equals(inputType) ||
			    INPUTTYPE_SASSERVERPATH.equals(inputType))
			{
				if (value.equals(""))
				{
					sb.append("\"");
					sb.append("\"");
				}
				else
				{
					sb.append(value);
				}
			}
			else if (INPUTTYPE_DATASOURCE.equals(inputType))
			{
				// Every datasource record has a map entry of the same name, because
				// doSetLibraryTableWork writes both. whereclause is left out when it is empty.
				CTMDataSource ds = m_DatasourcesMap.get(key);
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("librarytable",ds.toString());
				if (!ds.getWhereClause().equals(""))
				{
					map.put("whereclause", ds.getWhereClause());
				}
				ObjectMapper mapper = new ObjectMapper();
				sb.append(mapper.writeValueAsString(map));
			}
			else
			{
				JsonStringEncoder instance = JsonStringEncoder.getInstance();
				sb.append("\"");
				try
				{
					// JsonStringEncoder escapes quotes, backslashes and control characters. If
					// encoding fails, the value is dropped and "" is written.
					sb.append(new String(instance.quoteAsUTF8(value),"UTF-8"));
				}
				catch (Exception e)
				{
					//Nothing
				}
				
				sb.append("\"");
			}
		}
		sb.append("}");
		return sb.toString();
	}

	// Same output as getParmsList, except that passwordtext records are included.
	public String getParmsListForVPP()
			throws JsonGenerationException, JsonMappingException, IOException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		boolean isfirst = true;
		for (String key : m_TaskStateMap.keySet())
		{
			Parm parm = m_TaskStateMap.get(key);
			String value = parm.parmMap.get(PARM_VALUE);
			String inputType = parm.parmMap.get(PARM_INPUTTYPE);
			
			if (!isfirst)
			{
				sb.append(",");
			}
			else
			{
				isfirst = false;
			}
			sb.append("\"");
			sb.append(key);
			sb.append("\"");
			sb.append(":");
			if (INPUTTYPE_MODELBUILDER.equals(inputType)
					|| INPUTTYPE_CUSTOMCONTROL.equals(inputType) || INPUTTYPE_MIXEDEFFECTS.equals(inputType)
					|| INPUTTYPE_TIMESERIES.equals(inputType)
					|| INPUTTYPE_VARIABLESUMMARY.equals(inputType)
					|| INPUTTYPE_TIMEIDPROPERTIES.equals(inputType)
					|| INPUTTYPE_OPTIONTABLE.equals(inputType)
					|| INPUTTYPE_PRIORDECISIONS.equals(inputType)
					|| INPUTTYPE_SASSERVERPATH.equals(inputType))
			{
				if (value.equals(""))
				{
					sb.append("\"");
					sb.append("\"");
				}
				else
				{
					sb.append(value);
				}
			}
			else if (INPUTTYPE_DATASOURCE.equals(inputType))
			{
				CTMDataSource ds = m_DatasourcesMap.get(key);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("librarytable", ds.toString());
				if (!ds.getWhereClause().equals(""))
				{
					map.put("whereclause", ds.getWhereClause());
				}

				ObjectMapper mapper = new ObjectMapper();
				sb.append(mapper.writeValueAsString(map));
			}
			else
			{
				JsonStringEncoder instance = JsonStringEncoder.getInstance();
				sb.append("\"");
				try
				{
					sb.append(new String(instance.quoteAsUTF8(value), "UTF-8"));
				}
				catch (Exception e)
				{
					// Nothing
				}

				sb.append("\"");
			}
		}
		sb.append("}");
		return sb.toString();
	}
	
	// Returns "true" or "false" as text. It is false when a required data source has an empty
	// library or table, counted only when m_HasData is set, or when any required record has an
	// empty value. Example: a role with minVars 1 and no columns yields "false".
	public String canGenerateCode()
	{
		boolean returnBool = true;
		// check dataset(Datasource) states.
		boolean requiredAndEmptyDataset = false;
		for (String key : m_DatasourcesMap.keySet())
		{
			CTMDataSource ds = m_DatasourcesMap.get(key);
			// Data source records created by setParm or hydrateCTM are typed datasource only
			// through doSetLibraryTableWork, so each key here has a matching record.
			Parm dsParm = m_TaskStateMap.get(key);
			
			//if it's required, but one of the library or table is null or empty,
			if (dsParm.parmMap.get(PARM_REQUIRED).equalsIgnoreCase("true") && (StringUtil.isNullOrEmpty(ds.getLibrary()) || StringUtil.isNullOrEmpty(ds.getTable())))
			{
				requiredAndEmptyDataset = true;
				break;
			}
		}
		if (m_HasData && requiredAndEmptyDataset)
		{
			returnBool = false;
		}
		// if there is at least one element, check to see if all the required
		// have a value
		if (m_RequiredParms.size() > 0)
		{
			for (String key : m_RequiredParms)
			{
				Parm parm = m_TaskStateMap.get(key);
				if (parm.parmMap.get(PARM_VALUE).isEmpty())
				{
					returnBool = false;
					break;
				}
			}
		}
		return String.valueOf(returnBool);
	}
	
	// Lists each data source as library.table with required="true", in HashMap order. It returns
	// an empty Inputs element when the task declares no DataSources.
	public String getTaskInputs()
	{
		XElement XClaimcheck = CreateReturnClaimcheck("OnGetTaskInputs");
		
		XElement XInputs = new XElement("Inputs");
		XClaimcheck.add(XInputs);
		
		if (m_HasData)
		{
			for (String key : m_DatasourcesMap.keySet())
			{
			    CTMDataSource ds = m_DatasourcesMap.get(key);
				String libraryTableName = ds.getLibrary() + "." + ds.getTable();
				XElement XInput = new XElement("Input");
				
				XAttribute XRequired = new XAttribute("required", "true");
				XInput.add(XRequired);
				XInput.setValue(libraryTableName);
				XInputs.add(XInput);
			}
		}
		
		return XClaimcheck.toString();
	}
	
	// One Output for each outputdata option, carrying its current value, which may be empty until
	// initializeOutputDataElements fills it.
	public String getTaskOutputs()
	{
		XElement XClaimcheck = CreateReturnClaimcheck("OnGetTaskOutputs");
		
		XElement XOutputs = new XElement("Outputs");
		XClaimcheck.add(XOutputs);
		
		if (m_OutputDataSets.size() > 0)
		{
			XElement XOutput;
			
			for (String key : m_OutputDataSets)
			{
				Parm parm = m_TaskStateMap.get(key);
				XOutput = new XElement("Output");
				XOutput.setValue(parm.parmMap.get(PARM_VALUE));
				XOutputs.add(XOutput);
			}
		}
		
		return XClaimcheck.toString();
	}
	
	// Always returns null.
	public XElement getModelAsCTKPlaceholderUnused()
	{
		return null;
	}

	// Parsed text comes back unescaped and XElement writes values as they are, so text is escaped
	// once here: the task then writes out as XML again (getModelAsCTK, failed requirement messages).
	private static void escapeText(XElement XElem)
	{
		for (XElement XChild : XElem.elements())
		{
			// Child nodes whose name starts with "#", such as text or CDATA, are skipped, but
			// every element's subtree is visited.
			if (XChild.Name != null && !XChild.Name.startsWith("#"))
			{
				String text = XChild.getText();
				if (text != null && !text.trim().isEmpty())
				{
					// Each call escapes again: "&" becomes "&amp;" here, and a second pass over
					// the same tree would give "&amp;amp;".
					XChild.setValue(StringEscapeUtils.escapeXml(text));
				}
				escapeText(XChild);
			}
		}
	}
	
	// The reply of every call: <Claimcheck event="..." status="valid"/>, set to "invalid" on failure.
	public XElement CreateReturnClaimcheck(String eventName)
	{
		return new XElement("Claimcheck", new XAttribute("event", eventName),
		    new XAttribute("status", "valid"));
	}
	
	private Parm createParm(String name, String value, String enabled,
	                        String inputType, String required)
	{
		// A null value is stored as "", so checks such as isEmpty on PARM_VALUE never see null for
		// records made here.
		return new Parm(name, value == null ? "" : value, enabled, inputType, required);
	}
	
	private static String attributeValue(XElement XElem, String name, String defaultValue)
	{
		XAttribute XAttr = XElem.attribute(name);
		// An attribute that is present but empty is returned as "", not replaced by the default.
		return (XAttr == null || XAttr.Value == null) ? defaultValue : XAttr.Value;
	}
	
	// One role parm for each Role of each DataSource, plus the (still empty) data source itself.
	private void PopulateParmsListFromRoles(XElement XDataSources) throws Exception
	{
		// A name shared by roles of two data sources keeps only the later role, with that later
		// data source's name.
		for (XElement XDataSource : XDataSources.elements("DataSource"))
		{
			String dataSourceParmName = attributeValue(XDataSource, "name", "");
			m_HasData = true;
			doSetLibraryTableWork("", dataSourceParmName, false);
			// Sets required back to "true" after doSetLibraryTableWork created the record with
			// "false", so canGenerateCode checks this data source.
			m_TaskStateMap.get(dataSourceParmName).parmMap.put(PARM_REQUIRED, "true");
			XElement XRoles = XDataSource.element("Roles");
			if (XRoles == null)
			{
				continue;
			}
			for (XElement XRole : XRoles.elements("Role"))
			{
				String name = attributeValue(XRole, "name", "");
				// NumberUtils.toInt returns 0 for missing or non-numeric text, so such a role is
				// optional.
				int minVars = NumberUtils.toInt(attributeValue(XRole, "minVars", "0"));
				String required = minVars > 0 ? "true" : "false";
				Parm parm = createParm(name, "", "true", INPUTTYPE_ROLE, required);
				parm.parmMap.put("dataSourceParmName", dataSourceParmName);
				m_TaskStateMap.put(name, parm);
				if (minVars > 0)
				{
					m_RequiredParms.add(name);
				}
			}
		}
	}
	
	// One parm for each Option. Radio buttons are collected under a parm named by their variable
	// attribute (inputType "variable") whose value is the name of the selected button.
	private void PopulateParmsListFromOptions(XElement XTask) throws Exception
	{
		XElement XOptions = XTask.element("Metadata").element("Options");
		if (XOptions == null)
		{
			return;
		}
		// Option attributes kept on the record when present. PARM_VARIABLE is overwritten below
		// for radio buttons.
		String[] copied = { PARM_FORMAT, PARM_SOURCELINK, PARM_VISUAL, PARM_VARIABLE, PARM_NLSKEY,
		    PARM_NEWLINES, PARM_STP_RELATIVE, PARM_EDITABLE, PARM_DEFAULTVALUE, PARM_RETURNVALUE,
		    PARM_LINKEDOUTPUTDATA };
		ArrayList<Parm> selectedRadios = new ArrayList<Parm>();
		for (XElement XOption : XOptions.elements("Option"))
		{
			String name = attributeValue(XOption, "name", "");
			// A missing inputType makes a plain string option.
			String inputType = attributeValue(XOption, "inputType", INPUTTYPE_STRING);
			String required = attributeValue(XOption, "required", "false");
			String value = attributeValue(XOption, PARM_DEFAULTVALUE, "");
			// Checkboxes always start with a value; "0" means unchecked.
			if (inputType.equals(INPUTTYPE_CHECKBOX) && value.isEmpty())
			{
				value = "0";
			}
			Parm parm = createParm(name, value, "true", inputType, required);
			for (String key : copied)
			{
				XAttribute XAttr = XOption.attribute(key);
				if (XAttr != null)
				{
					parm.parmMap.put(key, XAttr.Value);
				}
			}
			m_TaskStateMap.put(name, parm);
			if (required.equalsIgnoreCase("true"))
			{
				m_RequiredParms.add(name);
			}
			if (inputType.equals(INPUTTYPE_OUTPUTDATA))
			{
				m_OutputDataSets.add(name);
			}
			if (inputType.equals(INPUTTYPE_CHECKBOX) && parm.parmMap.containsKey(PARM_LINKEDOUTPUTDATA))
			{
				m_LinkedCheckboxes.add(name);
			}
			if (inputType.equals(INPUTTYPE_RADIO))
			{
				// A button without a variable attribute forms a group named after itself.
				String variable = attributeValue(XOption, PARM_VARIABLE, name);
				parm.parmMap.put(PARM_VARIABLE, variable);
				Parm group = m_TaskStateMap.get(variable);
				if (group == null)
				{
					// The group record is created once, with inputType "variable". Its value will
					// be the selected button's name, for example "r2" for buttons r1 and r2 in
					// group g.
					group = createParm(variable, "", "true", PARM_VARIABLE, "false");
					group.children = new ArrayList<String>();
					m_TaskStateMap.put(variable, group);
				}
				group.children.add(name);
				if (value.equals("1"))
				{
					selectedRadios.add(parm);
				}
				else
				{
					// Every button not marked "1" starts at "0", whatever its defaultValue text
					// was.
					parm.parmMap.put(PARM_VALUE, "0");
				}
			}
		}
		// Selection waits until all options are read, so each group has its full children list
		// before siblings are zeroed. If several buttons of a group are marked "1", the last in
		// document order ends up selected.
		for (Parm radio : selectedRadios)
		{
			selectRadioButtonParm(radio);
		}
		// a group with no button marked as default starts on its first button
		for (Parm parm : m_TaskStateMap.values())
		{
			// A group still without a value selects its first button in document order.
			if (PARM_VARIABLE.equals(parm.parmMap.get(PARM_INPUTTYPE)) && parm.parmMap.get(PARM_VALUE).isEmpty()
			    && parm.children != null && parm.children.size() > 0)
			{
				selectRadioButtonParm(m_TaskStateMap.get(parm.children.get(0)));
			}
		}
		for (Parm parm : m_TaskStateMap.values())
		{
			String sourceLink = parm.parmMap.get(PARM_SOURCELINK);
			// Maps each consumer name to its provider's inputType, only when sourceLink names an
			// existing record.
			if (sourceLink != null && m_TaskStateMap.containsKey(sourceLink))
			{
				m_ConsumerNameToProviderType.put(parm.parmMap.get(PARM_NAME),
				    m_TaskStateMap.get(sourceLink).parmMap.get(PARM_INPUTTYPE));
			}
		}
	}
	
	// The server's release and host are available to the templates as $sasVersion and $sasOS.
	private void SetVersionAndOS(String sasVersionShort, String sasOS)
	{
		// These replace any option of the same name; hydrateCTM never overwrites them.
		m_TaskStateMap.put("sasVersion", createParm("sasVersion", sasVersionShort, "true", INPUTTYPE_STRING, "false"));
		m_TaskStateMap.put("sasOS", createParm("sasOS", sasOS, "true", INPUTTYPE_STRING, "false"));
	}
	
	// Records on each Dependency the names its condition refers to ($name, ${name}, $!name), so
	// setParm can skip dependencies that the changed option cannot affect.
	private void generateDependencyTargetSources(XElement XDependencies)
	{
		// Captures the first identifier of each reference. For example, "$a == 1 && ${b.size()} >
		// 0 && $!a" gives "a,b": the second a is dropped as a duplicate, and helper references
		// such as $CTMUtil are listed too.
		Pattern reference = Pattern.compile("\\$!?\\{?([A-Za-z_][A-Za-z0-9_]*)");
		for (XElement XDependency : XDependencies.elements("Dependency"))
		{
			String condition = attributeValue(XDependency, "condition", "");
			Matcher m = reference.matcher(condition);
			StringBuilder sources = new StringBuilder();
			HashSet<String> seen = new HashSet<String>();
			while (m.find())
			{
				if (seen.add(m.group(1)))
				{
					if (sources.length() > 0)
					{
						sources.append(",");
					}
					sources.append(m.group(1));
				}
			}
			if (sources.length() > 0)
			{
				// Only conditions with at least one reference get the attribute; setParm evaluates
				// all others on every event.
				XDependency.add(new XAttribute("DependencyTargetSources", sources.toString()));
			}
		}
	}
	
	// Maps each UI Group's option to the options, roles and groups shown inside it.
	private void buildGroupList(XElement XUI)
	{
		if (XUI == null)
		{
			return;
		}
		// Walks the whole UI tree, so nested groups get their own entries. A group without an
		// option attribute is stored under "". A later group with the same option replaces an
		// earlier one.
		for (XElement XChild : XUI.elements())
		{
			if ("Group".equals(XChild.Name))
			{
				ArrayList<String> members = new ArrayList<String>();
				collectGroupMembers(XChild, members);
				m_GroupsMap.put(attributeValue(XChild, "option", ""), members);
			}
			buildGroupList(XChild);
		}
	}
	
	private void collectGroupMembers(XElement XParent, ArrayList<String> members)
	{
		for (XElement XChild : XParent.elements())
		{
			// The option attribute wins over role. Members come from every depth, so a nested
			// group's contents also belong to the outer group, and duplicates are dropped.
			String member = attributeValue(XChild, "option", attributeValue(XChild, "role", null));
			if (member != null && !members.contains(member))
			{
				members.add(member);
			}
			collectGroupMembers(XChild, members);
		}
	}
	
	// Saved values (a getParmsList JSON) replace the defaults.
	private void hydrateCTM(String hydrationJSON) throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		// hydrationJSON must be a JSON object; parse errors propagate out of the constructor.
		Map<String, Object> values = mapper.readValue(hydrationJSON, Map.class);
		ArrayList<Parm> selectedRadios = new ArrayList<Parm>();
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			String name = entry.getKey();
			Object value = entry.getValue();
			Parm parm = m_TaskStateMap.get(name);
			if (name.equals("sasVersion") || name.equals("sasOS"))
			{
				// the server's own values stay
				continue;
			}
			// A saved data source object rebuilds its CTMDataSource without clearing roles, then
			// reapplies the where clause.
			if (parm != null && INPUTTYPE_DATASOURCE.equals(parm.parmMap.get(PARM_INPUTTYPE)) && value instanceof Map)
			{
				Map dataSource = (Map) value;
				Object libraryTable = dataSource.get("librarytable");
				doSetLibraryTableWork(libraryTable == null ? "" : libraryTable.toString(), name, false);
				if (dataSource.get("whereclause") != null)
				{
					m_DatasourcesMap.get(name).setWhereClause(dataSource.get("whereclause"));
				}
				continue;
			}
			// Arrays and objects are written back to JSON text, so the raw-JSON types round-trip
			// through getParmsList. Numbers and booleans become their text, for example 3 becomes
			// "3", and null becomes "".
			String stringValue = (value instanceof Map || value instanceof java.util.List)
			    ? mapper.writeValueAsString(value) : (value == null ? "" : value.toString());
			if (parm == null)
			{
				// Names the task does not define are kept as enabled, untyped records and so reach
				// the templates.
				m_TaskStateMap.put(name, createParm(name, stringValue, "true", "", "false"));
				continue;
			}
			parm.parmMap.put(PARM_VALUE, stringValue);
			if (INPUTTYPE_RADIO.equals(parm.parmMap.get(PARM_INPUTTYPE)) && stringValue.equals("1"))
			{
				selectedRadios.add(parm);
			}
		}
		// Buttons saved as "1" are selected after all values are applied, which rewrites the group
		// value and zeroes siblings whatever order the JSON entries came in.
		for (Parm radio : selectedRadios)
		{
			selectRadioButtonParm(radio);
		}
	}
	
	// Zeroes every button of the group, then sets the group's value to this button's name and the
	// button to "1". Each name in children must map to a record. Without a group, only the button
	// itself is set.
	private void selectRadioButtonParm(Parm radioParm)
	{
		if (radioParm == null)
		{
			return;
		}
		Parm group = m_TaskStateMap.get(radioParm.parmMap.get(PARM_VARIABLE));
		if (group != null && group.children != null)
		{
			for (String child : group.children)
			{
				m_TaskStateMap.get(child).parmMap.put(PARM_VALUE, "0");
			}
			group.parmMap.put(PARM_VALUE, radioParm.parmMap.get(PARM_NAME));
		}
		radioParm.parmMap.put(PARM_VALUE, "1");
	}
	
	// Clears the button; when no button of its group stays selected, the first enabled one is
	// selected and the client is told to set it.
	private void deselectRadioButtonParm(Parm radioParm, XElement XResolveDependencies,
	                                     HashSet<String> sourceSet, VelocityContext context)
	{
		// Return as soon as another button is still "1", so an existing choice is kept. Example:
		// group g has buttons a, b and c, where a was selected and is now disabled, b is disabled
		// and c is enabled; c is selected and a Target option=c value=1 goes to the client.
		radioParm.parmMap.put(PARM_VALUE, "0");
		Parm group = m_TaskStateMap.get(radioParm.parmMap.get(PARM_VARIABLE));
		if (group == null || group.children == null)
		{
			return;
		}
		for (String child : group.children)
		{
			if (m_TaskStateMap.get(child).parmMap.get(PARM_VALUE).equals("1"))
			{
				return;
			}
		}
		for (String child : group.children)
		{
			Parm childParm = m_TaskStateMap.get(child);
			if (childParm != radioParm && childParm.parmMap.get(PARM_ENABLED).equals("true"))
			{
				selectRadioButtonParm(childParm);
				XElement XTarget = new XElement("Target", new XAttribute("option", child),
				    new XAttribute("action", "set"), new XAttribute("property", "value"),
				    new XAttribute("value", "1"));
				buildUpdateClientXElement(XTarget, XResolveDependencies);
				PutParmIntoContext(context, childParm);
				PutParmIntoContext(context, group);
				// Both the new button and its group count as changed, so later dependencies that
				// read either of them run.
				sourceSet.add(child);
				sourceSet.add(group.parmMap.get(PARM_NAME));
				return;
			}
		}
		// No enabled button is left, so the group has no value and becomes undefined to later
		// conditions.
		group.parmMap.put(PARM_VALUE, "");
		RemoveParmFromContext(context, group);
	}
	
	// A change to a radio button is also a change to its group, and the reverse.
	private void UpdateSourceSetInCaseOfRadio(HashSet<String> sourceSet, String optionName)
	{
		Parm parm = m_TaskStateMap.get(optionName);
		if (parm == null)
		{
			return;
		}
		String inputType = parm.parmMap.get(PARM_INPUTTYPE);
		if (INPUTTYPE_RADIO.equals(inputType))
		{
			sourceSet.add(parm.parmMap.get(PARM_VARIABLE));
		}
		else if (PARM_VARIABLE.equals(inputType) && parm.children != null)
		{
			// Any button of a changed group is treated as changed too.
			sourceSet.addAll(parm.children);
		}
	}
	
	// true when any of the dependency's sources changed during this event
	private boolean getUseDependency(String[] targetSources, HashSet<String> sourceSet)
	{
		for (String source : targetSources)
		{
			// Entries are trimmed, so "a, b" matches a source named b.
			if (sourceSet.contains(source.trim()))
			{
				return true;
			}
		}
		return false;
	}
	
	// The condition text is inserted verbatim; it must be a valid Velocity expression.
	private String buildVelocityConditionFragment(String conditionValue)
	{
		return "#if (" + conditionValue + ")\ntrue\n#else\nfalse\n#end";
	}
	
	// Tells the client what to change: a copy of the target with the control's inputType.
	private void buildUpdateClientXElement(XElement XTarget, XElement XResolveDependencies)
	{
		// The client receives option and action, property and value when the Target has them, and
		// the inputType of the named record when it is known.
		String option = attributeValue(XTarget, "option", "");
		XElement XUpdate = new XElement("Target", new XAttribute("option", option),
		    new XAttribute("action", attributeValue(XTarget, "action", "")));
		for (String key : new String[] { "property", "value" })
		{
			XAttribute XAttr = XTarget.attribute(key);
			if (XAttr != null)
			{
				XUpdate.add(new XAttribute(key, XAttr.Value));
			}
		}
		Parm parm = m_TaskStateMap.get(option);
		if (parm != null)
		{
			XUpdate.add(new XAttribute(PARM_INPUTTYPE, parm.parmMap.get(PARM_INPUTTYPE)));
		}
		XResolveDependencies.add(XUpdate);
	}
	
	private void RemoveParmFromContext(VelocityContext context, Parm parm)
	{
		// Afterwards, the name is undefined to later evaluations in this event; the record's
		// stored value is not touched.
		context.remove(parm.parmMap.get(PARM_NAME));
	}
	
	private void PutParmIntoContext(VelocityContext context, Parm parm)
	{
		// Stores the converted value from getContextValue, not the raw string.
		context.put(parm.parmMap.get(PARM_NAME), getContextValue(parm));
	}
	
	// Enables or disables everything inside a group, groups inside it included.
	private void updateGroupChildrenInContext(VelocityContext context, String groupOption,
	                                          HashSet<String> sourceSet, String enabled)
	{
		// Callers check containsKey first, because a missing group would make this loop throw.
		// Names with no record are skipped, and every known member joins sourceSet.
		for (String member : m_GroupsMap.get(groupOption))
		{
			Parm parm = m_TaskStateMap.get(member);
			if (parm == null)
			{
				continue;
			}
			parm.parmMap.put(PARM_ENABLED, enabled);
			if (enabled.equals("true"))
			{
				PutParmIntoContext(context, parm);
			}
			else
			{
				RemoveParmFromContext(context, parm);
			}
			sourceSet.add(member);
		}
	}
	
	// Enabled parms by name, with the helpers the templates call.
	private VelocityContext getVelocityContext() throws Exception
	{
		// The helpers are put in first, so a record named "math", "CTMUtil" or "CTMMathUtil"
		// replaces the helper.
		VelocityContext context = new VelocityContext();
		context.put("CTMUtil", m_CTMUtil);
		context.put("CTMMathUtil", m_CTMMathUtil);
		context.put("math", m_MathTool);
		for (Parm parm : m_TaskStateMap.values())
		{
			// Only an exact "true" counts; disabled records are absent, not empty.
			if ("true".equals(parm.parmMap.get(PARM_ENABLED)))
			{
				PutParmIntoContext(context, parm);
			}
		}
		return context;
	}
	
	// JSON values become lists and maps, a data source its CTMDataSource, dates their SAS text.
	private Object getContextValue(Parm parm)
	{
		String name = parm.parmMap.get(PARM_NAME);
		String value = parm.parmMap.get(PARM_VALUE) == null ? "" : parm.parmMap.get(PARM_VALUE);
		String inputType = parm.parmMap.get(PARM_INPUTTYPE);
		// Templates receive the CTMDataSource object itself and can call its methods.
		if (INPUTTYPE_DATASOURCE.equals(inputType) && m_DatasourcesMap.containsKey(name))
		{
			return m_DatasourcesMap.get(name);
		}
		String trimmed = value.trim();
		if (trimmed.startsWith("[") || trimmed.startsWith("{"))
		{
			try
			{
				// Text that looks like JSON becomes lists and maps that templates can iterate.
				// Text that fails to parse is passed through as the original string.
				return new ObjectMapper().readValue(trimmed, Object.class);
			}
			catch (Exception e)
			{
				return value;
			}
		}
		if (!"true".equals(parm.parmMap.get(PARM_STP_RELATIVE)) && !value.isEmpty())
		{
			try
			{
				if (INPUTTYPE_DATE.equals(inputType))
				{
					Date date = new SimpleDateFormat(DATE_SERIALIZATION_DATE_FORMAT_PATTERN).parse(value);
					// A stored year-month-day value becomes day, upper-case English three-letter
					// month and four-digit year run together. Unparseable text is passed through
					// unchanged.
					return new SimpleDateFormat("ddMMMyyyy", Locale.US).format(date).toUpperCase();
				}
				if (INPUTTYPE_MONTH.equals(inputType))
				{
					Date date = new SimpleDateFormat(MONTH_DEFAULT_VALUE_DATE_FORMAT_PATTERN).parse(value);
					return new SimpleDateFormat(MONTH_VELOCITY_DATE_FORMAT_PATTERN).format(date);
				}
			}
			catch (ParseException e)
			{
				return value;
			}
		}
		return value;
	}
	
	// Output data options without a value are given a name not yet used in this session: the
	// default value (or the option name) followed by a counter.
	public XElement initializeOutputDataElements()
	{
		XElement XResolveOutputValues = new XElement("ResolveOutputValues");
		for (String key : m_OutputDataSets)
		{
			Parm parm = m_TaskStateMap.get(key);
			// Skipped only when the option already has a value and no defaultValue attribute, so
			// an option with a defaultValue is renamed every time this runs.
			if (!parm.parmMap.get(PARM_VALUE).isEmpty() && !parm.parmMap.containsKey(PARM_DEFAULTVALUE))
			{
				continue;
			}
			String prefix = parm.parmMap.containsKey(PARM_DEFAULTVALUE) ? parm.parmMap.get(PARM_DEFAULTVALUE) : key;
			int suffix = m_TaskService.getOutputdataSuffix(prefix);
			// Example: prefix out with a stored suffix of 0 gives "out_0001". Suffixes of 9999 and
			// above print with more digits rather than being cut.
			String value = prefix + "_" + String.format("%04d", suffix + 1);
			m_TaskService.setOutputdataSuffix(prefix, suffix);
			parm.parmMap.put(PARM_VALUE, value);
			XResolveOutputValues.add(new XElement("OutputValue", new XAttribute("option", key), value));
		}
		// Returns null, not an empty element, when no option needed a name.
		return XResolveOutputValues.hasElements() ? XResolveOutputValues : null;
	}
	
	// The value is a JSON object of output data option names to names; each must be a SAS
	// data set name, optionally with a libref. Invalid ones are listed in the reply.
	public String validateOutputDataElements(String server, String outputdataJSON) throws Exception
	{
		XElement XClaimcheck = CreateReturnClaimcheck("OnValidateOutputDataElements");
		XElement XInvalid = new XElement("InvalidOutputValues");
		Map<String, Object> values = new ObjectMapper().readValue(outputdataJSON, Map.class);
		// An optional libref of 1 to 8 characters and a dot, then a name of 1 to 32 characters,
		// each starting with a letter or underscore. "work.out1" matches; "1abc" and a
		// 12-character libref do not.
		Pattern dataSetName = Pattern.compile("([A-Za-z_][A-Za-z0-9_]{0,7}\\.)?[A-Za-z_][A-Za-z0-9_]{0,31}");
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			String value = entry.getValue() == null ? "" : entry.getValue().toString().trim();
			if (!dataSetName.matcher(value).matches())
			{
				XInvalid.add(new XElement("OutputValue", new XAttribute("option", entry.getKey()),
				    StringEscapeUtils.escapeXml(value)));
			}
			else if (m_TaskStateMap.containsKey(entry.getKey()))
			{
				// Valid values are stored even when other entries fail. Keys naming no record are
				// accepted but not stored.
				m_TaskStateMap.get(entry.getKey()).parmMap.put(PARM_VALUE, value);
			}
		}
		if (XInvalid.hasElements())
		{
			XClaimcheck.attribute("status").Value = "invalid";
			XClaimcheck.add(XInvalid);
		}
		return XClaimcheck.toString();
	}
	
	// The task as it stands: its definition with the current values as TemplateValues, which
	// createCTMFromRawXML reads back.
	public String getModelAsCTK(XDocument XCTM) throws Exception
	{
		// Works on a document built from XCTM's text; its text is escaped before it is written
		// out.
		XDocument XCTK = new XDocument(XCTM.toString());
		XElement XTask = XCTK.element("Task");
		escapeText(XTask);
		XElement XOld = XTask.element("TemplateValues");
		if (XOld != null)
		{
			XTask.remove(XOld);
		}
		XElement XTemplateValues = new XElement("TemplateValues",
		    new XAttribute("version", String.valueOf(m_Version)));
		// Holds the current values in getParmsList form, so passwords are not saved; hydrateCTM
		// reads this JSON back.
		XTemplateValues.add(new XElement("#cdata-section", getParmsList()));
		XTask.add(XTemplateValues);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + XCTK.toString();
	}
}
