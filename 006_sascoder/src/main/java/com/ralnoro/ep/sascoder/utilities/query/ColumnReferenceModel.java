package com.ralnoro.ep.sascoder.utilities.query;

/**
 * A column of a query table, by table id and column name, or a calculated column given by its
 * expression (empty when the column is a plain table column).
 */
public class ColumnReferenceModel
{
  private String _tableId = null;
  private String _columnName = null;
  private String _expression = null;

  public ColumnReferenceModel(final String tableId, final String columnName, final String expression)
  {
    _tableId = tableId;
    _columnName = columnName;
    _expression = expression;
  }

  /**
   * The key of a column within a query; column names are compared ignoring case.
   */
  public static String getKey(final String tableId, final String columnName)
  {
    // A null column name gives an empty part, so ("t1", null) yields "t1." and ("t1", "age")
    // yields "t1.AGE". The table id keeps its case.
    return tableId + "." + (null == columnName ? "" : columnName.toUpperCase());
  }

  public String getKey()
  {
    return getKey(_tableId, _columnName);
  }

  public String getTableId()
  {
    return _tableId;
  }

  public String getColumnName()
  {
    return _columnName;
  }

  public String getExpression()
  {
    return _expression;
  }
}
