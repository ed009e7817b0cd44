package com.ralnoro.ep.sascoder.ctm;

import com.ralnoro.ep.sascoder.ctm.meta.CTMOption;
import com.ralnoro.ep.sascoder.ctm.meta.CTMRole;
import com.ralnoro.ep.sascoder.ctm.ui.CTMUIElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Collects task metadata (registration, options, UI, data sources, requirements, dependencies,
 * code template) and renders it as one XML Task document.
 */
public class CTM {
    
    private Map<String,Object> registrationInfo;
    private List<CTMOption> optionList = new ArrayList<CTMOption>();
    private List<CTMUIElement> uiList = new ArrayList<CTMUIElement>();
    private Map<String,List<CTMRole>> dataSources = new HashMap<String,List<CTMRole>>();
    private List<Requirement> reqList = new ArrayList<Requirement>();
    private List<Dependency> depList = new ArrayList<Dependency>();
    private String codeTemplate = "";
    private String path = "";
    
    private boolean _hasUnsupportedElements;
    
    public boolean hasUnsupportedElements () {
        return _hasUnsupportedElements;
    }
    
    public void setHasUnsupportedElements (boolean f) {
        _hasUnsupportedElements = f;
    }
    
    public String getPath () { return path; }
    public void setPath (String path) {
        this.path = path;
    }
       
    /**
     * Stays null until getGUID is first called, after which the same generated value is returned
     * on every call.
     */
    private String guid;
    
    /**
     * Add a Dependency to the metadata
     * @param d a dependency
     */
    public void addDependency (Dependency d) {
        depList.add(d);
    }    
    
    /**
     * Add a Requirement to the metadata
     * @param req a Requirement
     */
    public void addRequirement (Requirement req) {
        reqList.add(req);
    }
    
    /**
     * Remove a dependency from the metadata
     * @param d a dependency
     */
    public void removeDependency (Dependency d) {
        depList.remove(d);
    }
    
    /**
     * remove a requirement from the metadata
     * @param r a requirement
     */
    public void removeRequirement (Requirement r) {
        reqList.remove(r);
    }
    
    /**
     * store a representation of the code template in the CTM
     * @param s the code template
     */
    public void setCodeTemplate (String s) {
        codeTemplate = s;
    }
    
    /**
     * retrieve the code template
     * @return the code template
     */
    public String getCodeTemplate () {
        return codeTemplate;
    }

    /**
     * return a constant assignment of this value for this implementation
     * 
     * @return the CTM schema version being used
     */
    public String getSchemaVersion() {
        return "1.0";
    }
    
    /**
     * Retrieve the CTM version
     * @return  returns a constant sting representing the CTM version
     */
    public String getCTMVersion () {
        return "1.0";
        
    }

    /**
     * Adds the registration info into the Task
     * @param attributes hashmap of parameters that will be written into the registration element of the task
     */
    public void setRegistrationInfo(Map<String,Object> attributes) {
        // Copies the map, so later changes to the caller's map are not seen; a null map throws
        // NullPointerException.
        registrationInfo = new HashMap<String,Object>(attributes);
        
    }

    public Map<String,Object> getRegistrationInfo() {
        return registrationInfo;
    }
    
    public void setDataSources (Map<String,List<CTMRole>> dataSources) {
        // Copies only the outer map; the role lists are shared with the caller.
        this.dataSources = new HashMap<String,List<CTMRole>>(dataSources);
    }
    
    /**
     * Add a CTMOption to the metadata
     * @param control a valid CTMOption
     */
    public void addOption (CTMOption control) {
        // The list starts non-null, so this guard only matters if optionList is ever set to null.
        if ( optionList == null ) {
            optionList = new ArrayList<CTMOption>();
        }
        optionList.add(control);
    }
    
    /**
     * Add a UI element to the metadata
     * @param elem the UI element to add
     */
    public void addUI (CTMUIElement elem) {
        if ( uiList == null ) {
            uiList = new ArrayList<CTMUIElement>();
        }
        uiList.add(elem);
    }
    
    /** 
    *
    * @return guid of the CTM
    */
   public String getGUID() {
       if (guid == null) {
           guid = UUID.randomUUID().toString();
       }
       
       return guid;
   }
     
