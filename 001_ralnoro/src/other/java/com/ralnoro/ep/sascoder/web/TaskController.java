/*
 * Serves REST endpoints under /sasexec/{session} for rendering task templates and for managing
 * tasks and templates (snippets). The render endpoint checks the session and parses a JSON body.
 * It then resolves UI dependencies and requirements by evaluating Velocity conditions against a
 * shared VelocityContext, and renders the template with that context. Dependency resolution
 * mutates both the context and a set of active source options, so dependency order in the request
 * decides which later dependencies apply. Most other endpoints decode path pieces and delegate to
 * TaskProvider, passing 0 from task endpoints and 1 from template endpoints where the provider
 * call takes that flag. The generic task endpoint forwards a JSON string body to
 * Invoker.callMethod and writes the result back.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.TemplateObject;
import com.ralnoro.ep.sascoder.service.task.TaskProvider;
import com.ralnoro.ep.sascoder.session.SessionManager;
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

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.codehaus.jackson.map.ObjectMapper;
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

@Controller
public class TaskController implements ApplicationContextAware {
	/**
	 * Holds the context Spring hands to setApplicationContext once the bean is created.
	 */
	ApplicationContext appContext;

	Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Injected by Spring; task and template endpoints delegate their storage work to it.
	 */
	@Autowired
	TaskProvider taskProvider;

	 public static final String MEDIATYPE_JSON = "application/json";

	/**
	 * Every path begins with /sasexec/{session}, and that session UUID is passed to the session
	 * manager or the provider.
	 */
	private static final String RENDER_SERVICE = "/sasexec/{session}/tasks/render";
	private static final String TASKS_SERVICE = "/sasexec/{session}/tasks/{id}";
	/**
	 * The trailing ** lets the localized CTM path carry a relative path of any depth, which
	 * getLocalizedCtm cuts out of the matched path by hand.
	 */
	private static final String TASKS_TOCTK_SERVICE = "/sasexec/{session}/localizedctm/{locale}/**";
	private static final String TASKS_MAP_SERVICE = "/sasexec/{session}/tasks";
	private static final String TASKS_CHECK_SERVICE = "/sasexec/{session}/mytasks/check";
  	private static final String TEMPLATE_CHECK_SERVICE = "/sasexec/{session}/mysnippets/check";

  	private static final String TEMPLATES_SERVICE = "/sasexec/{session}/templates/{id}";
	private static final String TEMPLATES_MAP_SERVICE = "/sasexec/{session}/templates";
	private static final String c_XML = "application/xml;charset=utf-8";
 	private static final String c_TaskService = "/sasexec/{session}/task";
 
 
	/**
	 * Returns a map serialized as the POST response with keys DependenciesToResolve (always),
	 * RequirementsFailed (only when non-empty) and code (when rendering succeeds). Everything
	 * happens inside one try block, so a failure at any step leaves the map partly filled and sets
	 * an error header.
	 */
	@RequestMapping(value = RENDER_SERVICE, method = RequestMethod.POST)
	public @ResponseBody
	Map velocityService(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {
		Map returnPayload = new HashMap();

		try {
			// validate session
			RestSession session = SessionManager.getSessionManager().getSession(
					uuid.trim());

			if (session == null) {
				throw new Exception("Invalid session.");
			}

			// The session must exist and pass validateSomething before the body is read. An
			// exception from either check goes to the shared error handler.
			session.validateSomething(nativeRequest);

			ObjectMapper mapper = new ObjectMapper();
			Map<String,Object> velocityInput = null;
			// The body must be a JSON object; its top-level keys drive everything below.
			velocityInput = mapper.readValue(nativeRequest.getInputStream(),
					Map.class);

			// Velocity is set up on each call with a no-op log chute and the SecureUberspector,
			// which limits which methods templates can call through introspection. init() must run
			// before the evaluate calls.
			Velocity.setProperty("runtime.log.logsystem.class",
					"org.apache.velocity.runtime.log.NullLogChute");
			Velocity.setProperty("runtime.introspector.uberspect",
					"org.apache.velocity.util.introspection.SecureUberspector");
			Velocity.init();

			VelocityContext context = new VelocityContext();
			Map depMap = new HashMap();
			Iterator it = velocityInput.entrySet().iterator();
			ArrayList depList = null;
			ArrayList reqList = null;
			ArrayList depOut = new ArrayList();
			String template = "";
			String depOptionId = "";

			// Reserved keys (matched case-insensitively) are pulled out as control data. Every
			// other key becomes a template variable, so the client's form values are visible to
			// conditions and the template under their own names.
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();

				if (pairs.getKey().toString().equalsIgnoreCase("dependencies")) {
					// handle dependencies
					depList = (ArrayList) pairs.getValue();
				} else if (pairs.getKey().toString().equalsIgnoreCase("requirements")) {
					// handle requirements
					reqList = (ArrayList) pairs.getValue();
				} else if (pairs.getKey().toString().equalsIgnoreCase("dependencyEventOptionID")) {
					// string id of dependency option
					depOptionId = pairs.getValue().toString();
					
				} else if (pairs.getKey().toString().equalsIgnoreCase("template")) {
					// get template
					template = pairs.getValue().toString();
				} else {
					// other object put into context
					context.put(pairs.getKey().toString(), pairs.getValue());
				}
			}

			String logTag = "";
			Writer out = new StringWriter();

			// Dependencies are resolved only when the body has both a dependencies list and a
			// triggering option id.
			if (depList != null && depOptionId != "") {
				
				
				// set of sources pushed by the UI
				HashSet<String> sourceSet = new HashSet<String>();
				// The set starts with the option the UI says changed. Targets that a matched
				// dependency sets, enables or shows are added later, so effects chain through
				// dependencies further down the list.
				sourceSet.add(depOptionId);
				
				Iterator di = depList.iterator();

				while (di.hasNext()) {				
					Map dm = (Map) di.next();

					// The special source InitializeUI_RunAllDependencies turns off source
					// filtering, so every dependency is evaluated, as on a first full UI build.
					if (!sourceSet.contains("InitializeUI_RunAllDependencies")) {
						// if set to rebuild from entire UI, skip to dependency
						// We only process those dependency set that are listed
						// in the the target source list

						Object depSource = dm.get("dependencyTargetSources");

						// A dependency with no dependencyTargetSources is never filtered out.
						if (depSource != null) {
							// Get list of target sources
							List targetSources = null;
							if (depSource instanceof List) {
								targetSources = (List) depSource;
							} else {
								targetSources = new ArrayList();
								targetSources.add(depSource);
							}

							// The dependency is skipped unless at least one of its sources is
							// already in the set. Example: sources [A, B] with set {B} proceeds,
							// while set {C} skips it.
							boolean useDep = this.getUseDependency(targetSources, sourceSet);

							if (!useDep) {
								continue;
							}
						}
					}

					// Each dependency must carry condition; if it is absent, toString throws and
					// the whole request ends in the error handler.
					String conditionValue = dm.get("condition").toString();
					Object targ = dm.get("Target");
					List targets = null;

					// Target may be a single map or a list of maps; a single one is wrapped so
					// both forms share one loop.
					if (targ instanceof List) {
						targets = (List) targ;
					} else {
						targets = new ArrayList();
						targets.add(targ);
					}

					String veloFragment = buildVelocityConditionFragment(conditionValue);
					String targetOption = "";
					String targetAction = "";

					// note: we are building velocity fragment for the Target(s)
					// of a single dependency
					// and if the evaluation fails, we continue past
					// further evaluation of this dependency
					boolean includeInParms = false;

					Iterator tit = targets.iterator();
					while (tit.hasNext()) {
						Writer dpOut = new StringWriter();
						Map target = (Map) tit.next();
						targetOption = target.get("option").toString();
						targetAction = target.get("action").toString();

						// The fragment is evaluated again for each target because earlier targets
						// can change the context that the condition reads.
						Velocity
								.evaluate(context, dpOut, "dep", veloFragment);

						// The fragment prints true or false on its own line; after trimming,
						// Boolean parsing yields true only for "true" (any case) and false for any
						// other text.
						String depString = dpOut.toString();
						// will be either a "true or false" string
						boolean setting = new Boolean(depString.trim());

						// "conditionResult"
						String conditionResult = target.get("conditionResult").toString();
						// conditionResult says which outcome triggers the target: "false" lets a
						// target act when the condition fails.
						boolean conditionBool = new Boolean(conditionResult.trim());

						// Example: the condition renders "false" and conditionResult is "false",
						// so the two agree and the target's action is applied.
						if (conditionBool == setting) {
							// conditional Result matches
							if (isDependencyValid(context, target)) {
								// append to list the UI action
								// to update client UI if and only if
								// parameter value to update
								// exists in the context
								String fragment = buildUpdateClientJavascriptFragment(target);
								// Each emitted JavaScript call is returned in
								// DependenciesToResolve for the client to run, in dependency and
								// target order.
								depOut.add(fragment);

								// build global context parameter list
								if (targetAction.equalsIgnoreCase("disable")
										|| targetAction.equalsIgnoreCase("hide")) {
									// remove from context variables list
									context.remove(targetOption);
								}

								else if (targetAction.equalsIgnoreCase("set") &&
										target.get("property").toString().equalsIgnoreCase("value")) {
									// set the context value
									context.put(targetOption, target.get("value").toString());
								} 
								else if (targetAction.equalsIgnoreCase("enable") || targetAction.equalsIgnoreCase("show")) 
								{
									// The template then sees the re-enabled or shown option with
									// the value given in parmvalue.
									context.put(targetOption, target.get("parmvalue").toString());
								}
							}

							// This runs when the condition outcome matches, even if
							// isDependencyValid rejected the target, so the option can still
							// trigger later dependencies.
							if (targetAction.equalsIgnoreCase("set")
									|| targetAction.equalsIgnoreCase("enable") || targetAction.equalsIgnoreCase("show")) {
								// build a target set so the source set includes
								// targets if they become sources for
								// other dependencies
								if (!sourceSet.contains(targetOption)) {
									sourceSet.add(targetOption);
								}
							}

						} // end of condition result
					} // end of target (s) iterator
				} // end of dependency list iterator
			} // end of dependency exist check

			// The key is always present, as an empty list when nothing was resolved or the
			// dependency block was skipped.
			returnPayload.put("DependenciesToResolve", depOut);

			ArrayList requirementsFailed = new ArrayList();
			// Requirements are checked after dependency resolution, so they see the context as
			// hidden, disabled and set targets left it.
			if (reqList != null && reqList.size() > 0) {
				// Handle requirements for completing the required parameters
				Iterator ri = reqList.iterator();

				while (ri.hasNext()) {
					Map rm = (Map) ri.next();
					String conditionValue = rm.get("condition").toString();
					Map msgMap = (Map) rm.get("Message");
					String veloFragment = buildVelocityConditionFragment(conditionValue);

					Writer reqOut = new StringWriter();
					// The same true/false fragment form is used as for dependencies.
					Velocity.evaluate(context, reqOut, "req", veloFragment);

					String reqString = reqOut.toString();
					// will be either a "true or false" string
					boolean reqPassed = new Boolean(reqString.trim());

					// Only failing requirements are reported, each as its Message map unchanged.
					if (!reqPassed) {
						// if false, add message to output list
						requirementsFailed.add(msgMap);
					}
				}
			}

			// The key is left out entirely when all requirements pass.
			if (requirementsFailed.size() > 0) {
				returnPayload.put("RequirementsFailed", requirementsFailed);
			}

			// render the output
			Velocity.evaluate(context, out, logTag, template);

		
			// Without a format parameter, or with "false" in any case, the raw rendered code is
			// returned. Any other value runs CodeFormatter.
			String format = nativeRequest.getParameter("format");

			// format back to the client, else return raw code for client
			// formatter for now

			if (format == null) {
				format = "false";
			}

			if (format.equalsIgnoreCase("false")) {
				returnPayload.put("code", out.toString());
			} else {
				// The formatter reads the rendered text and writes into a separate buffer, using
				// the session's locale.
				StringReader reader = new StringReader(out.toString());
				StringWriter writer = new StringWriter();
				CodeFormatter formatter = new CodeFormatter(
						reader, writer, session.lookupLocale());
				formatter.format();
				returnPayload.put("code", writer.toString());
			}

		} catch (Exception e) {
			// Errors are reported through an encoded Exception header and status 404 while the map
			// is still returned, so clients must check the status or header, not just the body.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); // 404
		}

		// this must be returned as the return value is serialized since it is
		// postmethod
		return returnPayload;
	}
	
 
 	/**
 	 * Task lookup; the trailing 0 is the value every task endpoint passes where template endpoints
 	 * pass 1.
 	 */
 	@RequestMapping(value=TASKS_SERVICE, method=RequestMethod.GET)
	public @ResponseBody TemplateObject getTasks(@PathVariable("session") String uuid,
			 				    @PathVariable("id") String id,
								HttpServletRequest nativeRequest,
                                HttpServletResponse response) throws Exception {
 		return taskProvider.getTemplate(uuid,id,nativeRequest,response,0);
	}
 
 	// Get Localized CTM file (TaskMetadataMap)
	@RequestMapping(value=TASKS_TOCTK_SERVICE, method=RequestMethod.GET)
	public  void getLocalizedCtm(@PathVariable("session") String uuid,
						@PathVariable("locale") String dojoLocale,
						HttpServletRequest nativeRequest,
                        HttpServletResponse response) throws Exception {
		// The URL may contain a relative URL, in which case the full URL will have to be decoded
 		//    the reason for this is that the full request URL may matches the map to resolve. However,
		//    once decoded the substring  "localizedctm/{locale}/.../..."  will be preserved in case
		//    of rebuilding to absolute URL's
		
		String matchedPath = (String) nativeRequest.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
		// The prefix is built from the path variables as received. Example: session u1 and locale
		// en give /sasexec/u1/localizedctm/en/.
		String matchedPrefix = String.format("/sasexec/%s/localizedctm/%s/",uuid ,dojoLocale);

 		// Whatever follows the prefix is the relative CTM path, so the matched path must begin
 		// with exactly that prefix.
 		String source = matchedPath.substring(matchedPrefix.length());
		
		// Decoding happens twice, so a segment encoded twice ends up fully decoded. Example:
		// x%252Fy becomes x%2Fy and then x/y.
		source = UriUtils.decode(source, "UTF-8");
		source = UriUtils.decode(source, "UTF-8"); 

		String responseText = taskProvider.getLocalizedCtm(source,dojoLocale,uuid,nativeRequest,response);

		// When the provider returns null, nothing is written here and the response is left as the
		// provider set it.
		if (null != responseText) {
			response.setContentType(c_XML);
			PrintWriter w=response.getWriter();
			w.print(responseText);
			w.close();
		} 

	}

 	/**
 	 * Delegates to the same provider call as updateTemplate below; the ordered map keeps the
 	 * client's key order.
 	 */
 	@RequestMapping(value=TASKS_MAP_SERVICE, method=RequestMethod.POST)
	public @ResponseBody TemplateObject updateTask(@RequestBody  LinkedHashMap<String,String> map ,
									 @PathVariable("session") String uuid,
									 HttpServletRequest nativeRequest,
                 				     HttpServletResponse response) throws Exception {
		return  taskProvider.updateTemplate(map,uuid,nativeRequest,response);
	}

	/**
	 * Same provider call as addTemplate for templates; the id from the path is passed through
	 * unchanged.
	 */
	@RequestMapping(value=TASKS_SERVICE, method=RequestMethod.PUT)
	public @ResponseBody TemplateObject addTask(@RequestBody TemplateObject to ,
									 @PathVariable("session") String uuid,
									 @PathVariable("id") String id,
									 HttpServletRequest nativeRequest,
                 				     HttpServletResponse response) throws Exception {
		return taskProvider.addTemplate(to,uuid,id,nativeRequest,response);
	}

	
    // "../tasks/:id/DELETE
	@RequestMapping(value=TASKS_SERVICE, method=RequestMethod.DELETE)
	public @ResponseBody String deleteTask(@PathVariable("session") String uuid,
										   @PathVariable("id") String id,
										   HttpServletRequest nativeRequest,
           				                   HttpServletResponse response) throws Exception {
		// DELETE should preserve escaped(encoded) slashes which are already in request 

		String path = nativeRequest.getRequestURI();
		String tasks = "/tasks/";

		// The id is cut from the raw request URI, not taken from the path variable, so an encoded
		// slash in it survives routing and is decoded only here. Example: .../tasks/a%2Fb gives
		// the id a/b.
		int tasksPos = path.lastIndexOf(tasks);

		String encodedID = path.substring(tasksPos + tasks.length());
		String decodedID = UriUtils.decode(encodedID, "UTF-8");
	
		return taskProvider.deleteTemplate(uuid,decodedID,nativeRequest,response, 0);
	}
 
	// "../<uuid>/mytasks/check/POST
	@RequestMapping(value=TASKS_CHECK_SERVICE, method=RequestMethod.POST)
 	public @ResponseBody Boolean postCheckMyTasks(@PathVariable("session") String uuid,
												  HttpServletRequest nativeRequest,
                                                  HttpServletResponse response)  throws Exception {
  		// The request body is read in full as UTF-8 text and handed to the provider; a null body
  		// answers false.
  		Boolean exists = false;
		String contentType = nativeRequest.getContentType();
		if (contentType == null) {
			contentType = "text/plain";
		}

		InputStream is = nativeRequest.getInputStream();
		String source = FileUtilities.getStreamString(is,"UTF-8");

		if( source != null) {
			exists = taskProvider.myTaskExists(source,uuid,nativeRequest, response);
  		}

		return exists;
	}

	// "../<uuid>/mysnippets/check/POST
	@RequestMapping(value=TEMPLATE_CHECK_SERVICE, method=RequestMethod.POST)
 	public @ResponseBody Boolean postCheckMySnippets(@PathVariable("session") String uuid,
												  HttpServletRequest nativeRequest,
                                                  HttpServletResponse response)  throws Exception {
  		Boolean exists = false;
		String contentType = nativeRequest.getContentType();
		if (contentType == null) {
			contentType = "text/plain";
		}

		InputStream is = nativeRequest.getInputStream();
		String source = FileUtilities.getStreamString(is,"UTF-8");

		if( source != null) {
			System.out.println( source );
			// Mode 1 looks the source up among templates, and the answer is simply whether the
			// provider returned an object.
			TemplateObject to = taskProvider.getMyTemplate(source,uuid,nativeRequest,response,1);
			if(to != null) {
				exists = true;
			}
 		}

		return exists;
	}
	
	///////////////////////////////////////////  Templates Endpoints //////////////////////////////

	// Allows snippets
 	@RequestMapping(value=TEMPLATES_SERVICE, method=RequestMethod.GET)
	public @ResponseBody TemplateObject getTemplate(@PathVariable("session") String uuid,
			 				     @PathVariable("id") String id,
								 HttpServletRequest nativeRequest,
                                 HttpServletResponse response) throws Exception {
			// The returned object is the first lookup. For the id ~, a second lookup of MySnippets
			// runs but its result is not returned.
			TemplateObject to = taskProvider.getTemplate(uuid,id,nativeRequest,response,1);
			if (id.equals("~")) {
				taskProvider.getTemplate(uuid,"MySnippets",nativeRequest,response,1);
			}
			return to;
	 }


	@RequestMapping(value=TEMPLATES_SERVICE, method=RequestMethod.PUT)
	public @ResponseBody TemplateObject addTemplate(@RequestBody TemplateObject to ,
									 @PathVariable("session") String uuid,
									 @PathVariable("id") String id,
									 HttpServletRequest nativeRequest,
                 				     HttpServletResponse response) throws Exception {
		// Same provider call as addTask, so the two kinds differ only in the URL path.
		return taskProvider.addTemplate(to,uuid,id,nativeRequest,response);
	}

 	@RequestMapping(value=TEMPLATES_SERVICE, method=RequestMethod.DELETE)
	public @ResponseBody String deleteTemplate(@PathVariable("session") String uuid,
										   @PathVariable("id") String id,
										   HttpServletRequest nativeRequest,
           				                   HttpServletResponse response) throws Exception {
		// Unlike deleteTask, this uses the id path variable as routing decoded it, passing mode 1.
		return taskProvider.deleteTemplate(uuid,id,nativeRequest,response,1);
	}

	
	// "../templates/POST
	@RequestMapping(value=TEMPLATES_MAP_SERVICE, method=RequestMethod.POST)
	public @ResponseBody TemplateObject updateTemplate(@RequestBody  LinkedHashMap<String,String> map ,
             @PathVariable("session") String uuid,
             HttpServletRequest nativeRequest,
         				     HttpServletResponse response) throws Exception {
		// Identical in effect to updateTask; only the mapped URL differs.
		return  taskProvider.updateTemplate(map,uuid,nativeRequest,response);
	}
 
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appContext = applicationContext;
	}

	/**
	 * Wraps a condition in a Velocity if/else that prints true or false. Example: "$a == 1"
	 * becomes #if ($a == 1) true #else false #end.
	 */
	private String buildVelocityConditionFragment(String conditionValue) {
		return "#if ("
		+ conditionValue + ")\n"
		+ "true\n"
		+ "#else\n"
		+ "false\n"
		+ "#end";
	}

	/**
	 * Builds the client call for one target. Actions are matched case-sensitively, and an unknown
	 * action yields an empty string that is still added to the list.
	 */
	private String buildUpdateClientJavascriptFragment(Map target) {
		String out = "";
		String inputType = target.get("inputType").toString();
		String action = target.get("action").toString();
		String id = target.get("option").toString();

		if (action.equals("enable")) {
			out = "this.enableControl('" + id + "');";
		} else if (action.equals("disable")) {
			out = "this.disableControl('" + id + "');";
		} else if (action.equals("show")) {
			out = "this.showControl('" + id + "');";
		} else if (action.equals("hide")) {
			out = "this.hideControl('" + id + "');";
		} else if (action.equals("set")) {
			// Example: option opt, inputType combobox, property value and value x give
			// this.setProperty('opt', 'combobox', 'value', 'x');.
			String property = target.get("property").toString();
			String value = target.get("value").toString();
			// target type int property value => run time box value
			// update callback
			out = "this.setProperty('" + id + "', '" + inputType + "', '"
					+ property + "', '" + value + "');";
		}

		return out;
	}

	/**
	 * Decides whether a matched target may change the context and emit a client call. enable and
	 * show need parmvalue; disable and hide always pass; set depends on inputType; any other
	 * action fails.
	 */
	private boolean isDependencyValid(VelocityContext context, Map target) {
		String inputType = target.get("inputType").toString();
		String action = target.get("action").toString();
		boolean bReturn = false;

		if (action.equals("enable") || action.equals("show")) {
			// no property that needs a value for enable or show
			Object tempValue = target.get("parmvalue");
			if (tempValue != null) {
				bReturn = true;
			}
		} else if (action.equals("disable") || action.equals("hide")) {
			// no property
			bReturn = true;
		} else if (action.equals("set")) {
			// A set target must carry value, since toString on an absent value throws before any
			// type check.
			String value = target.get("value").toString();

			// Checkbox and radio accept only "0" or "1". The other listed input types accept any
			// value, and an input type not listed fails.
			if (inputType.equals("checkbox") || inputType.equals("radio")) {
				if (value != null && (value.equals("0") || value.equals("1"))) {
					bReturn = true;
				}
			} else if (inputType.equals("numstepper")) {
				if (value != null) {
					bReturn = true;
				}
			} else if (inputType.equals("validationtext")) {
				if (value != null) {
					bReturn = true;
				}
			} else if (inputType.equals("combobox")) {
				if (value != null) {
					bReturn = true;
				}
			} else if (inputType.equals("inputtext")) {
				if (value != null) {
					bReturn = true;
				}
			} else if (inputType.equals("color")) {
				if (value != null) {
					bReturn = true;
				}
			} else if (inputType.equals("slider")) {
				if (value != null) {
					bReturn = true;
				}
			} else if (inputType.equals("numbertext")) {
				if (value != null) {
					bReturn = true;
				}
			}
		}
		return bReturn;
	}

	/**
	 * Returns true as soon as any target source is in the set; an empty source list gives false.
	 */
	private boolean getUseDependency(List targetSources, HashSet UIOrChainedOptionSet) {
		boolean useDep = false;

		for (int sourceIdx = 0; sourceIdx < targetSources.size(); sourceIdx++) {
			if (UIOrChainedOptionSet.contains(targetSources.get(sourceIdx))) {
				useDep = true;
				break;
			}
		}

		return useDep;
	}


	/**
	 * Generic invocation endpoint: after the same session checks as the render endpoint, the body
	 * goes to Invoker and the result is written as XML text.
	 */
	@RequestMapping(value=c_TaskService, method=RequestMethod.POST)
	public @ResponseBody void taskService(@PathVariable("session") String uuid,
 									      HttpServletRequest nativeRequest,
					                      HttpServletResponse response) throws Exception {

			try {
				// validate session
				RestSession session = SessionManager.getSessionManager().getSession(
						uuid.trim());

				if (session == null) {
					throw new Exception("Invalid session.");
				}

				session.validateSomething(nativeRequest);

				ObjectMapper mapper = new ObjectMapper();
	 			// The body must be a JSON string literal such as "text", not raw text, since
	 			// Jackson parses it as a JSON string.
	 			String request = mapper.readValue(nativeRequest.getInputStream(), String.class);
				String ret = Invoker.callMethod(request);
				// The content type is set before getWriter so that it applies to the written
				// output.
				response.setContentType(c_XML);
				PrintWriter w=response.getWriter();
				w.println(ret);

			} catch (Exception e) {
				 // Failures use the same encoded header and 404 status as the render endpoint,
				 // with no body written.
				 response.setHeader("Exception", SASUtils.encodeException(e));
				  response.setStatus(HttpServletResponse.SC_NOT_FOUND);  // 404
			}
	}
}
