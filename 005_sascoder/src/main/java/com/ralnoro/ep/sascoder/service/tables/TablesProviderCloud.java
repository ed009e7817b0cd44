/*
 * Fetches metadata for one table or one column from a remote library service over HTTP, on behalf
 * of an existing session. getTablesMeta and getColumnsMeta follow the same path: resolve the
 * session id, look the session up and validate its cookie, build the service URL with
 * buildLibServiceUri, decorate it through authenticationProvider, then issue a JSON GET and parse
 * only a 200 body into TableMetadata. Both injected fields must be set through their setters
 * before these calls. Failures inside the main try end with an encoded Exception header, a 404
 * status and a null result.
 */
package com.ralnoro.ep.sascoder.service.tables;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.rest.representations.Column;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Table;
import com.ralnoro.ep.sascoder.rest.representations.paas.TableMetadata;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.service.auth.RestTemplateErrorHandler;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.GeneralUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.client.RestTemplate;

public class TablesProviderCloud implements TablesProvider {

	Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Supplies the base URL of the library service; read only in buildLibServiceUri.
	 */
	EnvSettings envSettings;
	/**
	 * Rewrites each service URL before the request is sent.
	 */
	AuthenticationProvider authenticationProvider;

	public static final String LOG_PART = "log";
	public static final String OUTPUT_URI_PART = "output";

	public static final String MEDIATYPE_JSON = "application/json";
	public static final String MEDIATYPE_URL_ENCODED = "application/x-www-form-urlencoded";

	@Override
	public HashMap<String, Object> getTables(@PathVariable("session") String uuid, HttpServletRequest nativeRequest, HttpServletResponse response) {
		// Throws unconditionally and outside any try, so callers get the exception itself rather
		// than a 404 with an Exception header.
		throw new RuntimeException("method not implemented");
	}

	@Override
	public List<Table> getTablesLib(@PathVariable("session") String uuid, @PathVariable("libname") String libname, HttpServletRequest nativeRequest, HttpServletResponse response) {
		throw new RuntimeException("method not implemented");
	}

