package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyGroup;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.prompts.PromptDefinitionReference;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.util.PromptContentHandler;
import com.ralnoro.util.log.LoggerFactoryInterface;
import com.ralnoro.util.log.log4j.Log4JFactory;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Used to access Property and PropertySet
 * definitions of other metadata definitions.  
 * This definition of the class is not pulic API
 * as most of the features of the Property
 * system are not accessible by the user.
 * To set/get specific properties on an object,
 * use the method:
 * 		setSpecificProperty(name, value)
 * 		OR
 * 		getSpecificProperty(name)
 *
 */
public class PropertyHandler 
{
	// these are more used to store information persistant between calls to the class than for real state
	protected Root			    m_meta 			= null;
	/**
	 * Cached by the constructors and setSetRole; set directly by setPropertySet, created by
	 * createPropertySet, and filled lazily by the get/set property methods when it is still null.
	 */
	protected PropertySet	    m_propSet 		= null;
	protected String		    m_setRole		= "";
	/**
	 * Default true: lookups go through a PropertySet chosen by m_setRole. When false,
	 * getPropertySet always returns null and getPropertyList reads the parent's own properties.
	 */
	protected boolean		    m_usePropertySet	= true;
	/**
	 * When true, getPropertyList reads getSetProperties() of the set instead of getProperties();
	 * this flag is checked before m_usePropertySet.
	 */
	protected boolean		    m_useSetProperties	= false;
	
	/**
	 * Booleans are stored as these strings; stringToBoolean compares them case-insensitively.
	 */
	public static final String VALUE_TRUE	            = "YES";
	public static final String VALUE_FALSE	            = "NO";
	public static final String PROPERTY_NAME_SYSTEM_OPTIONS   = "SystemOptions";
	public static final String PROPERTY_ROLE_SYSTEM_OPTIONS   = "SYSTEM";
	
	/*----------------------*/
	/*   Constructors       */
	/*----------------------*/
	/**
	 * Used to access Property and PropertySet
	 * definitions of other metadata definitions.  
	 * This definition of the class is not pulic API
	 * as most of the features of the Property
	 * system are not accessible by the user.
	 * To set/get specific properties on an object,
	 * use the method:
	 * 		setSpecificProperty(name, value)
	 * 		OR
	 * 		getSpecificProperty(name)
	 */
	public PropertyHandler()
	{ }
	
	/**
	 * Used to access Property and PropertySet
	 * definitions of other metadata definitions.  
	 * This definition of the class is not pulic API
	 * as most of the features of the Property
	 * system are not accessible by the user.
	 * To set/get specific properties on an object,
	 * use the method:
	 * 		setSpecificProperty(name, value)
	 * 		OR
	 * 		getSpecificProperty(name)
	 * 
	 * @param meta		parent object to handle the properties of
	 */	
	public PropertyHandler(Root meta)
	{ m_meta = meta; }

	/**
	 * Used to access Property and PropertySet
	 * definitions of other metadata definitions.  
	 * This definition of the class is not pulic API
	 * as most of the features of the Property
	 * system are not accessible by the user.
	 * To set/get specific properties on an object,
	 * use the method:
	 * 		setSpecificProperty(name, value)
	 * 		OR
	 * 		getSpecificProperty(name)
	 * 
	 * @param meta		parent object to handle the properties of
	 * @param setRole	Role of the PropertySet to handle
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */	
	public PropertyHandler(Root meta, String setRole) throws MdException, RemoteException
	{
		// m_setRole must be assigned before getPropertySet runs, because that lookup matches on
		// it.
		m_meta 		= meta;
		m_setRole 	= setRole;
		m_propSet 	= getPropertySet();
	}

	/**
	 * Used to access Property and PropertySet
	 * definitions of other metadata definitions.  
	 * This definition of the class is not pulic API
	 * as most of the features of the Property
	 * system are not accessible by the user.
	 * To set/get specific properties on an object,
	 * use the method:
	 * 		setSpecificProperty(name, value)
	 * 		OR
	 * 		getSpecificProperty(name)
	 * 
	 * @param meta				parent object to handle the properties of
	 * @param setRole			Role of the PropertySet to handle
	 * @param useSetProperties	true means make changes to properties on the PropertySets
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */	
	public PropertyHandler(Root meta, String setRole, boolean useSetProperties) throws MdException, RemoteException
	{
		m_meta 			= meta;
		m_setRole 		= setRole;
		// Not used by getPropertySet, so the order here only matters for m_setRole.
		m_useSetProperties	= useSetProperties;
		m_propSet 		= getPropertySet();
	}
	
