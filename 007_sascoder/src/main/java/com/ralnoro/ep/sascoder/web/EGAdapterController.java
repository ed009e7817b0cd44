/*
 * Serves a task catalogue to a client: a JSON list of tasks read from a registry file, PNG task
 * icons, and a version and runtime summary. getTasks walks each registry entry and adds icon and
 * task URLs built from the request's own URL. It localizes category, name and description through
 * loadResources, then adds the GUID, data-source groups and help links from the task's XML file.
 * loadResources reads Dojo-style NLS bundles, English first and then locale overlays, and
 * isWithinDirectory keeps overlay paths inside the NLS directory. The iconURL values that getTasks
 * emits point back at getIcon. Built file paths are checked against noCtrlCharsPattern before use.
 */
package com.ralnoro.ep.sascoder.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Controller
public class EGAdapterController {
    private static final Logger _logger = LogManager.getLogger(EGAdapterController.class);
    /**
     * Matches only strings with no character from the Unicode "Other" category (\p{C}: control,
     * format, private-use, surrogate and unassigned code points). The empty string matches too,
     * because the group may repeat zero times.
     */
    private static final Pattern noCtrlCharsPattern = Pattern.compile("^(\\PC)*$");
    
    /**
     * Handles requests returning the specified icon.
     */
    @RequestMapping(value = "/eg/tasks/icon", method = RequestMethod.GET)
    public void getIcon(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        FileInputStream is = null;
        try {
        	// With no id parameter, matcher(null) throws a NullPointerException, which the catch
        	// below turns into the default icon.
        	String icon = request.getParameter("id");
        	Matcher m = noCtrlCharsPattern.matcher(icon);
    		if (!m.matches()) {
    			throw new IllegalArgumentException("Invalid icon id");
    		}
        	
        	// Rejecting both separators keeps the id a single file name inside iconDir.
        	if (icon.contains("/") || icon.contains("\\")) {
        		String message = "Path not allowed in icon name.";
        		throw new Exception(message);
        	}

        	String iconDir = request.getSession().getServletContext().getRealPath("./resources/js/studio/themes/corporate/images/sasIcons/sasdark/16_png");
        	m = noCtrlCharsPattern.matcher(iconDir);
        	if (!m.matches())
        		throw new IllegalArgumentException("Invalid icon directory");
        	
        	icon += ".png";
        	File f = new File(iconDir, icon);
        	if (!f.exists()) {
        		// If the exact name is absent, every "sas" and then every "Icon" is removed and
        		// the lookup retried. For example, id sasFilterIcon first tries sasFilterIcon.png
        		// and then Filter.png.
        		icon = icon.replace("sas", "");
        		icon = icon.replace("Icon", "");
        		f = new File(iconDir, icon);
        		if (!f.exists()) {
        			throw new Exception("Icon not resolved");
        		}
        	}
        	
            is = new FileInputStream(f);
            response.setContentType("image/png");
            FileUtilities.copyStream(is, response.getOutputStream());
        } catch (Exception e) {
            // no icon, set a default
        	String iconDir = request.getSession().getServletContext().getRealPath("./resources/js/studio/themes/corporate/images/sasIcons/sasdark/16_png");
			// Every failure above ends here, including a bad id, a missing parameter or an
			// unresolved name. It serves Task.png from the same directory and leaves the status
			// unchanged.
			String iconFile = iconDir + "/Task.png";
            is = new FileInputStream(iconFile);
            response.setContentType("image/png");
            FileUtilities.copyStream(is, response.getOutputStream());
        }
    }
    
