/*
 * Builds a tree of SAS libraries, tables and columns for a session by calling a remote libraries
 * REST service and mapping its JSON into LibraryTreeObject nodes, and changes libraries by
 * submitting generated SAS code through the SubmissionProvider. getJson splits a '~'-separated
 * path, turns it into a service URI with buildLibServiceUri, decorates that URI through the
 * AuthenticationProvider and picks the JSON shape to parse from the path depth. envSettings,
 * authenticationProvider and submissionProvider are set through setters and read on each request.
 * Failures of the remote call, updateJson or deleteLib become an encoded Exception header with a
 * 404 status.
 */
package com.ralnoro.ep.sascoder.service.librariesTree;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.rest.representations.LibraryTreeObject;
import com.ralnoro.ep.sascoder.rest.representations.Libref;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.paas.Column;
import com.ralnoro.ep.sascoder.rest.representations.paas.PaasLibraries;
import com.ralnoro.ep.sascoder.rest.representations.paas.PaasLibrary;
import com.ralnoro.ep.sascoder.rest.representations.paas.Table;
import com.ralnoro.ep.sascoder.rest.representations.paas.TableMetadata;
import com.ralnoro.ep.sascoder.rest.representations.paas.Tables;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.service.auth.RestTemplateErrorHandler;
import com.ralnoro.ep.sascoder.service.submission.SubmissionProvider;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.SASUtils;

import java.util.ArrayList;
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
import org.springframework.web.client.RestTemplate;

public class LibrariesTreeProviderCloud implements LibrariesTreeProvider {

	public static final String MEDIATYPE_JSON = "application/json";
	EnvSettings				envSettings;
	AuthenticationProvider authenticationProvider;
	SubmissionProvider submissionProvider;

	Logger					logger = Logger.getLogger(this.getClass());