	/**
	 * Used to access Property and PropertySet
	 * definitions of other metadata definitions.  
	 * This definition of the class is not pulic API
	 * as most of the features of the Property
	 * system are not accessible by the user.
	 * To set/get specific properties on an object,
	 * use the method:
	 * 		setSpecificProperty(name, value)
	 * 		OR
	 * 		getSpecificProperty(name)
	 * 
	 * @param meta				parent object to handle the properties of
	 * @param usePropertySet	force the use of the PropertySet API
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */	
	public PropertyHandler(Root meta, boolean usePropertySet) throws MdException, RemoteException
	{
		m_meta 			= meta;
		// With false, the following getPropertySet call returns null, so m_propSet stays null and
		// property access goes to the parent directly.
		m_usePropertySet 	= usePropertySet;
		m_propSet 		= getPropertySet();
	}
	
	/*----------------------*/
	/*   Access Set Methods */
	/*----------------------*/	
	/**
	 * Set the parent object to handle the properties of
	 * @param meta parent object to handle the properties of
	 */
	public void setParent(Root meta)
	{ m_meta = meta; }
	
	/**
	 * Get the parent object to handle the properties of
	 * @return returns the root object of this property handler
	 * @throws java.rmi.RemoteException		remote exception
	 * @throws MdException					mdexception
	 */
	public Root getParent() throws MdException, RemoteException
	{ return m_meta; }

	/**
	 * set the PropertySet to use the properties of
	 * @param set PropertySet to use
	 */
	public void setPropertySet(PropertySet set)
	{ m_propSet = set; }
	
	/**
	 * Set the Role of the PropertySet that the PropertyHandler is to handle properties of
	 * @param setRole Role of the PropertySet to handle
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public void setSetRole(String setRole) throws MdException, RemoteException
	{
		m_setRole 		= setRole;
		// Changing the role re-resolves the cached set. If no set has that role, m_propSet becomes
		// null and a set created earlier is dropped from this handler.
		m_propSet 		= getPropertySet();
	}
	
	/**
	 * Get the Role of the PropertySet that the PropertyHandler is to handle properties of
	 * @return the Set Role of the PropertySet that the PropertyHandler is to handle properties of
	 */
	public String getSetRole()
	{ return m_setRole; }
	
	/**
	 * Used to set the usage of the class to the PropertySet API instead of the
	 * Property API.
	 * @param usePropertySet  force the use of the PropertySet API
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public void setUsePropertySet(boolean usePropertySet) throws MdException, RemoteException
	{ m_usePropertySet = usePropertySet; }
	
	/**
	 * Used to get the usage of the class to the PropertySet API instead of the
	 * Property API.
	 * @return the API to use for handling property list
	 */
	public boolean getUsePropertySet()
	{ return m_usePropertySet; }
	
	/**
	 * set SetProperty usage instead of Property
	 * @param useSetProperties true will cause the PropertySet's API to attempt to be used.
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public void setUseSetProperties(boolean useSetProperties) throws MdException, RemoteException
	{ m_useSetProperties = useSetProperties; }

	/**
	 * get SetProperty usage instead of Property
	 * @return true if using setproperities instead of setproperty
	 */
	public boolean getUseSetProperties()
	{ return m_useSetProperties; }
	
	/*--------------------------*/
	/*   Get Information Methods*/
	/*--------------------------*/
	/**
	 * Get the PropertySet object on the current Parent and Set role
	 * @return the PropertySet being handled by the PropertyHandler
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public PropertySet getPropertySet() throws MdException, RemoteException
	{
		
		// With no parent or with PropertySets disabled, no lookup happens and the result is null.
		if(m_meta!=null && m_usePropertySet)
		{
			AssociationList lSets = m_meta.getPropertySets();
			PropertySet propSet = null;  // initial state is not found
			
			// check for no set
			if(lSets==null)
				return propSet;
			
			// find the set with the Role
			for(int i=0; i<lSets.size(); i++)
			{
				// roles are not case sensitive
				if(((PropertySet)lSets.get(i)).getSetRole().compareToIgnoreCase(m_setRole)==0)
				{
					// The first set whose role matches wins, so duplicate roles after it are never
					// seen. A set with a null role would throw here.
					propSet = (PropertySet)lSets.get(i);
					break;
				}
			}
			
			return propSet;  // this contains the found sets OR null if not found
		}
		else
			return null;
	}
	
	/**
	 * Get a List pointer to the properties of the Option Set
	 * @return the list of properties from the Property Handler object
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public AssociationList getPropertyList() throws MdException, RemoteException
	{
		AssociationList lProps = null;
		
		// check to see that we have either a PropertySet or we are supposed to use only Properties
		if( (m_useSetProperties || m_usePropertySet) && m_propSet == null)
			return lProps;
		
		// If both flags are false, m_meta must not be null, or the call below throws.
		if(m_useSetProperties)
			lProps = m_propSet.getSetProperties();
		else if(m_usePropertySet)
			lProps = m_propSet.getProperties();
		else
			lProps = m_meta.getProperties();
		
		return lProps;		
	}

	/**
	 * Create a property group with the given name
	 * @param groupName	name of the new group
	 * @return returns the new PropertyGroup
	 * @throws java.rmi.RemoteException		remote exception
	 * @throws MdException					mdexception
	 */
	public PropertyGroup createPropertyGroup(String groupName) throws MdException, RemoteException
	{
        // Groups are only made in PropertySet mode with a resolved set. A null return means
        // nothing was created.
        if(m_meta==null || m_propSet==null || !m_usePropertySet)
            return null;
        
        // try to get the existing group and if exists return it.
		PropertyGroup propGroup = getPropertyGroup(groupName);
        if(propGroup == null)
        {
	        // create group and set name
			propGroup =  (PropertyGroup)Workspace.getMdFactory().createComplexMetadataObject(m_meta.getObjectStore(), null, groupName, "PropertyGroup", m_meta.getRepositoryID(), null);
			// add group to the set's collection so later lookups find it
			m_propSet.getGroups().add(propGroup);
        }
		return propGroup;		        
    }
    
