/*
 * Runs a search for a session: flags come from query parameters, the search target comes from a
 * plain-text body, and the search string is decoded and escaped before being built into a block of
 * macro code. The shape of that code depends on the session's operating system and the ftp flag: a
 * dataset search on z/OS when the target has no path separators, an FTP shortcut search when
 * ftp=true, and the general do_search macro otherwise. The finished code goes to the injected
 * SearchProvider, and its results receive the FTP base path and reference name. Failures after
 * decoding become a 400 with an encoded Exception header.
 */
package com.ralnoro.ep.sascoder.web;

import com.ralnoro.ep.sascoder.rest.representations.FTPReference;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.SearchResults;
import com.ralnoro.ep.sascoder.service.FTPReferenceService;
import com.ralnoro.ep.sascoder.service.TreeService;
import com.ralnoro.ep.sascoder.service.search.SearchProvider;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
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

@Controller
public class SearchController implements ApplicationContextAware {

	ApplicationContext appContext;

	Logger logger = Logger.getLogger(this.getClass());

	@Autowired
	SearchProvider searchProvider;

	TreeService treeService;
	public static final String MEDIATYPE_JSON = "application/json";
	/**
	 * The {session} segment binds to the uuid path variable of search.
	 */
	private final static String RESULTS_URI = "/sasexec/sessions/{session}/search";