	/**
	 * Retrieve the libraries from the PaaS lib service.
	 */
	public LibraryTreeObject getJson(String sessionId, String path, HttpServletResponse response, HttpServletRequest request)
			throws Exception {
		String[] pathParts;

		logger.debug("LibrariesTreeProviderCloud.getJson() starting, SAS sessionId=" + sessionId);

		//Setup Spring RestTemplate to call SAS REST services
		RestTemplate template = new RestTemplate();
		template.setErrorHandler(new RestTemplateErrorHandler());

		HttpHeaders headers2	 = new HttpHeaders();
		ResponseEntity<String>		libraryResponse = null;
		headers2.setContentType(MediaType.APPLICATION_JSON);

		// Path segments are separated by '~'
		pathParts = path.split("~");
		// Example: path libraries~WORK~CLASS gives pathParts {libraries, WORK, CLASS} and a URI
		// ending /libraries/WORK/tables/CLASS; the URI is built before the depth check, so an
		// unsupported path still reaches buildLibServiceUri.
		String libServiceUri = buildLibServiceUri(sessionId, pathParts);

		// Decorate the lib service uri through the authentication provider
		String decoratedLibServiceUrl = this.authenticationProvider.decorateUrl( libServiceUri );

		LibraryTreeObject root = new LibraryTreeObject();
		root.setName("Libraries");
		// The root keeps the requested path as its id, and each child's id and uri below append
		// the child name to that same path with '~' and '/'.
		root.setId(path);

		// if we are displaying Libraries, call service to fetch list of all the libraries
		if (pathParts.length == 1 && pathParts[0].equalsIgnoreCase("libraries")) {
			try {
				HttpEntity sessionRequest = new HttpEntity( headers2 );
				libraryResponse = template.exchange( decoratedLibServiceUrl, HttpMethod.GET, sessionRequest, String.class );
			} catch (Exception ex) {
				// A failed call does not stop the method: libraryResponse stays null, the parsing
				// block is skipped and the caller receives the root with no children alongside the
				// 404.
				response.setHeader("Exception", SASUtils.encodeException(ex));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}

			if ( libraryResponse != null && HttpStatus.OK == libraryResponse.getStatusCode() ) {
				String jsonBody = libraryResponse.getBody();

				PaasLibraries sasLibraries = null;
				ObjectMapper mapper = new ObjectMapper();

				try {
					sasLibraries = mapper.readValue(jsonBody, PaasLibraries.class);

					// Each library becomes a child carrying a Libref built from the PaaS record,
					// flagged as a library, with read-only taken from the service.
					for (PaasLibrary pLibrary : sasLibraries.getLibraries()) {
						LibraryTreeObject c = new LibraryTreeObject();
						Libref libref = new Libref(pLibrary);

						c.setName(pLibrary.getRefName());
						c.setId(path + "~" + pLibrary.getRefName());
						c.setUri(path + "/" + pLibrary.getRefName());

						c.setData(libref);
						c.setIsLibrary(true);
						c.setIsReadOnly(pLibrary.isReadOnly());

						root.addChild(c);
					}
				} catch (JsonParseException e) {
					// Parse and mapping errors are logged at debug only, so the root comes back
					// without children and with no error status; other IOExceptions from readValue
					// propagate out of getJson.
					logger.debug("Error parsing libraries tree:  " + e.getMessage());
				} catch (JsonMappingException ex) {
					logger.debug("Error mapping libraries tree:  " + ex.getMessage());
				}
			}
		}
		// if SAS library has been expanded, it means we need to load specific tables
		else if (pathParts.length == 2 && pathParts[0].equalsIgnoreCase("libraries")) {
			// Never changed below, so every table node is marked read-only whatever the library's
			// own setting.
			boolean readOnly = true;

			root.setName(pathParts[pathParts.length - 1]);
			root.setId(pathParts[pathParts.length - 1]);

			try {
				HttpEntity sessionRequest = new HttpEntity( headers2 );
				libraryResponse = template.exchange( decoratedLibServiceUrl, HttpMethod.GET, sessionRequest, String.class );
			} catch ( Exception ex ) {
				response.setHeader("Exception", SASUtils.encodeException(ex));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}

			if ( libraryResponse != null && HttpStatus.OK == libraryResponse.getStatusCode() ) {
				String jsonBody = libraryResponse.getBody();

				Tables sasTables = null;
				ObjectMapper mapper = new ObjectMapper();

				try {
					sasTables = mapper.readValue(jsonBody, Tables.class);

					for (Table pTable : sasTables.getTables()) {
						LibraryTreeObject c = new LibraryTreeObject();

						c.setName(pTable.getName());
						c.setId(path + "~" + pTable.getName());
						c.setUri(path + "/" + pTable.getName());

						c.setLibrary(root.getName());
						c.setIsLibrary(false);
						c.setTable(true);
						c.setType("DATA");
						c.setIsReadOnly(readOnly);

						root.addChild(c);
					}
				} catch (JsonParseException e) {
					logger.debug("Error parsing libraries tree:  " + e.getMessage());
				} catch (JsonMappingException ex) {
					logger.debug("Error mapping libraries tree:  " + ex.getMessage());
				}
			}
		}
		//if a table has been expanded, it means we need to load table specific columns
		else if ( pathParts.length == 3 ) {
			try {
				//setup headers
				List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
				// Only this branch asks for the table-metadata media type; the other branches send
				// just a JSON content type.
				acceptableMediaTypes.add(MediaType.valueOf("application/vnd.sas.tableMetadata+json"));
				headers2.setAccept(acceptableMediaTypes);

				HttpEntity sessionRequest = new HttpEntity( headers2 );
				libraryResponse = template.exchange( decoratedLibServiceUrl, HttpMethod.GET, sessionRequest, String.class );
			} catch ( Exception ex ) {
				response.setHeader("Exception", SASUtils.encodeException(ex));
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}

			if ( libraryResponse != null && HttpStatus.OK == libraryResponse.getStatusCode() ) {
				String jsonBody = libraryResponse.getBody();
				ObjectMapper mapper = new ObjectMapper();

				try {
					TableMetadata tablemetadata = mapper.readValue(jsonBody, TableMetadata.class);

					Column[] columns = tablemetadata.getColumns();

					for (int i = 0; i < columns.length; i++) {
						LibraryTreeObject c = new LibraryTreeObject();

						// Each column maps label to desc and copies informat, format, length and
						// type; library is set to the literal columns, not to a library name.
						c.setDesc(columns[i].getLabel());
						c.setInformat(columns[i].getInformat());
						c.setLength(columns[i].getLength());
						c.setName(columns[i].getName());
						c.setId(path + "~" + columns[i].getName());
						c.setUri(path + "/" + columns[i].getName());

						c.setIsLibrary(false);
						c.setTable(false);
						c.setIsReadOnly(true);
						c.setLibrary("columns");
						c.setType(columns[i].getType());
						c.setFormat(columns[i].getFormat());

						root.addChild(c);
					}
				} catch (JsonParseException e) {
					logger.debug("Problem parsing column information:  " + e.getMessage());
				} catch (JsonMappingException ex) {
					logger.debug("Problem mapping column information:  " + ex.getMessage());
				}
			}
		}
		else {
			// Paths of four or more parts, or of one or two parts not starting with libraries, end
			// here with an unchecked exception that is not turned into a 404.
			throw new RuntimeException("method does not yet support path=" + path);
		}
		return root;
	}