    /**
     * Handles requests returning the task list.
     */
    @RequestMapping(value = "/eg/tasks/list", method = RequestMethod.GET)
    public void getTasks(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        FileInputStream is = null;
        try {
			// The registry is a JSON object whose templatesData array holds one map per task. Each
			// map is edited in place, and that same array is serialized at the end.
			String ctmRegistry = request.getSession().getServletContext().getRealPath("./resources/sas/models/ctm.json.txt");
        	String base = request.getRequestURL().toString().replaceAll("/eg/tasks/list", "");
        	response.setContentType("text/plain;charset=utf-8");
            ObjectMapper mapper = new ObjectMapper();
        	is = new FileInputStream(ctmRegistry);
        	Map tasks = mapper.readValue(is, Map.class);
        	ArrayList list = (ArrayList) tasks.get("templatesData");
            // Category labels are localized once for all tasks, from the Categories bundle.
            HashMap categories = loadResources(request, "Categories");
        	for (int i=0; i<list.size(); i++) {
        		Map m = (Map)list.get(i);
        		String icon = m.get("icon").toString();
        		String iconURL = base + "/eg/tasks/icon?id=" + icon;
        		m.put("iconURL", iconURL);
        		String uri = m.get("uri").toString();
        		// getRealPath maps the registry uri to a file on disk, which is parsed further
        		// down only if it exists.
        		String taskFile = request.getSession().getServletContext().getRealPath(uri);
        		Matcher matcher = noCtrlCharsPattern.matcher(taskFile);
        		if (!matcher.matches())
        			throw new IllegalArgumentException("Invalid task file");
        		// substring(1) drops the uri's first character before it is appended. For example,
        		// a uri of ./tasks/Summary.xml gives base + /tasks/Summary.xml.
        		String taskURL = base + uri.substring(1);
        		m.put("taskURL", taskURL);
        		String category = m.get("category").toString();
        		Object localized = categories.get(category);
        		if (localized != null) {
        			m.put("category", localized.toString());
        		}
        		int pos = taskURL.lastIndexOf("/");
        		String taskKey = taskURL.substring(pos + 1);
        		// The bundle key is the last URL segment minus its last four characters. For
        		// example, Summary.xml gives Summary, so the task's strings come from
        		// Summary_nls.js.
        		taskKey = taskKey.substring(0, taskKey.length() - 4);
        		HashMap taskBundle = loadResources(request, taskKey);
        		String name = m.get("name").toString();
        		// The registry's name and description act as keys into the task bundle; where a
        		// key has no entry, the registry text stays.
        		localized = taskBundle.get(name);
        		if (localized != null) {
        			m.put("name", localized.toString());
        		}
        		String desc = m.get("description").toString();
        		localized = taskBundle.get(desc);
        		if (localized != null) {
        			m.put("description", localized.toString());
        		}
    			// These fields were only needed to build URLs and bundle keys, so they are dropped
    			// from the emitted JSON.
    			m.remove("key");
    			m.remove("uri");
    			m.remove("icon");
        		File f = new File(taskFile);
        		if (f.exists()) {
            		// lookup the individual tasks
        			try {
            			// A parse failure in one task file is logged, and that task is still
            			// emitted without whichever of guid, datasources or links had not yet been
            			// added.
            			DocumentBuilder docBuilder = XDocument.getDocumentBuilder();
            			Document doc = docBuilder.parse(taskFile);
            			// get guid
            			NodeList guidNode = doc.getElementsByTagName("GUID");
            			guidNode.getLength();
            			// Only the first GUID element is used, and only when it has a non-null
            			// text child; the value is trimmed.
            			Node gn = guidNode.item(0);
            			if (gn != null && gn.getFirstChild()!=null && gn.getFirstChild().getNodeValue()!=null) {
            				m.put("guid", gn.getFirstChild().getNodeValue().trim());
            			}
            			
            			// determine if the task's data source is dynamic
            			NodeList datasourcesNode = doc.getElementsByTagName("DataSource");
            			// This counts every DataSource element, including those skipped below for
            			// having a defaultValue.
            			m.put("datasources", Integer.toString(datasourcesNode.getLength()));
            			
            			HashMap activeDataSourcesMap = new HashMap();
            			ArrayList activeDataSourceList = new ArrayList();

            			HashMap<String, String> includesMap = new HashMap<String, String>();
            			HashMap<String, String> excludesMap = new HashMap<String, String>();
            			
            			String anyDatasetList = "";
            			// Each DataSource without a defaultValue lands in exactly one bucket. It
            			// goes under its libraryEngineInclude value if that is non-blank,
            			// otherwise under libraryEngineExclude if that is non-blank, otherwise
            			// into the comma-joined anyDatasetList.
            			for (int idx = 0; idx < datasourcesNode.getLength(); idx++) {
            				Node dsNode = datasourcesNode.item(idx);
                			NamedNodeMap dsAttrMap = dsNode.getAttributes();
            				Node dsName = dsAttrMap.getNamedItem("name");
            				Node dsDefaultValue = dsAttrMap.getNamedItem("defaultValue");
            				if (dsDefaultValue != null) {
            					continue;
            				}
            				
            				Node dsLibraryInclude = dsAttrMap.getNamedItem("libraryEngineInclude");
            				Node dsLibraryExclude = dsAttrMap.getNamedItem("libraryEngineExclude");

            				if (dsLibraryInclude != null && dsLibraryInclude.getNodeValue().trim().length() > 0) {
                				String includeValue = dsLibraryInclude.getNodeValue();
                				if (!includesMap.containsKey(includeValue)) {
    								includesMap.put(includeValue, dsName.getNodeValue());
                				} else {
                					// Names sharing a filter value are comma-joined: data sources
                					// a and b with include value V give V -> a,b.
                					String tempValue = includesMap.get(includeValue);
                					tempValue += ',' + dsName.getNodeValue();
                					includesMap.put(includeValue, tempValue);
                				}
            				} else if (dsLibraryExclude != null && dsLibraryExclude.getNodeValue().trim().length() > 0) {
            					String excludeValue = dsLibraryExclude.getNodeValue();
                				if (!excludesMap.containsKey(excludeValue)) {
                					excludesMap.put(excludeValue, dsName.getNodeValue());
                				} else {
                					String tempValue = excludesMap.get(excludeValue);
                					tempValue += ',' + dsName.getNodeValue();
                					excludesMap.put(excludeValue, tempValue);
                				}
            				} else {
            					if (anyDatasetList.equals("")) {
            						anyDatasetList = dsName.getNodeValue();
            					} else {
            						anyDatasetList += ',' + dsName.getNodeValue();
            					}
            				}
            			}
            			
            			// if the datasource is specified by libname qualifier or if a pattern is used then we need to mark the task as being dynamic
            			boolean includeAnyOnlyOnce = !anyDatasetList.equals("");
            			// The unconstrained names are appended once, to the first include group
            			// iterated, or else to the first exclude group; HashMap iteration order
            			// decides which group that is. For example, include group V -> a with
            			// anyDatasetList x,y yields one entry whose names are a,x,y.
            			if (includesMap.size() > 0) {
            				// TODO test to make sure that this does what we think it should do
            				for (String key : includesMap.keySet()) {
            					String dataSetList = includesMap.get(key);
            					if (includeAnyOnlyOnce) {
            						dataSetList += ',' + anyDatasetList;
            						includeAnyOnlyOnce = false;
            					}
            					HashMap temp = new HashMap();
            					temp.put("libraryEngineInclude", key);
            					temp.put("names", dataSetList);
            					activeDataSourceList.add(temp);
            				}
            			}
            			if (excludesMap.size() > 0) {
            				// TODO test to make sure that this does what we think it should do
            				for (String key : excludesMap.keySet()) {
            					String dataSetList = excludesMap.get(key);
            					if (includeAnyOnlyOnce) {
            						dataSetList += ',' + anyDatasetList;
            						includeAnyOnlyOnce = false;
            					}
            					HashMap temp = new HashMap();
            					temp.put("libraryEngineExclude", key);
            					temp.put("names", dataSetList);
            					activeDataSourceList.add(temp);
            				}
            			}
            			// Still true only when there were no include or exclude groups, so the
            			// unconstrained names form their own entry carrying just a names key.
            			if (includeAnyOnlyOnce) {
            				HashMap temp = new HashMap();
            				temp.put("names", anyDatasetList);
            				activeDataSourceList.add(temp);
            			}
            			
						// The result nests as activeDataSources.activeDataSource: a list of maps,
						// each with names plus at most one of libraryEngineInclude or
						// libraryEngineExclude.
						activeDataSourcesMap.put("activeDataSource", activeDataSourceList);
            			m.put("activeDataSources", activeDataSourcesMap);


            			// get links
            			NodeList taskNodes = doc.getElementsByTagName("Link");
            			ArrayList links = new ArrayList();
            			for (int j=0; j<taskNodes.getLength(); j++) {
            				Node n = taskNodes.item(j);
                			NamedNodeMap map = n.getAttributes(); 
                    		Node href = map.getNamedItem("href");		
                    		// Links with a missing or blank href are skipped. The text is the
                    		// element's text content, replaced by the task bundle's value when
                    		// nlsKey resolves.
                    		if (href != null && href.getNodeValue().trim().length() > 0) {
                        		try {
	                    			HashMap link = new HashMap();
	                    			link.put("href", href.getNodeValue());
	                    			String text = n.getTextContent();
	                    			Node nlsKey = map.getNamedItem("nlsKey");
	                    			link.put("text", text);
	                    			if (nlsKey != null) {
	                    				localized = taskBundle.get(nlsKey.getNodeValue().trim());
	                    				if (localized != null) {
	                    					link.put("text", localized);
	                    				}
	                    			}
	                    			links.add(link);
                        		} catch (Exception e) {
               				    	// need to add message to say link failed to parse
            				    	_logger.error("Unable to get tasks.", e);
                        		}
                    		}
            			}
            			// The links key is set only when at least one link was collected.
            			if (links.size() > 0) {
            				m.put("links", links);
            			}
        			} catch (Exception e) {
   				    	// need to add message to say taskfile failed to parse
				    	_logger.error("Unable to get tasks.", e);
        			}
        		}
        	}

        	// tasks.get returns the same list mutated above, so the pretty-printed output carries
        	// every added and localized field.
        	mapper.writerWithDefaultPrettyPrinter().writeValue(response.getOutputStream(), tasks.get("templatesData"));
        } catch (Exception e) {
	    	_logger.error("Unable to get tasks.", e);
	    	// Any failure outside the per-task parse, such as an unreadable registry or an entry
	    	// missing icon, uri, category, name or description, discards the whole list. The
	    	// response is then a 404 with the encoded exception in an Exception header.
	    	response.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
			response.setHeader("Exception", SASUtils.encodeException(e));
        }
    }