	@RequestMapping(value = RESULTS_URI, method = RequestMethod.POST)
	@ResponseBody
	public SearchResults search(@PathVariable("session") String uuid,
			HttpServletRequest nativeRequest, // nativeRequest is required for validation of nonsaved data
			@RequestBody String requestBody,
			HttpServletResponse response) {
		String searchstr = nativeRequest.getParameter("searchstr");
		// target stays null unless the lower-cased content type contains "text/plain", for example
		// "text/plain; charset=UTF-8"; only then does the raw body become the search target.
		String target = null;
		String ct = nativeRequest.getContentType().toLowerCase();
		if (ct.indexOf("text/plain") != -1) { 
			target = requestBody; 
		} // A plain-text body carries the search target.
		// "%25" is swapped for a placeholder token before decoding so that an encoded literal
		// percent survives both passes. It is restored as one "%" afterwards. Without this,
		// "%2541" would decode to "%41" and then to "A"; with it, the result is "%41".
		searchstr = searchstr.replaceAll("%25",
				"search08643Percent242230");
		// Decode twice in case the search string arrives double-encoded.
		try {
			// URLDecoder turns "+" into a space, so each "+" is first rewritten as "%2B", which
			// decodes back to a literal "+". "a+b" stays "a+b" through both passes.
			searchstr = URLDecoder.decode(searchstr.replace("+", "%2B"),
					"UTF-8").replace("%2B", "+");
			searchstr = URLDecoder.decode(searchstr.replace("+", "%2B"),
					"UTF-8").replace("%2B", "+");
		} catch (Exception e) {
			// A malformed escape such as "%zz" makes URLDecoder throw. It is rethrown here, before
			// the try block below, so it is not turned into the 400 response.
			throw new RuntimeException("Search string decode failed:"
					+ e.getMessage());
		}
		searchstr = searchstr.replaceAll("search08643Percent242230", "%");
		if (searchstr != null) {
			searchstr = searchstr.trim();
		} else {
			searchstr = "";
		}
		// Each get* flag and matchcase and searchsubs follow one rule: absent or "true" in any
		// case gives "true", and any other value gives "false". These flags therefore default to
		// on.
		String files = nativeRequest.getParameter("getfiles");
		if (files != null && !files.equalsIgnoreCase("true")) {
			files = "false";
		} else {
			files = "true";
		}
		String ftpValue = nativeRequest.getParameter("ftp");
		// ftp, and dodebug further down, default to false; only the value "true" in any case turns
		// them on.
		boolean ftp = false;
		if (ftpValue != null && ftpValue.equalsIgnoreCase("true")) {
			ftp = true;
		}
		
		String folders = nativeRequest.getParameter("getfolders");
		if (folders != null && !folders.equalsIgnoreCase("true")) {
			folders = "false";
		} else {
			folders = "true";
		}
		String librefs = nativeRequest.getParameter("getlibrefs");
		if (librefs != null && !librefs.equalsIgnoreCase("true")) {
			librefs = "false";
		} else {
			librefs = "true";
		}
		String tables = nativeRequest.getParameter("gettables");
		if (tables != null && !tables.equalsIgnoreCase("true")) {
			tables = "false";
		} else {
			tables = "true";
		}
		String columns = nativeRequest.getParameter("getcolumns");
		if (columns != null && !columns.equalsIgnoreCase("true")) {
			columns = "false";
		} else {
			columns = "true";
		}
		String match_case = nativeRequest.getParameter("matchcase");
		if (match_case != null && !match_case.equalsIgnoreCase("true")) {
			match_case = "false";
		} else {
			match_case = "true";
		}
		String search_subfolders = nativeRequest.getParameter("searchsubs");
		if (search_subfolders != null
				&& !search_subfolders.equalsIgnoreCase("true")) {
			search_subfolders = "false";
		} else {
			search_subfolders = "true";
		}
		boolean debug = false;
		String dodebug = nativeRequest.getParameter("dodebug");
		if (dodebug != null && dodebug.equalsIgnoreCase("true")) {
			debug = true;
		}
		// escapseSearchstr is the copy used for wildcard matching, while searchstr keeps the
		// unescaped text. Both are passed to do_search.
		String escapseSearchstr = searchstr;
		String escape_char = "";
		/*
		 * '_' and '%' are LIKE wildcards; escape them with a character that
		 * does not already occur in the search string.
		 */
		if (searchstr.indexOf("_") > -1 || searchstr.indexOf("%") > -1) {
			// For "a_b%" the first unused candidate is "^", giving "a^_b^%". If all eight
			// candidates already occur, escape_char is "" and the string is left unchanged.
			escape_char = pickEscapeCharacter(searchstr);
			escapseSearchstr = escapseSearchstr.replaceAll("_", escape_char + "_"); // add the escape character to all wildcards
			escapseSearchstr = escapseSearchstr.replaceAll("%", escape_char + "%");
		}
		
		// Double each single quote so it does not break the quoted strings in the generated code
		if (searchstr.indexOf("'") > -1) {
			// Quotes are doubled after wildcard escaping so both strings receive it; "it's"
			// becomes "it''s" inside the single-quoted %let values.
			searchstr = searchstr.replaceAll("'", "''");
			escapseSearchstr = escapseSearchstr.replaceAll("'", "''");
		}
		try {
			// An unknown uuid, after trimming, throws here and ends in the 400 response below.
			RestSession session = SessionManager.getSessionManager().getSession(
					uuid.trim());

			if (session == null)
				throw new Exception("Invalid session.");

			// The cookie is checked before any code is built; anything it throws ends in the 400
			// response.
			session.validateCookie(nativeRequest);

			String userDirectory = session.getUserDirectory();
			String SasOS = session.getSasOS();
			String locale = session.lookupLocale().toString();
			String suppressDirsLocation = "";
			// suppressDirsLocation is the user directory only when the OS string contains "WIN" or
			// "DNT"; otherwise it is empty, producing "%str()".
			if (SasOS.indexOf("WIN") > -1 || SasOS.indexOf("DNT") > -1)
				suppressDirsLocation = userDirectory;
			String basePath = "";
			String sasCode = "";
			String refName = "";

			boolean mvs = SasOS.indexOf("z/OS") > -1;

			// getdatasets and getmembers default to true only on z/OS; off z/OS both are forced to
			// "false" whatever the parameter says.
			String datasets = nativeRequest.getParameter("getdatasets");
			if (mvs
					&& (datasets == null || datasets.equalsIgnoreCase("true"))) {
				datasets = "true"; // Default => true
			} else {
				datasets = "false";
			}
			String members = nativeRequest.getParameter("getmembers");
			if (mvs
					&& (members == null || members.equalsIgnoreCase("true"))) {
				members = "true"; // Default => true
			} else {
				members = "false";
			}
			// The dataset branch needs z/OS, at least one of the two flags, and a target with no
			// "~", "/" or "\". "USER.DATA" takes it, while "~/dir" falls through to the else
			// branch.
			if (mvs && (datasets.equals("true") || members.equals("true"))
					&& target.indexOf("~") == -1 && target.indexOf("/") == -1
					&& target.indexOf("\\") == -1) {
				// A target without "*" calls the single-dataset macro with no datasets or members
				// flags. A pattern such as "USER.*" calls search_mvs_datasets with both flags.
				if (target.indexOf("*") == -1) {
					sasCode = sasCode
							+ ("%let searchstr = '" + searchstr + "'; \n")
							+ ("%let debug = " + debug + ";\n")
							+ ("%let searchpath='" + target.replace("'", "''") + "';\n")
							+ ("%let match_case = " + match_case + ";\n")
							+ ("%search_mvs_dataset(&searchstr, &searchpath, &match_case);");
				} else {
					sasCode = ("%let get_datasets =" + datasets + ";\n")
							+ ("%let get_members = " + members + ";\n")
							+ ("%let searchstr = '" + searchstr + "'; \n")
							+ ("%let debug = " + debug + ";\n")
							+ ("%let searchpath='" + target.replace("'", "''") + "';\n")
							+ ("%let match_case = " + match_case + ";\n")
							+ ("%search_mvs_datasets(&searchstr, &searchpath, &get_datasets, &get_members);");
				}
			} else {
				if(ftp) {
					/* This is an FTP search */
					FTPReference ftpRef = TreeService.getFtpReference(session.getId(), target, "");
					String ftpServerURL = ftpRef.getFtpHostName();
					// Index 0 of the host parts is the host and index 1 is the port.
					String ftpServerHost = FTPReferenceService.getServerHostParts(ftpServerURL).get(0);
					String ftpServerPort = FTPReferenceService.getServerHostParts(ftpServerURL).get(1);
					String ftpConnectionPath = "ftpShortcuts~ps~" + ftpRef.getFtpRefName();
					basePath = ftpRef.getFtpRefPath();
					refName = ftpRef.getFtpRefName();
					
					String relativePath = target.substring(ftpConnectionPath.length());
					if (relativePath.startsWith("~ps~")) {
						relativePath = relativePath.replaceFirst("~ps~", "");
					}
					if(StringUtils.isNotBlank(relativePath)){
						relativePath = relativePath.replaceAll("~ps~", "/");
					}
					String searchPath = "";
					int connectionPathLen = ftpConnectionPath.length();
					// The connection prefix is cut off by length alone. Target
					// "ftpShortcuts~ps~srv~ps~dir~ps~sub" with ref "srv" gives suffix "/dir/sub",
					// and base "/home/" gives "/home//dir/sub", which the next step collapses to
					// "/home/dir/sub".
					String suffix = target.substring(connectionPathLen).replaceAll("~ps~", "/");
					searchPath = basePath + suffix;
					searchPath = searchPath.replaceAll("//", "/");
					String ftpDecodedPassword = "";
					try {
						// A decoding failure is rethrown as a plain Exception carrying only the
						// message, which the outer catch turns into a 400.
						ftpDecodedPassword = SasPasswordString.decode(ftpRef.getFtpUserPassword());
					} catch (SasPasswordEncodingException e) {
						// Throw a new, shorter exception
						throw new Exception(e.getMessage());
					}
					
					// The password and search path are single-quoted with doubled quotes, while
					// user name, host and port are passed to the macro as bare arguments.
					sasCode = sasCode 
						+ ("%let searchstr = '" + searchstr + "'; \n")
						+ ("%let get_files =" + files + ";\n")
						+ ("%let get_folders = " + folders + ";\n")
						+ ("%let debug = " + debug + ";\n")
						+ ("%let search_subfolders = " + search_subfolders + ";\n")
						+ ("%let searchpath='" + searchPath.replace("'", "''") + "';\n")
						+ ("%let match_case = " + match_case + ";\n")
						+ ("%let suppressDirsLocation=%str("
								+ suppressDirsLocation + ");\n")
						+ ("%let passwd='" + ftpDecodedPassword.replace("'", "''") +"';\n")
						+ ("%search_ftp_shortcut(" + ftpRef.getFtpUserName() +", " )
						+ ("&passwd, " + ftpServerHost + ", " + ftpServerPort +", "  )
						+ (" &get_files, &get_folders, ")
						+ (" &searchstr, &searchpath, &search_subfolders, &match_case);");
				}
				else{
					
				
					sasCode = sasCode + "%let searchstr = '" + searchstr
							+ "'; \n";
					// A non-empty target becomes searchpath, wrapped in double quotes with inner
					// double quotes doubled, and target, both masked inside %nrstr. A null or
					// empty target searches the user directory and leaves target blank.
					if (target != null && target.length() > 0) {
						sasCode = sasCode + "%let searchpath = %nrstr("
								+ maskMacroText("\"" + target.replace("\"", "\"\"") + "\"")
								+ ");\n";
						sasCode = sasCode + "%let target = %nrstr("
								+ maskMacroText(target) + ");\n";
					} else {
						sasCode = sasCode + "%let searchpath = \""
								+ userDirectory + "\";\n";
						sasCode = sasCode + "%let target = ; \n";
					}
					sasCode = sasCode
							+ ("%let get_librefs=" + librefs + ";\n")
							+ ("%let get_tables =" + tables + ";\n")
							+ ("%let get_columns =" + columns + ";\n")
							+ ("%let get_files =" + files + ";\n")
							+ ("%let get_folders = " + folders + ";\n")
							+ ("%let escapechar = '" + escape_char + "';\n")
							+ ("%let escapeSearchstr = '"
									+ escapseSearchstr + "';\n")
							+ ("%let debug = " + debug + ";\n")
							+ ("%let search_subfolders = " + search_subfolders + ";\n")
							+ ("%let match_case = " + match_case + ";\n")
							+ ("%let get_locale = " + locale + ";\n")
							+ ("%let suppressDirsLocation=%str("
									+ suppressDirsLocation + ");\n")
							+ ("%do_search(&get_files, &get_folders, &get_tables, "
									+ "&get_librefs, &get_columns, &searchstr, &escapeSearchstr, &escapechar, &searchpath,"
									+ "&search_subfolders, &debug, &target, &match_case,&get_locale);");
				}
			}
			// Non-breaking spaces (U+00A0) anywhere in the generated code, including the search
			// string, become ordinary spaces.
			sasCode = sasCode.replace('\u00A0', ' ');
			String url = nativeRequest.getRequestURL().toString();

			
			
			SearchResults sr = searchProvider.getSearchResults(url, uuid,
					sasCode, debug, nativeRequest);
			// basePath and refName are non-empty only when the FTP branch ran.
			sr.setFtpSearchBasePath(basePath);
			sr.setFtpSearchRefName(refName);
			return sr;
		} catch (Exception e) {
			// On failure the response carries the encoded exception and status 400, and the method
			// returns a null body.
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
		return null;
	}
	
	/**
	 * Prefixes each %, (, ), ' and " with "%" so that %nrstr treats them as text. For example,
	 * "a(b)" becomes "a%(b%)". The builder is sized at twice the length because each character
	 * yields at most two.
	 */
	private static String maskMacroText(String text) {
		StringBuilder sb = new StringBuilder(text.length() * 2);
		for (char c : text.toCharArray()) {
			if (c == '%' || c == '(' || c == ')' || c == '\'' || c == '"') {
				sb.append('%');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Candidates are tried in the order ^ ! @ + = ? ~ $ and the first absent one wins. For "50%^"
	 * the result is "!". Returns "" when all eight occur.
	 */
	public String pickEscapeCharacter(String stringToEscape) {
		/* We attempt to pick a escape character that is not already used in the string. 
		 * If none are unused, return blank string */
		String[] possibleEscapeCharacters = {"^", "!", "@", "+", "=", "?", "~", "$"};
		for (int i=0;i<possibleEscapeCharacters.length;i++){
			if (stringToEscape.indexOf(possibleEscapeCharacters[i]) == -1) {
				return possibleEscapeCharacters[i];
			}
		}
		return "";
	}

	/**
	 * Spring calls this at startup and the reference is kept in appContext.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appContext = applicationContext;
	}

}
