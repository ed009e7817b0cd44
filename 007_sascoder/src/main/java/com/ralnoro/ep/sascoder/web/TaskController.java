/*
 * Spring MVC controller that serves session-scoped REST routes under /sasexec/{session} for
 * rendering Velocity templates into SAS code and for managing tasks and snippets. velocityService
 * does its own work: it splits the JSON body into reserved keys and Velocity variables, applies
 * dependencies that change the context and emit client JavaScript calls, tests requirements, and
 * then renders the template against the updated context. taskService looks up the session,
 * validates its cookie and hands the body string to Invoker. Almost every other handler forwards
 * to the injected TaskProvider, passing the request and response through. On the task routes the
 * get and delete handlers pass 0 as the last argument, and on the template routes they pass 1.
 */
package com.ralnoro.ep.sascoder.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;
import com.ralnoro.ep.sascoder.service.task.TaskProvider;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.task.TaskModel;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.rmp.Invoker;
import com.ralnoro.ep.sascoder.utilities.sascode.CodeFormatter;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.util.UriUtils;

/**
 * Controller for Tasks and Code Snippet REST requests
 *
 */
@Controller
public class TaskController implements ApplicationContextAware {
	/**
	 * Set once by Spring through setApplicationContext.
	 */
	ApplicationContext appContext;
    Logger logger = LogManager.getLogger(this.getClass());
    
    /**
     * Injected by Spring. Every task and template CRUD handler below delegates to it.
     */
    @Autowired
    TaskProvider taskProvider;
    
    public static final String MEDIATYPE_JSON="application/json";
	private static final String RENDER_SERVICE = "/sasexec/{session}/tasks/render";
	private static final String TASKS_SERVICE = "/sasexec/{session}/tasks/{id}";
	private static final String TASKS_TOCTK_SERVICE = "/sasexec/{session}/localizedctm/{locale}/**";          // ctm.xml/language
	private static final String TASKS_MAP_SERVICE = "/sasexec/{session}/tasks";
	private static final String TASKS_CHECK_SERVICE = "/sasexec/{session}/mytasks/check";
	private static final String TEMPLATE_CHECK_SERVICE = "/sasexec/{session}/mysnippets/check";
	private static final String TEMPLATES_SERVICE = "/sasexec/{session}/templates/{id}";
	private static final String TEMPLATES_MAP_SERVICE = "/sasexec/{session}/templates";
	private static final String c_XML = "application/xml;charset=utf-8";
	private static final String c_TaskService = "/sasexec/{session}/task";
	
