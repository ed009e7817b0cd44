package com.ralnoro.ep.sascoder.execution.producers;

import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.collections.NameValueCollection;
import com.ralnoro.ep.sascoder.utilities.collections.StringDictionary;
import com.ralnoro.ep.sascoder.utilities.rmp.Mapper;
import com.ralnoro.ep.sascoder.utilities.xml.XAttribute;
import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 * <p><b>Title:</b> Phoenix</p>
 * Producer functions that generate work items from request documents. 
 * <P>
 */	
public class Phoenix
{
	private static final Logger _logger = Logger.getLogger(Phoenix.class.getName());	

	final static String c_CommaSplit = ",";
	final static String c_LocalFile = "LOCALFILE";
	final static String c_SasFile = "SASFILE";
	final static String c_SasDataset = "SASDATASET";	
	
	/**
	 * Generates a workitem for a given code submission, with optional data replacement.
	 *
	 * @param inData the inData passed in to the producer must be a Request document with the following:
	 * an optional "Inputs" element whose "Input" elements name the text to be replaced, with a "source" attribute
	 * holding the replacement and optional "libraryIdToAssign"/"librefToAssign" attributes for library assignment
	 * one "Code" element that contains the code to be executed.
	 *
	 * @return Collection<NameValueCollection> a collection NameValue Collections (typically only one), with each one containing a workItem 
	 */
	public static Collection<NameValueCollection> runSASCode(String inData)
	{	
		Collection<NameValueCollection> outData = new ArrayList<>();
		NameValueCollection nvc = new NameValueCollection(); 
		StringDictionary librefToAssignTable = new StringDictionary();
		try
		{
			XDocument xDoc = new XDocument(inData);
			
			//Parse input files and building replacement table 
			XElement xRequest = xDoc.element("Request");
			StringDictionary datarefMap = new StringDictionary();
			XElement xInputs = xRequest.element("Inputs");
			if (xInputs != null) {
				List<XElement> xInputItems = xInputs.elements("Input");
				for(XElement xInput : xInputItems) 
				{
					XAttribute xSource = xInput.attribute("source");
					if(xSource != null) {
						datarefMap.add(xInput.getValue(), xSource.Value);
					}					

					XAttribute xLibId = xInput.attribute("libraryIdToAssign");
					XAttribute xLibref = xInput.attribute("librefToAssign");
					
					if (xLibId != null && xLibref != null) {
						String libId = xLibId.Value;
						String libref = xLibref.Value;
						
						// The first assignment for a libref wins; later duplicates are ignored.
						if (!StringUtil.isNullOrEmpty(libId) && !StringUtil.isNullOrEmpty(libref) && !librefToAssignTable.containsKey(libref)) {
							librefToAssignTable.add(libref, libId);
						}
					}																	
				}
			}
						
			String requestID = (xRequest.attribute("id") != null) ? xRequest.attribute("id").Value : "-1";
			
			String jobName = (xRequest.element("JobName") != null) ? xRequest.element("JobName").getValue() : "Step";			
			
			String code = (xRequest.element("Code") != null) ? xRequest.element("Code").getValue() : null;			
			String server = (xRequest.element("Server") != null) ? xRequest.element("Server").getValue() : "SASApp";
            // A missing element defaults to true, but parseBoolean turns any value other than
            // "true" (any case) into false.
            boolean keepCodeLog = (xRequest.element("KeepCodeLog") != null) ? Boolean.parseBoolean(xRequest.element("KeepCodeLog").getValue()) : true;
						
			
			//Code replacement
			Set<String> keys = datarefMap.getKeys();		
			for(String key : keys) //Replace datarefs with their sources
			{		
				// Keys are upper-cased before matching, so only upper-case occurrences in the code
				// are replaced. Pattern.quote and quoteReplacement make both sides literal, so
				// regex characters and '$' in sources are copied as they are.
				String format = key.toUpperCase();
				String value = datarefMap.item(key);

				code = code.replaceAll(Pattern.quote(format), Matcher.quoteReplacement(value));
			}
			
			//build LIBNAME statements to assign library IDs
			String libAssignCode = buildLibAssignCode(librefToAssignTable);
            //prepend library assignment code 
			if (!StringUtil.isNullOrEmpty(libAssignCode)) {
				// LIBNAME statements go first so the libraries are assigned before the submitted
				// code runs.
				code = libAssignCode + code;
			}
            
            //Building Work Item values.
			nvc.add("ReturnData",requestID);
			nvc.add("JobName", jobName);	
			nvc.add("Processor", "SASCode");
			nvc.add("Code", code);
			nvc.add("Server", server);
            nvc.add("KeepCodeLog", String.valueOf(keepCodeLog));
			outData.add(nvc);
		}				
		catch(Exception e)
		{			 	
			// Any failure, including a missing Request or Code, is only logged and yields an empty
			// collection rather than an exception.
			_logger.error("Exception during code run: ",e);
		}				
		return outData;
	}
	