    /**
     * Renders the CTM as XML
     */
    public String renderCTM () {
        // Sections are appended in a fixed order: Registration, Metadata, Requirements, UI,
        // Dependencies, CodeTemplate.
        StringBuffer ctmText = new StringBuffer();
        
        // appends the preamble to the metadata file
        ctmText.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        // Values below are concatenated into the XML as they are, without escaping, except the
        // registration name and description and the dependency condition.
        ctmText.append("<Task schemaVersion=\""+getSchemaVersion()+"\">\n");

        // now add the registration info
        ctmText = renderRegistration ( ctmText );
        
        // render the metadata
        ctmText = renderMetadata ( ctmText );
                
        // render the Task Requirements
        ctmText = renderRequirements (ctmText);
        
        // render the UI
        ctmText = renderUI (ctmText);
        
        // render all Dependencies
        ctmText = renderDependencies (ctmText);
        
        // render the Code Template portion of the CTM
        ctmText = renderCodeTemplate (ctmText);        
        
        ctmText.append("</Task>\n");
        
        return ctmText.toString();

    }
    
    /**
     * Emits nothing, not even an empty element, when there are no requirements.
     */
    private StringBuffer renderRequirements (StringBuffer ctmText) {
        // write out the requirements element if we have any requirements
        // to write
        if ( reqList.size() > 0 ) {
            ctmText.append("<Requirements>\n");
            
            Iterator<Requirement> rIter = reqList.iterator();
            while ( rIter.hasNext() ) {
                Requirement r = rIter.next();
                ctmText = r.renderRequirement(ctmText);
            }
                    
            ctmText.append("</Requirements>\n");
        }
        return ctmText;          
    }
    
    private StringBuffer renderCodeTemplate (StringBuffer ctmText) {
        ctmText.append("<CodeTemplate>\n");
        // Everything in the template sits inside a CDATA section; a template that itself contains
        // "]]>" ends the section early.
        ctmText.append("<![CDATA[\n");
        ctmText.append(codeTemplate);
        
        ctmText.append("]]>\n</CodeTemplate>\n");

        return ctmText;        
    }    
    
    private StringBuffer renderDependencies (StringBuffer ctmText) {
        // if we have dependencies to render, write out the Dependencies Element
        if ( depList.size() > 0 ) 
        {
            ctmText.append("<Dependencies>\n");
            Iterator<Dependency> dIter = depList.iterator();
            while ( dIter.hasNext() )
            {
                Dependency d = dIter.next();
                ctmText.append(d.renderDependency());
            }
            ctmText.append("</Dependencies>\n");
        }
        return ctmText;        
    }
    
    private StringBuffer renderRegistration (StringBuffer ctmText) {
        ctmText.append("<Registration>\n");
        
        // With no registration info only an empty Registration element is written, and no GUID is
        // generated.
        if (registrationInfo != null )
        {
            if ( registrationInfo.get("Name") != null )
            {
                ctmText.append("<Name>"+StringEscapeUtils.escapeXml(registrationInfo.get("Name").toString())+"</Name>\n");
            }
            else 
            {
                ctmText.append("<Name></Name>\n");
            }

            if ( registrationInfo.get("Description") != null )
            {
                ctmText.append("<Description>"+StringEscapeUtils.escapeXml(registrationInfo.get("Description").toString())+"</Description>\n");
            }
            else 
            {
                ctmText.append("<Description></Description>\n");
            }
            
            ctmText.append("<GUID>"+getGUID()+"</GUID>\n");
            
            if ( registrationInfo.get("Procedures") != null )
            {
                // The Procedures value is always prefixed with "STP"; with none given the element
                // holds just "STP".
                ctmText.append("<Procedures>STP "+registrationInfo.get("Procedures")+"</Procedures>\n");
            }
            else 
            {
                ctmText.append("<Procedures>STP</Procedures>\n");
            }
            
            ctmText.append("<Version>" + getCTMVersion() + "</Version>\n");
            
            ctmText.append("<Links>\n");
            /**
             * Write out the links in the task
             */
            List<String> links = (List<String>) registrationInfo.get("Links");
            if ( links != null )
            {
                Iterator<String> i = links.iterator();
                while (i.hasNext())
                {
                    String link = i.next();
                    ctmText.append("<Link href=\""+link+"\"></Link>\n");
                }
            }
            ctmText.append("</Links>\n");
        }
        
        ctmText.append("</Registration>\n");
        return ctmText;
    }
    