	/**
	 * Get the PropertyGroup object with the given name
	 * @param groupName	name of the PropertyGroup to find
	 * @return returns the property group
	 * @throws java.rmi.RemoteException		remote exception
	 * @throws MdException					mdexception
	 */
	public PropertyGroup getPropertyGroup(String groupName) throws MdException, RemoteException
	{
        // Only m_propSet is searched, so this does not depend on m_usePropertySet. A null
        // groupName throws in the loop if any group exists.
        if(m_meta==null || m_propSet==null)
            return null;


        AssociationList lGroups = m_propSet.getGroups();
        PropertyGroup propGroup = null;  // initial state is not found
        
        // check for no groups
        if(lGroups==null)
            return propGroup;
        
        // find the group with the name
        for(int i=0; i<lGroups.size(); i++)
        {
			// compare the groupname - not case sensitive
            if(((PropertyGroup)lGroups.get(i)).getName().compareToIgnoreCase(groupName)==0)
            {
                propGroup = (PropertyGroup)lGroups.get(i);
                break;
            }
        }
        return propGroup;  // this contains the found groups OR null if not found
    }
    
	/**
	 * Create a PropertySet on the current Parent and Set role.
	 * Overload of createPropertySet( boolean createNew )
	 * @return returns the PropertySet created
	 * 
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public PropertySet createPropertySet() throws MdException, RemoteException
	{
		if(m_meta!=null && m_usePropertySet)
		{	
			// Only the first call does work. getPropertySet looks up an existing set with the role
			// before createPropertySet(false) builds one, so repeated calls do not add duplicate
			// sets.
			if(m_propSet==null)
			{
				m_propSet = getPropertySet();
				createPropertySet(false);
			}
			return m_propSet;
		}
		else
			return null;
	}

	/**
	 * Create a PropertySet on the current Parent and Set role.
	 * @param createNew if true, then create a completely new PropertySet,
	 * otherwise only create one if no PropertySet is currently held.
	 * @return returns the PropertySet created
	 * 
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public PropertySet createPropertySet(boolean createNew) throws MdException, RemoteException
	{		
		// if we should always create a new one or if we do not know what the old
		// one using setRole may be - create it here
		if(createNew || m_propSet==null)
		{
			// The set is named after its role. m_meta must be non-null here, unlike in the no-arg
			// overload, which checks it.
			m_propSet =  (PropertySet)Workspace.getMdFactory().createComplexMetadataObject(m_meta.getObjectStore(), null, m_setRole, "PropertySet", m_meta.getRepositoryID(), null);
			m_propSet.setSetRole(m_setRole);
		
			// add set to parent's collection - this is like adding to a list
			m_meta.getPropertySets(false).add(m_propSet);		
		}
		return m_propSet;
	}
	
	/**
	 * get the PropertySet handled by this PropertyHandler object
	 * @return return the PropertySet handled by this PropertyHandler object
	 */
	public PropertySet getHandlerPropertySet()
	{
		return m_propSet;
	}