	/**
	 * Generates the workitems for a process flow request.
	 *
	 * @param inData the inData passed in to the producer must be a Request document with a "ProcessFlow" element
	 * containing "Step" elements
	 * 
	 * @return Collection<NameValueCollection> the process flow workItem followed by one workItem per step 
	 */
	public static Collection<NameValueCollection> processFlow(String inData) throws Exception
	{	
		Collection<NameValueCollection> jobOrders = new ArrayList<>();
		
		try
		{
			XDocument xDoc = new XDocument(inData);

			//Parse the process flow request 
			XElement xRequest = xDoc.element("Request");
            XElement xProcessFlow = xRequest.element("ProcessFlow");
            
            NameValueCollection pfWorkItem = new NameValueCollection();            
            pfWorkItem.add("ProcessFlow", "true");
            pfWorkItem.add("Name", (xProcessFlow.attribute("label") != null ) ? xProcessFlow.attribute("label").Value : "ProcessFlow");
            //use id of processflow as default returndata for entire flow
            pfWorkItem.add("ReturnData", xProcessFlow.getAttributeValue("id"));
			jobOrders.add(pfWorkItem);
  
			//stepID/jobOrderIndex mapping
			HashMap<String, Integer> idMap = new HashMap<String, Integer>();
			//stepID/outbound dependency mapping
			HashMap<String, String> outboundMap = new HashMap<String, String>();
			
			//process steps recursively
            List<XElement> list = xProcessFlow.elements("Step");
            processSteps(list, null, jobOrders, idMap, outboundMap);
			
			//resolve dependencies (replace stepId with jobOrderIndex)
			for (NameValueCollection jobOrder : jobOrders)
			{
				if (jobOrder.containsKey("Dependencies"))
				{
					// Each step id is replaced by its step index from idMap. An id that names no
					// producer step, including one left unexpanded, aborts the whole flow.
					String[] dependencyList = jobOrder.get("Dependencies").split(",");
					jobOrder.remove("Dependencies");					
					for(String stepID : dependencyList)
					{
						if (!idMap.containsKey(stepID))
						{
							throw new Exception("Invalid dependency specified in process flow request.");
						}
												
						jobOrder.add("Dependencies", idMap.get(stepID).toString());																	
					}					
				}				
			}
			
			return jobOrders;

		}
		catch(Exception e)
		{			 	
			// Unlike runSASCode, failures are rethrown after logging.
			_logger.error("Exception loading process flow: ", e);
            throw e;
		}				
	}
	
	/**
	 * Returns a fixed five-step set. Each Dependencies value holds indexes into this list: steps 2
	 * and 3 wait on 0, step 4 on 1 and 2, and step 5 on 3.
	 */
	public static Collection<NameValueCollection> pfTest(String inData)
	{
		Collection<NameValueCollection> outData = new ArrayList<>();
		NameValueCollection nvc; 
		
		nvc = new NameValueCollection(); 
		nvc.add("JobName", "Step 1");	
		nvc.add("Processor", "RandomRunTime");
		nvc.add("MinSeconds", "5");
		nvc.add("MaxSeconds", "20");
		nvc.add("FailSeconds", "21");	
		nvc.add("QueueType", "Net");
		outData.add(nvc);
		
		nvc = new NameValueCollection(); 
		nvc.add("JobName", "Step 2");	
		nvc.add("Processor", "RandomRunTime");
		nvc.add("MinSeconds", "5");
		nvc.add("MaxSeconds", "20");
		nvc.add("FailSeconds", "21");	
		nvc.add("QueueType", "Net");
		nvc.add("Dependencies", "0");
		outData.add(nvc);
	
		nvc = new NameValueCollection(); 
		nvc.add("JobName", "Step 3");	
		nvc.add("Processor", "RandomRunTime");
		nvc.add("MinSeconds", "5");
		nvc.add("MaxSeconds", "20");
		nvc.add("FailSeconds", "21");	
		nvc.add("QueueType", "Net");
		nvc.add("Dependencies", "0");
		outData.add(nvc);
		
		nvc = new NameValueCollection(); 
		nvc.add("JobName", "Step 4");	
		nvc.add("Processor", "RandomRunTime");
		nvc.add("MinSeconds", "5");
		nvc.add("MaxSeconds", "20");
		nvc.add("FailSeconds", "21");	
		nvc.add("QueueType", "Net");
		nvc.add("Dependencies", "1,2");		
		outData.add(nvc);

		nvc = new NameValueCollection(); 
		nvc.add("JobName", "Step 5");	
		nvc.add("Processor", "RandomRunTime");
		nvc.add("MinSeconds", "5");
		nvc.add("MaxSeconds", "20");
		nvc.add("FailSeconds", "31");	
		nvc.add("QueueType", "Net");
		nvc.add("Dependencies", "3");		
		outData.add(nvc);
	
		return outData;
	}	

