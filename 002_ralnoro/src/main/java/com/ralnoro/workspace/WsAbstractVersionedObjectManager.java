package com.ralnoro.workspace;

import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.models.SimpleObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The class used to manage versioned objects. It keeps track of the minimum
 * supported version and the current version registered for each public type.
 */
public abstract class WsAbstractVersionedObjectManager {
	
	// Returned as minimum version when no public type is given
	private static UsageVersion DEFAULT_MIN_USAGE_VERSION = new UsageVersion(0,0);
	protected Map m_MinimumVersionMapping;
	protected Map m_CurrentVersionMapping;
	
	/**
	 * Created lazily by getInstance() when none is set. Unsynchronized, so first use from several
	 * threads could create more than one default manager.
	 */
	private static WsAbstractVersionedObjectManager m_instance = null;
	
	/**
	 * Returns the single instance, creating a default manager if none has been set
	 * @return the versioned object manager
	 */
	public static WsAbstractVersionedObjectManager getInstance()
	{
		if (m_instance==null)
		{
			m_instance = new DefaultVersionedObjectManager();
		}
		return m_instance;
	}
	
	/**
	 * Register the minimum and current version of an object
	 * @param publicType
	 * @param defaultMinimum
	 * @param defaultCurrent
	 */
	public void registerVersion(String publicType, UsageVersion defaultMinimum,
	    UsageVersion defaultCurrent)
	{
		// First registration wins. A type already present in either map is left unchanged, and
		// null or empty types are ignored.
		if (publicType!=null && publicType.length()>0 && !isRegistered(publicType))
		{
			if (defaultMinimum!=null)
				m_MinimumVersionMapping.put(publicType,defaultMinimum);
			if (defaultCurrent!=null)
				m_CurrentVersionMapping.put(publicType,defaultCurrent);
			Workspace.getDefaultLogger().debug("Registered "+publicType+" with versions min "+String.valueOf(defaultMinimum)+" and current "+String.valueOf(defaultCurrent));
		}
	}
	
	/**
	 * Sets the single instance of the versioned object manager
	 * @param instance
	 */
	public static void setInstance(WsAbstractVersionedObjectManager instance)
	{
		// A null argument is ignored, so an installed manager can be replaced but not cleared.
		if (instance!=null)
		{
		  m_instance=instance;
		}
	}
	
	/**
	 * Constructor for the manager class
	 *
	 */
	public WsAbstractVersionedObjectManager()
	{
		m_MinimumVersionMapping = new HashMap();
		m_CurrentVersionMapping = new HashMap();
	}

	/**
	 * Retrieve the minimum supported version for this object type
	 * 
	 * @param publicType
	 * @return Usage version
	 */
	public UsageVersion getMinimumSupportedVersion(String publicType)
	{
		// The (0,0) default applies only to a null type. An unregistered non-null type yields
		// null.
		UsageVersion returnValue = DEFAULT_MIN_USAGE_VERSION; 
		
		if (publicType!=null)
		{
			returnValue = (UsageVersion)m_MinimumVersionMapping.get(publicType);
		}
		return returnValue;
	}
	
	/**
	 * Returns true if instanceVersion of this object is supported by this object
	 * 
	 * @param publicType
	 * @param instanceVersion
	 * @return boolean
	 */
	public boolean isVersionSupported(String publicType, UsageVersion instanceVersion)
	{
		boolean returnValue = true;
		UsageVersion min = getMinimumSupportedVersion(publicType);
		// A missing minimum or a missing instance version counts as supported. Example: minimum
		// 2.1 with instance 2.0 is unsupported, while instance 2.1 or 3.0 is supported.
		if (min!=null && instanceVersion!=null)
        {
		  if (instanceVersion.compareMajorMinor(min)<0)
		    returnValue=false;
        }
		return returnValue;
	}
	
	/**
	 * Get the current version for a particular type
	 * 
	 * @param publicType
	 * @return UsageVersion
	 */
	public UsageVersion getCurrentVersion(String publicType)
	{
		UsageVersion returnValue = null;
		if (publicType!=null)
		{
		  returnValue=(UsageVersion)m_CurrentVersionMapping.get(publicType);
		}
		return returnValue;
	}
	
	/**
	 * Boolean to indicate whether this public type is known and registered  
	 * @param publicType
	 * @return boolean
	 */
	public boolean isRegistered(String publicType)
	{
		boolean returnValue = false;
		if (m_CurrentVersionMapping.containsKey(publicType))
		{
		  returnValue = true;
		}
		if (!returnValue)
		{
		  if (m_MinimumVersionMapping.containsKey(publicType))
		  {
		    returnValue = true;
		  }
		}
		return returnValue;
	}
	
	/**
	 * Returns true if this object is supported for versioning by checking with 
	 * the versioned object manager
	 * @param sObj
	 * @return boolean
	 */
	public static boolean isSupportedForVersioning(SimpleObject sObj)
	{
		boolean returnValue = true;
		String publicType = sObj.getPublicType();
		// A null or empty type is always supported. Otherwise the type needs a registered minimum
		// version.
		if (publicType!=null && publicType.length()>0)
		{
		  WsAbstractVersionedObjectManager vMgr = WsAbstractVersionedObjectManager.getInstance();
		  if (vMgr!=null)
		  {		  
		    UsageVersion uv = vMgr.getMinimumSupportedVersion(publicType);
		    if (uv == null)
			    returnValue = false;
		  }
		  else
			  returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Default version of the versioned object manager
	 */
	private static class DefaultVersionedObjectManager extends
	    WsAbstractVersionedObjectManager {

		public DefaultVersionedObjectManager() {}
	}
	
	/**
	 * Boolean to indicate whether the pType object is upgradable with this
	 *   usage version - the version is lower than the minimum supported
	 *   version
	 * 
	 * @param publicType
	 * @param version
	 * @return boolean
	 */
	public static boolean isUpgradeable(String publicType, UsageVersion version)
	{
		boolean returnValue = false;
		UsageVersion minSupported = WsAbstractVersionedObjectManager.getInstance().getMinimumSupportedVersion(publicType);
		// Compares only the major and minor numbers. The result is true when the version is below
		// the registered minimum.
		if (version.compareMajorMinor(minSupported)<0)
			returnValue = true;
		return returnValue;
	}
}
