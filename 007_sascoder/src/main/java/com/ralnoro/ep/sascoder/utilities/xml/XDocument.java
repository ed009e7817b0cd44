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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XDocument
{
    private static final Logger _logger = LogManager.getLogger(XDocument.class.getName());
    
    public XDocument()
    {
    }
    
    /**
     * Throws rather than returning a weaker builder when a feature is refused, so callers never
     * parse with doctypes allowed.
     */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
    {
        // This method creates a default, XXE-safe builder
        
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    
        // Holds the feature being set so the log message can name the one the parser refused.
        String FEATURE = null;
        try {
            // This is the PRIMARY defense. If DTDs (doctypes) are disallowed, almost all XML entity attacks are prevented
            FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
            dbf.setFeature(FEATURE, true);
        
            // Do not include external parameter entities
            FEATURE = "http://xml.org/sax/features/external-parameter-entities";
            dbf.setFeature(FEATURE, false);
        
            // Do not load external DTDs
            FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
            dbf.setFeature(FEATURE, false);
        
            // Disable XInclude processing and entity reference expansion
            dbf.setXIncludeAware(false);
            // Entity references stay as nodes instead of being replaced by their text.
            dbf.setExpandEntityReferences(false);
        }
        catch (ParserConfigurationException e)
        {
            _logger.info("ParserConfigurationException was thrown. The feature '" + FEATURE
                    + "' is probably not supported by your XML processor.");
            // Rethrown after logging so the caller sees the refusal; the builder is never created
            // in that case.
            throw e;
        }
        return dbf.newDocumentBuilder();
    }

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   XDocument constructor
    //
    // Syntax:
    //
    //   xml...       Xml document string
    //
    //-------------------------------------------------------------------------------------
    public XDocument(String xml) throws Exception
    {
        // Any parse failure is logged and passed on to the caller.
        try
        {
            DocumentBuilder db = getDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            Document doc = db.parse(is);
            init(doc);
        }
        catch (Exception ex)
        {
            _logger.error("Unable to create XDocument.", ex);
            throw ex;
        }
    }

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   XDocument constructor
    //
    // Syntax:
    //
    //   doc          Document object
    //
    //-------------------------------------------------------------------------------------
    public XDocument(Document doc)
    {
        init(doc);
    }

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   XDocument constructor
    //
    // Syntax:
    //
    //   content...   XElement nodes
    //
    //-------------------------------------------------------------------------------------
    public XDocument(XElement... content)
    {
        for (XElement e : content)
        {
            m_Elements.add(e);
            // Keyed by name, so of two arguments with the same name only the last is found by
            // element().
            m_ElementMap.put(e.Name, e);
        }
    }

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   Gets an XElement node within this document.
    //
    // Syntax:
    //
    //   name         Element name
    //
    //-------------------------------------------------------------------------------------
    public XElement element(String name)
    {
        // Returns null both for an unknown name and for a name mapped to null.
        if (m_ElementMap.containsKey(name))
            return m_ElementMap.get(name);
        return null;
    }

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   Gets all the XElement nodes within this document.
    //
    //-------------------------------------------------------------------------------------
    public ArrayList<XElement> elements()
    {
        // Returns the live list; changes through it are not mirrored in the name map.
        return m_Elements;
    }

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   Adds an XElement node to this document.
    //
    // Syntax:
    //
    //   element      XElement node object
    //
    //-------------------------------------------------------------------------------------
    public void add(XElement element)
    {
        m_Elements.add(element);
        m_ElementMap.put(element.Name, element);
    }

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   Renders the document to text.
    //
    //-------------------------------------------------------------------------------------
    public String toString()
    {
        // Each element appends a line break before itself when the buffer ends in '>', so
        // top-level elements come out on separate lines.
        StringBuilder sb = new StringBuilder();
        for (XElement xe : m_Elements)
            xe.toString(sb);
        return sb.toString();
    }

    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   Saves the document to a file.
    //
    // Syntax:
    //
    //   path::String... file path
    //
    //-------------------------------------------------------------------------------------
	public void save(final String path)
	{
		final File file = new File(path);
		final FileOutputStream stream;
		
		try
		{
			// FileOutputStream creates the file anyway; this step only matters for the exists
			// check, not for writing.
			if(!file.exists())
				file.createNewFile();
			
			stream = new FileOutputStream(file);
			// Writes UTF-8, the encoding load reads, and the stream is not closed if write throws.
			stream.write(toString().getBytes(StandardCharsets.UTF_8));
			stream.flush();
			stream.close();
		}
		catch(final IOException ioe)
		{
			_logger.error("** IOException : " + ioe);
			throw new RuntimeException("Unable to save document to " + path, ioe);
		}
	}
	
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   Loads the document from a file.
    //
    // Syntax:
    //
    //   path::String... file path
    //
    //-------------------------------------------------------------------------------------
	public static XDocument load(final String path) throws Exception
	{
		final File file = new File(path);
		XDocument xDoc = null;
		
		FileReader fileReader = null;

		try
		{
		    // The file is decoded as UTF-8, whatever the platform's default charset.
		    fileReader = new FileReader(file, StandardCharsets.UTF_8);
		    xDoc = XDocument.load(fileReader);
		}
		catch(FileNotFoundException e)
		{
		    // A missing file yields an empty document instead of an error, so processing can go
		    // on; other failures are thrown.
		    _logger.error("Unable to load document.", e);
		    // Creating new xml doc so that we can continue processing
		    xDoc = new XDocument();
		}
        finally {
            if (fileReader != null) {
                fileReader.close();
            }
        }
		
		return xDoc;
	}

	public static XDocument load(InputStream inputStream) throws Exception {
	    InputStreamReader reader = null;
	    try {
	        // Reads UTF-8, whatever the platform's default charset; closing this reader also
	        // closes the caller's stream.
	        reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
	        return load(reader);
	    }
        finally {
            if (null != reader) {
                reader.close();
            }
        }
	}
	
	public static XDocument load(Reader reader) throws Exception {

	    StringBuilder stringBuilder = new StringBuilder();

        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(reader);
            // Reads one char at a time into memory; the whole input is held as a string before
            // parsing.
            for (int c = bufferedReader.read(); c != -1; c = bufferedReader.read()) {
                stringBuilder.append((char) c);
            }
        }
        catch (IOException e) {
            // A read error keeps whatever was read so far and still tries to parse it.
            _logger.error("Unable to load document.", e);
        }
        finally {
            if (null != bufferedReader) {
                bufferedReader.close();
            }
        }

        return new XDocument(stringBuilder.toString());
	}
	 
    //-------------------------------------------------------------------------------------
    //
    // Purpose:
    //
    //   Loads Document nodes into XElement objects.
    //
    // Syntax:
    //
    //   doc          Document object
    //
    //-------------------------------------------------------------------------------------
    private void init(Document doc)
    {
        // Top-level children include comments and processing instructions as well as the root
        // element, each wrapped as an XElement in document order.
        NodeList nodes = doc.getChildNodes();
        for (int n = 0; n < nodes.getLength(); n++)
        {
            XElement e = new XElement(nodes.item(n), null);
            m_Elements.add(e);
            m_ElementMap.put(e.Name, e);
        }
    }

    //******************************************************************************************
    //
    // Private members
    //
    //******************************************************************************************
    ArrayList<XElement> m_Elements = new ArrayList<XElement>();
    HashMap<String, XElement> m_ElementMap = new HashMap<>();
}