	@Override
	public Table getTablesMeta(@PathVariable("session") String uuid, String libname, String tableName, String returnExtendedAttributes, HttpServletRequest nativeRequest, HttpServletResponse response) {
		// Stays null unless a 200 response parses, so a null return can mean a failed lookup, a
		// non-200 status or a parse error.
		Table tableMeta = null;

		// This is the actual JSON body response from the library service
		ResponseEntity<String> libraryResponse = null;
		
		// Index 0 is never read; buildLibServiceUri uses only indices 1 and 2, giving a path
		// ending in libraries/{libname}/tables/{tableName}.
		String[] arr = {"libraries", libname, tableName};
		try {
			// start the CORS support
			response.setHeader("Access-Control-Allow-Origin", "*");

			// The resolved uid is used only for the session lookup; buildLibServiceUri below
			// receives the uuid argument as passed.
			String uid = GeneralUtilities.getDevelopmentUUID(response, uuid.trim());
			
			// A failed lookup or cookie check lands in the outer catch, producing the 404 and the
			// Exception header.
			RestSession session = SessionManager.getSessionManager().getSession(uid.trim());
			// this will throw an exception if it fails
			session.validateCookie(nativeRequest);

			// build the headers
			HttpHeaders headers2 = new HttpHeaders();
			headers2.setContentType(MediaType.APPLICATION_JSON);

			// build the RestTemplate
			RestTemplate template = new RestTemplate();
			template.setErrorHandler(new RestTemplateErrorHandler());

			String libServiceUri = buildLibServiceUri(uuid,arr);
			// set acceptable media types
			List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
			// The request accepts only this vendor table-metadata type, not plain JSON.
			acceptableMediaTypes.add(MediaType.valueOf("application/vnd.sas.tableMetadata+json"));
			headers2.setAccept(acceptableMediaTypes);

			// now build the HttpEntity
			HttpEntity<String> sessionRequest = new HttpEntity<String>((MultiValueMap<String, String>) headers2);
			
			// The decorated URL, not libServiceUri, is the one requested.
			String decoratedLibServiceUrl = authenticationProvider.decorateUrl(libServiceUri);		

			// make the GET request for the table metadata
			libraryResponse = template.exchange(decoratedLibServiceUrl, HttpMethod.GET,sessionRequest, String.class);

			// only a successful response is parsed
			if (HttpStatus.OK == libraryResponse.getStatusCode()) {
				String jsonBody = libraryResponse.getBody();
				ObjectMapper mapper = new ObjectMapper();
				try {
					// parse the JSON body into the table metadata
					TableMetadata tablemetadata = mapper.readValue(jsonBody, TableMetadata.class);
					tableMeta = new Table(tablemetadata);
					// The library name comes from the caller's argument, not from the parsed
					// metadata.
					tableMeta.setLibrary(libname);
				} catch (JsonParseException e) {
					logger.debug("Problem parsing column information:  " + e.getMessage());
				} catch (JsonMappingException ex) {
					logger.debug("Problem mapping column information:  " + ex.getMessage());
				} catch (IOException exc) {
					logger.debug("Problem parsing column information:  " + exc.getMessage());
				}
			}
		} catch(Exception ex) {
			// Any failure before parsing, including a null envSettings or authenticationProvider,
			// ends here.
			logger.error("Problem retrieving table metadata:  " + ex.getMessage(), ex);
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

		return tableMeta;
	}

	@Override
	public Object getColumnsMeta(String uuid, String columnId, String returnExtendedAttributes, HttpServletRequest nativeRequest, HttpServletResponse response) {
		Column columnProperty = null;

		// This is the actual JSON body response from the library service
		ResponseEntity<String> libraryResponse = null;
		// The id must have at least four tilde-separated parts: for "x~lib~tbl~col", arr[1] is the
		// library, arr[2] the table and arr[3] the column. Fewer parts throw here, before the try,
		// so no 404 or Exception header is set.
		String[] arr = columnId.split("~");
		String columnName = arr[3];

		try {
			// start the CORS support
			response.setHeader("Access-Control-Allow-Origin", "*");

			String uid = GeneralUtilities.getDevelopmentUUID(response, uuid.trim());
			
			RestSession session = SessionManager.getSessionManager().getSession(uid.trim());
			// this will throw an exception if it fails
			session.validateCookie(nativeRequest);

			// build the headers
			HttpHeaders headers2 = new HttpHeaders();
			headers2.setContentType(MediaType.APPLICATION_JSON);

			// build the RestTemplate
			RestTemplate template = new RestTemplate();
			template.setErrorHandler(new RestTemplateErrorHandler());

			// The full array is passed, but only indices 1 and 2 are used, so the whole table's
			// metadata is fetched and the column is picked out locally.
			String libServiceUri = buildLibServiceUri(uuid, arr);
			// set acceptable media types
			List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
			acceptableMediaTypes.add(MediaType.valueOf("application/vnd.sas.tableMetadata+json"));
			headers2.setAccept(acceptableMediaTypes);

			// now build the HttpEntity
			HttpEntity<String> sessionRequest = new HttpEntity<String>((MultiValueMap<String, String>) headers2);
			
			String decoratedLibServiceUrl = authenticationProvider.decorateUrl(libServiceUri);	

			// make the GET request for the table metadata
			libraryResponse = template.exchange(decoratedLibServiceUrl, HttpMethod.GET,sessionRequest, String.class);

			// only a successful response is parsed
			if (HttpStatus.OK == libraryResponse.getStatusCode()) {
				String jsonBody = libraryResponse.getBody();
				ObjectMapper mapper = new ObjectMapper();
				try {
					// parse the JSON body into the table metadata
					TableMetadata tablemetadata = mapper.readValue(jsonBody, TableMetadata.class);
					com.ralnoro.ep.sascoder.rest.representations.paas.Column[] columns = tablemetadata.getColumns();
					
					com.ralnoro.ep.sascoder.rest.representations.paas.Column columnMeta = null;
					// Linear scan with an exact, case-sensitive name match; the first match wins,
					// and no match returns null.
					for (int i = 0; i < columns.length; i++) {
						if (columns[i].getName().equals(columnName)) {
							columnMeta = columns[i];
							columnProperty = new Column(columnMeta);
							break;
						}
					}
				} catch (JsonParseException e) {
					logger.debug("Problem parsing column information:  " + e.getMessage());
				} catch (JsonMappingException ex) {
					logger.debug("Problem mapping column information:  " + ex.getMessage());
				} catch (IOException exc) {
					logger.debug("Problem parsing column information:  " + exc.getMessage());
				}
			}
		} catch(Exception ex) {
			// Errors are logged with the stack trace and reported as 404 with the encoded
			// exception header.
			logger.error("Problem retrieving column metadata:  " + ex.getMessage(), ex);
			response.setHeader("Exception", SASUtils.encodeException(ex));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

		return columnProperty;
	}

	/**
	 * This method builds the URI for the library service.
	 * 
	 * @param sessionId
	 *            the sessionId
	 * @param pathChunks
	 *            the path parts; index 1 is the library, index 2 the table
	 * @return the URI for the library service
	 */
	private String buildLibServiceUri(String sessionId, String[] pathChunks) {
		// Produces {base}/sasexec/sessions/{id}/libraries[/{lib}/tables[/{table}]]; parts are
		// appended as given, with no URL encoding.
		StringBuffer tmpUri = new StringBuffer(envSettings.getPaasBaseUrl());
		tmpUri.append("/sasexec/sessions/");
		tmpUri.append(sessionId);
		tmpUri.append("/");
		tmpUri.append("libraries");
		// A one-element array stops at "libraries"; two elements add the library and "/tables";
		// three add the table, and any further elements are ignored.
		if (pathChunks.length > 1) {
			tmpUri.append("/");
			tmpUri.append(pathChunks[1]);
			tmpUri.append("/");
			tmpUri.append("tables");
		}
		if (pathChunks.length > 2) {
			tmpUri.append("/");
			tmpUri.append(pathChunks[2]);
		}
		return tmpUri.toString();
	}

	/**
	 * @return the envSettings
	 */
	public EnvSettings getEnvSettings() {
		return envSettings;
	}

	/**
	 * @param envSettings
	 *            the envSettings to set
	 */
	public void setEnvSettings(EnvSettings envSettings) {
		// Must be called before getTablesMeta or getColumnsMeta; buildLibServiceUri dereferences
		// this field.
		this.envSettings = envSettings;
	}

	/**
	 * @return the authenticationProvider
	 */
	public AuthenticationProvider getAuthenticationProvider() {
		return authenticationProvider;
	}

	/**
	 * @param authenticationProvider
	 *            the authenticationProvider to set
	 */
	public void setAuthenticationProvider(
			AuthenticationProvider authenticationProvider) {
		// Must be set before either metadata call, since each one decorates its URL through this
		// provider.
		this.authenticationProvider = authenticationProvider;
	}

}
