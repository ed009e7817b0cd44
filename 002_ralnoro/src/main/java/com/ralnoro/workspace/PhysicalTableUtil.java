/*
 * Builds and runs the server code that re-reads a physical table's definition into metadata, and
 * keeps the table's encryption and compression properties in step with the UI choices.
 * updateTableMetadata is the user-facing path: it checks for a server, asks for confirmation,
 * opens the server, collects per-library credentials and hands the work to an UpdateTableRunnable
 * under a progress dialog. updateMetadata wraps the proc metalib step from getMetaLibCode in
 * cross-server submit code when the library lives on another server. It then submits the code and
 * records the table in the caller's tablesModified map. The password patterns let getMetaLibCode
 * carry a table's read password from its INPUT options into the generated select clause.
 */
package com.ralnoro.workspace;

import com.ralnoro.editor.LogListViewer;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.impl.WorkTableImpl;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Utility class for common PhysicalTable related work.
 */
public class PhysicalTableUtil
{

    /** ResourceBundle */
    private static final WAdminResource 
		bundle = WAdminResource.getBundle(PhysicalTableUtil.class);


    /**
     * Display name used when the encrypt property is written.
     */
    private static final String ENCRYPTED_NAME = "Encrypted";

    private static final String ENCRTYPED_PROPERTY_NAME = "encrypt";

    /**
     * Display name used when the compress property is written.
     */
    private static final String COMPRESS_NAME = "Compressed";

    private static final String COMPRESS_PROPERTY_NAME = "compress";
    
    /**
     * The three accepted compression choices; setAttributeOptions compares sCompressed against
     * exactly these.
     */
    public static final String COMPRESS_NO		  = "NO";
    public static final String COMPRESS_YES		  = "CHAR";
    public static final String COMPRESS_BINARY	  = "BINARY";
    
    /**
     * Values actually stored in the compress property for the CHAR and BINARY choices.
     */
    public static final String COMPRESS_TEMPLATE_YES	  ="YES";
    public static final String COMPRESS_TEMPLATE_BINARY   ="Binary";

    public static final String ENCRYPT_YES		  = "YES";
    public static final String ENCRYPT_NO		  = "NO";
    

    /**
     * Each pattern matches, ignoring case, a keyword at a word boundary, optional spaces, an
     * equals sign, then either a double-quoted value or an unquoted run ending at whitespace or an
     * asterisk. The three differ only in the keywords they accept; password and pw are common to
     * all of them.
     */
    public static final Pattern ALTER_PASSWORD_PATTERN = 
    	Pattern.compile("(?i)\\b(password|pw|alter)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");

    public static final Pattern WRITE_PASSWORD_PATTERN = 
    	Pattern.compile("(?i)\\b(password|pw|write)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");
    
    public static final Pattern READ_PASSWORD_PATTERN = 
    	Pattern.compile("(?i)\\b(password|pw|read|obs)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");


	public PhysicalTableUtil() {
		;
	}

	
	/**
	 * Returns the Password Option specified in the tableOptions string specified.
	 *
	 * @param	sTableOptions	  The table options to parse
	 * @param	passwordPat       The regex pattern compiled for the password option
	 *
	 * @return String				<code>String</code> password option found.
	 *								Returns an empty string "" if no password option is found.
	 */
	public static String parsePasswordOption(String sTableOptions, Pattern passwordPat) {
    	
	    // Only the first match is used, and group 0 is the whole option, not just its value: with
	    // READ_PASSWORD_PATTERN, options "compress=yes read=abc" yield "read=abc". A null options
	    // string makes Pattern.matcher throw NullPointerException.
	    Matcher oMatcher = passwordPat.matcher(sTableOptions);
		String sPasswordOption = "";
    	
	    /*
	    ** Look for password security options
	    */
	    if(oMatcher.find())
		{
		    sPasswordOption = oMatcher.group(0);
		}
    	
    	return sPasswordOption;
    }
    
    

