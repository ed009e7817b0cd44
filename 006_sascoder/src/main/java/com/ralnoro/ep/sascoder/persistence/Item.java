/*
 * Holds one persisted project item, such as a note, folder or program, and round-trips it through
 * XML. toXML always writes Type and Created, and writes each other field only when it differs from
 * its default or is non-empty. fromXML always reads Type and Created, and overwrites the other
 * fields only when their elements are present. Timestamps are stored as UTC epoch milliseconds.
 */
package com.ralnoro.ep.sascoder.persistence;

import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.ep.sascoder.utilities.Util;
import com.ralnoro.ep.sascoder.utilities.patterngraph.IPatternGraphData;
import com.ralnoro.ep.sascoder.utilities.rmp.Decoder;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang.NotImplementedException;

/**
 * Represents a single project item that is persisted to storage.
 *
 */
public class Item implements IPatternGraphData
{
    public static enum eItemType { Code, Data, Folder, Log, Note, ProcessFlow, Program, Result, Step, Task };
    public static enum eItemSubType { None, Generated, HTML, PDF, PNG, RTF, SAS, META, Temporary };

    public eItemType Type;          // the type of item
    public eItemSubType SubType = eItemSubType.None;
    public String Version = "1";
    public String Description;
    public String Location;
    public String Content;          // for items that contain non-file content, such as a note item
    public String Image;
    public Calendar Created;        // time when item was created
    public Calendar Accessed;       // time when item was last accessed
    public Calendar Modified;       // time when item was last modified


    /**
     * Leaves Type and Created null, so fill them, for example through fromXML, before calling
     * toXML.
     */
    public Item()
    {
    }

    public Item(eItemType type, String loc)
    {
        this();
        Type = type;
        Location = loc;
        // Created is stamped with the current UTC time; Accessed and Modified stay null until set.
        Created = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Indicates if the item references physical file content.
     *
     */
    boolean isFile()
    {
        // Code, Log, Result, Task and Program items count as file-backed; Data, Folder, Note,
        // ProcessFlow and Step items do not.
        return Util.enumIsOneOf(Type, eItemType.Code, eItemType.Log, eItemType.Result, eItemType.Task, eItemType.Program);
    }

    public String toXML()
    {
        // The root element takes the runtime simple class name, so a subclass would serialize
        // under its own tag.
        XElement item = new XElement(this.getClass().getSimpleName());

        item.add(new XElement("Type", Type));
        item.add(new XElement("Created", Created.getTimeInMillis()));
        if (SubType != eItemSubType.None)
            item.add(new XElement("SubType", SubType));
        // Version 1 is the default and is omitted; the comparison ignores case.
        if (!Version.equalsIgnoreCase("1"))
            item.add(new XElement("Version", Version));
        if (!StringUtil.isNullOrEmpty(Image))
            item.add(new XElement("Image", Image));
        if (!StringUtil.isNullOrEmpty(Location))
            item.add(new XElement("Location", Location));
        if (!StringUtil.isNullOrEmpty(Description))
            item.add(new XElement("Description", Description));
        if (!StringUtil.isNullOrEmpty(Content))
            item.add(new XElement("Content", Content));
        if (Accessed != null)
            item.add(new XElement("Accessed", Accessed.getTimeInMillis()));
        if (Modified != null)
            item.add(new XElement("Modified", Modified.getTimeInMillis()));

        return item.toString();
    }

    public void fromXML(String xml) throws Exception
    {
        XElement item = XElement.parse(xml);

        // Type and Created must be present: a missing Created element makes getValue fail on null,
        // and a non-numeric value makes parseLong throw NumberFormatException.
        Type = (eItemType) Decoder.createEnum(eItemType.class, item.element("Type"));
        Created = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Created.setTimeInMillis(Long.parseLong(item.element("Created").getValue()));
        // Optional elements that are absent leave their fields as they were rather than resetting
        // them, so a reused Item keeps values from before this call.
        if (item.element("SubType") != null)
            SubType = (eItemSubType) Decoder.createEnum(eItemSubType.class, item.element("SubType"));
        if (item.element("Accessed") != null)
        {
            Accessed = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Accessed.setTimeInMillis(Long.parseLong(item.element("Accessed").getValue()));
        }
        if (item.element("Modified") != null)
        {
            Modified = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Modified.setTimeInMillis(Long.parseLong(item.element("Modified").getValue()));
        }
        if (item.element("Location") != null)
            Location = item.element("Location").getValue();
        if (item.element("Content") != null)
            Content = item.element("Content").getValue();
        if (item.element("Description") != null)
            Description = item.element("Description").getValue();
        if (item.element("Version") != null)
            Version = item.element("Version").getValue();
        if (item.element("Image") != null)
            Image = item.element("Image").getValue();
    }

    // IPatternGraphData methods

    public IPatternGraphData clone()
    {
        // Cloning is not supported, and any call throws NotImplementedException.
        throw new NotImplementedException();
    }
}