    private StringBuffer renderMetadata (StringBuffer ctmText) {
        ctmText.append("<Metadata>\n");
        
        // get all of the DataSource elements, start with a fresh map and build it up
        // then merge any map we got on construction with the new one
        Map<String,List<CTMRole>> srcMap = new HashMap<String,List<CTMRole>>();
        // Roles are gathered from the UI elements on every render.
        srcMap = getDataSources ( srcMap );
        // Merging works on a copy of dataSources, which is restored once the metadata is rendered.
        Map<String,List<CTMRole>> stored = dataSources;
        if ( stored != null ) {
            dataSources = new HashMap<String,List<CTMRole>>();
            for ( Map.Entry<String,List<CTMRole>> e : stored.entrySet() ) {
                dataSources.put(e.getKey(), new ArrayList<CTMRole>(e.getValue()));
            }
        }
        mergeDSs (srcMap);
        
        // if we have data sources to write, do it here
        if ( dataSources != null && dataSources.size() > 0 ) {
            ctmText.append("<DataSources>\n");
            
            // iterate over the keyset to get the data sources
            Set<String> keySet = dataSources.keySet();
            // HashMap iteration order is unspecified, so the order of DataSource elements can
            // vary.
            Iterator<String>keyIter = keySet.iterator();
            while ( keyIter.hasNext() ) {
                String key = keyIter.next();
                
                ctmText.append("<DataSource name=\""+key+"\">\n");
                
                List<CTMRole> roles = dataSources.get(key);
                ctmText.append("<Roles>\n"); // this is the container
                Iterator<CTMRole> roleIter = roles.iterator();
                while ( roleIter.hasNext() ) 
                {
                    CTMRole role = roleIter.next();
                    ctmText.append(role.renderXML());
                }
                ctmText.append("</Roles>\n");
                ctmText.append("</DataSource>\n");  
            }               
                            
            ctmText.append("</DataSources>\n");
        }
        
        // append the options element here
        ctmText.append("<Options>\n");
        
        // first, render the option definitions out of the UI elements,
        // then the options owned by the Task
        renderOptions (ctmText);
       
        if ( optionList != null )
        {
            Iterator<CTMOption> ctrlIter = optionList.iterator();
            while ( ctrlIter.hasNext() )
            {
                CTMOption control = ctrlIter.next();
                ctmText.append(control.renderOption());
            }
        }              
        ctmText.append("</Options>\n");
        ctmText.append("</Metadata>\n");
        dataSources = stored;
        return ctmText;
    }
    
    private StringBuffer renderOptions (StringBuffer ctmText) {
        if ( uiList != null )
        {
            Iterator<CTMUIElement> iter = uiList.iterator();
            while ( iter.hasNext() )
            {
                CTMUIElement ui = iter.next();
                ctmText.append(ui.renderOption());
            }
        }
        return ctmText;        
    }
    
    private StringBuffer renderUI (StringBuffer ctmText) {
        // Unlike other sections, UI tags are written without trailing newlines.
        ctmText.append("<UI>");
        if ( uiList != null )
        {
            Iterator<CTMUIElement> iter = uiList.iterator();
            while ( iter.hasNext() )
            {
                CTMUIElement ui = iter.next();
                ctmText.append(ui.renderUI());
            }
        }      
        ctmText.append("</UI>");
        return ctmText;
    }
    
    public List<CTMOption> getOptions () {
        return this.optionList;
    }
    
    /**
     * Fills and returns the same map it is given; each UI element adds its roles by data source
     * name.
     */
    private Map<String,List<CTMRole>> getDataSources (Map<String,List<CTMRole>> sourceMap)
    {
        // we need to look at all of the roles on each control and create a map of lists for each
        Iterator<CTMUIElement> iter = uiList.iterator();
        while ( iter.hasNext() )
        {
            CTMUIElement ui = iter.next();
            ui.gatherRoles(sourceMap);
        }
        return sourceMap;        
    }
    
    /**
     * Merge the dataSources map with a passed in map and 
     * override this.dataSources
     * @param srcMap a Map<String,List<CTMRole>> structure
     */
    private void mergeDSs (Map<String,List<CTMRole>> srcMap )
    {
        // if we don't have a map for this CTM yet, 
        // this one is as good as any
        if ( dataSources == null ) 
        {
            // Copies the outer map only; the lists stay shared with srcMap.
            dataSources = new HashMap<String,List<CTMRole>> (srcMap);
            return;
        }
        
        Set<String> keys = srcMap.keySet();
        Iterator<String> iter = keys.iterator();
        while ( iter.hasNext() ) 
        {
            String key = iter.next();
            
            List<CTMRole> roles = dataSources.get(key);
            if ( roles == null )
            {
                dataSources.put(key,srcMap.get(key));
            }
            else {
                // Appends into the existing list in place; renderMetadata passes a copy, so a
                // list passed in through setDataSources is not changed.
                roles.addAll(srcMap.get(key));
                dataSources.put(key,roles);
            }
        }        
    }
}
