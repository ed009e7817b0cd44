package com.ralnoro.ep.sascoder.rest.representations;

import java.util.Enumeration;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAttribute;

/***************************************************************************************************
 * Class to represent the concats for a given libref
 ****************************************************************************************************/
public class LibrefConcat
{
   @XmlAttribute(name = "engineName")
   private String engineName;   
   @XmlAttribute(name = "engineAttrs")
   private int[] engineAttrs;
   @XmlAttribute(name = "readOnly")
   private boolean readOnly;
   @XmlAttribute(name = "isTemp")
   private boolean isTemp;
   @XmlAttribute(name = "userCreated")
   private boolean  isUserCreated;
   @XmlAttribute(name = "isSequential")
   private boolean  isSequential;
   @XmlAttribute(name = "physicalName")
   private String   physicalName;
   @XmlAttribute(name = "infoProperties")
   private Properties infoProperties;
   
   /*********************************************************************************
    * Set the name of the engine
    * @param engineName
    *********************************************************************************/
   public void setEngineName(String engineName) { this.engineName = engineName; }
   
   /*********************************************************************************
    * Get the name of the engine
    * @return the engine name
    *********************************************************************************/
   public String getEngineName() { return engineName; }
   
   /*********************************************************************************
    * Set the engine attributes
    * @param engineAttrs
    *********************************************************************************/
   public void setEngineAttrs(int[] engineAttrs) { this.engineAttrs = engineAttrs; }
   
   /*********************************************************************************
    * Get the engine attributes
    * @return the engine attributes
    *********************************************************************************/
   public int[] getEngineAttrs() { return engineAttrs; }

   /*********************************************************************************
    * Set the readOnly attribute
    * @param readOnly
    *********************************************************************************/
   public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
   
   /*********************************************************************************
    * Is concat readOnly
    * @return true if read only
    *********************************************************************************/
   public boolean getReadOnly() { return readOnly; }
   
   /*********************************************************************************
    * Is this concat created by the user?
    * @param isUserCreated
    *********************************************************************************/
   public void setUserCreated(boolean isUserCreated) 
   { 
      this.isUserCreated = isUserCreated; 
   }

   /*********************************************************************************
    * True if the concat was UserCreated
    * @return true if user created
    *********************************************************************************/
   public boolean getUserCreated() { return isUserCreated; }
   
   /*********************************************************************************
    * Set the temp attribute
    * @param isTemp
    *********************************************************************************/
   public void isTemp(boolean isTemp) { this.isTemp = isTemp; }
   
   /*********************************************************************************
    * Is concat temporary
    * @return true if temporary
    *********************************************************************************/
   public boolean isTemp() { return isTemp; }
   
   /*********************************************************************************
    * Set the sequential attribute
    * @param isSequential
    *********************************************************************************/
   public void isSequential(boolean isSequential) { this.isSequential = isSequential; }
   
   /*********************************************************************************
    * Is concat sequential
    * @return true if sequential
    *********************************************************************************/
   public boolean isSequential() { return isSequential; }
   
   /*********************************************************************************
    * Set the physicalName string
    * @param physicalName
    *********************************************************************************/
   public void setPhysicalName(String physicalName) { this.physicalName = physicalName; }
   
   /*********************************************************************************
    * Get the physicalName string
    * @return the physical name
    *********************************************************************************/
   public String getPhysicalName() { return physicalName; }

   /*********************************************************************************
    * Set the info properties object
    * @param infoProperties
    *********************************************************************************/
   public void setInfoProperties(Properties infoProperties) { this.infoProperties = infoProperties; }
   
   /*********************************************************************************
    * Get the info properties object
    * @return the info properties
    *********************************************************************************/
   public Properties getInfoProperties() { return this.infoProperties; }
   
   
   /************************************************************************************************
    * Get the value of an info property
    * @param name the name of the property
    *
    * @return the value of the info property
    *************************************************************************************************/
   public String getInfoProperty(String name)
   {
      // Returns "" both when properties are missing and when the key is absent, never null.
      String value = "";
      
      if(infoProperties != null)
      {
    	  value = getInfoProperties().getProperty(name,"");
      }
      
      return value;
   }

   /*********************************************************************************
    * Spew.
    *********************************************************************************/
   public void spew()
   {
      System.out.println("Engine Name  : " + engineName);
      System.out.println("Physical Name: " + physicalName);
      System.out.println("Read Only    : " + readOnly);
      System.out.println("Temp         : " + isTemp);
      System.out.println("Sequential   : " + isSequential);
      
      // Throws if infoProperties was never set.
      Enumeration keys = infoProperties.keys();
      
      while(keys.hasMoreElements())
      {
         String key = keys.nextElement().toString();
         System.out.println("  " + key + ": " + getInfoProperty(key));
      }
   } 
}
