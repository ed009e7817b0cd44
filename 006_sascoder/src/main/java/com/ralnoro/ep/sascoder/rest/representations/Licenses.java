/*
 * Wraps a list of License entries as the licenses XML root, using a bean getter and setter pair.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Defines the list of licenses.
 *
 */
@XmlRootElement(name = "licenses")
public class Licenses
{
   /**
    * The products
    */
   private ArrayList<License> license = new ArrayList<License>();

   /**
    * The list starts empty, so entries can be added without setting one first.
    */
   public ArrayList<License> getLicense() {
      return license;
   }

   public void setLicense(ArrayList<License> license) {
      this.license = license;
   }
}
