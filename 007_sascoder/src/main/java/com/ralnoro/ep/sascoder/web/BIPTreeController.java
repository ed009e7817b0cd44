/*
 * Serves a metadata tree over HTTP under /sasexec/{session}/biptree. A GET returns a tree node,
 * two POSTs assign a libref or save a payload, and a DELETE removes the item at a path. Each
 * handler builds a fresh BIPTreeService, so no state is kept between requests. A path arrives as
 * one URL segment with "~ps~" standing in for "/", and every handler turns those back into slashes
 * before calling the service; the GET and DELETE handlers also URL-decode the result twice.
 */
package com.ralnoro.ep.sascoder.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.ep.sascoder.bip.BIPTreeService;
import com.ralnoro.ep.sascoder.rest.representations.MetadataTreeObject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BIPTreeController implements ApplicationContextAware {

	ApplicationContext appContext;
	Logger logger = LogManager.getLogger(this.getClass());

	public final static String MEDIATYPE_JSON = "application/json";

	private final static String GET_BIPTREE_URI = "/sasexec/{session}/biptree/{treepath}";
	/**
	 * Same template as GET_BIPTREE_URI; the two mappings are told apart only by HTTP method, GET
	 * versus POST.
	 */
	private final static String ASSIGN_LIBREF_URI = "/sasexec/{session}/biptree/{treepath}";
	private final static String SAVE_CTM_META_URI = "/sasexec/{session}/biptree/{treepath}/{name}";
	/**
	 * Mapped for DELETE only, so it does not clash with the GET and POST mappings of the same
	 * shape.
	 */
	private final static String DELETE_CTM_META = "/sasexec/{session}/biptree/{something}";

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	}

	@RequestMapping(value = { GET_BIPTREE_URI }, method = RequestMethod.GET)
	@ResponseBody
	public MetadataTreeObject getTreeObjects(@PathVariable("session") String sessionId,
			@PathVariable("treepath") String path, HttpServletRequest nativeRequest, HttpServletResponse response)
			throws Exception {

		MetadataTreeObject node = null;
		BIPTreeService treeService = new BIPTreeService();

		// The literal "_root_", in any case, asks for the tree root and skips all path decoding.
		if (path.equalsIgnoreCase("_root_")) {
			node = treeService.getBIPRoot();
		} else {
			// The placeholder is replaced before decoding, so a "~ps~" that appears only after
			// decoding stays literal text.
			path = path.replace("~ps~", "/"); // reverse change
			// Two passes undo a double encoding: "a%2520b" becomes "a%20b" after the first pass
			// and "a b" after the second; URLDecoder also turns "+" into a space.
			path = java.net.URLDecoder.decode(path, "UTF-8"); // decode two
																// times
			path = java.net.URLDecoder.decode(path, "UTF-8"); // decode two
																// times
			node = treeService.getBIPTreeObjects(path);
		}

		return node;
	}

	@RequestMapping(value = { ASSIGN_LIBREF_URI }, method = RequestMethod.POST)
	@ResponseBody
	public void assignLibref(@PathVariable("session") String sessionId, @PathVariable("treepath") String path,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		BIPTreeService bts = new BIPTreeService();

		// Only the placeholder is reversed here; unlike the GET and DELETE handlers, the path is
		// not URL-decoded, and the session id goes on to the service.
		path = path.replace("~ps~", "/"); // reverse change

		bts.assignLibref(path, sessionId);

	}

	@RequestMapping(value = { SAVE_CTM_META_URI }, method = RequestMethod.POST)
	@ResponseBody
	public void saveCTM(@PathVariable("session") String sessionId, @PathVariable("treepath") String path, @PathVariable("name") String name, 
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		BIPTreeService treeService = new BIPTreeService();
		
		ObjectMapper mapper = new ObjectMapper();
		Map<String, String> params = null;
		// The body is parsed as a JSON object into a map; the keys read below are "extension",
		// "name" and "ctmPayload".
		params = mapper.readValue(nativeRequest.getInputStream(), Map.class);
		// Stays 0 when the extension is neither CTM nor CTK, case ignored, and that 0 is passed to
		// save unchanged.
		int saveType =0; //0 unknown, 1 CTM, 2 ctk
		String extension = params.get("extension");
		if (extension.equalsIgnoreCase("CTM")) {
			saveType = BIPTreeService.SAVE_CTM;
		} else if (extension.equalsIgnoreCase("CTK")) {
			saveType = BIPTreeService.SAVE_CTK;	
		}
		
		path = path.replace("~ps~", "/"); // reverse change
		// The saved name comes from the body's "name" key, not from the {name} path variable, and
		// the raw request is handed to save as well.
		treeService.save(path, params.get("name"), saveType, params.get("ctmPayload"), nativeRequest);
	
	}

	@RequestMapping(value = { DELETE_CTM_META }, method = RequestMethod.DELETE)
	@ResponseBody
	public void deleteCTM(@PathVariable("session") String sessionId, @PathVariable("something") String path, 
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {

		BIPTreeService treeService = new BIPTreeService();

		// Same order as the GET handler: the placeholder first, then two decode passes.
		path = path.replace("~ps~", "/"); // reverse change
		// decode two times
		path = java.net.URLDecoder.decode(path, "UTF-8");
		// decode two times
		path = java.net.URLDecoder.decode(path, "UTF-8");

		treeService.deleteCTM(path);
	}
}