	/**
	 * Method to retrieve an option set string that is delimited by space and
	 * can be directly used as the SAS Options string.
	 * @return returns an option set string that is delimited by space and
	 * can be directly used as the SAS Options string.
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public String getOptionsString() throws MdException, RemoteException
	{ return getOptionsString("");}

	/**
	 * Method to retrieve an option set string that is delimited by space and
	 * can be directly used as the SAS Options string.
	 * @param propertyRole role of properties to gather string (specified on creation of PropertySet)
	 * @return returns an option set string that is delimited by space and
	 * can be directly used as the SAS Options string.
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public String getOptionsString(String propertyRole) throws MdException, RemoteException
	{
		// no property list available
		if(m_propSet==null && m_usePropertySet)
		{
				// Lazily resolve the set. Returning "" here means a missing set reads the same as
				// a set without properties.
				m_propSet = getPropertySet();
				if(m_propSet==null)
					return "";	
		}
		
		
		AssociationList lProps = getPropertyList();
		
		// no list - return empty string
		if(lProps == null)
			return "";
		
		StringBuffer propList = new StringBuffer();
		Property iProp;
		
		// Wrap limit in characters; it is checked before each append, so a line may pass 50 by one
		// whole option.
		int stringLength = 50;   // wrap after 50 characters
		
		for(int i=0; i< lProps.size(); i++)
		{
			iProp = (Property)lProps.get(i);
			
			// role must match to gather string (or no role requested)
			if (iProp.getPropertyRole().compareToIgnoreCase(propertyRole)!= 0 && (propertyRole.trim()).compareTo("")!= 0)
				continue;

			// We should have the object we want to write
			String defaultValue = getDefaultValue(iProp);			

			// do not print out empty values or values starting with DEFAULT
		    if ((defaultValue.trim()).compareToIgnoreCase("") != 0 )
			{
				// Values such as "DEFAULT" or "Default_x" are left out, so the server default
				// applies.
				if (!(defaultValue.toUpperCase().startsWith("DEFAULT")))
				{
					// word wrap - once the statement is longer than 50 characters add a new line
					if(propList.length()>stringLength )
					{
						propList.append("\n   ");  // indent the continued line
						stringLength= 50;
					}
					
					// use value
					if(iProp.getUseValueOnly() != 0)
						propList.append(" ").append(defaultValue);
					
					// use assign option string
					else if(iProp.getUseValueOnly() == 0)
					{
						// Empty or blank delimiter falls back to "=", e.g. name "LS", value "80"
						// gives " LS=80".
						String delim = iProp.getDelimiter();
						if((delim.trim()).compareTo("") == 0)
							delim = "=";
						
						propList.append(" ").append(iProp.getPropertyName()).append(delim).append(defaultValue);
					}
				}
			}			
		}
		// if length > 0 then remove the beginning space
		if(propList.length()>0)
			return propList.substring(1);

		return "";
	}

	/**
	 * This method is used to retrieve a specific option value from the PropertySet.
	 * @param propertyName	Name of the Property to retrieve
	 * @see #getSpecificProperty
	 * @return returns the option value for the specified Property name, "" if no value
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public String getSpecificOptionValue(String propertyName) throws MdException, RemoteException
	{ return getSpecificOptionValue(propertyName, null); }

	/**
	 * This method is used to retrieve a specific option value from the PropertySet.
	 * @param propertyName	Name of the Property to retrieve
	 * @param defaultValue	Default value to return if the Property is not found (null means "")
	 * @see #getSpecificProperty
	 * @return returns the option value for the specified Property name
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public String getSpecificOptionValue(String propertyName, String defaultValue) throws MdException, RemoteException
	{
		Property iProp = getSpecificProperty(propertyName);
		// A found property always wins, even when its value is empty; defaultValue is only used
		// when the property is missing.
		String returnValue = ""; // Initialize to empty as no object is necessarily found
		
		// We have an Option with a value - return it
		if(iProp != null)
			returnValue = getDefaultValue(iProp);
		// We don't have an Option with a value - if default value is not null, return it.
		else if (defaultValue != null)
			returnValue = defaultValue;
		
		return returnValue;
	}
  
	/**
	* This method is used to retrieve a default value from a specific property
	* @param iProp contains a specific Property object
	*/
	protected String getDefaultValue(Property iProp) 
	{
	    String returnValue = ""; // Initialize to empty as no object is necessarily found
	    String propertyDefaultValue;
	    
		try {
			// A null default value throws in the getBytes call inside getObjectForXML and then in
			// the fallback's trim. That second exception is not a RemoteException, so it reaches
			// the caller.
			propertyDefaultValue = iProp.getDefaultValue();
			PromptDefinitionReference defReference = null;
			try {
				// the value may be a prompt definition stored as XML - if so use the prompt's value
				defReference = (PromptDefinitionReference) getObjectForXML(propertyDefaultValue);
				Object value = defReference.getValue();
				if (value != null)
					returnValue = value.toString();
			} 
			
			catch (Exception exc)
			{
				// not a prompt definition - the default value is just a plain string
				returnValue	= propertyDefaultValue.trim();
			}
		} catch (RemoteException ex) {
			//leaving the return value as "" when something goes really bad
			Workspace.handleRemoteException(ex);
		}
		return returnValue;
	}

	/**
	 * This method is used to retrieve a specific property of the PropertySet (the Property itself instead of the Value)
	 * @param propertyName		Name of the Property to retrieve
	 * @see #getSpecificOptionValue
	 * @return returns the option value for the specified Property name
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public Property getSpecificProperty(String propertyName) throws MdException, RemoteException
	{
		// no property list available
		if(m_propSet==null && m_usePropertySet)
		{
				m_propSet = getPropertySet();
				if(m_propSet==null)
					return null;
		}
		
		
		// Same list rules as getOptionsString. The first case-insensitive name match is returned
		// and later duplicates are ignored.
		AssociationList lProps = getPropertyList();
		Property iProp;
		Property iProperty = null;
		
		if(lProps==null)
			return iProperty;
		
		
		for(int i=0; i<lProps.size(); i++)
		{
			iProp = (Property)lProps.get(i);
			
			// only return if found ( not-case sensitive )
			if (iProp.getPropertyName().compareToIgnoreCase(propertyName)==0)
			{
				iProperty = iProp;
				break;
			}
		}
		
		return iProperty;
	}
	
	
	/*-------------------------*/
	/*   Set Information Methods*/
	/*-------------------------*/
	
