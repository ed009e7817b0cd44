/*
 * Forwards SAS code to a remote execution service over HTTP and relays its status, log and results
 * back to servlet callers. createSubmit wraps the caller's code between macro code read from disk
 * and a PROC SQL step that copies _DATAOUT% macro variables into a WORK table. It then hands the
 * code to submit, which posts it and polls until the job reports a COMPLETE state or about fifteen
 * seconds pass, and finally reads that table back through getOutputMacros. Sessions and
 * submissions come from the shared SessionManager singleton, and each caller's cookie is checked
 * against the session before any remote call. Each remote URL passes through
 * authProvider.decorateUrl, so envSettings and authProvider must be set through their setters
 * first. Most servlet-facing methods catch their errors and answer with an encoded "Exception"
 * header and status 404 instead of throwing.
 */
package com.ralnoro.ep.sascoder.service.submission;

import com.ralnoro.ep.sascoder.config.EnvSettings;
import com.ralnoro.ep.sascoder.rest.representations.Link;
import com.ralnoro.ep.sascoder.rest.representations.RestSession;
import com.ralnoro.ep.sascoder.rest.representations.Submission;
import com.ralnoro.ep.sascoder.rest.representations.paas.PaasSubmissionObject;
import com.ralnoro.ep.sascoder.rest.representations.paas.PaasSubmissionOutput;
import com.ralnoro.ep.sascoder.rest.representations.paas.PaasSubmissionOutputList;
import com.ralnoro.ep.sascoder.rest.representations.paas.Row;
import com.ralnoro.ep.sascoder.rest.representations.paas.TableContents;
import com.ralnoro.ep.sascoder.service.auth.AuthenticationProvider;
import com.ralnoro.ep.sascoder.service.auth.RestTemplateErrorHandler;
import com.ralnoro.ep.sascoder.session.SessionManager;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.PaasUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class SubmissionProviderCloud implements SubmissionProvider{

	/**
	 * Milliseconds slept before each status poll in submit. With TIMEOUT_VALUE at 15000,
	 * total_wait goes 0, 3000, 6000, 9000, 12000, 15000, so a job that never completes is polled
	 * five times before the loop gives up.
	 */
	private static long SLEEP_INTERVAL=3000;
	/**
	 * Upper bound on the summed sleep time in submit, not on wall-clock time; the time spent in
	 * the HTTP calls is not counted.
	 */
	private static long TIMEOUT_VALUE=15000;
	
	
	/**
	 * Supplies the base URL for the WORK table read in getOutputMacros; if it is null, the
	 * resulting exception is caught there and no macros are returned.
	 */
	EnvSettings envSettings; 
	/**
	 * Used to decorate every remote URL before the request is sent; submit, getLog and the other
	 * remote methods fail if it was never set.
	 */
	AuthenticationProvider authProvider;
	Logger logger=Logger.getLogger(this.getClass());
	
	
	@Override
	public Submission createSubmit(String restSessionID,
			HttpServletRequest nativeRequest, String requestBody,
			HttpServletResponse response) {
		// Any failure in here, including a request with no content type (getContentType returns
		// null, so toLowerCase throws), ends in the catch below and makes the method return null.
		try{
			Submission submission=null;
			// Set first so the CORS header is present on the error response too.
			response.setHeader("Access-Control-Allow-Origin", "*");
			String label=nativeRequest.getParameter("label");
			if (label!=null){
				label=label.trim();
			}

			String sasCode=null;
			//determine the sas code from the mime-type
			String ct=nativeRequest.getContentType().toLowerCase();

			// The match is a substring test on the lowercased value, so "Text/Plain;
			// charset=UTF-8" also counts as plain text.
			if (ct.indexOf("text/plain")!=-1){
				sasCode=requestBody;
			}

			//augment the sas code with directives if any
			String preCode=getSASCode(restSessionID, nativeRequest);
			// Placed after the user's code so it captures whatever _DATAOUT% macro variables that
			// code left behind; the table it creates in WORK is the one getOutputMacros reads back
			// by the same name.
			String sqlMacro="proc sql; create table " + this.OUTPUT_MACROS_TABLE + " as select name,value from sashelp.vmacro where name like '_DATAOUT%';" +
					"quit;"; 
			sasCode=preCode + sasCode + sqlMacro;

			// submit only returns after the job completes or the poll times out; after a timeout
			// the macro table may not exist yet, and then getOutputMacros returns empty
			// Properties.
			submission=submit(restSessionID, sasCode, nativeRequest, response);
			// The same restSessionID serves both as the SessionManager key and as the session
			// segment of the remote table URL.
			submission.setMacros(getOutputMacros(restSessionID));

			
			// cancelSubmission acts only when this lastSubmissionID has been recorded.
			RestSession restSession=SessionManager.getSessionManager().getSession(restSessionID.trim());

			//record the last submission id for this restsession
			restSession.setLastSubmissionID(submission.getId());

			//return the Submission representing this result
			return submission;
		}catch(Exception e){
			logger.error("Error creating Submission object. Exception: " + e.getMessage());
			e.printStackTrace();
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); //set the status to NOT_FOUND.
		}
		return null;
	}

	
		
	/**
	 * Passing a null response makes submit skip the NoOutputGenerated header; unlike createSubmit,
	 * exceptions here reach the caller.
	 */
	@Override
	public Submission submitCode(String restSessionID, String sasCode,
			HttpServletRequest request)  throws Exception{
		return submit(restSessionID, sasCode, request, (HttpServletResponse)null);
		
	}
	
	/**
	 * Posts the code to the session's "submit-code" link, builds a Submission from the 201 reply,
	 * then polls the submission's "self" link until the state starts with COMPLETE or the time
	 * budget runs out. Unless that state is COMPLETED_SUCCESSFUL or COMPLETED_SASWARNINGS, it
	 * fetches the "log" link and writes it to the logger. The submission is returned either way.
	 */
	private Submission submit(String restSessionID, String sasCode,
	HttpServletRequest request, HttpServletResponse response ) throws Exception{
        try {
            
            // The id is trimmed before lookup; a null id throws a NullPointerException, and that
            // passes straight through the catch clauses below.
            RestSession restSession=SessionManager.getSessionManager().getSession(restSessionID.trim());

            if(restSession==null){ 
                throw new Exception("Invalid Rest session.");
            }
            // Checked before the code or any remote call is touched, so a caller whose cookie
            // fails gets no submission.
            restSession.validateCookie(request);
            
            // Must come before the non-breaking space replacement below, which would otherwise
            // fail on null.
            if(sasCode ==null){
                throw new Exception( "No sas code to submit.");
            }
            //replace non-breaking spaces with plain spaces
            sasCode = sasCode.replace((char)0xA0, ' ');
            

            // A new template is made per call; the text/plain content type matches the raw SAS
            // code sent as the body, and JSON is asked for in reply.
            RestTemplate template = new RestTemplate();            
            
            HttpHeaders headers = new HttpHeaders();
            template.setErrorHandler(new RestTemplateErrorHandler());
            List<MediaType> accepts= new ArrayList<MediaType>();
            accepts.add(MediaType.APPLICATION_JSON);
            headers.setAccept(accepts);
            headers.setContentType(MediaType.TEXT_PLAIN); 

            
            //create http entity based on the header above and sas code as body
            HttpEntity<String> submissionRequestEntity =  new HttpEntity<String> (sasCode, headers);            
			
			// The submit URL comes from the links stored on the REST session rather than from
			// envSettings.
			String submissionUrl = restSession.getPaasLink("submit-code").getHref();
			String decoratedSubmissionUrl=authProvider.decorateUrl(submissionUrl);;
			
			//submit the code
            ResponseEntity<String> submissionResponseEntity = template.exchange(decoratedSubmissionUrl, HttpMethod.POST, submissionRequestEntity, String.class);
            PaasSubmissionObject paasSubmissionObject=null;
            
            //status code 201 indicate successful submission; otherwise cancelled or error
            Submission submission=null;
            // Only 201 counts as accepted; any other status the error handler lets through, 200
            // included, ends in the "SAS Code Submission failed!" exception.
            if (HttpStatus.CREATED==submissionResponseEntity.getStatusCode()){
                String jsonBody = submissionResponseEntity.getBody();
                // The same mapper is reused to parse each poll reply below.
                ObjectMapper mapper = new ObjectMapper();
                paasSubmissionObject = mapper.readValue(jsonBody, PaasSubmissionObject.class);
                
                //extract links from to create a new sub object
                List<Link> paasLinks=paasSubmissionObject.getLinks();
                String submissionID= paasSubmissionObject.getId(); 
                String appUrl=request.getRequestURL().toString();
                submission=new Submission(request, restSessionID, submissionID, paasLinks, sasCode, "label1");

		        // Status polls go to the submission's own "self" link from the 201 reply.
		        String submissionStatusUrl = submission.getPaasLink("self").getHref();
                String decoratedSubmissionStatusUrl=authProvider.decorateUrl(submissionStatusUrl);

		        // The polls and the log fetch are GETs with no body but reuse the same headers.
		        submissionRequestEntity =  new HttpEntity<String> (null, headers);               		        
		        String state=paasSubmissionObject.getState();
		        //***************************************************************
		        //loop to wait for submission done (state==xxx_COMPLETED) or time out
		        boolean timeOutFlag=false;
		        long total_wait=0;
		        HttpStatus status=null;
		        // A state already starting with COMPLETE in the 201 reply skips polling entirely;
		        // otherwise each round sleeps first, so even a quick job costs at least one
		        // 3-second wait.
		        while (!timeOutFlag && !state.startsWith("COMPLETE")){
		        		if (total_wait<TIMEOUT_VALUE ){
				        Thread.sleep(SLEEP_INTERVAL);
						total_wait=total_wait+SLEEP_INTERVAL;
				        
		                
		        		submissionResponseEntity = template.exchange(decoratedSubmissionStatusUrl, HttpMethod.GET, submissionRequestEntity, String.class);
		                status =submissionResponseEntity.getStatusCode();
		                // A poll answered with any other status leaves state unchanged, and the
		                // loop keeps going until the time budget is spent.
		                if (HttpStatus.CREATED==status || HttpStatus.OK==status){
		                    jsonBody = submissionResponseEntity.getBody();
		                    paasSubmissionObject = mapper.readValue(jsonBody, PaasSubmissionObject.class);
		                    state=paasSubmissionObject.getState();
		                }		        			
		        		}else{
		        			//exit because of time out
		        			timeOutFlag=true;
		        		}
		        }
		        //********************************************************************
				if (!state.equals("COMPLETED_SUCCESSFUL") && !state.equals("COMPLETED_SASWARNINGS") ){
				    //try to read the log to find out the cause
					String submissionLogUrl = submission.getPaasLink("log").getHref();
					// Also reached after a timeout while the state is still running, since only
					// the two final states above are treated as success.
					String decoratedSubmissionLogUrl=authProvider.decorateUrl(submissionLogUrl);
					
	                submissionResponseEntity = template.exchange(decoratedSubmissionLogUrl, HttpMethod.GET, submissionRequestEntity, String.class);
	                // The log is only written to the logger; the submission is still returned, and
	                // the header is set only when a response was supplied, which submitCode never
	                // does.
	                if (HttpStatus.OK==submissionResponseEntity.getStatusCode()){
	                	String contents=submissionResponseEntity.getBody();
	                	this.logger.error("SAS Code submission failed. Error - " + contents);  				    		
	                	if (response!=null){
	                		response.setHeader("NoOutputGenerated", "Errors in log");  	
	                	}
	                }
				}
            }else{
            	// A plain Exception that matches none of the catch clauses below, so it reaches
            	// the caller unchanged.
            	throw new Exception("SAS Code Submission failed!");
            }
            return submission;

        } catch (RestClientException e) {
        		// Wrapped so that callers see only Exception; the original stays as the cause.
        		throw new Exception(e);
        } catch (JsonParseException e) {
        		// In Jackson 1 both JsonParseException and JsonMappingException extend
        		// IOException, so these clauses must stay ahead of the IOException clause or the
        		// class won't compile. Only the message survives; the original stack trace is
        		// dropped.
        		String errMsg="error JsonParseException converting SubmissionResponse to JSON. Exception is" + e.getMessage();
            throw new Exception(errMsg);

        } catch (JsonMappingException e) {
            String errMsg="error JsonMappingException converting SubmissionResponse to JSON. Exception is" + e.getMessage();
            throw new Exception(errMsg);
        	
        } catch (IOException ioe) {
        		String errMsg="error IOException converting SubmissionResponse to JSON. Exception is" + ioe.getMessage();
            throw new Exception(errMsg);
        }

        
	}
	
	
    /**
     * For base B and id S this gives B/sasexec/sessions/S/submissions.
     */
    private String buildSubmissionsUrl(String sessionId){
        StringBuffer tmpUrl=new StringBuffer(this.envSettings.getPaasBaseUrl());
        tmpUrl.append("/sasexec/sessions/");
        tmpUrl.append(sessionId);
        tmpUrl.append("/submissions");
        return tmpUrl.toString();
    }
	
	/**
	 * An exception from the lookup or the cookie check gives null together with the Exception
	 * header and 404; a valid submission is returned as stored.
	 */
	@Override
	public Submission getSubmission(String submissionId,
			HttpServletRequest request, HttpServletResponse response ) throws Exception 
	{
		try{
			Submission submission=SessionManager.getSessionManager().getSubmission(submissionId);
			
			submission.findSession().validateCookie(request);
			
			return submission; 
		}catch(Exception e){
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); //set the status to NOT_FOUND.
		}
		return null;
	}
	
	/**
	 * Works on the session, not a single submission: the cancel link is read from the REST session
	 * and applies only when createSubmit recorded a last submission id.
	 */
	@Override
	public void  cancelSubmission(String sessionID,
			HttpServletRequest request,	HttpServletResponse response) throws Exception {
		
		try{
			response.setHeader("Access-Control-Allow-Origin", "*");
			
			RestSession restSession=SessionManager.getSessionManager().getSession(sessionID.trim());
			if(restSession==null){ 
			    throw new Exception("Invalid Rest session.");
			}
			restSession.validateCookie(request);
			
			//based on session id, prepare the cancel request for the last submission
			if (restSession.getLastSubmissionID()!=null){
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.setErrorHandler(new RestTemplateErrorHandler());

				HttpHeaders headers = new HttpHeaders();
				List<MediaType> accepts= new ArrayList<MediaType>();
				accepts.add(MediaType.APPLICATION_JSON);
				headers.setAccept(accepts);
				

				HttpEntity<String> requestEntity =  new HttpEntity<String> (null, headers);
				ResponseEntity<String> responseEntity =null;
				
				
				String cancelSubmissionUrl = restSession.getPaasLink("cancel").getHref();
				String decoratedCancelSubmissionUrl=authProvider.decorateUrl(cancelSubmissionUrl);
				
			}
		} catch (Exception e) {
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); //set the status to NOT_FOUND.
		}
		
		return;
	}

		
	
	@Override
	public void getImage(String uuid, String image,
			HttpServletRequest request,	HttpServletResponse response) throws Exception 
	{
		throw new RuntimeException("method not implemented");
	}
	
	@Override
	public String getCode(String submissionId,
			HttpServletRequest request,	HttpServletResponse response) throws Exception {
		
		try{
			String code=null;
			response.setHeader("Access-Control-Allow-Origin", "*");
			// The submission is looked up and its owning session's cookie checked before the
			// remote code link is read.
			Submission submission=SessionManager.getSessionManager().getSubmission(submissionId);
			submission.findSession().validateCookie(request);
			//Take the submitted code from server
			RestTemplate restTemplate = new RestTemplate();
			restTemplate.setErrorHandler(new RestTemplateErrorHandler());
			HttpHeaders headers = new HttpHeaders();
			List<MediaType> accepts= new ArrayList<MediaType>();
			accepts.add(MediaType.APPLICATION_JSON);
			headers.setAccept(accepts); 
			HttpEntity<String> requestEntity =  new HttpEntity<String> (null, headers);
			ResponseEntity<String> responseEntity =null;
			
			
			String codeUrl = submission.getPaasLink("code").getHref();
			String decoratedCodeUrl=authProvider.decorateUrl(codeUrl);
			
			//get the code
			responseEntity = restTemplate.exchange(decoratedCodeUrl, HttpMethod.GET, requestEntity, String.class);
			responseEntity.getStatusCode();
			
			if (HttpStatus.OK==responseEntity.getStatusCode()){
			}	
			return code;				
		} catch (Exception e) { 
			
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); //set the status to NOT_FOUND.
		}
		return null;
	}

	
	/**
	 * Streams the submission's remote log to the caller, turning newlines into HTML breaks; an
	 * optional download=true parameter adds an attachment header.
	 */
	@Override
	public void getLog(String submissionId,
			HttpServletRequest request,	HttpServletResponse response) throws Exception 
	{

		
		try{
			Submission submission=SessionManager.getSessionManager().getSubmission(submissionId);
			submission.findSession().validateCookie(request);
			
			response.setHeader("Access-Control-Allow-Origin", "*");
			//by default, everything is text/plain
			response.setContentType("text/plain");
	        // The filename only matters when download is requested; it is passed with "SASLog" to
	        // StringUtil.getSafeDownloadFile to form the attachment name.
	        String fileName=request.getParameter("filename");
	        if (fileName==null ){
	            fileName= "SAS.log.html";
	        }
	        
	        //if need to be downloaded
	        String download=request.getParameter("download");
	        if (download!=null && download.equalsIgnoreCase("true")){
	        		response.setHeader("Content-Disposition","attachment; filename=" + StringUtil.getSafeDownloadFile(fileName, "SASLog"));
	        }	

			
			RestTemplate template = new RestTemplate();
			template.setErrorHandler(new RestTemplateErrorHandler());
			
			HttpHeaders headers = new HttpHeaders();
			List<MediaType> accepts= new ArrayList<MediaType>();
			accepts.add(MediaType.APPLICATION_JSON);
			headers.setAccept(accepts);
			
			
			
			HttpEntity<String> submissionLogRequestEntity = new HttpEntity<String>(null, headers);
			ResponseEntity<String> submissionLogResponseEntity = null;
			
			
			String logURL = submission.getPaasLink("log").getHref();
			String decoratedLogURL=authProvider.decorateUrl(logURL);
			
			submissionLogResponseEntity = template.exchange(decoratedLogURL, HttpMethod.GET, submissionLogRequestEntity, String.class);
			// For any status other than 200, nothing is written and the response status is left
			// unchanged.
			if(HttpStatus.OK == submissionLogResponseEntity.getStatusCode()){
				String contents=submissionLogResponseEntity.getBody();
				// replaceAll takes a regex, but "\n" has no special characters, so "a\nb" becomes
				// "a<br/>b"; carriage returns are left in place.
				String contentsWithBreaks=contents.replaceAll("\n", "<br/>");
				OutputStream outStream = response.getOutputStream();
				// getBytes uses the platform default charset, which decides how non-ASCII log text
				// is encoded.
				byte[] contentBytes = contentsWithBreaks.getBytes();
				outStream.write(contentBytes);
			}
			
		}catch (RestClientException rce){
			response.setHeader("Exception", SASUtils.encodeException(rce));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); //set the status to NOT_FOUND.
		}catch (IOException ioe){
			response.setHeader("Exception", SASUtils.encodeException(ioe));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); //set the status to NOT_FOUND.
		}catch(Exception e){

			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); //set the status to NOT_FOUND.
		}

		
		
	}
	
	/**
	 * Writes the body from the submission's "results" link into the response without changes,
	 * after the cookie check.
	 */
	@Override
	public void getResults(String submissionId,
			HttpServletRequest request,	HttpServletResponse response) throws Exception 
	{

		try{
			Submission submission=SessionManager.getSessionManager().getSubmission(submissionId);
			submission.findSession().validateCookie(request);
			
			RestTemplate template = new RestTemplate();
			template.setErrorHandler(new RestTemplateErrorHandler());
			
			String listingUrl = submission.getPaasLink("listing").getHref();
			String decoratedListingUrl=authProvider.decorateUrl(listingUrl);
			 
	        HttpHeaders headers = new HttpHeaders();
	        headers.setContentType(MediaType.TEXT_PLAIN); 
			HttpEntity<String> response2 =  new HttpEntity<String> (headers);

			ResponseEntity<String> listingResponse = null;
			
			String resultsUrl = submission.getPaasLink("results").getHref();
			String decoratedResultsUrl=authProvider.decorateUrl(resultsUrl);
			
			headers.setContentType(MediaType.TEXT_PLAIN); 
			HttpEntity<String> resultsRequest =  new HttpEntity<String> (headers);
			ResponseEntity<String> resultsResponse = null;
			String jsonResults=null;
			boolean useResultsForOutput=true;
			
			// If this reply isn't 200, jsonResults stays null and the getBytes call below throws;
			// that lands in the generic catch as a 404.
			resultsResponse = template.exchange(decoratedResultsUrl, HttpMethod.GET, resultsRequest, String.class);
			if(HttpStatus.OK == resultsResponse.getStatusCode()){
				jsonResults = resultsResponse.getBody();
				int j=0;
			}
			 
			if (useResultsForOutput){
				OutputStream outStream = response.getOutputStream();
				byte[] contentBytes = jsonResults.getBytes();
				outStream.write(contentBytes);
			}else{
				//retrieve output content
				String outputUri = submission.getPaasLink("outputs").getHref();
				String decoratedUutputUri=authProvider.decorateUrl(outputUri);
				
		        headers.setContentType(MediaType.APPLICATION_JSON);
				HttpEntity<String> outputRequest =  new HttpEntity<String> (headers);
				  
		        String decoratedUrl=authProvider.decorateUrl(outputUri.toString());
				ResponseEntity<String> outputsResponse = template.exchange(decoratedUutputUri, HttpMethod.GET, outputRequest, String.class);
				PaasSubmissionOutputList outputs=null;
				if (HttpStatus.OK==outputsResponse.getStatusCode()){
				    String jsonBody = outputsResponse.getBody();
				    ObjectMapper mapper;
				    try {
				        mapper = new ObjectMapper();
				        outputs = mapper.readValue(jsonBody, PaasSubmissionOutputList.class);
				    } catch (JsonParseException e) {
				        e.printStackTrace();
				        this.logger.error("error JsonParseException converting Output to JSON. Exception is" + e.getMessage());
				        int j=0;
				    } catch (JsonMappingException e) {
				        e.printStackTrace();
				        this.logger.error("error JsonMappingException converting Output to JSON. Exception is" + e.getMessage());
				        int j=0;
				    } catch (IOException e) {
				        e.printStackTrace();
				        this.logger.error("error IOException converting Output to JSON. Exception is" + e.getMessage());
				        int j=0;
				    }
					StringBuffer allContent=new StringBuffer();

					// only the first output is read
					for (int i=0; i< 1; i++){
					    PaasSubmissionOutput curOutput=outputs.getOutputs().get(i);
						headers = new HttpHeaders();
						headers.setContentType(MediaType.APPLICATION_JSON);
						HttpEntity<String> resultsRequest2 =  new HttpEntity<String> (headers);
			           
			            decoratedUrl=authProvider.decorateUrl(curOutput.getContentsLinkHref());
						ResponseEntity<String> paasResponse2 = template.exchange(decoratedUrl, HttpMethod.GET, resultsRequest2, String.class);
						if (HttpStatus.OK==paasResponse2.getStatusCode()){
							response.setContentType(MediaType.TEXT_PLAIN.toString());  
						    String contents=paasResponse2.getBody();
						    allContent.append(contents);
						}
					}

					//finally write it back to the response
					OutputStream outStream = response.getOutputStream();
            	    byte[] contentBytes = allContent.toString().getBytes();
            	    outStream.write(contentBytes);	
				}
			}
		}catch (RestClientException rce){
			rce.printStackTrace();
			response.setHeader("Exception", SASUtils.encodeException(rce));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); //set the status to NOT_FOUND.
		}catch(Exception e){
			e.printStackTrace();
			response.setHeader("Exception", SASUtils.encodeException(e));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND); //set the status to NOT_FOUND.
		}

		
		
	}
	

	@Override
	public void getPDF(@PathVariable("uuid") String uuid,	HttpServletRequest request,	HttpServletResponse response) throws Exception 
	{
		throw new RuntimeException("method not implemented");
	}

	@Override
	public void getRTF(@PathVariable("uuid") String uuid,	HttpServletRequest request,	HttpServletResponse response) throws Exception 
	{
		throw new RuntimeException("method not implemented");
	}

	@Override
	public RestSession getSession(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		throw new RuntimeException("method not implemented");
		
	}



	@Override
	public RestSession resetSession(@PathVariable("uuid") String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
		throw new RuntimeException("method not implemented");
	}



	@Override
	public void resetResults(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		
	}



	@Override
	public void getData(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		throw new RuntimeException("method not implemented");
		
	}



	@Override
	public void resetLog(String uuid, HttpServletRequest nativeRequest,
			HttpServletResponse response) throws Exception {
		
	}



	@Override
	public Submission augmentSubmit(String uuid,
			HttpServletRequest nativeRequest, String requestBody,
			HttpServletResponse response) {
		throw new RuntimeException("method not implemented");
	}



	@Override
	public Submission closeSubmit(String uuid,
			HttpServletRequest nativeRequest, HttpServletResponse response) {
		throw new RuntimeException("method not implemented");
	}



	public EnvSettings getEnvSettings() {
		return envSettings;
	}



	public void setEnvSettings(EnvSettings envSettings) {
		this.envSettings = envSettings;
	}



	public AuthenticationProvider getAuthProvider() {
		return authProvider;
	}



	public void setAuthProvider(AuthenticationProvider authProvider) {
		this.authProvider = authProvider;
	}
	
    /**
     * Builds the code placed before each user submission from web.sas.txt under the context path,
     * read as UTF-8. The preamble sets both _DATAOUT variables to blank and then deletes them, so
     * values left by an earlier run in the same session can't reach the macro table of this run.
     * Because the preamble is assigned after the file read, a missing file leaves both parts
     * empty.
     */
    private String getSASCode (String sessionID, HttpServletRequest request){
        String mcode="";
        String preamble="";
        String sqlMacro="";
        try {
            String macros=SessionManager.getSessionManager().getContextPath() + "/resources/sas/sasmacros/web.sas.txt";
            File mf = new File(macros);
            FileInputStream is =  new FileInputStream(mf);
            mcode=FileUtilities.getStreamString(is,"UTF-8");
            
            	//clear the output macros before the code runs
            	preamble="%LET _DATAOUT_TABLE=;%LET _DATAOUT_URL=; %SYMDEL _DATAOUT_TABLE _DATAOUT_URL;";
        	
        } catch(Exception e){
			e.printStackTrace();
        }

        return mcode + preamble + sqlMacro;
    }
    
    /**
     * One name ties together the PROC SQL in createSubmit and the WORK table URL in
     * getOutputMacros.
     */
    private static String OUTPUT_MACROS_TABLE = "_WEBEDITOR_VMACRO";
    
    /**
     * Reads the WORK table that createSubmit's PROC SQL fills and maps each row's first cell
     * (name) to its second cell (value), both trimmed. For example, row ("_DATAOUT_TABLE ",
     * "work.x ") gives _DATAOUT_TABLE=work.x, and a repeated name keeps the last row's value. Any
     * failure is caught, so callers get whatever was filled before it, possibly nothing.
     */
    private Properties getOutputMacros(String uuid) throws Exception{
    		Properties p=new Properties();
		try {
			
    			String tableServiceUrl = this.envSettings.getPaasBaseUrl() +  "/sasexec/sessions/" + uuid + "/libraries/WORK/tables/" + OUTPUT_MACROS_TABLE ;
    			
    			String decoratedTableServiceUrl=authProvider.decorateUrl(tableServiceUrl);
			
			TableContents tableContents=PaasUtilities.getTableContents(decoratedTableServiceUrl);
			Vector<Row> rowsVectorRow=tableContents.getRows();
			int numRows=rowsVectorRow.size();
			for (int i=0;i<numRows;i++){
				 Vector<String> strCells =rowsVectorRow.get(i).getCells();
				 
				 //populate the properties
				 p.setProperty(strCells.get(0).trim(), strCells.get(1).trim());
				 
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return p;
    }

	
}