    /**
     * Set the encrypted and compressed attribute properties
     * on the given table.
     */
    public static void setAttributeOptions(PhysicalTable oTable, boolean bEncrypted, String sCompressed)
        throws RemoteException, MdException
    {
        
        PropertyHandler ph = new PropertyHandler(oTable, false);
		Property property;

        //
        // Encryption
        //
		if (bEncrypted)
		{
            // Only a YES encrypt property is ever stored; turning encryption off removes the
            // property instead of writing NO.
            ph.setSpecificProperty(ENCRYPTED_NAME, ENCRTYPED_PROPERTY_NAME, 
                PhysicalTableUtil.ENCRYPT_YES, "", "=", 0, null, 12);            
        }
        else
        {
            //
            // Delete a NO property as it not a valid option
            //
            property = ph.getSpecificProperty(ENCRTYPED_PROPERTY_NAME);
            // The null check covers a table that has no encrypt property yet, leaving nothing to
            // delete.
            if(property != null)
			{
				property.delete();
			}
        }
        
        //
        // Compression
        //
        if (PhysicalTableUtil.COMPRESS_NO.equals(sCompressed))
        {
            //
            // Delete a NO property as it not a valid option
            //
            property = ph.getSpecificProperty(COMPRESS_PROPERTY_NAME);
            if(property != null)
			{
				property.delete();
			}
        }
        else if (PhysicalTableUtil.COMPRESS_YES.equals(sCompressed))
        {
            // The UI value CHAR is stored as YES and BINARY as Binary. Any other sCompressed, null
            // included, matches none of the branches and leaves the compress property as it was.
            ph.setSpecificProperty(COMPRESS_NAME, COMPRESS_PROPERTY_NAME, 
                PhysicalTableUtil.COMPRESS_TEMPLATE_YES, "", "=", 0, null, 12);
        }
        else if (PhysicalTableUtil.COMPRESS_BINARY.equals(sCompressed))
        {
            ph.setSpecificProperty(COMPRESS_NAME, COMPRESS_PROPERTY_NAME, 
                PhysicalTableUtil.COMPRESS_TEMPLATE_BINARY, "", "=", 0, null, 12);
        }

    }


    /**
     * Return the Table options for INPUT defined on the Source section of the
     * PhysicalTable definition.
     * @param oTable
     */
    public static String getReadTableOptions(PhysicalTable oTable)
		throws RemoteException, MdException
	{
        // getMetaLibCode scans this INPUT options string for a read password.
        PropertyHandler ph = new PropertyHandler(oTable, false);
	    return ph.getOptionsString("INPUT");
    }