	/**
	 * This method is used to set a specific property of the PropertySet (the Property itself instead of the Value).
	 * If the Property doesn't exist, create it.
	 * This is a convenience wrapper to the other setSpecificProperty.
	 * @param option				Name of the Property to set
	 * @param value					Property Default Value (default Null). 
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public void setSpecificProperty(String option, String value) throws MdException, RemoteException
	{
		// 12 is passed as the SQL type and -1 means "use value only" (the setter turns it into 1).
		setSpecificProperty(option, value, null, null, -1, null, 12);
	}

	/**
	 * This method is used to set a specific property of the PropertySet (the Property itself instead of the Value).
	 * If the Property doesn't exist, create it.
	 * This is a convenience wrapper to the other setSpecificProperty.
	 * @param option				Name of the Property to set
	 * @param value					Property Default Value (default Null)
	 * @param propertyRole	Property Role (default Null we update if not empty). 
	 * @param sqlType		SQL Type (12 - default)
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public void setSpecificProperty(String option, String value, String propertyRole, int sqlType) throws MdException, RemoteException
	{
		setSpecificProperty(option, value, propertyRole, null, -1, null, sqlType);
	}
	
	
	/**
	 * This method is used to set a specific property of the PropertySet (the Property itself instead of the Value).
	 * If the Property doesn't exist, create it.
	 * This is a convenience wrapper to the other setSpecificProperty.
	 * @param option				Name of the Property to set
	 * @param value					Property Default Value (default Null)
	 * @param propertyRole	Property Role (default Null we update if not empty). 
	 * @param delimiter		If Use Value Only set to false, this is the delimiter used.  (we update if not empty)
	 * @param useValueOnly	(0)delimited key/value pair, (1)value only, (default -1 we update if not empty)
	 * @param propType		This is the metadata object that represents the type of the property
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public void setSpecificProperty(String option, String value, String propertyRole, String delimiter, int useValueOnly, PropertyType propType) throws MdException, RemoteException
	{
		setSpecificProperty(option, value, propertyRole, delimiter, useValueOnly, propType, 12);
	}
	
	
	/**
	 * This method is used to set a specific property of the PropertySet (the Property itself instead of the Value).
	 * If the Property doesn't exist, create it.
	 *
	 * @param propertyName	Name of the Property to set
	 * @param value					Property Default Value (default Null)
	 * @param propertyRole	Property Role (default Null we update if not empty). 
	 * @param delimiter		If Use Value Only set to false, this is the delimiter used.  (we update if not empty)
	 * @param useValueOnly	(0)delimited key/value pair, (1)value only, (default -1 we update if not empty)
	 * @param propType		This is the metadata object that represents the type of the property
	 * @param sqlType		SQL Type (12 - default)
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public void setSpecificProperty(String propertyName, String value, String propertyRole, String delimiter, int useValueOnly, PropertyType propType, int sqlType) throws MdException, RemoteException
	{
		// The object name and the property name are the same in this overload, and no PropertyType
		// is created automatically.
		setSpecificProperty(propertyName, propertyName, value, propertyRole, delimiter, useValueOnly, propType, sqlType, false);
	}
	
	/**
	 * This method is used to set a specific property of the PropertySet (the Property itself instead of the Value).
	 * If the Property doesn't exist, create it.
	 *
	 * @param name			Name of the Property object. This is the name property of the Property object.
	 * @param propertyName	Name of the Property to set
	 * @param value					Property Default Value (default Null)
	 * @param propertyRole	Property Role (default Null we update if not empty). 
	 * @param delimiter		If Use Value Only set to false, this is the delimiter used.  (we update if not empty)
	 * @param useValueOnly	(0)delimited key/value pair, (1)value only, (default -1 we update if not empty)
	 * @param propType		This is the metadata object that represents the type of the property
	 * @param sqlType		SQL Type (12 - default)
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public void setSpecificProperty(String name, String propertyName, String value, String propertyRole, String delimiter, int useValueOnly, PropertyType propType, int sqlType) throws MdException, RemoteException
	{
		setSpecificProperty(name, propertyName, value, propertyRole, delimiter, useValueOnly, propType, sqlType, false);
	}
	
	/**
	 * This method is used to set a specific property of the PropertySet (the Property itself instead of the Value).
	 * If the Property doesn't exist, create it.
	 *
	 * @param name			Name of the Property object. This is the name property of the Property object.
	 * @param propertyName	Name of the Property
	 * @param value					Property Default Value (default Null)
	 * @param propertyRole	Property Role (default Null we update if not empty). 
	 * @param delimiter		If Use Value Only set to false, this is the delimiter used.  (we update if not empty)
	 * @param useValueOnly	(0)delimited key/value pair, (1)value only, (default -1 we update if not empty)
	 * @param propType		This is the metadata object that represents the type of the property
	 * @param sqlType		SQL Type (12 - default)
	 * @param createPropertyType True if a new PropertyType object should be created when propType is null
	 * @throws MdException					mdexception
	 * @throws java.rmi.RemoteException		remote exception
	 */
	public void setSpecificProperty(String name, String propertyName, String value, String propertyRole, String delimiter, int useValueOnly, PropertyType propType, int sqlType, boolean createPropertyType) throws MdException, RemoteException
	{	
		// usage of setProperty instead of property
		if(m_propSet==null && m_usePropertySet)
		{
				// Writing is the one path that creates a missing set, via createPropertySet, which
				// returns null when there is no parent.
				m_propSet = getPropertySet();
				// create a new one if none exists
				if(m_propSet==null)
					m_propSet = createPropertySet();
				
				// make sure we have a PropertySet to modify
				if(m_propSet==null)
					return;
		}
		
		
		AssociationList lProps = getPropertyList();
		Property iProp;
		Property iProperty = null;
		
		// find the property with the PropertyName
		if(lProps!=null)
		{
			for(int i=0; i<lProps.size(); i++)
			{
				iProp = (Property)lProps.get(i);
				
				// only return if found ( not-case sensitive )
				if (iProp.getPropertyName().compareToIgnoreCase(propertyName)==0)
				{
					iProperty = iProp;
					break;
				}
			}
		}
		
		String currentValue = "";
		// we did not find the property - so let's create it - use Value Only
		if(iProperty==null)    // no property found to associate - need to create one - or return - check for empty value - don't create if that is the case
		{
			// A missing property with a null value is not created; a null value cannot be used to
			// delete a property.
			if(value==null)
				return;
		
			// The object's Name is `name`, while lookups match on PropertyName, so both must be
			// set consistently.
			iProperty = (Property) Workspace.getMdFactory().createComplexMetadataObject(m_meta.getObjectStore(), null, name, "Property", m_meta.getRepositoryID(), null);
			
			// auto create the PropertyType if one not specified
			if(propType == null && createPropertyType)
			{
				propType =  (PropertyType) Workspace.getMdFactory().createComplexMetadataObject(m_meta.getObjectStore(), null, propertyName, "PropertyType", m_meta.getRepositoryID(), null);
				propType.setSQLType(sqlType);
			}
			// propType can still be null here, and a null owning type is then set.
			iProperty.setOwningType(propType);
		}
		else
			currentValue = iProperty.getDefaultValue();
		
		// make sure it is different before setting - saves a little church
		if(!currentValue.equalsIgnoreCase(value))
		{
			if (value==null) value = "";   // make properties not null
			iProperty.setDefaultValue(value);
		}
		
		// assign options to object and propertySet - add it to the list
		
		// apply defaults if none on insert - if modifying - don't set if no value passed in
		if(useValueOnly < 0)
			useValueOnly = 1;
		if(delimiter==null && useValueOnly==0)
			delimiter = "=";
		else if(delimiter==null)
			delimiter = "";
		
		// set target - should be included - but no harm here
		if(m_useSetProperties)
			iProperty.setAssociatedPropertySet(m_propSet);			// associate property with the Collection
		else if(m_usePropertySet)
			iProperty.setAssociatedObject(m_propSet);
		else
			iProperty.setAssociatedObject(m_meta);
		
	
		iProperty.setPropertyName(propertyName);
		iProperty.setUseValueOnly(useValueOnly);				// set the delimiter or use value only
		iProperty.setDelimiter(delimiter);						// set the delimiter or not
		iProperty.setSQLType(sqlType);
		
		// do not set PropertyRole for options
		if( (propertyRole != null) && ((propertyRole.trim()).compareTo("")!= 0) && ((propertyRole.toUpperCase()).compareTo("INPUT")!= 0) )
			iProperty.setPropertyRole(propertyRole);	
	}