	/**
	 * Renders a Velocity template request into SAS code, resolving dependencies and requirements
	 */
    @RequestMapping(value=RENDER_SERVICE, method=RequestMethod.POST)
    public @ResponseBody Map velocityService(@PathVariable("session")
    								  String uuid,
    	                        	  HttpServletRequest nativeRequest,
    	                        	  HttpServletResponse response) throws Exception {
    	// This map is returned even when an exception is caught, so a failed call gets whatever
    	// keys were added before the failure, together with the Exception header and the 404
    	// status.
    	Map returnPayload = new HashMap();
        try {
        	// Get the RestSession
        	RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        	// An unknown session ends in the catch block, so the client gets a 404 with the
        	// encoded exception, not an empty render.
        	if (session==null)
        		throw new Exception("Invalid session.");
        	ObjectMapper mapper = new ObjectMapper();
        	Map velocityInput = null;
	    	// Jackson's untyped mapping turns nested JSON arrays into ArrayList and objects into
	    	// Map, and the casts below depend on that. Sending "dependencies" as an object, for
	    	// example, throws ClassCastException and ends in the 404 path.
	    	velocityInput = mapper.readValue(nativeRequest.getInputStream(), Map.class);
	    	//determine old schema version based on value of schema key:value
	    	boolean oldSchema=false;
	    	String  schemaVersion = (String)velocityInput.getOrDefault("SCHEMA",null);
	    	if (schemaVersion!=null) try {
		    	if (schemaVersion!=null&&Double.parseDouble(schemaVersion)<5.0f)
		    		oldSchema=true;
	    	} catch (Exception ignore) {}
	    	// Acquire the velocity engine
	    	VelocityEngine engine = TaskModel.getVelocityEngine();
	    	// Create a Velocity Context
	    	VelocityContext context = new VelocityContext();
	    	Map contextOverrides = new HashMap();
	    	// Iterate over the input and evaluate for special VM tags
	    	Iterator it = velocityInput.entrySet().iterator();
	    	ArrayList depList = null;
	    	ArrayList reqList = null;
	    	ArrayList depOut = new ArrayList();
	    	String template="";
	    	String depOptionId="";
		    // Four keys are reserved and matched ignoring case; every other key becomes a Velocity
		    // variable. For example {"template":"data $ds;","ds":"work.a"} puts ds=work.a in the
		    // context, and the template alone is rendered later. Reserved keys never reach the
		    // context.
		    while(it.hasNext())
		    {
		    	Map.Entry pairs = (Map.Entry)it.next();
		    	if (pairs.getKey().toString().equalsIgnoreCase("dependencies")) {
		    		depList = (ArrayList)pairs.getValue();
		    	} else if (pairs.getKey().toString().equalsIgnoreCase("requirements")) {
		    		reqList = (ArrayList)pairs.getValue();
		    	} else if (pairs.getKey().toString().equalsIgnoreCase("dependencyEventOptionID")) {
		    		// A JSON null here or under template makes toString throw, and the whole
		    		// request then falls to the catch block.
		    		depOptionId=pairs.getValue().toString();
		    	} else if (pairs.getKey().toString().equalsIgnoreCase("template")) {
		    		template=pairs.getValue().toString();
		    	} else context.put(pairs.getKey().toString(), pairs.getValue());
		    }

		    //Use requirements to get list of validation checks to return
		    String logTag="";
		    // Receives the final template output. The template is evaluated only after
		    // dependencies and requirements, so it sees every context change they make.
		    Writer out = new StringWriter();
		    // Evaluate dependencies if present
		    if (depList!=null&&!depOptionId.isEmpty())
		    {
			    // Starts with the option that fired the event. Options that a later target sets,
			    // enables or shows are added, so a dependency that names one of them as a source
			    // is applied too. The chain follows list order in a single pass, so an earlier
			    // dependency never sees options added after it.
			    HashSet<String> sourceSet = new HashSet<String>();
			    sourceSet.add(depOptionId);
		        Iterator di = depList.iterator();
		        while (di.hasNext())
		        {
		        	Map dm = (Map)di.next();
		        	// Once the set holds InitializeUI_RunAllDependencies, normally as the event
		        	// ID, source filtering is skipped and every dependency in the list is
		        	// evaluated.
		        	if (!sourceSet.contains("InitializeUI_RunAllDependencies"))
		        	{
			        	//Get and determine if there are multiple controls and need to be checked
			        	Object depSource = dm.get("dependencyTargetSources");
			        	// A dependency without dependencyTargetSources is always evaluated. One
			        	// with sources is skipped unless at least one source is already in
			        	// sourceSet.
			        	if (depSource != null)
			        	{
				        	List targetSources = null;
			        		// A single source may arrive as a scalar. It is wrapped in a
			        		// one-element list so getUseDependency can treat both forms the same
			        		// way.
			        		if (depSource instanceof java.util.List)
			        			targetSources = (List) depSource;
				        	else
				        	{
				        		targetSources = new ArrayList();
				        		targetSources.add(depSource);
				        	}
							boolean useDep = getUseDependency(targetSources, sourceSet);
				        	if (useDep)
				        	{

				        	}
				        	else 
				        		continue;
			        	}
		        	}
		        	// Determine the value of the condition to match against the boolean being checked.
			        String  conditionValue = dm.get("condition").toString();
			        // Set target info based on type value
			        Object targ = dm.get("Target");
			        // Target can also be a single map or a list of maps, and it is normalised the
			        // same way as the sources.
			        List targets = null;
			        if (targ instanceof java.util.List)
			        	targets = (List) targ;
			        else
			        {
			        	targets = new ArrayList();
			        	targets.add(targ);
			        }
			        // Build the Velocity fragment that evaluates the condition
			        String veloFragment = buildVelocityConditionFragment(conditionValue);
			        // Overwritten for each target, so they always describe the target being
			        // processed.
			        String targetOption = "";
					String targetAction = "";
					boolean includeInParms = false;
			        Iterator tit = targets.iterator();
			        while (tit.hasNext())
			        {
				        Writer dpOut = new StringWriter();
			        	
						Map target=(Map) tit.next();
				        targetOption = target.get("option").toString();
				        targetAction = target.get("action").toString();
				        // Evaluate the condition in order to determine if the target's state should enabled/disabled (vice hidden/shown)
				        engine.evaluate(context, dpOut, "dep", veloFragment);
				        // The condition is evaluated again for each target, not once per
				        // dependency, because an earlier target in the same loop may have changed
				        // a context value the condition reads.
				        String depString = dpOut.toString();
				        // new Boolean(String) is true only for "true", ignoring case. Any other
				        // output, including text left over from a failed reference, counts as
				        // false. For example "$n == 1" with n=1 prints "true" plus surrounding
				        // whitespace, and trim gives "true".
				        boolean setting = new Boolean(depString.trim());
				        String conditionResult = target.get("conditionResult").toString();
				        // conditionResult says which outcome triggers the target. A value of
				        // "false" applies the action when the condition does not hold.
				        boolean conditionBool = new Boolean(conditionResult.trim());
				    	// Determine if the model and action state matches the condition
				    	if (conditionBool == setting)
						{
							// Modify Client UI Interface - What UI elements are 'selected'
							if (isDependencyValid(context, target) == true)
							{
								// Added only for targets that pass isDependencyValid. The client
								// runs these strings to mirror the state the server has just
								// assumed.
								String fragment = buildUpdateClientJavascriptFragment(target);
								depOut.add(fragment);
								// Track runtime model context for selection actions (clear hidden/unselected)
								if (!targetAction.equalsIgnoreCase("disable") && !targetAction.equalsIgnoreCase("hide"))
								{
									// A set on the value property writes the literal value, and
									// enable or show restores parmvalue, so the rendered template
									// sees the option. Set on any other property changes only the
									// client, not the context.
									if (targetAction.equalsIgnoreCase("set") && target.get("property").toString().equalsIgnoreCase("value"))
									{
			    						context.put(targetOption, target.get("value").toString());
									}
									else if (targetAction.equalsIgnoreCase("enable") || targetAction.equalsIgnoreCase("show"))
									{
										context.put(targetOption, target.get("parmvalue").toString());
									}
								}
								else
								{
									// Disable and hide remove the option, so the template treats
									// it as absent, for example a #if($opt) branch is skipped.
									context.remove(targetOption);
								}
							}
							// Track all the UI controls that have been selected/representing the select state of each UI control
							if (targetAction.equalsIgnoreCase("set") || targetAction.equalsIgnoreCase("enable") || targetAction.equalsIgnoreCase("show"))
							{
								// Runs whether or not isDependencyValid passed, so a target that
								// fails validation can still trigger chained dependencies through
								// sourceSet. The contains check only avoids a redundant add.
								boolean addOption = sourceSet.contains(targetOption);
								if (addOption)
								{
									// Skip adding it, it is already represented
								}
								else
									sourceSet.add(targetOption);
							}
						}
			        }
		        }
		    }
		    
		    // Client side processing
		    returnPayload.put("DependenciesToResolve", depOut);

		    // Add the Requirements list to test
		    ArrayList requirementsFailed = new ArrayList();
		    // Requirements are checked against the context after the dependencies have changed it,
		    // so a hidden option that was removed counts as undefined here.
		    if (reqList!=null&&reqList.size()>0)
		    {
		        Iterator ri = reqList.iterator();
		        while (ri.hasNext())
		        {
		        	Map rm = (Map)ri.next();
		        	// Determine the value of the condition to match against the boolean being checked.
			        String  conditionValue = rm.get("condition").toString();
			        // The Message object is returned to the client as it is when its requirement
			        // fails.
			        Map msgMap = (Map)rm.get("Message"); // Data structure is embedded!
			        // Build the Velocity fragment that evaluates the condition
			        String veloFragment = buildVelocityConditionFragment(conditionValue);
			        Writer reqOut = new StringWriter();
			        engine.evaluate(context, reqOut, "req", veloFragment);
			        String reqString = reqOut.toString();
			        // The same Boolean parsing is used as for dependencies, so any output other
			        // than "true" counts as a failed requirement.
			        boolean reqPassed = new Boolean(reqString.trim());
			        if (reqPassed == false)
			        {
			        	requirementsFailed.add(msgMap);
			        }
		        }
		    }
		    // Only add the RequirementsFailed key if we have requirements to report
		    if (requirementsFailed.size()>0)
		    	returnPayload.put("RequirementsFailed", requirementsFailed);
	    	// Render the template
			engine.evaluate(context, out, logTag, template);
			// For debugging, check parameter format=[false|true].
			String format = nativeRequest.getParameter("format");
			// If the parameter is absent, the code is returned unformatted. Any value other than
			// "false", ignoring case, such as format=yes, sends the code through CodeFormatter.
			if (format==null)
				format = "false";
			if (format.equalsIgnoreCase("false"))
			{
				// Final mapped object to be serialized to JSON
				returnPayload.put("code", out.toString()); // default behavior - return the sasCode fragment with text preserved
			}
			    
			else
			{
				//format out string
				StringReader reader = new StringReader(out.toString());
				StringWriter writer = new StringWriter();
		        // Reads the rendered text and writes the formatted text, using the session's
		        // locale.
		        CodeFormatter formatter = new CodeFormatter(reader, writer, session.lookupLocale());
		        formatter.format();
				// Final mapped object to be serialized to JSON
				returnPayload.put("code", writer.toString()); // debug
			}
        } catch (Exception e) {
            // Every failure in this method, including a bad session, malformed JSON or a Velocity
            // parse error, is reported the same way: an encoded Exception header and a 404 status.
            response.setHeader("Exception", SASUtils.encodeException(e));
    		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
		return returnPayload;
    }

    @RequestMapping(value=TASKS_SERVICE, method=RequestMethod.GET)
    public @ResponseBody TemplateObject getTasks(@PathVariable("session")
                                          String uuid,
                                          @PathVariable("id")
                                          String id,
                                          HttpServletRequest nativeRequest,
                                          HttpServletResponse response)
            throws Exception {
        // Shares TaskProvider.getTemplate with the template route and passes 0 where getTemplate
        // passes 1.
        return taskProvider.getTemplate(uuid, id, nativeRequest,
                response, 0);
    }
    
	/** 
     * GET Localized ClientTasks Model (CTM) - supports special character '/'.
     */
	@RequestMapping(value=TASKS_TOCTK_SERVICE, method=RequestMethod.GET)
    public void getLocalizedCtm(@PathVariable("session")
                                String uuid,
                                @PathVariable("locale")
                                String dojoLocale,
	                        	HttpServletRequest nativeRequest,
                                HttpServletResponse response)
            throws Exception {
    	String matchedPath = (String) nativeRequest.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
    	String matchedPrefix = String.format("/sasexec/%s/localizedctm/%s/",uuid,dojoLocale);
    	String source = matchedPath.substring(matchedPrefix.length());
    	source = UriUtils.decode(source, "UTF-8");
    	// in the case of ctm in task path, decode path again
    	source = UriUtils.decode(source, "UTF-8");
		// unlike getTask, there is no parent REST class "TemplateObject" as this is just an XML object
        String responseText = taskProvider.getLocalizedCtm(source, dojoLocale,
        		uuid, nativeRequest, response);
    	// When the provider returns null, no content type or body is written here.
    	if (null!=responseText) {
	    	response.setContentType(c_XML);
	    	PrintWriter w = response.getWriter();
	    	w.print(responseText);
	    	w.close();
    	}
    }
    
    /**
     * UPDATE a Task
     */
    @RequestMapping(value=TASKS_MAP_SERVICE, method=RequestMethod.POST, consumes={MEDIATYPE_JSON})
    public @ResponseBody TemplateObject updateTask(@RequestBody LinkedHashMap<String,String> map,
                                             @PathVariable("session")
                                             String uuid,
                        	                 HttpServletRequest nativeRequest,
                                             HttpServletResponse response)
            throws Exception {
        // Makes the same call as updateTemplate, with no task or template argument, so the two
        // POST routes reach the provider identically.
        return taskProvider.updateTemplate(map, uuid,
        		nativeRequest, response);
    }
    
    /**
     * ADD a Task to MyTasks 
     */
    @RequestMapping(value=TASKS_SERVICE, method=RequestMethod.PUT, consumes={MEDIATYPE_JSON})
    public @ResponseBody TemplateObject addTask(@RequestBody TemplateObject templateObject,
                                          @PathVariable("session")
                                          String uuid,
                                          @PathVariable("id")
                                          String id,
                        	              HttpServletRequest nativeRequest,
                                          HttpServletResponse response)
            throws Exception {
        // The same provider call as addTemplate. Only the URL differs.
        return taskProvider
                .addTemplate(templateObject, uuid, id, nativeRequest, response);
    }

    /**
     * DELETE removes the Task 
     */
    @RequestMapping(value=TASKS_SERVICE, method=RequestMethod.DELETE)
    public @ResponseBody String deleteTask(@PathVariable("session")
                                    String uuid,
                                    @PathVariable("id")
                                    String id,
                        	        HttpServletRequest nativeRequest,
                                    HttpServletResponse response)
            throws Exception {
    	// take the id from the raw URI so encoded '/' characters are preserved
    	String path = nativeRequest.getRequestURI();
    	// The id is taken after the last "/tasks/" in the raw URI and decoded once, so
    	// .../tasks/My%2FTask yields My/Task. The id path variable is not used.
    	String tasks = "/tasks/";
    	int tasksPos = path.lastIndexOf(tasks);
    	String encodedID=path.substring(tasksPos+tasks.length());
    	String decodedID=UriUtils.decode(encodedID, "UTF-8");
        return taskProvider.deleteTemplate(uuid, decodedID,
        		nativeRequest, response, 0);
    }
    
    /**
     * CHECK Task Text for existence on server
     */
    @RequestMapping(value=TASKS_CHECK_SERVICE, method=RequestMethod.POST)
    public @ResponseBody Boolean postCheckMyTasks(@PathVariable("session")
                                          String uuid,
                        	              HttpServletRequest nativeRequest,
                                          HttpServletResponse response)
            throws Exception {
    	
        String contentType = nativeRequest.getContentType();
        if (contentType==null) {
        	contentType="text/plain";
        }
    	InputStream is = nativeRequest.getInputStream();
    	// The body is read as UTF-8 text and compared as a whole by the provider.
    	String source = FileUtilities.getStreamString(is, "UTF-8");

    	// The provider's result is cast to Boolean. A null body answers false without calling the
    	// provider.
    	if (source!=null)
	        return (Boolean) taskProvider.myTaskExists(source, uuid,
	        		nativeRequest, response);
	    else
	    	return false;
    }
    
    /**
     * CHECK SAS Code Text for existence on server
     */
    @RequestMapping(value=TEMPLATE_CHECK_SERVICE, method=RequestMethod.POST)
    public @ResponseBody Boolean postCheckMySnippets(@PathVariable("session")
                                          String uuid,
                        	              HttpServletRequest nativeRequest,
                                          HttpServletResponse response)
            throws Exception {
    	
        String contentType = nativeRequest.getContentType();
        if (contentType==null) {
        	contentType="text/plain";
        }
    	InputStream is = nativeRequest.getInputStream();
    	String source = FileUtilities.getStreamString(is, "UTF-8");

    	if (source!=null) {
    		System.out.println(source);
	        // A snippet counts as existing when the provider returns any TemplateObject for the
	        // text with flag 1.
	        TemplateObject to = taskProvider.getMyTemplate(source, uuid, nativeRequest, response, 1);
	        if (to!=null)
	        	return true;
	        else
	        	return false;
    	} else
	    	return false;
    }
    
    /**
     * GET Template
     */
    @RequestMapping(value=TEMPLATES_SERVICE, method=RequestMethod.GET)
    public @ResponseBody TemplateObject getTemplate(@PathVariable("session")
                                              String uuid,
                                              @PathVariable("id")
                                              String id,
                        	                  HttpServletRequest nativeRequest,
                                              HttpServletResponse response)
            throws Exception {
        // The template side of getTemplate, with flag 1.
        TemplateObject to = taskProvider.getTemplate(uuid,
        		id, nativeRequest, response, 1);
        if (id.equals("~")) { // MySnippets folder
        	@SuppressWarnings("unused")
			TemplateObject toA = taskProvider.getTemplate(uuid,
            		"MySnippets", nativeRequest, response, 1);
        }
        return to;
    }

    /**
     * ADD a Template
     */
    @RequestMapping(value=TEMPLATES_SERVICE, method=RequestMethod.PUT, consumes={MEDIATYPE_JSON})
    public @ResponseBody TemplateObject addTemplate(@RequestBody TemplateObject templateObject,
                                              @PathVariable("session")
                                              String uuid,
                                              @PathVariable("id")
                                              String id,
                        	                  HttpServletRequest nativeRequest,
                                              HttpServletResponse response)
            throws Exception {
        // Takes the target id from the path variable and the content from the JSON body.
        return taskProvider.addTemplate(templateObject, uuid, id,
        		nativeRequest, response);
    }

    /**
     * DELETE removes the Template 
     */
    @RequestMapping(value=TEMPLATES_SERVICE, method=RequestMethod.DELETE)
    public @ResponseBody String deleteTemplate(@PathVariable("session")
                                        String uuid,
                                        @PathVariable("id")
                                        String id,
                        	            HttpServletRequest nativeRequest,
                                        HttpServletResponse response)
            throws Exception {
        // Unlike deleteTask, the id comes straight from the path variable, with no re-decoding
        // from the raw URI.
        return taskProvider.deleteTemplate(uuid, id,
        		nativeRequest, response, 1);
    }
    
    /**
     * UPDATE a Template
     */
    @RequestMapping(value=TEMPLATES_MAP_SERVICE, method=RequestMethod.POST, consumes={MEDIATYPE_JSON})
    public @ResponseBody TemplateObject updateTemplate(@RequestBody LinkedHashMap<String,String> map,
                                                 @PathVariable("session")
                                                 String uuid,
                        	                     HttpServletRequest nativeRequest,
                                                 HttpServletResponse response)
            throws Exception {
        return taskProvider.updateTemplate(map, uuid,
        		nativeRequest, response);
    }
    
    /**
     * Implementation method from Interface ApplicationContextAware
     */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Called by Spring once while the bean is being created.
		this.appContext = applicationContext;	
	}