	/**
	 * Resolves each child whose text starts with "$" to a source and writes it back into the
	 * child's source attribute. The map is keyed by id, so later children with the same id reuse
	 * the first one's source unless they carry their own.
	 */
	private static void processTempNames(StringDictionary map, XElement section)
	{
		List<XElement> xList = section.elements();		
		for(XElement xItem : xList)
		{
			String id = null;
			XAttribute xId = xItem.attribute("id");
			if (xId != null)
			{
				id = xId.Value;
			}			
			
			String name = xItem.getValue();
			
			if (name.startsWith("$"))
			{
				String source = "";
				if (!map.containsKey(id))
				{
					String serverName = null;
					// The leading "$" is dropped, and trimNumericEnd is applied before the kind is
					// matched. The constants hold no regex metacharacters, so matches() acts as an
					// exact comparison.
					String token = name.toUpperCase().substring(1);
					token = StringUtil.trimNumericEnd(token);
						
					boolean isSasDataset = token.matches(c_SasDataset);
					boolean isSasFile = token.matches(c_SasFile);
					boolean isLocalFile = token.matches(c_LocalFile);
					
					if (isLocalFile)
					{
						// LOCALFILE gets a new file under the session temp path, named with an
						// 8-character unique key and a ".tmp" suffix.
						source = String.format("%s/%s.tmp", Util.getCurrentSession().StorageManager.TempPath, Util.getUniqueKey(8,false));
					}
					else if (isSasFile || isSasDataset)
					{
						if (xItem.attribute("server") != null)
						{
							serverName = xItem.attribute("server").Value;
						}
						
						if (xItem.attribute("source") != null)
						{
							source = xItem.attribute("source").Value;				
						}
						else if (StringUtil.isNullOrEmpty(serverName))
						{
							throw new InvalidParameterException("Server attribute is required for server temporary file/dataset");
						}
						else if (!isSasFile)
						{
							// A SASDATASET with a server but no source gets a SASUSER.UD name with
							// an 8-character unique key. A SASFILE in the same case keeps source
							// "".
							source = String.format("%s.UD%s", "SASUSER", Util.getUniqueKey(8, false));
						}								
					}
					else
					{
						throw new InvalidParameterException("Unexpected temporary file/dataset specified");
					}
								
					map.add(id, source);								
				}
				else
				{
					if (xItem.attribute("source") != null)
					{
						source = xItem.attribute("source").Value;				
					}
					// A repeated id takes its own source attribute if that is non-empty, otherwise
					// the mapped one.
					if(StringUtil.isNullOrEmpty(source))
					{
						source = map.item(id);
					}											
				}

				XAttribute xSource = xItem.attribute("source");
				if (xSource != null)
				{
					xSource.Value = source;
				}
				else
				{
					xItem.add(new XAttribute("source", source));
				}							
			}									
		}		
	}
	
	/**
	 * 
	 * @param librefToAssignTable StringDictionary containing mappings between librefs and LibraryId that will be assigned to them
	 * @return the string containing the library assignment code
	 */
	private static String buildLibAssignCode(StringDictionary librefToAssignTable) {
		StringBuilder codeBuilder = new StringBuilder();
		for (String libref : librefToAssignTable.getKeys()) {
			String libid = librefToAssignTable.item(libref);
			// For example, libref MYLIB and id abc give "LIBNAME MYLIB META LIBID=abc;\n". An
			// empty table gives "" and nothing is prepended.
			String assignStatement = String.format("LIBNAME %s META LIBID=%s;\n", libref, libid);
			codeBuilder.append(assignStatement);
		}
		
		return codeBuilder.toString();

	}	
	
	/**
	 * Returns the comma-joined ids of steps in this list that no sibling lists as a dependency, or
	 * null if there are none. These are the steps that finish the flow. HashMap iteration leaves
	 * their order unspecified.
	 */
	private static String processSteps(List<XElement> list, String inbound,
			Collection<NameValueCollection> jobOrders, HashMap<String, Integer> idMap, HashMap<String, String> outboundMap) throws Exception
	{
		StringBuilder sb;
		//stepID/boolean
		HashMap<String, Boolean> refMap = new HashMap<String, Boolean>();
		
		//for each step, create a job order and create its links to other steps
        for (XElement step : list )
        {							
			String stepID = step.attribute("id").Value;

			//All steps are true initially
			if(!refMap.containsKey(stepID))
			{
				refMap.put(stepID, true);
			}
				
			if (step.element("Dependencies") != null)
			{
				String[] ids = step.element("Dependencies").getValue().split(",");
				for(String id : ids)
				{
					//All steps that are links are set to false
					refMap.put(id, false);
				}
			}
			
            processStep(step, inbound, jobOrders, idMap, outboundMap);            
        }

        //Search for true'd entries
        sb = new StringBuilder();
        for (Map.Entry<String, Boolean> entry : refMap.entrySet())
        {
        	if (entry.getValue())
        	{
        		if (sb.length() > 0)
        		{
        			sb.append(",");
        		}
        		sb.append(entry.getKey());
        	}
        }
        
        if (sb.length()> 0)
        {
        	return sb.toString();
        }
        else
        {
        	return null;
        }									
   }
	