	/**
	 * Utiliy method to reduce code when getting the Boolean equivalent of the String representation of a property value
	 * @param value		String value of the boolean information
	 * @return Boooean representation of the value passed in.
	 */
	public boolean stringToBoolean(String value)
	{ return stringToBoolean(value, false); }
	
	/**
	 * Utiliy method to reduce code when getting the Boolean equivalent of the String representation of a property value
	 * @param defaultValue The default value of the Property.
	 * @param value		String value of the boolean information
	 * @return Boooean representation of the value passed in
	 */
	public boolean stringToBoolean(String value, boolean defaultValue)
	{
		// A null value throws. Any text other than YES or NO returns defaultValue.
		if(value.compareToIgnoreCase(VALUE_FALSE) == 0)
			return false;
		else if(value.compareToIgnoreCase(VALUE_TRUE) == 0)
			return true;
		else 
			return defaultValue;
	}
	
	/**
	 * Utility method to reduce code when getting the String representation of a boolean value
	 * @param value		boolean value of the boolean information
	 * @return String representation of boolean value passed in
	 */
	public String booleanToString(boolean value)
	{ return booleanToString(value, VALUE_FALSE); }
	
	/**
	 * Utility method to reduce code when getting the String representation of a boolean value
	 * @param defaultValue The default value of the Property.
	 * @param value		boolean value of the boolean information
	 * @return String representation of boolean value passed in
	 */
	public String booleanToString(boolean value, String defaultValue)
	{
			// Only true or false can reach here, so defaultValue is never returned.
			if(value == true)
				return VALUE_TRUE;
			else if(value == false)
				return VALUE_FALSE;
			else 
				return defaultValue;
	}
	
