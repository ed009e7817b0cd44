/*
 * Serves task-catalog data for a browser client from files inside the web application: task icons,
 * a localized task list and version details. getTasks reads a JSON registry and adds icon and task
 * URLs. It swaps category, name, description and link texts for entries from Dojo NLS bundles
 * chosen by the locale parameter, and reads GUID and Link elements from each task's XML file.
 * loadResources merges an English bundle with locale-specific overrides. isWithin compares
 * canonical paths so that icon and locale file lookups stay under their base directories.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Controller
public class EGAdapterController {
	
	@RequestMapping( value = "/eg/tasks/icon", method = RequestMethod.GET )
	public void getIcon( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		
		try {
			 // The id is tried as a file name first, then with "sas" and "Icon" removed, e.g.
			 // "sasTaskIcon" becomes "Task.png"; any failure falls back to Task.png in the catch
			 // block.
			 String icon = request.getParameter("id");
			 String iconDir = request.getSession().getServletContext().getRealPath("./resources/js/dojo/dijit/themes/corporate/images/sasIcons/sasdark/16_png");
			 String iconFile = iconDir + "/" + icon + ".png";
			 File f = new File(iconFile);
			 // A path that resolves outside the icon directory is treated like a missing file.
			 if (!isWithin(iconDir, f) || !f.exists()) {
				 icon = icon.replace("sas", "");
				 icon = icon.replace("Icon", "");
				 iconFile = iconDir + "/" + icon + ".png";
				 f = new File(iconFile);
				 if (!isWithin(iconDir, f) || !f.exists()) throw new Exception("Icon not resolved");
			 }
			 FileInputStream is = new FileInputStream(iconFile);
			 response.setContentType("image/png");
		     FileUtilities.copyStream(is, response.getOutputStream());
			 
		} catch (Exception e) {
			 // Default icon for any unresolved or failing id; an exception here leaves the method.
			 String iconDir = request.getSession().getServletContext().getRealPath("./resources/js/dojo/dijit/themes/corporate/images/sasIcons/sasdark/16_png");
			 String iconFile = iconDir + "/Task.png";
			 FileInputStream is = new FileInputStream(iconFile);
			 response.setContentType("image/png");
		     FileUtilities.copyStream(is, response.getOutputStream());
		}
	}
	
	@RequestMapping( value = "/eg/tasks/list", method = RequestMethod.GET )
	public void getTasks( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		
		try {
			 String ctmRegistry = request.getSession().getServletContext().getRealPath("./resources/sas/models/ctm.json.txt");
			 // Base URL is the request URL with the endpoint path removed; it prefixes the icon
			 // and task URLs.
			 String base = request.getRequestURL().toString().replaceAll("/eg/tasks/list", "");
			 
			 response.setContentType("text/plain;charset=utf-8");
			 ObjectMapper mapper = new ObjectMapper();
			 FileInputStream is = new FileInputStream(ctmRegistry);
			 Map tasks = mapper.readValue(is, Map.class);
			 ArrayList list = (ArrayList)tasks.get("templatesData");
			 HashMap categories = loadResources(request, "Categories");
			 // Each template map is edited in place, so writing templatesData at the end emits the
			 // changed entries.
			 for (int i=0;i<list.size();i++) {
				 Map m = (Map)list.get(i);
				 String icon = m.get("icon").toString();
				 String iconURL = base + "/eg/tasks/icon?id=" + icon;
				 m.put("iconURL", iconURL);
				 String uri = m.get("uri").toString();
				 String taskFile = request.getSession().getServletContext().getRealPath(uri);
				 // The first character of uri is dropped, e.g. uri "./tasks/x.ctm" gives base +
				 // "/tasks/x.ctm".
				 String taskURL = base + uri.substring(1);
				 m.put("taskURL", taskURL);
				 
				 String category = m.get("category").toString();
				 Object  localized = categories.get(category);
				 if (localized != null) m.put("category",localized.toString());
				 
				 // Bundle name is the last URL segment minus its last four characters, e.g.
				 // "x.ctm" gives "x", which loadResources turns into x_nls.js.
				 int pos = taskURL.lastIndexOf("/");
				 String taskKey = taskURL.substring(pos+1);
				 taskKey = taskKey.substring(0,taskKey.length()-4);
				 
				 HashMap taskBundle = loadResources(request,taskKey);
				 
				 String name = m.get("name").toString();
				 localized = taskBundle.get(name);
				 if (localized != null) m.put("name",localized.toString());
				 String desc = m.get("description").toString();
				 localized = taskBundle.get(desc);
				 if (localized != null) m.put("description",localized.toString());
				 
				 // These fields are removed from the output once the URLs and localized texts are
				 // set.
				 m.remove("key");
				 m.remove("uri");
				 m.remove("icon");
				 
				 // Parsing the task file is optional: a missing file is skipped and parse errors
				 // are only printed, leaving the entry without guid or links.
				 File f = new File(taskFile);
				 if (f.exists()) {
					 try {
						 DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						 DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
						 Document doc = docBuilder.parse(taskFile);
						 NodeList guidNode = doc.getElementsByTagName("GUID");
						 @SuppressWarnings("unused")
						 final int numGuids = guidNode.getLength();
						 // Only the first GUID element is used; its trimmed text becomes the guid.
						 Node gn = guidNode.item(0);
						 if (gn!=null && gn.getFirstChild()!=null && gn.getFirstChild().getNodeValue()!=null){
							 m.put("guid", gn.getFirstChild().getNodeValue().trim());
						 }
						 
						 NodeList taskNodes = doc.getElementsByTagName("Link");
						 ArrayList links = new ArrayList();
						 for (int j=0;j<taskNodes.getLength();j++) {
							 Node n = taskNodes.item(j);
							 NamedNodeMap map = n.getAttributes();
							 Node href = map.getNamedItem("href");
							 // Links need a non-empty href; the text defaults to the element's
							 // text and is replaced by the bundle entry named by nlsKey when there
							 // is one.
							 if (href!=null && href.getNodeValue().trim().length()>0) {
								 try {
									 HashMap link = new HashMap();
									 link.put("href", href.getNodeValue());
									 String text = n.getTextContent();
									 Node nlsKey = map.getNamedItem("nlsKey");
									 link.put("text",text);
									 if (nlsKey!=null) {
										 localized = taskBundle.get(nlsKey.getNodeValue().trim());
										 if (localized != null) link.put("text",localized);
									 }
									 links.add(link);
								 } catch (Exception e) {
									 e.printStackTrace();
								 }
							 }
						 }
						 if (links!=null && links.size()>0) m.put("links", links);
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
				 }
 			 }
			 mapper.writerWithDefaultPrettyPrinter().writeValue(response.getOutputStream(), tasks.get("templatesData"));
			 
		} catch (Exception e) {
			 // A failure reading the registry or in the loop gives 404 with the encoded exception
			 // in a header.
			 e.printStackTrace();
			 response.setStatus( HttpServletResponse.SC_NOT_FOUND );
			 response.setHeader( "Exception", SASUtils.encodeException( e ) );
		}
	}
	
	@RequestMapping( value = "/eg/version", method = RequestMethod.GET )
	public void getVersion( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		// The build is the package's implementation version, or "playpen" when it has none. It
		// stays "unknown" if the lookup throws, as it does when getPackage returns null because
		// the package is not loaded.
		HashMap map = new HashMap();
		map.put("studio.version", "3.2");
		String value="unknown";
		try {
			value = Package.getPackage("com.ralnoro.ep.sascoder.webdms.service.sas").getImplementationVersion();
			if (value==null) value = "playpen";
		} catch (Exception e) {}
		map.put("studio.build", value);
		String base = request.getRequestURL().toString().replaceAll("/eg/version", "");
		map.put("studio.baseURL", base);
		// Basic runtime properties
		for (String key : new String[] {"java.version", "java.vendor", "os.name", "os.arch"}) {
			if (System.getProperty(key) != null) {
				map.put(key, System.getProperty(key));
			}
		}
		ObjectMapper mapper = new ObjectMapper();
		response.setContentType("text/plain;charset=utf-8");
	    mapper.writerWithDefaultPrettyPrinter().writeValue(response.getOutputStream(), map);
	}
	
	/**
	 * Starts from the English base_nls.js, then each non-English locale part extends a cumulative
	 * subdirectory name and overlays that bundle. For example, "fr_CA" loads fr, then fr-CA, while
	 * "en_US" loads only English. Missing files and errors are skipped, so the map may be empty
	 * but is not null.
	 */
	private HashMap loadResources(HttpServletRequest request, String base) {
		HashMap map = new HashMap();
		try {
			String locale = request.getParameter("locale");
			if (locale == null) locale = "en_US";
			
			String[] parts = locale.split("[_-]");
			String l = null;
			String nlsDir = request.getSession().getServletContext().getRealPath("./resources/js/webdms/nls");
			String englishFile = nlsDir + "/" + base + "_nls.js";
			File f = new File(englishFile);
			if (f.exists()) map = NLSUtils.readDojoResourceBundle(f,true);
			HashMap mergeMap = null;
			for (int i=0;i<parts.length;i++) {
				if (!parts[i].equalsIgnoreCase("en") && !parts[i].equalsIgnoreCase("us")) {
					if (l==null) l = parts[i].toLowerCase();
					else l = l + "-" + parts[i];
					String localeFile = nlsDir + "/" + l + "/" + base + "_nls.js";
					f = new File(localeFile);
					if (isWithin(nlsDir, f) && f.exists()) {
						try {
							mergeMap = NLSUtils.readDojoResourceBundle(f,false);
							map.putAll(mergeMap);
						} catch (Exception ex) { }
					}
				}
			}
		} catch (Exception e) {}
		return map;
	}
	
	/**
	 * Canonical paths resolve ".." and links; the added separator stops a sibling such as
	 * ".../16_png2" from matching ".../16_png".
	 */
	private static boolean isWithin(String baseDir, File f) throws IOException {
		String basePath = new File(baseDir).getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(basePath);
	}
}
