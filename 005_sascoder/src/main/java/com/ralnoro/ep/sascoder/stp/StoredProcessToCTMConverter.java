package com.ralnoro.ep.sascoder.stp;

import com.ralnoro.ep.sascoder.ctm.CTM;
import com.ralnoro.ep.sascoder.ctm.CTMFactory;
import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdFilter;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.prompt.BaseOMRPromptInterface;
import com.ralnoro.services.information.metadata.prompt.OMRPromptGroupInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Converts a Stored Process to a CTM, using metadata.
 *
 */
public class StoredProcessToCTMConverter {
	
	/**
	 * Generates a CTM object from a stored process.
	 * <p>
	 * The generated code runs the stored process with <code>proc stp</code> and replays its ODS output.
	 *
	 * @param uc A user context for the server with the stored process.
	 * @param id The 8.8 metadata ID of the stored process
	 * @param locale Desired locale or <code>null</code> defaults to locale of the {@link UserContextInterface}
	 *
	 * @return the CTM for the stored process
	 * @throws ServiceException
	 * @throws RemoteException
	 * @throws ValueProviderException
	 */
	public static CTM getCTMbyMetadataID(UserContextInterface uc, String id, Locale locale) throws ServiceException, RemoteException, ValueProviderException {

		if ( uc == null ) {
			throw new NullPointerException("No User Context specified.");
		}
		if ( id == null) {
			throw new NullPointerException("No stored process id specified.");
		}
		// An 8.8 id is two eight-character parts and a separator, 17 characters in all.
		if (id.length()!=17) {
			throw new IllegalArgumentException("id should be an 8.8 metadata id");
		}

		if (locale == null) {
			locale = uc.getLocale();
		}

		ResourceBundle resourceBundle;

		try {
			resourceBundle = NLSUtils.getResourceBundle(StoredProcessToCTMConverter.class, locale);
		} catch (Exception e) {
			// The cause is dropped; only the package name is reported.
			throw new RuntimeException("Couldn't find property bundle for " +  StoredProcessToCTMConverter.class.getPackage().getName() + ".");
		}

		ServerInterface si = uc.getAuthServer();

		IdFilter filter = new IdFilter(id);
		
		//this decreases the metadata trips by looking for linked objects in one call
		String template = "<Templates><ClassifierMap><ComputeLocations/><Keywords/><Notes/><Prompts/><ResponsibleParties/><SourceCode/><Trees/></ClassifierMap><Directory><Properties/></Directory><File><Directories/></File><ServerContext><UsingComponents/></ServerContext></Templates>";
		// Asks for the associated objects in the same query, saving metadata round trips when the
		// prompts, source code and tree path are read later.
		filter.setOMRTemplate(template);
		
		List<?>  list = si.search(filter);

		int count = list.size();
		if (count==0) {
			throw new IllegalArgumentException("Id " + id + " could not be located on server.");
		}
		// An id filter should match at most one object, so more than one is treated as an error
		// rather than picking one.
		if (count > 1) {
			throw new IllegalArgumentException("Id " + id + " had more than one match - should not happen.");
		}

		MetadataInterface mi = (MetadataInterface) list.get(0);

		if (!(mi instanceof StoredProcessInterface)) {
			throw new IllegalArgumentException(id + " was not a stored process object.");
		}
		
		StoredProcessInterface spi = (StoredProcessInterface) mi;
		// A null path means the object has no tree location, which proc stp needs to name the
		// program, so conversion stops with a localized message.
		String pathFromGetPath = spi.getPath(null);

		if (pathFromGetPath==null) {
			String pattern = resourceBundle.getString("PathNotAvailable.ex.fmt.txt");
			String msg = Message.format(pattern, spi.getName());
			throw new IllegalArgumentException(msg);
		}

		// The leading slash makes the value a full path for the program= option.
		String path = "/" + pathFromGetPath;

		// OK, we have the stored process definition now get the prompts
		CTM ctm = CTMFactory.createCTM();

		Map<String, Object> regInfo = new HashMap<String, Object>();

		regInfo.put("Name", spi.getName());

		String desc = spi.getDescription();

		// Description is omitted when it is empty, so consumers see only present keys.
		if ((desc!=null) && (!desc.isEmpty())) {
			regInfo.put("Description", spi.getDescription());
		}	

		ctm.setRegistrationInfo(regInfo);

		String inputParamStatements = convertPrompts(spi, ctm, locale, resourceBundle);

		StringBuilder codeTemplate = new StringBuilder();

		// odsout=replay brings the stored process's ODS output back into the calling session; a
		// single quote in the path is doubled inside the literal.
		codeTemplate.append("proc stp program = '");
		codeTemplate.append(path.replace("'", "''"));
		codeTemplate.append("' odsout=replay;\n");

		codeTemplate.append(inputParamStatements);
		codeTemplate.append("run; quit;");
		
		ctm.setCodeTemplate(codeTemplate.toString());

		return ctm;
	}

	private static String convertPrompts(StoredProcessInterface spi, CTM ctm,
			Locale locale, ResourceBundle resourceBundle) throws ServiceException, RemoteException, ValueProviderException {

		BaseOMRPromptInterface omrPI = spi.getPrompt();

		// Only a prompt group produces parameter statements; any other prompt, or none, yields an
		// empty string and the stored process runs with no inputs.
		if (omrPI instanceof OMRPromptGroupInterface) {

			OMRPromptGroupInterface omrPGI = (OMRPromptGroupInterface) omrPI;
			PromptGroupInterface pg = omrPGI.getPromptGroup();

			PromptsConverter pc = new PromptsConverter(ctm, locale, pg, resourceBundle);
			pc.convertPrompts();
			return pc.generateInputParamStatements();

		}

		return "";
	}


}