	/**
	 * Associates a Transformation object to think of as a property with a list of metadata object for
	 * the value as an alternative to a string property value.
	 * 
	 * @param mdStore - the MdObjectStore to add this to (for memory purposes)
	 * @param option - the option/name value for thie metadata object
	 * @param inObject - the CMetadata object to add
	 * 
	 * @throws MdException
	 */	
	public void setPropertyMetadataObject(MdObjectStore mdStore, String option, CMetadata inObject) throws MdException, RemoteException
	{
		// 2000 is the SQL type used for metadata-object properties, unlike the 12 used for plain
		// strings.
		setPropertyMetadataObject(mdStore, option, inObject, 2000);
	}
	
	/**
	 * Associates a Transformation object to think of as a property with a list of metadata object for
	 * the value as an alternative to a string property value.
	 * 
	 * @param mdStore - the MdObjectStore to add this to (for memory purposes)
	 * @param option - the option/name value for thie metadata object
	 * @param inObject - the CMetadata object to add
	 * @param sqlType - the SQL Type of the property
	 * 
	 * @throws MdException
	 */	
	public void setPropertyMetadataObject(MdObjectStore mdStore, String option, CMetadata inObject, int sqlType) throws MdException, RemoteException
	{
		// create an object list and call the method that does it all
		List objList = new ArrayList();
		// A null object gives an empty list, which removes any existing Transformation below.
		if(inObject!=null)
			objList.add(inObject);
		// By default the property's string value is the option name itself.
		setPropertyMetadataObjects(mdStore, option, objList, sqlType, option);
	}
	
	/**
	 * Associates a Transformation object to think of as a property with a list of metadata object for
	 * the value as an alternative to a string property value.
	 * 
	 * @param mdStore	- the MdObjectStore to add this to (for memory purposes)
	 * @param option	- the option/name value for thie metadata object
	 * @param inObjects - the List value of objects
	 * 
	 * @throws MdException
	 */	
	public void setPropertyMetadataObjects(MdObjectStore mdStore, String option, List inObjects) throws MdException, RemoteException
	{
		setPropertyMetadataObjects(mdStore, option, inObjects, 2000, option);
	}
	
	/**
	 * Associates a Transformation object to think of as a property with a list of metadata object for
	 * the value as an alternative to a string property value.
	 * 
	 * @param mdStore	- the MdObjectStore to add this to (for memory purposes)
	 * @param option	- the option/name value for thie metadata object
	 * @param inObjects - the List value of objects
	 * @param sqlType - the SQL Type of the property
	 * @param value - the string value stored on the property
	 * 
	 * @throws MdException
	 */	
	public void setPropertyMetadataObjects(MdObjectStore mdStore, String option, List inObjects, int sqlType, String value) throws MdException, RemoteException
	{
		// Writes or updates the property first, with role "" (not written), delimiter "",
		// value-only 1 and no PropertyType. A null value on a missing property creates nothing,
		// and prop below is then null.
		setSpecificProperty(option, option, value, "", "", 1, null, sqlType, false);
		
		Property prop = getSpecificProperty(option);

		Transformation trans = null;
		
		// check by elements to save room
		if(prop!=null)
		{
			// find the Transformation
			for(int i=0; i<prop.getSpecTargetTransformations().size() && trans==null; i++)
			{
				if(prop.getSpecTargetTransformations().get(i).getCMetadataType().equals("Transformation"))
					trans = (Transformation)prop.getSpecTargetTransformations().get(i);
			}
		
			// if we have objects to add - let's do that - find or create the Transformation
			if(inObjects!=null && !inObjects.isEmpty())
			{
				// get the Transformation object for the property
				if(trans==null)
				{
					// need to create one and add to the property
					trans = (Transformation)Workspace.getMdFactory().createComplexMetadataObject(mdStore, option, "Transformation", prop.getRepositoryID());
					trans.setTransformRole(option);
					prop.getSpecTargetTransformations().add(trans);
				}			
			
				// we have the Transformation - we just want the SAME metadata setup each time.
				// so if we already have one referenced, remove it and then add the source list back
				trans.getSourceSpecifications().removeAllElements();
				trans.getSourceSpecifications().addAll(inObjects);
			}
			// else if we don't have any sources in the passed in list but we have something existing, the delete it
			else if(trans != null)
			{
				MdObjectStore store = trans.getObjectStore();
				// An empty or null list deletes the Transformation from its store, but the
				// property itself stays.
				store.removeObjectFromStore(trans, null);
			}
		}
	}

