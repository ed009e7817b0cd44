/*
 * Issues body-less HTTP requests with Spring's RestTemplate and decodes table metadata or contents
 * JSON into representation classes with Jackson. callWebService builds the headers and performs
 * the exchange; the two getters send a GET with a vendor-specific Accept type and map the body.
 */
package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.rest.representations.paas.TableContents;
import com.ralnoro.ep.sascoder.rest.representations.paas.TableMetadata;
import com.ralnoro.ep.sascoder.service.auth.RestTemplateErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class PaasUtilities {
	
	public static ResponseEntity<String> callWebService(String aURL,
			org.springframework.http.HttpMethod aMethod, String aReqMediaType,
			String acceptMediaType) throws org.springframework.web.client.RestClientException
	{
		// A new RestTemplate is built on every call, so no client state is shared between
		// requests.
		RestTemplate restTemplate = new RestTemplate();
		// Error responses are handled by RestTemplateErrorHandler instead of Spring's default
		// handler.
		restTemplate.setErrorHandler(new RestTemplateErrorHandler());
		HttpHeaders headers = new HttpHeaders();
		if(aReqMediaType!=null) {
			// MediaType.valueOf throws on a malformed type string, so a bad argument fails before
			// any request is sent.
			headers.setContentType(MediaType.valueOf(aReqMediaType));
		}
		List<MediaType> accepts = new ArrayList<MediaType>();
		if (acceptMediaType != null) {
			accepts.add(MediaType.valueOf(acceptMediaType));			
		} else {
			// Without an explicit accept type, JSON is requested.
			accepts.add(MediaType.APPLICATION_JSON);
		}
		headers.setAccept(accepts);
		// The entity has a null body, so only the headers go out, even for methods that usually
		// carry a body.
		HttpEntity<String> requestEntity = new HttpEntity<String>(null, headers);
		ResponseEntity<String> responseEntity = null;
		responseEntity = restTemplate.exchange(aURL, aMethod, requestEntity,
				String.class);
		return responseEntity;

	}
	
    // get table metadata
	public static TableMetadata getTableMetadata(String decoratedTableServiceUrl) throws Exception {
        ResponseEntity<String> responseEntity = callWebService(decoratedTableServiceUrl, HttpMethod.GET, null, "application/vnd.sas.tableMetadata+json");
		String tableMetadataJson = responseEntity.getBody();
	    ObjectMapper mapper = new ObjectMapper();
	    // readValue throws if the body is absent or does not match TableMetadata.
	    return mapper.readValue(tableMetadataJson, TableMetadata.class);
	}

	// get table contents
	public static TableContents getTableContents(String decoratedTableServiceUrl) throws Exception {
		ResponseEntity<String> responseEntity = callWebService(decoratedTableServiceUrl, HttpMethod.GET, null, "application/vnd.sas.tableContents+json");
		String tableContentsJson = responseEntity.getBody();
	    ObjectMapper mapper = new ObjectMapper();
	    // The JSON is mapped into TableContents the same way as metadata.
	    return mapper.readValue(tableContentsJson, TableContents.class);
	}

}