    /**
     * Handles requests returning the version information.
     */
    @RequestMapping(value = "/eg/version", method = RequestMethod.GET)
    public void getVersion(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	HashMap map = new HashMap();
    	map.put("studio.version", "3.2");
    	String value = "unknown";
    	try {
    		// The implementation version comes from the package's manifest. A null result becomes
    		// playpen, and an exception, such as getPackage finding no such package, leaves
    		// unknown.
    		value = Package.getPackage("com.ralnoro.ep.sascoder.webdms.service.sas").getImplementationVersion();
    		if (value == null) {
    			value = "playpen";
    		}
    	} catch (Exception e) {
    		;
    	}
    	map.put("studio.build", value);
    	String base = request.getRequestURL().toString().replaceAll("/eg/version", "");
    	map.put("studio.baseURL", base);
    	// Basic runtime properties
    	Properties prop = System.getProperties();
    	// Only these four system properties are copied, each only when present.
    	for (String key : new String[] {"java.version", "java.vendor", "os.name", "os.arch"}) {
    		if (prop.getProperty(key) != null) {
    			map.put(key, prop.getProperty(key));
    		}
    	}
		ObjectMapper mapper = new ObjectMapper();
		response.setContentType("text/plain;charset=utf-8");
    	mapper.writerWithDefaultPrettyPrinter().writeValue(response.getOutputStream(), map);
    }
    