	/**
	 * Retrieves the metadata object that was associated with the specific property name.
	 * Note that this only retrieves one object but may have to be handled by (see method)
	 * getPropertyMetadataObjects(String propertyName)
	 * 
	 * @param propertyName - the name of the property
	 * 
	 * @throws MdException
	 */
	public CMetadata getPropertyMetadataObject(String propertyName) throws MdException, RemoteException
	{
		CMetadata meta = null;
		List metaList = getPropertyMetadataObjects(propertyName);
		if(metaList!=null && metaList.size()>0)
			meta = (CMetadata)metaList.get(0);
		return meta;
	}

	/**
	 * Retrieves the metadata object(s) that was associated with the specific property name.
	 * 
	 * @param propertyName - the name of the property
	 * 
	 * @throws MdException
	 */
	public List getPropertyMetadataObjects(String propertyName) throws MdException, RemoteException
	{
		List metaList = new ArrayList();
		Property prop = getSpecificProperty(propertyName);
		
		// check by elements to save room
		if(prop!=null)
		{
			for(int i=0; i<prop.getSpecTargetTransformations().size(); i++)
			{
				// Sources of every Transformation target are gathered in order; the list is empty,
				// never null, when nothing is found.
				if(((Root)prop.getSpecTargetTransformations().get(i)).getCMetadataType().equals("Transformation"))
				{
					Transformation trans = (Transformation)prop.getSpecTargetTransformations().get(i);
					if(!trans.getSourceSpecifications().isEmpty())
						metaList.addAll(trans.getSourceSpecifications());
				}
			}
		}
		return metaList;
	}
	
	/**
	 * This will get a single object or a list of objects depending on the parameter.
	 * propertySql type is only valid when checking for Objects
	 */
	public Object getSpecificOptionObjectValue(String propertyName, int sqlType, boolean isMetadata, boolean isList) throws MdException, RemoteException
	{
		Object object = null;
		List objs;
		// get the property - if not null
		Property prop = getSpecificProperty(propertyName);
		if(prop!=null)
		{
			if(isMetadata) // check for objects instead of plain old strings
			{
				// we can have either one or many - let's get them all and then determine the need later
				objs = getPropertyMetadataObjects(propertyName);
			
				// if the type doesn't match and the List is empty, return just the string value
				if(prop.getSQLType()!=sqlType && (objs==null || objs.isEmpty()))
					object = getSpecificOptionValue(propertyName);
				// send back the object depending on type we want
				else if(!isList && !objs.isEmpty()) // if list is false and we have a list
					object = objs.get(0);
				else // else if it is a list, or if it isn't and the List is empty.
					object = objs;
			}
			else
				object = getSpecificOptionValue(propertyName);
		}
		return object;
	}
	
	/**
	* This method will create a prompt object from the XML passed in
	* 
	* @param xml String containing the xml passed in
	* @return returns an Object from the XML passed in
	*/
	public static Object getObjectForXML(String xml) throws SAXException, java.io.IOException, javax.xml.parsers.ParserConfigurationException 
	{
	     String encoding = "UTF-8";
	     Object obj = null;

	     // Create a byte input stream
		 InputStream  stream   = new ByteArrayInputStream(xml.getBytes(encoding));

	     // Parse the XML from the input stream
		try {
	          com.ralnoro.util.log.LoggerFactoryInterface loggerFactory = new Log4JFactory();
	          PromptsReadingContext rc = PersistenceFactory.newReadingContext(loggerFactory);

	          SAXParserFactory factory = SAXParserFactory.newInstance();
	          // Validation is on, so a DTD error is reported to the handler, which decides whether
	          // it is fatal.
	          factory.setValidating(true);
	          factory.setNamespaceAware(true);
	          // do not resolve external entities
	          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	          
	          SAXParser parser = factory.newSAXParser();
	          PromptContentHandler handler = PromptContentHandler.newHandler(loggerFactory, rc);
	
	          Reader reader = new InputStreamReader(stream, encoding);
	          InputSource source = new InputSource( reader );
	          // The first pass only checks that the XML is well-formed, so non-prompt strings fail
	          // before any object is built.
	          parser.parse( source, handler );

	          // Parse again to create the object
	          stream.reset();
	          reader = new InputStreamReader(stream, encoding);
	          obj = PromptUtil.newObjectFromXML(reader, null, rc);

	     } 
		finally 
		{ 
			stream.close();
		}
	     
	    return obj;
	}
}
