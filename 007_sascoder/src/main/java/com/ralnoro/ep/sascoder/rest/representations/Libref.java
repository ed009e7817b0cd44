/*
 * Describes one library reference: its name, its concatenated members, and flags derived from
 * them. Setting the concats scans the members' engine names and fills engine, isHadoop and isDBMS.
 * The scan uses a static semicolon-separated list of native engine names that all instances share
 * and setNativeEngines can replace. Read-only status is recomputed on every isReadOnly call from
 * the members, the library name and the stored flag. Librefs sort by name, either in plain String
 * order through compareTo or with a locale-aware collator from getComparator.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAttribute;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the object model for the values returned from the 
 * get libs action.
 */

public class Libref implements Comparable
{
   private static Logger _logger = LogManager.getLogger (Libref.class) ;

   private String id ;
   private boolean readOnly = false ;
   private boolean isHadoop = false ;
   /**
    * Stays true when no concats are set or when no member has a HADOOP or native engine.
    */
   private boolean isDBMS = true ;
   
   /**
    * Taken from the first member scanned during setConcats, unless it was already set.
    */
   private String engine=null;
   
   public String getEngine() {
		return engine;
	}
	public void setEngine(String engine) {
		this.engine = engine;
	}

 //lets the UI tell database libraries apart from native ones
   private static String nativeEngines = "BASE;V9;V8;V7;V6;V612;V604;XPORT" ;

   /**
    * Returns true if any member is read-only or the trimmed name equals sashelp in any case;
    * otherwise returns the stored flag. A null name or member throws inside the try. That
    * exception is logged and the stored flag is returned, skipping any checks not yet reached.
    */
   public boolean isReadOnly() 
   {
      try
      {
         if (concats != null)
         {
            for (int i = 0 ; i < concats.size() ; i++)
            {
               LibrefConcat concat = concats.get (i) ;
               if (concat.getReadOnly ())
                  return true ;
            }
         }

  //a bunch of libraries should be read only
         if (name.trim ().equalsIgnoreCase ("sashelp"))
            return true ;
      }
      catch (Exception e)
      {
         _logger.warn ("Unable to detect readonly property.", e) ;
      }
      return readOnly ;
   }

   public void setReadOnly (boolean readyOnly)
   {
      this.readOnly = readyOnly ;
   }


   public String getId ()
   {
      return id ;
   }
   public void setId (String id)
   {
      this.id = id ;
   }
   Libref ()
   {
   }

   public Libref (String name)
   {
      this.name = name ;
   }

   public boolean getIsLibrary() 
   {
	   return true; //all librefs are libraries
   }

   public void setName (String name)
   {
      this.name = name ;
   }
   public String getName ()
   {
      return name ;
   }
   /**
    * Assigning the concats immediately recomputes the flags and possibly the engine. Set the
    * engine beforehand if it should not come from the first member.
    */
   public void setConcats (Vector<LibrefConcat> concats)
   {
      this.concats = concats ;
      setIsHadoop() ;
   }
   public Vector<LibrefConcat> getConcats ()
   {
      return concats ;
   }

      @XmlAttribute (name="name")
      private String name ;
      @XmlAttribute (name="concats")
      private Vector<LibrefConcat> concats ;

      /**
       * Detects Hadoop and other DBMS libraries from the
       * engines of the concatenated members.
       */
      private void setIsHadoop() 
      {
         // Flags are reset so a second setConcats call does not keep results from the previous
         // members. The engine is not reset.
         isHadoop=false;
         isDBMS=true;
	 try
	 {
            if (concats != null)
            {
               for (int i = 0 ; i < concats.size() ; i++)
               {
                  LibrefConcat concat = concats.get (i) ;
                  String engine = concat.getEngineName() ;
		  if(this.engine==null)this.engine=engine;
                  // The first member that is HADOOP or native decides the outcome and ends the
                  // scan; members with other engines leave isDBMS true. Example: engines ORACLE
                  // then V9 give engine ORACLE and isDBMS false.
                  if (engine.equals ("HADOOP"))
		  {
                     isHadoop=true; 
		     isDBMS=true;
		     return;
		  }
		  // indexOf is a substring test on the whole list, so any name found inside it counts as
		  // native. For example, V6 is found inside V612.
		  if(nativeEngines.indexOf(engine)!= -1) {
			  isDBMS=false;
			  return;
		  }

               }
	    }
	 }
         catch (Exception e)
         {
            // A null member or engine name ends up here, and the flags keep whatever the loop set
            // before the failure.
            _logger.warn ("Unable to detect hadoop.", e) ;
         }
	 return;
      }

      public boolean getIsHadoop()
      {
         return isHadoop;
      }
      
      
      public boolean getIsDBMS()
      {
         return isDBMS;
      }      
      

      /**
       * A list of engines used to not worry about
       * whether something is loaded vs being pulled from a db.
       *
       * @param engines list of semicolon separated engine names.
       */

      public static void setNativeEngines(String engines)
      {
	// An empty string is ignored and the current list stays. The list is static, so a change
	// affects every Libref whose concats are set afterwards, not flags already computed.
	if(!engines.isEmpty()) {
          nativeEngines=engines;
	}
      }

   public void spew ()
   {
      System.out.println ("") ;
      System.out.println ("Libref: " + name) ;
      // Requires concats to be set.
      for (int i = 0 ; i < concats.size () ; i++)
      {
         LibrefConcat concat = concats.get (i) ;
         concat.spew () ;
      }
   }

   /**
    * Orders by name using the locale's collator, passing the names unchanged.
    */
   public static Comparator getComparator (Locale locale)
   {
      final SASStringComparator sc = SASCollatorFactory.createCollator (locale) ;
      return new Comparator<Libref>() 
      {
         public int 
         compare (Libref lref1, Libref lref2)
         {
            String name1 = lref1.getName () ; 
            String name2 = lref2.getName () ; 
            return sc.compare (name1, name2) ;
         }
      } ;
   }

   @Override
   public int compareTo(Object o) 
   {
	   // Compares the other name against this one and flips the sign. The result is ascending
	   // String order clamped to -1, 0 or 1. Example: for this=A and other=B, B.compareTo(A) is
	   // positive, so -1 is returned and A sorts first.
	   int val=((Libref)o).getName ().compareTo(this.getName());
	   if(val==0)return 0;
		   else if(val>0)return -1;
		   else return 1;
   }
}