	/** Prompt the warning message and build SAS Code and update Table metadata. 
	 *  Return the update status
	 *
	 * @param parametersModel parameters model
	 * @param tablesModified map of tables modified
	 * @param sasLog SAS Log stream
	 * @param defaultServer application server to submit the code on
	 * @param tableArray tables to update
	 */	
	public static boolean updateTableMetadata(
		ParametersInterface parametersModel, 
		Map tablesModified, 
		LogListViewer sasLog, 
		WsAppServer defaultServer, 
		CMetadata [] tableArray)
	{

		boolean bStatus = false;
		
		// Without an application server nothing can be submitted, so the error is shown and false
		// is returned before the confirmation prompt.
		if (defaultServer == null){
			MessageUtil.displayMessage(
				bundle.getString("PhysicalTableUtil.NoAppserverError.txt"), 
				bundle.getString("PhysicalTableUtil.NoAppserverError.title.txt"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Prompt the warning message
		int val = MessageUtil.displayMessage(
			bundle.getString("PhysicalTableUtil.Resync.message.txt"), 
			JOptionPane.WARNING_MESSAGE, 
			JOptionPane.YES_NO_OPTION );
		
		// resync metadata
		if (val == JOptionPane.YES_OPTION) {

			// The server is opened only after the user confirms with Yes. An open failure is shown
			// to the user and ends the update.
			try {
				defaultServer.open();
			} catch (WsAppServerFailException ex) {
				MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Collect the credentials for each table's library, prompting where required.
			Map<String, PasswordAuthentication> libraryLibnames = new HashMap<String, PasswordAuthentication>();
			try {
				for (int i = 0; i < tableArray.length; i++) {
					if (tableArray[i] instanceof PhysicalTable) {
						SASLibrary sasLibrary = LibraryUtil.getLibrary((PhysicalTable)tableArray[i], defaultServer.getServerContext());
						if (sasLibrary != null) {
							// The map is keyed by library FQID, so tables sharing a library give
							// one entry, with a later put replacing an earlier one. The value
							// stays null when the library needs no prompted credentials.
							libraryLibnames.put(
								sasLibrary.getFQID(), 
								LibraryUtil.isCredentialPromptRequired(sasLibrary) ?
								LibraryUtil.getPromptedCredentialsLibraryUserPass(sasLibrary) : null);
						}
					}	
				}
			} catch (RemoteException ex) {
				// Any failure while collecting libraries ends the whole update before the progress
				// dialog is created.
				Workspace.handleRemoteException(ex);
				return false;
			} catch (MdException ex) {
				MessageUtil.displayMetadataExceptionMessage(ex, "Accessing");
				return false;
			}

			OpRequestUI uatRequest = new OpRequestUI(Workspace.getWorkspace(), 
				bundle.getString("PhysicalTableUtil.ProgressIndicator.Message.txt"), 
				bundle.getString("PhysicalTableUtil.ProgressIndicator.Title.txt"));

			// Size the dialog to avoid truncation of the message.
			JLabel label = new JLabel("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			uatRequest.setMessagePreferredSize(label.getPreferredSize());
			uatRequest.setDelayBeforeProgressCancelDialog(200);
			uatRequest.setProgressShownOnStatusBar(true);
			
			//create the runnable
			UpdateTableRunnable runner = new UpdateTableRunnable(defaultServer, 
																 sasLog, 
																 parametersModel, 
																 tableArray, 
																 tablesModified, 
			              uatRequest, libraryLibnames);

			uatRequest.execute(runner);

			// The result is the runner's status as read once execute returns.
			return runner.getUpdateStatus();

		}

		// Reached only when the user did not answer Yes, so the result is false.
		return bStatus;
	}
	

	/**
	 * Update tables in SAS Metadata Server
	 */
	static Map updateMetadata(
		ParametersInterface parametersModel,
		String macroOptionCode, 
		Map tablesModified, 
		LogListViewer sasLog, 
		WsAppServer defaultServer,
		SASLibrary library,
		PhysicalTable table,
		Map <String, PasswordAuthentication> libraryMap)
		throws MdException, RemoteException, WsAppServerFailException, WsAppServerCodeException
	{	    
		StringBuffer sascode = new StringBuffer();

		ServerContext sc = defaultServer.getServerContext();
		// libServer starts as the submitting server and changes only when a library is given, so a
		// null library always takes the same-server branch below.
		ServerContext libServer = sc;
		if (library != null) {
		    libServer = LibraryUtil.getServer(library, sc);
		}
        PasswordAuthentication passwordAuth = null;
        // A library with no entry, or a null entry, in libraryMap gets no credentials, and then no
        // dbauth clause is generated.
        if (library !=null && libraryMap.get(library.getFQID()) != null){
            passwordAuth = libraryMap.get(library.getFQID());
        }
        
		// When the library's server differs from the submitting server, the metalib step is placed
		// between ServerSupport's access and start/end submit code, which is built from both
		// contexts.
		if(!ServerSupport.isEqual(libServer.getFQID(), sc.getFQID())) {
			
			ServerSupport iSupport = new ServerSupport(libServer, sc);

			sascode.append(iSupport.access());
			sascode.append(iSupport.startSubmit());
			sascode.append(getMetaLibCode(parametersModel, library, table, passwordAuth).toString());		        
			sascode.append(iSupport.endSubmit());
		} else {
			sascode.append(getMetaLibCode(parametersModel, library, table, passwordAuth));
		}
	
		
		/// submit it
		try {
			// If submission throws, the exception propagates and the table is not added to
			// tablesModified. The finally block still appends the server log and output to sasLog.
			defaultServer.submitSASCode(sascode.toString());
			tablesModified.put(table.getFQID(), table.getCMetadataType());
		} finally {

			/// append the logs
			sasLog.append(defaultServer.getLog());
			sasLog.append(defaultServer.getOutput());
		}
        
        return tablesModified;

	}

	/**
	 * Convenience overload that generates the step with no database credentials.
	 */
	public static StringBuffer getMetaLibCode(
			   ParametersInterface parametersModel, 
			   SASLibrary library, 
			   PhysicalTable pTable)
	{
		return getMetaLibCode(parametersModel, library, pTable, null);
	}
	   /**
	    * Generates a proc metalib step that updates one table's metadata from its library with
	    * update_rule noadd. When a RemoteException or MdException occurs, the error is shown and
	    * null is returned.
	    */
	   public static StringBuffer getMetaLibCode(
			   ParametersInterface parametersModel, 
			   SASLibrary library, 
			   PhysicalTable pTable, 
			   PasswordAuthentication pw)
    {
	    try 
        {
		    StringBuffer code = new StringBuffer();
	        StringBuffer buffer = null;
	        String repid = pTable.getFQID();
	        String libid = "";
	        String librepid = "";
	        // For a work table or a null library, libid and librepid stay empty in the omr clause.
	        if(library != null && !(pTable instanceof WorkTableImpl)) {
	            String libraryid = library.getFQID();
	            // The library FQID is split at its first dot: for "A5X.B7Y", librepid becomes
	            // "A5X" and libid becomes "B7Y".
	            libid = libraryid.substring(libraryid.indexOf(".") + 1);
	            librepid = libraryid.substring(0, libraryid.indexOf("."));
	        }
	        repid = repid.substring(0, repid.indexOf("."));
	        
	        // The parameters model is pointed at this table before its macro code is asked for. If
	        // that code cannot be produced, the step is generated without it.
	        if(parametersModel != null) {
                parametersModel.setMetadata(pTable);
	            try {
                    buffer = parametersModel.getParameterMacroCode();
				} 
                catch(MdException mde) {
                    buffer = null;
                }
            }
            
            // Quoted table names need the extended name options set ahead of the step.
            if(DBMSNamesUtil.isTableQuoted(pTable)) {
	            code.append("options VALIDVARNAME=ANY VALIDMEMNAME=EXTEND;").append((char)10);        
            }
            if(buffer != null) {
		        code.append(buffer);
	        }
	        code.append((char)10);
	        code.append("proc metalib;");
	        code.append((char)10);		        
	        code.append((char)10);		        
	        code.append("   omr (libid=\"");
	        code.append(libid);
	        code.append("\"");
	        code.append("      repid=\"");
	        code.append(librepid);
	        code.append("\");");
	        code.append((char)10);		        
	        code.append("   report(type = summary);");
	        code.append((char)10);		        
	        code.append("   update_rule = (noadd);");
	        code.append((char)10);	
			// The password is written in single quotes inside the double-quoted dbpassword value.
			if (pw != null) {
	            code.append("   dbauth(dbuser=\"").append(pw.getUserName()).append("\"").append((char)10);
	            code.append("          dbpassword=\"'").append(pw.getPassword()).append("'\");").append((char)10);
			}
	        code.append("   select (");		        
	        code.append(pTable.getFQID());
	        
            // Only a read password found in the INPUT options is added after the table FQID,
            // giving for example "select (FQID read=abc);".
            String options = getReadTableOptions(pTable);

            if(options != null && options.length() > 0)
            {
                String readStr = parsePasswordOption(options, READ_PASSWORD_PATTERN);
  	  		    
  	  		    if(readStr != null && readStr.length() > 0)
                {
                    code.append(" ").append(readStr);
                }
            }	        
	        code.append(");");		        
	        code.append((char)10);		        
	        code.append((char)10);		        
	        code.append("run;");
	        	        
	        return code;
		} catch (RemoteException re) {
	        Workspace.handleRemoteException(re);
	    } catch (MdException me) {
	        MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
	    }
	    return null;
	}

}
