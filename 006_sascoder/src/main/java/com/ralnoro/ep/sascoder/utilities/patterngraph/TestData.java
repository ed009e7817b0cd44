/*
 * Sample element data for exercising PatternGraph: toXML writes the int, string and timestamp
 * fields as child elements, and fromXML parses that same layout back into the fields.
 */
package com.ralnoro.ep.sascoder.utilities.patterngraph;

import com.ralnoro.ep.sascoder.utilities.xml.XDocument;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.util.Calendar;
import java.util.TimeZone;

/************************************************************************************************************

Class Description:

	This class is simply for testing the PatternGraph class.
	
************************************************************************************************************/
public class TestData implements IPatternGraphData {

	// Members
	public int IntData = 17;
	public String StringData = "This is test data";
	public Calendar DateData = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	// Serialization
	public String toXML() {
		
		// The root is named by the runtime simple class name, which fromXML looks up the same way,
		// so the two methods stay paired.
		XElement element = new XElement(this.getClass().getSimpleName());
		element.add(
				new XElement("IntData", IntData),
				new XElement("StringData", StringData),
				new XElement("DateData", DateData.getTimeInMillis()));
		return element.toString();
	}
	public void fromXML(String xml) throws Exception {
		
		XDocument doc = new XDocument(xml);
		XElement dataElement = doc.element(this.getClass().getSimpleName());
		IntData = Integer.parseInt(dataElement.element("IntData").getValue());
		StringData = dataElement.element("StringData").getValue();
		long ms = Long.parseLong(dataElement.element("DateData").getValue());
		// The instant survives, but the new calendar takes the default time zone rather than the
		// UTC zone set at construction.
		DateData = Calendar.getInstance();
		DateData.setTimeInMillis(ms);
	}
	public IPatternGraphData clone() {
		
		return null;
	}
}