	/**
	 * Build the Uri needed to call the PaaS libraries service
	 * @param sasSessionId
	 * @param pathChunks Chunked path of requested resources
	 * @return	String uri needed to call the PaaS libraries service
	 */
	private String buildLibServiceUri(String sasSessionId, String[] pathChunks) {
		// The base URL is read outside any try block, so a missing EnvSettings throws straight out
		// of getJson. The first chunk is never appended; chunk one adds /{lib}/tables, chunk two
		// adds /{table}, and later chunks are ignored.
		StringBuffer tmpUri = new StringBuffer(this.envSettings.getPaasBaseUrl());
		tmpUri.append("/sasexec/sessions/");
		tmpUri.append(sasSessionId);
		tmpUri.append("/");
		tmpUri.append("libraries");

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
	@Override
	public List<LibraryTreeObject> getJsonList(String sasSessionId,
			HttpServletResponse response, HttpServletRequest request) throws Exception {
		throw new RuntimeException("method not implemented");
	}

	@Override
	public LibraryTreeObject updateJson(LibraryTreeObject tObject,
			String sasSessionId, String id, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Cache-control", "no-cache");
		response.setHeader("Cache-control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");

		try {
			//Generate Libname Statement
			String libnameSubmit = "libname " + tObject.getName() + " '" + tObject.getPath() + "' " + tObject.getOptions() + ";";
			// tObject is returned unchanged on success; only an exception from submitCode leads to
			// the 404 branch.
			this.submissionProvider.submitCode(sasSessionId, libnameSubmit, request);
		} catch (Exception e) {
			//Convert the exception into an encoded string and place in header with a NOT FOUND status
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return tObject;
	}

	@Override
	public void deleteLib(String sasSessionId, String id, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Cache-control", "no-cache");
		response.setHeader("Cache-control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");

		try {
			//Validate Cookie
			RestSession session = SessionManager.getSessionManager().getSession(sasSessionId);
			session.validateCookie(request);
			//Remove libraries~ from path
			id = id.replaceAll("libraries~", "");
			//Split into individual paths
			String[] pathSplit = id.split("~");
			//Singular path
			if(pathSplit.length == 1) {
				String libnameSubmit = "libname " + pathSplit[0] + ";";
				this.submissionProvider.submitCode(sasSessionId, libnameSubmit, request);
			}
			else {
				// Only the first two segments are used, so any further parts of the id are
				// ignored.
				String sasCode = "proc datasets library=" + pathSplit[0] + "; delete " + pathSplit[1] + ";run;";
				this.submissionProvider.submitCode(sasSessionId, sasCode, request);
			}
		} catch (Exception e) {
			//Convert the exception into an encoded string and place in header with a NOT FOUND status
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	public EnvSettings getEnvSettings() {
		return envSettings;
	}

	public void setEnvSettings(EnvSettings envSettings) {
		this.envSettings = envSettings;
	}

	public AuthenticationProvider getAuthenticationProvider() {
		return authenticationProvider;
	}

	public void setAuthenticationProvider(
			AuthenticationProvider authenticationProvider) {
		this.authenticationProvider = authenticationProvider;
	}

	public SubmissionProvider getSubmissionProvider() {
		return submissionProvider;
	}

	public void setSubmissionProvider(SubmissionProvider submissionProvider) {
		this.submissionProvider = submissionProvider;
	}

	@Override
	public LibraryTreeObject getJson(String sessionId, String id,
			HttpServletResponse response, HttpServletRequest request, String returnLocalized) throws Exception {
		// This five-argument form returns null without contacting the service; tree nodes come
		// from the four-argument getJson above.
		return null;
	}

}
