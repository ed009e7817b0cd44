/*
 * Carries one license entry for XML binding, with a product number and a minimum and maximum
 * version held as strings; each is written as an attribute of the license element through its
 * annotated getter, and the setters fill the fields when reading.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="license")
public class License
{
   /**
    * Attributes are mapped through the java bean getters.
    */
   private String productNumber = null;
   private String minimumVersion = null;
   private String maximumVersion = null;

   @XmlAttribute
   public String getMinimumVersion() { return minimumVersion; }
   public void setMinimumVersion(String minimumVersion) { this.minimumVersion = minimumVersion; }
   @XmlAttribute
   public String getMaximumVersion() { return maximumVersion; }
   public void setMaximumVersion(String maximumVersion) { this.maximumVersion = maximumVersion; }
   @XmlAttribute
   public String getProductNumber() { return productNumber; }
   public void setProductNumber(String productNumber) { this.productNumber = productNumber; }
}