	/**
	 * Wraps the condition so that evaluating it prints true or false. For example "$opt == 1"
	 * becomes "#if ($opt == 1)\ntrue\n#else\nfalse\n#end". The text is inserted as it is, so it
	 * must be a valid Velocity expression.
	 */
	private String buildVelocityConditionFragment(String conditionValue)
	{
		/*
	    #if ("" == "")
	    true
	    #else
	    false
	    #end
	    */
		return "#if (" + conditionValue + ")\ntrue\n#else\nfalse\n#end";
		
	}
	
	/**
	 * Produces one JavaScript call per target. The action is matched exactly, including case, and
	 * any other action leaves the empty string, which the caller still adds. For example action
	 * set, option opt1, inputType checkbox, property value, value 1 gives this.setProperty('opt1',
	 * 'checkbox', 'value', '1');
	 */
	private String buildUpdateClientJavascriptFragment(Map target)
	{
		/*
		inputType = numstepper, fieldset, checkbox, combobox
		action = set, enable, disable, show, hide
		id = srdowndwn10
		 */
		String out = "";
		String inputType = target.get("inputType").toString();
		String action = target.get("action").toString();
		String id = target.get("option").toString();

		if (action.equals("enable"))
		{
			// call widget method to enable
			out = "this.enableControl('" + id + "');";
		}
		else if (action.equals("disable"))
		{
			// call widget method to disable
			out = "this.disableControl('" + id + "');";
		}
		else if (action.equals("show"))
		{
			// call widget method to show
			out = "this.showControl('" + id + "');";
		}
		else if (action.equals("hide"))
		{
			// call widget method to hide
			out = "this.hideControl('" + id + "');";
		}
		else if (action.equals("set"))
		{
			// call widget method to set
			String property = target.get("property").toString(); // value
			String value = target.get("value").toString();
			out = "this.setProperty('" + id + "', '" + inputType + "', '" + property + "', '" + value + "');";
		}

		return out;
	}
	
