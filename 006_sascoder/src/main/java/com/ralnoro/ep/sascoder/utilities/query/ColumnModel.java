package com.ralnoro.ep.sascoder.utilities.query;

/**
 * A column of a query table: its name, type and format.
 */
public class ColumnModel
{
  private String _name = null;
  private ColumnType _type = null;
  private String _format = null;

  /**
   * No argument is checked. Any of them may be null, and the getters return exactly what was
   * given.
   */
  public ColumnModel(final String name, final ColumnType type, final String format)
  {
    _name = name;
    _type = type;
    _format = format;
  }

  public String getName()
  {
    return _name;
  }

  public ColumnType getType()
  {
    return _type;
  }

  public String getFormat()
  {
    return _format;
  }
}
