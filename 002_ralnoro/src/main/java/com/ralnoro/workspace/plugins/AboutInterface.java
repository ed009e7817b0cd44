package com.ralnoro.workspace.plugins;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Interface to provide About information on a particular plugin
 *
 *
 */
public interface AboutInterface
{
   /**
    * Get the image for the About dialog.
    * @return An image icon
    */
   public ImageIcon getImage();

   /**
    * Get the formal name of for the product.
    * @return the formal name, i.e. SAS Data Integration Server.
    */
   public String getFormalName();

   /**
    * Get the product version
    * @return A String containing the version of the product
    */
   public String getVersion();

   /**
    * Get a small blurb about the product
    * @return A String description of the product.
    */
   public String getDescription();

   /**
    * Get the copyright for the product
    * @return A String containing the copyright.
    */
   public String getCopyright();

   /**
    * Gets a Vector of additional information for the About dialog.
    * @return a Vector of additional information for the About dialog.
    */
   public Vector getAdditionalInfo();
}
