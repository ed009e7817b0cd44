/*
 * Models a library reference as a name, an id, a read-only flag and a list of LibrefConcat entries
 * whose engine names decide whether the library counts as Hadoop, DBMS or native. setConcats
 * recomputes the Hadoop and DBMS flags and may record an engine name, so those getters reflect the
 * latest assignment. Read-only status is derived on each call from the concats and the name before
 * falling back to the stored flag. The native engine list is static and shared by every instance.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAttribute;

/************************************************************************************************
 * Class to create Libref objects
 *************************************************************************************************/
public class Libref implements Comparable
{
   private String id;
   private boolean readOnly = false;
   private boolean isHadoop = false;
   private boolean isDBMS   = true;  // We default to DBMS engine to test with native engines
   private String engine    = null;

   public String getEngine() { return engine; }
   public void setEngine(String engine) { this.engine = engine; }
   
   // Semicolon separated list of native engine names
   private static String nativeEngines = "BASE;V9;V8;V7;V6;V612;V604;XPORT";

   @XmlAttribute(name = "name")
   private String name; 
   @XmlAttribute(name = "concats")
   private Vector<LibrefConcat> concats;

   /*********************************************************************************
    * Is the libref read-only.
    *********************************************************************************/
   public boolean isReadOnly()
   {
      try
      {
         // Any single read-only concat makes the whole libref read-only.
         if (concats != null)
         {
            for(int i=0; i<concats.size(); i++)
            {
               LibrefConcat concat = (LibrefConcat)concats.get(i);
               if(concat.getReadOnly()) return true;
            }
         }
         // The name sashelp, compared ignoring case and surrounding spaces, is always reported
         // read-only; for example, " SASHELP " matches.
         if(name.trim().equalsIgnoreCase("sashelp")) return true;
      }
      catch (Exception e)
      {
         // Any exception raised above, such as one from a null name, is printed, and the stored
         // flag is returned instead.
         e.printStackTrace();
      }
      
      return readOnly;
   }
   
   /*********************************************************************************
    * Set the read only property.
    *********************************************************************************/
   public void setReadOnly(boolean readyOnly) { this.readOnly = readyOnly; }
   
   /****
    * Get the id.
    * @return the id
    */
   public String getId()
   {
      return this.id;
   }
   
   /**
    * Set the id.
    * @param id
    */
   public void setId(String id)
   {
      this.id = id;
   }
   
   /**
    * This package-private constructor leaves name, id and concats null.
    */
   Libref() {}
   
   /*********************************************************************************
    * Create a Libref object for a Library
    *
    * @param name name of library
    *********************************************************************************/
   public Libref(String name) 
   {
      this.name = name;
   }

   /*********************************************************************************
    * Is this actually a Library?
    *********************************************************************************/
   public boolean getIsLibrary() { return true; }
   
   /************************************************************************************************
    * Set the name of the libref.
    *
    * @param name           The name of the libref.
    *
    *************************************************************************************************/
   public void setName(String name)
   {
      this.name = name;
   }
   
   /************************************************************************************************
    * Get the name of the libref.
    *
    * @return the name of the libref.
    *
    *************************************************************************************************/
   public String getName()
   {
      return name;
   }
   
   /***************************************************************************************************
    * Set the concats to the libref.
    *
    * @param concats
    ****************************************************************************************************/
   public void setConcats(Vector<LibrefConcat> concats) 
   { 
      this.concats = concats; 
      // The flags are recomputed on every assignment, so getIsHadoop and getIsDBMS match the new
      // concats.
      setIsHadoop();
   }
   
   /*********************************************************************************
    * Get the concats for the libref.
    *
    * @return the concats of the libref.
    *********************************************************************************/
   public Vector<LibrefConcat> getConcats()
   {
      return concats; 
   }
   
   private void setIsHadoop()
   {
      // The flags reset to their defaults first, so with null or no concats the libref ends up not
      // Hadoop but DBMS.
      isHadoop = false;
      isDBMS = true;
      try
      {
         if (concats != null)
         {
            for(int i=0; i<concats.size(); i++)
            {
               LibrefConcat concat = concats.get(i);
               String engine = concat.getEngineName();
               // engine is filled only while it is still null, so a value set earlier through
               // setEngine or a previous setConcats is kept.
               if (this.engine == null)
               {
                  this.engine = engine;
               }
               // The scan stops at the first concat that decides the outcome. A concat whose
               // engine is neither HADOOP nor in the native list is skipped; for example, engines
               // ORACLE then V9 give isDBMS false.
               if (engine.equals("HADOOP"))
               {
                  isHadoop = true;
                  isDBMS = true;
                  return;
               }
               else if (nativeEngines.indexOf(engine) != -1)
               {
                  // The native check is a substring search of the semicolon list, so V9 matches at
                  // index 5.
                  isDBMS = false;
                  return;
               }
            }
         }
      }
      catch (Exception e)
      {
         // A concat with a null engine name raises an exception that ends the scan here, leaving
         // the flags as they were set so far.
         e.printStackTrace();
      }
   }
   
   public boolean getIsHadoop() { return isHadoop; }
   public boolean getIsDBMS() { return isDBMS; }
   
   public static void setNativeEngines(String engines)
   {
      // An empty string is ignored and keeps the current list. A new list applies to every Libref,
      // but only affects each one on its next setConcats.
      if(!engines.isEmpty())
      {
   	   nativeEngines = engines;
      }
   }
   /*********************************************************************************
    * Spew.
    *********************************************************************************/
   public void spew()
   {
      System.out.println("");
      System.out.println("Libref: " + name);
      for(int i=0; i<concats.size(); i++)
      {
         LibrefConcat concat = (LibrefConcat)concats.get(i);
         concat.spew();
      }
   }
   
   /*******************************************
    * Return comparator used for sorting
    * @param locale
    * @return comparator ordering librefs by name
    */
   public static Comparator getComparator(Locale locale)
   {
      // The locale collator is built once and captured by the returned comparator, so names sort
      // by that locale's rules rather than by the raw String order that compareTo uses.
      final SASStringComparator sc = SASCollatorFactory.createCollator(locale);
      
      Comparator<Libref> comp = new Comparator<Libref>()
      {
         @Override
         public int compare(Libref lref1, Libref lref2)
         {
            String name1 = lref1.getName();
            String name2 = lref2.getName();
            int val = sc.compare(name1, name2); 
            
            return val;
         }
      };

      return comp;
   }
   
   @Override
   public int compareTo(Object o) 
   {
      // Compares the other name with this one and inverts the sign, which gives ascending name
      // order clamped to -1, 0 or 1; for example, this A against B yields -1.
      int val = ((Libref)o).getName().compareTo(this.getName());
      if(val == 0)      return 0;
      else if(val > 0)  return -1;
      else              return 1;
   }
}