    /**
     * Returns a map from bundle key to string. Any exception stops loading and returns what has
     * been merged so far, which may be an empty map.
     */
    private HashMap loadResources(HttpServletRequest request, String base) {
    	HashMap map = new HashMap();
    	try {
    		String locale = request.getParameter("locale");
    		if (locale == null) {
    			locale = "en_US";
    		}
    		// The locale splits on _ or -; for example, zh_TW gives zh and TW.
    		String[] parts = locale.split("[_-]");
        	String nlsDir = request.getSession().getServletContext().getRealPath("./resources/js/webdms/nls");
        	String englishFile = FileUtil.combinePaths(nlsDir, base + "_nls.js");
        	Matcher m = noCtrlCharsPattern.matcher(englishFile);
    		if (!m.matches()) {
    			throw new IllegalArgumentException("Invalid english file");
    		}
        	File f = new File(englishFile);
        	if (f.exists()) {
        		// The English bundle is read first with the flag true. The overlays below are read
        		// with false, and putAll lets their keys override the English ones.
        		map = NLSUtils.readDojoResourceBundle(f, true);
        	}
        	String l = null;
        	HashMap mergeMap = null;
        	for (int i=0; i<parts.length; i++) {
        		// Parts equal to en or us in any case are skipped, and the rest build a growing
        		// directory name: the first part lowercased, later parts appended with - as given.
        		// For zh_TW, zh/X_nls.js and then zh-TW/X_nls.js are merged, so the more specific
        		// bundle wins. en_US adds no overlay.
        		if (!parts[i].equalsIgnoreCase("en") && !parts[i].equalsIgnoreCase("us")) {
        			if (l == null ) {
        				l = parts[i].toLowerCase();
        			} else {
        				l += "-" + parts[i];
        			}
                	String localeFile = FileUtil.combinePaths(nlsDir, l, base + "_nls.js");
                	m = noCtrlCharsPattern.matcher(localeFile);
            		if (!m.matches()) {
            			throw new IllegalArgumentException("Invalid locale file");
            		}
                	f = new File(localeFile);
                	// An overlay is read only when its canonical path lies under nlsDir. An
                	// unreadable overlay is skipped without stopping later ones.
                	if (isWithinDirectory(nlsDir, f) && f.exists()) {
                		try {
                    		mergeMap = NLSUtils.readDojoResourceBundle(f, false);
                    		map.putAll(mergeMap);
                		} catch (Exception e) {
                			;
                		}
                	}
        		}
        	}
    	} catch (Exception e) {
    	}
    	return map;
    }

    /**
     * Compares canonical paths, which resolve .. segments, and requires the base to end in a
     * separator, so /x/nls2/a does not count as inside /x/nls. A null dir always gives false.
     */
    private static boolean isWithinDirectory(String dir, File f) throws IOException {
    	if (dir == null) {
    		return false;
    	}
    	String basePath = new File(dir).getCanonicalPath();
    	String path = f.getCanonicalPath();
    	return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
