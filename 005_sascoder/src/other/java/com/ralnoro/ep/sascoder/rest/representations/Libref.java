/*
 * Represents one library reference: a name plus a vector of LibrefConcat levels. It is built from
 * a name alone or from a PaasLibrary, whose levels LibrariesUtilities turns into concats.
 * isReadOnly works out its answer from the concats and the name before it falls back to the stored
 * flag. Two orderings are offered: compareTo sorts by raw name, and getComparator sorts by a
 * locale collator.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.ep.sascoder.rest.representations.paas.PaasLibrary;
import com.ralnoro.ep.sascoder.utilities.LibrariesUtilities;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAttribute;

public class Libref implements Comparable {
	private String id;
	  
	  private boolean readOnly = false;
	  public boolean isReadOnly() { 
		  // Any read-only concat makes the whole library read-only; this check runs before the
		  // name check. As a result, a library with a null name can still return true here before
		  // the trim would throw.
		  try {
			  if ( concats != null ) {
				  for (int i=0;i<concats.size();i++ ) {
					  LibrefConcat concat = (LibrefConcat) concats.get(i);
					  if ( concat.getReadOnly()) {
						  return true;
					  }
				  }
			  }
			
			  // The name is trimmed and compared without regard to case, so " SASHELP " counts as
			  // read-only whatever the stored flag says.
			  if (name.trim().equalsIgnoreCase("sashelp"))
				  return true;
		  } catch (Exception e) {
			  // Any exception, such as a null name, is printed and then falls through to the
			  // stored flag.
			  e.printStackTrace();
		  }
		  
		  return readOnly; 
	  }
	  
	  public void setReadOnly(boolean readyOnly) {
		  readOnly = readyOnly;
	  }
	  
	  public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlAttribute(name = "name")
	  private String name;      

	  
	  @XmlAttribute(name = "concats")
	  private Vector<LibrefConcat> concats;      

	  Libref()
	  {
		  
	  }
	  
	  public Libref(PaasLibrary pl) {
		  name = pl.getRefName(); 
		  readOnly = pl.isReadOnly(); 
		  setConcats(LibrariesUtilities.makeLibrefConcats(pl.getLevels()));
	  }
	  
	  public Libref(String name)
	  {
		  this.name = name;
	  }
	  /**
	   * 
	   * @return IsLibrary
	   */
	  public boolean getIsLibrary() {
	    return true;
	  }
	  
	  /**
	   * 
	   * @param name
	   */
	  public void setName(String name)
	  {
		  this.name = name; 
	  }
	  
	  /**
	   * 
	   * @return Name
	   */
	  public String getName() { return name; }
	  
	  /**
	   * 
	   * @param concats
	   */
	  public void setConcats(Vector<LibrefConcat> concats)
	  {
		  this.concats = concats;
	  }
	  
	  /**
	   * 
	   * @return concats
	   */
	  public Vector<LibrefConcat> getConcats()
	  {
		  return concats;
	  }
	  
	  public void spew()
	  {
		  System.out.println("");
		  System.out.println("Libref: " + name );
		  // Each concat prints its own details after the header, which requires concats to be
		  // non-null.
		  for ( int i=0;i<concats.size();i++) {
			  LibrefConcat concat = (LibrefConcat) concats.get(i);
			  concat.spew();
		  }
	  }
	  
	  /*
		 *  Name comparator using the user selected locale collator
		 * @param locale  user selected locales for collator
		 * @return comparator
		 */
		
	 public static Comparator getComparator(Locale locale)
		{
		 
				final SASStringComparator sc = SASCollatorFactory.createCollator(locale);
				Comparator<Libref> comp = new Comparator<Libref>() {
					public int compare(Libref lref1, Libref lref2) {
						String name1 = lref1.getName();
						String name2 = lref2.getName();
						// The names are passed to the collator as they are, with no upper-casing.
						int val = sc.compare(name1, name2);
						return val;
					}
				};

				return comp;
			
		}
	  
	public int compareTo(Object o) {
		// The other name is compared to this one, and the sign is then flipped into -1, 0 or 1,
		// which gives ascending order. For this "A" against "B", "B".compareTo("A") is positive,
		// so the result is -1 and "A" sorts first.
		int val = ((Libref) o).getName().compareTo(this.getName());
		if (val == 0)
			return 0;
		else
			if(val > 0)
				return -1;
			else
				return 1;
	}
	  
}
