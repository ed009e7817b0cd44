/*
 * Loads the model schemas, one Entity per XML resource in m_SchemaResourcePaths, into a static map
 * keyed by entity name. All subclasses share this map, and only the first construction loads it.
 * getPatterns derives the distinct relation pattern names from those models.
 */
package com.ralnoro.ep.sascoder.persistence.model;

import com.ralnoro.ep.sascoder.utilities.FileUtil;
import com.ralnoro.ep.sascoder.utilities.patterngraph.PatternGraph;
import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommonBase
{
	CommonBase()
	{
		try
		{
			// A load failure is logged, not thrown. m_Models then stays non-null and partly
			// filled, so later constructors do not retry.
			if (m_Models==null)
			{
				m_Models = new HashMap<String, Entity>();
				for (String path : m_SchemaResourcePaths)
				{
					InputStream inputStream = null;
					try
					{
						inputStream = getClass().getClassLoader().getResourceAsStream(path);
						if (inputStream == null)
						{
							throw new Exception(String.format("Model schema was not found at specified path [%s]", path));
						}
						String s = FileUtil.readAllText(inputStream);
						XElement xe = XElement.parse(s);
						Entity e = new Entity(xe);
						m_Models.put(e.Name, e);
					}
					finally
					{
						if (null != inputStream)	inputStream.close();
					}
				}
			}
		}
		catch (Exception ex)
		{
			_logger.error("Exception during model processing: ", ex);
		}
	}
	
	/**
	 * Collects each distinct relation pattern across all models, skipping PatternGraph.AllPatterns
	 * and UnknownPattern. The order follows HashMap iteration.
	 */
	public ArrayList<String> getPatterns()
	{
		ArrayList<String> patterns = new ArrayList<String>();
		for (Entity e : m_Models.values())
		{
			for (Relation r : e.Relations)
			{
				if (!patterns.contains(r.Pattern) && !r.Pattern.equals(PatternGraph.AllPatterns) && !r.Pattern.equals(PatternGraph.UnknownPattern))
				{
	
					patterns.add(r.Pattern);
				}
			}
		}

		return patterns;
	}
		
	public String ErrorMessage = "";	
	
	/**
	 * Keyed by Entity.Name, which lookups match against type names and request element names.
	 */
	static HashMap<String,Entity> m_Models;
	static String[] m_SchemaResourcePaths =
		{	"com/ralnoro/ep/sascoder/persistence/schemas/Code.xml",
			"com/ralnoro/ep/sascoder/persistence/schemas/Data.xml",
			"com/ralnoro/ep/sascoder/persistence/schemas/Log.xml",
			"com/ralnoro/ep/sascoder/persistence/schemas/Result.xml",
			"com/ralnoro/ep/sascoder/persistence/schemas/Note.xml",
			"com/ralnoro/ep/sascoder/persistence/schemas/Folder.xml",			
			"com/ralnoro/ep/sascoder/persistence/schemas/Task.xml",
			"com/ralnoro/ep/sascoder/persistence/schemas/Step.xml",
			"com/ralnoro/ep/sascoder/persistence/schemas/ProcessFlow.xml"
	};
	
	private static final Logger _logger = LogManager.getLogger(CommonBase.class.getName());
}
