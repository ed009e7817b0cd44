/*
 * Declares get and set pairs for a repository's settings, mostly strings, plus a boolean access
 * flag, an int extended access value and a change-managed flag. Creation and update metadata, the
 * audit settings and the IOMI connection have getters only, so callers can only read them through
 * this interface.
 */
package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;

public interface RepositoryInterface 
{
  public static final String FOUNDATION = "FOUNDATION";
  public static final String CUSTOM = "CUSTOM";
  public static final String PROJECT = "PROJECT";
  public static final String DEFAULT = "DEFAULT";

  public String getName();               

  public void setName(String name);

  public String getFQID();

  public void setFQID(String fqid);

  public String getPath();

  public void setPath(String path);

  public String getDesc();

  public void setDesc(String desc);

  public String getEngine();

  public void setEngine(String engine);

  public String getOptions();

  public void setOptions(String options);

  public String getType();

  public void setType(String type);

  public boolean getAccess();

  public void setAccess(boolean access);

  public int getExtendedAccess();

  public void setExtendedAccess(int access);

  public boolean getIsChangeManaged();

  public void setIsChangeManaged(boolean isChangeManaged);

  public String getMetadataCreated();

  public String getMetadataUpdated();

  public IOMI getOMIConnection();

  /**
   * The four audit getters parallel type, path, engine and options but have no setters.
   */
  public String getAuditType();

  public String getAuditPath();

  public String getAuditEngine();

  public String getAuditOptions();

}
