package com.ralnoro.ep.sascoder.utilities.patterngraph;

/************************************************************************************************************

Interface Description:

	Data stored in the PatternGraph element data since basic objects won't cut it.  This interface must be
	implemented on all data to be stored in the PatternGraph structure.  It supports necessary serialization
	and cloning functionality.
	
************************************************************************************************************/
public interface IPatternGraphData {
	
	// Data methods
	public String toXML();
	/**
	 * fromXML is passed the inner XML written by toXML and is called on an instance made with the
	 * no-argument constructor.
	 */
	public void fromXML(String xml) throws Exception;
	/**
	 * getData returns this clone while undo tracking is on, so it must not return null if callers
	 * use the result.
	 */
	public IPatternGraphData clone();
}
