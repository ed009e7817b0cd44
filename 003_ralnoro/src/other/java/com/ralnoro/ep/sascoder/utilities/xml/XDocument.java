/*
 * Wraps XML as an ordered list of top-level XElement objects plus a map from element Name to
 * element. Text from a file path, stream or reader is read into a string and handed to the string
 * constructor. That constructor parses it with a DocumentBuilder that refuses DOCTYPE declarations
 * and does not load external DTDs or parameter entities. init then wraps each child node of the
 * resulting DOM Document. m_Elements and m_ElementMap are filled together by the constructors, add
 * and init. toString writes the elements in list order, and save stores that text in a file as
 * UTF-8.
 */
package com.ralnoro.ep.sascoder.utilities.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XDocument
{
    private static final Logger _logger = Logger.getLogger(XDocument.class.getName());
    
    public XDocument()
    {
    }
    
    
    /**
     * Builds a new factory on each call. FEATURE holds the feature last attempted, so if
     * setFeature throws because the processor lacks a feature, the log line names that feature
     * before the exception is rethrown.
     */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException{
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();         
		String FEATURE = null;

		try {
			FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
			dbf.setFeature(FEATURE, true);

			FEATURE = "http://xml.org/sax/features/external-parameter-entities";
			dbf.setFeature(FEATURE, false);
			
			FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
			dbf.setFeature(FEATURE, false);
			
			// Turns off XInclude processing and leaves entity references unexpanded in the
			// resulting DOM.
			dbf.setXIncludeAware(false);  
			dbf.setExpandEntityReferences(false);  
		} catch (ParserConfigurationException e) {
			_logger.info( "ParserConfigurationException was thrown. The feature '" + FEATURE + "' is probably not supported by your XML processor.");
			throw e;
		} 
		
		DocumentBuilder safebuilder = dbf.newDocumentBuilder();
		return safebuilder;
    }
    
    
    /**
     * A parse failure is logged and passed on to the caller.
     */
    public XDocument(String xml) throws Exception
    {
        try
        {
            DocumentBuilder db = getDocumentBuilder();
            // The XML reaches the parser as characters through a StringReader, so no byte-level
            // charset detection takes place here.
            InputSource is = new InputSource(new StringReader(xml));
            Document doc = db.parse(is);
            
            init(doc);
        }
        catch(Exception ex)
        {
            _logger.error("Unable to create XDocument.", ex);
            throw ex;
        }
    }
    
    
    public XDocument(Document doc)
    {
        init(doc);
    }
    
    
    /**
     * Elements are registered in argument order. When two of them share a Name, the list keeps
     * both and the map keeps the later one.
     */
    public XDocument(XElement... content)
    {
        for(XElement e : content){
            m_Elements.add(e);
            m_ElementMap.put(e.Name, e);
        }
    }
    
    
    /**
     * Returns the last element registered under this name, or null when none was.
     */
    public XElement element(String name)
    {
        if(m_ElementMap.containsKey(name)) return m_ElementMap.get(name);
        return null;
    }
    
    
    /**
     * Hands out the internal list itself, so a caller that adds to it changes what toString and
     * save write, but does not update the name map.
     */
    public ArrayList<XElement> elements()
    {
        return m_Elements;
    }
    
    
    /**
     * Appends to the list and registers by Name. An existing map entry with the same Name is
     * replaced, but the older element stays in the list.
     */
    public void add(XElement element)
    {
        m_Elements.add(element);
        m_ElementMap.put(element.Name, element);
    }
    
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for(XElement xe : m_Elements) xe.toString(sb);
        return sb.toString();
    }
    
    
    /**
     * Creates the file when it is missing and otherwise overwrites it. An IOException is logged
     * and rethrown unchecked, wrapped with the path, so callers need no throws clause.
     */
    public void save(String path)
    {
        try
        {
            File file = new File(path);
            if(!file.exists()) file.createNewFile();
            
            FileOutputStream stream = new FileOutputStream(file);
            // Encodes as UTF-8, the encoding load reads, whatever the host's default charset.
            stream.write(this.toString().getBytes(StandardCharsets.UTF_8));
            stream.flush();
            stream.close();
        }
        catch (IOException ioe)
        {
            _logger.error("** IOException : " + ioe);
            throw new RuntimeException("Unable to save document to " + path, ioe);
        }
    }
    
    
    /**
     * A missing file is logged and yields an empty XDocument instead of an exception. Parse
     * failures and other errors still propagate, and the reader is closed in the finally block in
     * every case.
     */
    public static XDocument load(String path) throws Exception
    {
        File f = new File(path);
        
        XDocument xDoc = null;
        FileReader fileReader = null;
        try
        {
        	fileReader = new FileReader(f, StandardCharsets.UTF_8);
            xDoc = XDocument.load(fileReader);
        }
        catch (FileNotFoundException e)
        {
            _logger.error("Unable to load document.", e);
            xDoc = new XDocument();
        }
        finally{
        	if(fileReader!=null)
        		fileReader.close();
        }
        
        return xDoc;
    }
    
    
    /**
     * Reads UTF-8, whatever the platform's default charset; closing the reader also closes the
     * caller's stream.
     */
    public static XDocument load(InputStream inputStream) throws Exception
    {    	
    	InputStreamReader reader = null;
    	try
    	{
    		reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        
        	return XDocument.load(reader);
    	}
    	finally
    	{
    		if(null != reader)
    			 reader.close();
    	}
    }
    
    /**
     * Copies the reader one character at a time into a string and then parses it with the string
     * constructor. An IOException during reading is only logged, so the text read up to that point
     * is still parsed, and the constructor throws if it is not well-formed. Closing the
     * BufferedReader also closes the reader that was passed in.
     */
    public static XDocument load(Reader reader) throws Exception
    {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        
        try
        {
            bufferedReader = new BufferedReader(reader);
            int c = bufferedReader.read();
            while(c != -1)
            {
                stringBuilder.append((char)c);
                
                c = bufferedReader.read();
            }
        }
        catch (IOException e)
        {
            _logger.error("Unable to load document.", e);
        }
        finally
        {
        	if(null != bufferedReader)
        		bufferedReader.close();
        }
        
        return new XDocument(stringBuilder.toString());
    }
    
    
    /**
     * Wraps every top-level child of the DOM Document, passing null as XElement's second argument.
     * Besides the root element, this includes any top-level comments or processing instructions.
     */
    private void init(Document doc)
    {
        NodeList nodes = doc.getChildNodes();
        for(int n = 0; n < nodes.getLength(); n++)
        {
            XElement e = new XElement(nodes.item(n), null);
            m_Elements.add(e);
            m_ElementMap.put(e.Name, e);
        }
    }
    
    
    /**
     * The list keeps order and duplicates; the map keeps only the last element for each Name. Any
     * code that adds elements must update both.
     */
    ArrayList<XElement> m_Elements = new ArrayList<XElement>();
    HashMap<String, XElement> m_ElementMap = new HashMap<String, XElement>();
}
