/*
 * Represents a library reference, with its name and a list of concatenated parts. Setting the
 * concatenations derives the engine and the Hadoop and DBMS flags from the parts. A static,
 * semicolon-separated list of native engine names, shared by all instances, decides when a library
 * counts as non-DBMS. Read-only status is worked out on each call from the parts and the name, and
 * names can be ordered either by a locale collator or by plain string order.
 */
package com.ralnoro.ep.sascoder.rest.representations;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAttribute;

import org.apache.log4j.Logger;

public class Libref implements Comparable {
	private static Logger _logger = Logger.getLogger(Libref.class);
	
	private String id;
	
	private boolean readOnly = false;
	private boolean isHadoop = false;
	private boolean isDBMS = true;
	private String engine = null;

		
	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}
	
	/**
	 * Changing this list affects only flags computed by later setConcats calls; flags already
	 * computed are not recomputed.
	 */
	private static String nativeEngines = "BASE;V9;V8;V7;V6;V612;V604;XPORT";

	@XmlAttribute(name="name")
	private String name;


	@XmlAttribute(name="concats")
	private Vector<LibrefConcat> concats;


	/**
	 * Returns true if any part is read-only or the trimmed name is sashelp in any case. Otherwise
	 * it returns the stored flag, which is also the result if the checks throw, for example on a
	 * null name.
	 */
	public boolean isReadOnly() {
		try {
			if (concats != null){
				for (int i=0; i<concats.size(); i++){
					LibrefConcat concat = concats.get(i);
					if (concat.getReadOnly()){
						return true;
					}
				} 
			}

			if (name.trim().equalsIgnoreCase("sashelp")){
				return true;
			}

		} catch (Exception e){
			_logger.warn("Unable to detect readonly property.",e);
		}
		return readOnly;
	}

	public void setReadOnly(boolean readyOnly) {
		this.readOnly = readyOnly;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	Libref(){}

	public Libref(String name){
		this.name = name;
	}



	public boolean getIsLibrary() {
		return true;
	}

	

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}


	public void setConcats(Vector<LibrefConcat> concats) {
		this.concats = concats;
		setIsHadoop();
	}

	public Vector<LibrefConcat> getConcats(){
		return concats;
	}

	/**
	 * Flags are reset first, then the parts are scanned in order and the scan stops at the first
	 * HADOOP or native engine. The engine is taken from the first part only if no engine was set
	 * before. indexOf searches the whole list, so "V6" counts as native because it appears inside
	 * "...;V6;...".
	 */
	private void setIsHadoop(){
		isHadoop=false;
		isDBMS=true;
		try {
			if (concats!=null) {
				for (int i=0;i<concats.size();i++){
					LibrefConcat concat = (LibrefConcat) concats.get(i);
					String engine = concat.getEngineName();
					if (this.engine==null){
						this.engine = engine;
					}
					if (engine.equals("HADOOP")){
						isHadoop = true;
						isDBMS = true;
						return;
					} else if (nativeEngines.indexOf(engine)!=-1) {
						isDBMS = false;
						return;
					}
				}
			}		
		} catch (Exception e){
			_logger.warn("Unable to detect hadoop.",e);
		}
	}

	public boolean getIsHadoop(){
		return isHadoop;
	}

	public boolean getIsDBMS() {
		return isDBMS;
	}

	
	/**
	 * An empty string is ignored, so the list can never be cleared.
	 */
	public static void setNativeEngines(String engines) {
		if (!engines.isEmpty()){
			nativeEngines = engines;
		}		
	}


	/**
	 * concats must be non-null here.
	 */
	public void spew(){
		System.out.println("");
		System.out.println("Libref: "+name);

		for (int i=0; i<concats.size(); i++){
			LibrefConcat concat = (LibrefConcat)concats.get(i);
			concat.spew();
		}
	}
	/**
	 * A new collator is made on each call and captured by the comparator, which orders references
	 * by name according to the locale's rules.
	 */
	public static Comparator getComparator(Locale locale) {
		final SASStringComparator sc = SASCollatorFactory.createCollator(locale);

		Comparator<Libref> comp = new Comparator<Libref>() {
			@Override
			public int compare(Libref lref1, Libref lref2) {

				String name1 = lref1.getName();
				String name2 = lref2.getName();
				int val = sc.compare(name1, name2);
				return val;
			}
		};

		return comp;
	}
	
	/**
	 * The other name is compared against this one, and only the sign is kept. For this "A" and
	 * other "B", the value is positive, so the method returns -1 and "A" sorts first, which is
	 * ascending order.
	 */
	@Override
	public int compareTo(Object o) {
		int val = ((Libref)o).getName().compareTo(getName());

		if (val==0){
			return 0;
		} else if (val>0){
			return -1;
		} else {
			return 1;
		}
	}

}