	/**
	 * Enable and show need a parmvalue entry, and disable and hide always pass. Set passes for the
	 * listed input types, but checkbox and radio accept only "0" or "1". An unlisted input type or
	 * unknown action returns false, so the caller emits no script and leaves the context
	 * unchanged.
	 */
	private boolean isDependencyValid(VelocityContext context, Map target)
	{
		// Check if valid
		String inputType = target.get("inputType").toString();
		String action = target.get("action").toString();
		boolean bReturn = false;
		
		if (action.equals("enable") || action.equals("show"))
		{
			Object tempValue = target.get("parmvalue");
			if (tempValue != null)
				bReturn = true;
		}
		else if (action.equals("disable") || action.equals("hide"))
		{
				bReturn = true;
		}
		else if (action.equals("set"))
		{
			String value = target.get("value").toString();
			if (inputType.equals("checkbox") || inputType.equals("radio"))
			{
				if (value != null && (value.equals("0") || value.equals("1")))
					bReturn = true;
			}
			else if (inputType.equals("numstepper"))
			{
				if (value != null)
					bReturn = true;
			}
			else if (inputType.equals("validationtext"))
			{
				if (value != null)
					bReturn = true;
			}
			else if (inputType.equals("combobox"))
			{
				if (value != null)
					bReturn = true;
			}
			else if (inputType.equals("inputtext"))
			{
				if (value != null)
					bReturn = true;
			}
			else if (inputType.equals("color"))
			{
				if (value != null)
					bReturn = true;
			}
			else if (inputType.equals("slider"))
			{
				if (value != null)
					bReturn = true;
			}
			else if (inputType.equals("numbertext"))
			{
				if (value != null)
					bReturn = true;
			}
		}
		return bReturn;
	}
	
