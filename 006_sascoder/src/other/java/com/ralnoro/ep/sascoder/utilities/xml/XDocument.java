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

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *
 * XDocument simple xml document model
 */
public class XDocument {
    /**
     * Constructor
     */
    public XDocument() {

    }

    /**
     * Constructor
     * @param xml  xml string
     * @throws Exception 
     */
    public XDocument(String xml) throws Exception {
        try {
            DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            df.setFeature("http://xml.org/sax/features/external-general-entities", false);
            df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = df.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            Document doc = db.parse(is);

            init(doc);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * parse XDocument from Document Object
     * @param doc 
     */
    public XDocument(Document doc) {
        init(doc);
    }
    
    /**
     *  Constructor
     * @param content 
     */
    public XDocument(XElement... content) {
        for (XElement e : content) {
            m_Elements.add(e);
            // The map keeps only the last element of each name, and element(name) returns that
            // one, while elements() keeps every one.
            m_ElementMap.put(e.Name, e);
        }
    }

    /**
     * get element by  name
     * @param name
     * @return 
     */
    public XElement element(String name) {
        if (m_ElementMap.containsKey(name)) {
            return m_ElementMap.get(name);
        }

        return  null;
    }

    /**
     * get elements
     * @return 
     */
    public ArrayList<XElement> elements() {
        return m_Elements;
    }

    /**
     * add XElement to XDocument root
     * @param element 
     */
    public void add(XElement element) {
        m_Elements.add(element);
        m_ElementMap.put(element.Name, element);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (XElement xe : m_Elements) {
            xe.toString(sb);
        }

        return sb.toString();
    }
    
    public void save(String path){
        try{
            File file = new File(path);
            // createNewFile is only reached for a missing file, and the stream replaces any
            // existing content.
            if(!file.exists()){
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(file);
            // Bytes are UTF-8, the encoding load reads, and the text has no XML declaration.
            stream.write(this.toString().getBytes(StandardCharsets.UTF_8));
            stream.flush();
            stream.close();
        } catch(IOException ioe) {
            _logger.error("** IOException : " + ioe);
            throw new RuntimeException(ioe);
        }
    }
    
    
    /**
     * Loads xml file from the given path
     * @param path
     * @return
     * @throws Exception
     */
    public static XDocument load(String path) throws Exception {
        File file = new File(path);
        XDocument xDoc = null;

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file, StandardCharsets.UTF_8);
            xDoc = load(fileReader);
            return xDoc;
        } catch (FileNotFoundException e) {
            _logger.error("FileNotFoundException : " + e.getMessage());
            xDoc =  new XDocument();
            return xDoc;
        } finally {
            // The reader is closed here even though load(Reader) has already closed it through its
            // BufferedReader.
            if(fileReader!=null)
            {
                fileReader.close();
            }
        }
        
    }
   
    /**
     * Loads xml from the given InputStream
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static XDocument load(InputStream inputStream) throws Exception {
        InputStreamReader reader = null;
        try{
            // The stream is decoded as UTF-8, whatever the platform's default charset or the
            // encoding the XML declaration names.
            reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            return load(reader);
        } finally {
            if(null != reader) {
                reader.close();
            }
        }
    }

    /**
     * Loads xml from the given Reader
     * @param reader
     * @return
     * @throws Exception
     */
    public static XDocument load(Reader reader) throws Exception {
    	StringBuilder stringBuilder = new StringBuilder();
    	BufferedReader bufferedReader = null;
    	try
    	{
    		bufferedReader = new BufferedReader(reader);
    		// A read error is only logged, so any text read so far is still parsed.
    		for(int c = bufferedReader.read(); c != -1; c = bufferedReader.read()) {
    			stringBuilder.append((char)c);
    		}
    	} catch(IOException e) {
            _logger.error("IOException : " + e.getMessage());
    	} finally {
    		if(null != bufferedReader) {
    			bufferedReader.close();
    		}
    	}
    	XDocument xDoc = new XDocument(stringBuilder.toString());
        return xDoc;
    }

    private void init(Document doc) {
        // Every top-level node becomes an element, so comments and processing instructions before
        // the root are in the list too, and the root may not come first.
        NodeList nodes = doc.getChildNodes();
        for (int n = 0; n < nodes.getLength(); n++) {
            XElement e = new XElement(nodes.item(n), null);
            m_Elements.add(e);
            m_ElementMap.put(e.Name, e);
        }
    }

    ArrayList<XElement> m_Elements = new ArrayList<XElement>();
    HashMap<String, XElement> m_ElementMap = new HashMap<String, XElement>();
    private static final Logger _logger = Logger.getLogger(XDocument.class.getName());
}