	private static void processStep(XElement step,	String inbound,
				Collection<NameValueCollection> jobOrders, 
				HashMap<String, Integer> idMap, HashMap<String, String> outboundMap) throws Exception
	{
		String stepID = step.attribute("id").Value;
		String stepDependencies = step.element("Dependencies") != null ? step.element("Dependencies").getValue() : null;
		
		//if processflow
        if(step.element("ProcessFlow") != null)
        {
            List<XElement> sublist = step.element("ProcessFlow").elements("Step");
            // The nested flow's own Dependencies become the inbound dependencies of every inner
            // step that declares none.
            String outbound = processSteps(sublist, stepDependencies, jobOrders, idMap, outboundMap);
            
            // If there were outbound dependencies, take them and put them on this step's outbound dependency map,
            // so any steps that depend on this entire processflow will know what they are.
            outboundMap.put(stepID, outbound);
			return;
        }	
		
		String producer = step.element("Producer").getValue();
		
		//Build up a Request document to pass as inData to producers
		XElement xSubRequest = new XElement("Request",step.attribute("id"));
		
		//Append inputs/outputs/parms
		XElement xInputData = step.element("Inputs");
		if (xInputData != null)
		{					
			xSubRequest.add(xInputData);
		}
		XElement xOutputData = step.element("Outputs");
		if (xOutputData != null)
		{					
			xSubRequest.add(xOutputData);
		}									
		XElement xParameters = step.element("Parameters");
		if (xParameters != null)
		{					
			List<XElement> parameters = xParameters.elements();
			for(XElement parameter : parameters)
			{
				xSubRequest.add(parameter);
			}
		}
		
		//separate out producer class & method
		String[] tokens = producer.split(c_CommaSplit);
		String className = tokens[0].trim();
		String methodName = tokens[1].trim();		
		Class<?> cls;
		Method method;
		
			cls = Class.forName(className);
			
			method = Mapper.getMethod(cls, methodName);		
			
			Object instance;
			// The producer class needs an accessible no-argument constructor, and the method must
			// take the request XML string.
			instance = cls.newInstance();
			
			Object out = method.invoke(instance, xSubRequest.toString());		
			Collection<NameValueCollection> workItems = (Collection<NameValueCollection>)out;
			// Exactly one work item per step keeps the idMap index equal to the step's position in
			// jobOrders.
			if (workItems.size() != 1)
			{
				throw new Exception("Producer for process flow step must return exactly 1 workorder");
			}
			
			NameValueCollection jobOrder = workItems.toArray(new NameValueCollection[0])[0];	
			
			//set any work item parameters
			jobOrder.add("QueueType", "Net");					
			
			// A step's own Dependencies replace the inbound ones rather than adding to them.
			if ((stepDependencies == null) && (inbound != null))
			{
				//no dependencies specified but inbound dependencies specified
				//so use them for the current step
				jobOrder.add("Dependencies", resolveDependencies(inbound, outboundMap));
			}
			else if (stepDependencies != null)
			{
				//dependencies specified, so resolve/pass these down to the current step
				jobOrder.add("Dependencies", resolveDependencies(stepDependencies, outboundMap));
			}
						
			//add to the collection of jobOrders
			jobOrders.add(jobOrder);							
			
			//register stepID/index of workItem
			idMap.put(stepID, jobOrders.size() - 2);

	}
	
	private static String resolveDependencies(String dependencies, HashMap<String, String> outboundMap)
	{
		String[] ids = dependencies.split(",");
		StringBuilder sb = new StringBuilder();								
		for(String id : ids)
		{
			if (sb.length() > 0)
			{
				sb.append(",");
			}
		
			//if the id represents a processflow step with outbound dependencies
			//then recursively find those dependencies and use them instead
			if (outboundMap.containsKey(id))
			{
				// A nested flow stands for its terminal steps, expanded recursively when those are
				// nested flows too. This needs the flow already processed, so a step may expand a
				// nested flow only if it comes after that flow in document order.
				sb.append(resolveDependencies(outboundMap.get(id), outboundMap));
				continue;
			}
			
			sb.append(id);
		}
		
		return sb.toString();
	}	
	
}