	/** 
	 * This returns false if no sources were matched, otherwise is true if any were matched
	 * 
	 */
	private boolean getUseDependency(List targetSources, HashSet UIOrChainedOptionSet)
	{
		// A linear scan that stops at the first source found in the set, so ["optA","optB"]
		// against {"optB"} returns true at index 1. An empty list returns false. Matching uses
		// equals, so a numeric source from JSON never matches a String option ID.
		boolean useDep = false;
		
		for (int sourceIdx = 0; sourceIdx < targetSources.size(); sourceIdx++)
		{
			if (UIOrChainedOptionSet.contains(targetSources.get(sourceIdx)))
			{
				useDep = true;
				break;
			}
		}
		
		return useDep;
	}
	
    
    /**
     * Invokes the method call described by the JSON string request body and writes the result as XML
     */
    @RequestMapping(value = c_TaskService, method = RequestMethod.POST)
    public @ResponseBody
    void taskService(@PathVariable("session")
                     String uuid,
                     HttpServletRequest nativeRequest,
                     HttpServletResponse response) throws Exception
    {
        // Unlike velocityService, this route also validates the session cookie before doing any
        // work. Failures are reported through the same header-and-404 pattern.
        try {
        	RestSession session = SessionManager.getSessionManager().getSession(uuid.trim());
        	if (session==null)
        		throw new Exception("Invalid session.");
        	session.validateCookie(nativeRequest);
        	ObjectMapper mapper = new ObjectMapper();
        	String request = null;
	    	// Expects the body to be a single JSON string value, such as a quoted string. That
	    	// decoded text is the request handed to Invoker.callMethod.
	    	request = mapper.readValue(nativeRequest.getInputStream(), String.class);
        	String ret = Invoker.callMethod(request);
	    	// The invoker's result is written as an XML body directly to the response.
	    	response.setContentType(c_XML);
	    	PrintWriter w = response.getWriter();
            w.println(ret);
        } catch (Exception e) {
            response.setHeader("Exception", SASUtils.encodeException(e));
    		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
