/*
 * A select entry that adds an output alias and an aggregate string to a column reference. It also
 * keeps its own copy of the expression, which it returns from getExpression.
 */
package com.ralnoro.ep.sascoder.utilities.query;

public class SelectColumnReferenceModel extends ColumnReferenceModel
{
  private String                      _alias = null;
  private String                      _aggregate = null;
  private String                      _expression = null;
  
  public SelectColumnReferenceModel(final String tableId, final String columnName, final String alias, final String aggregate, final String expression)
  {
    super(tableId, columnName, expression);
    _alias = alias;
    _aggregate = aggregate;
    _expression = expression;
  }
  
  public String getAlias()
  {
    return _alias;
  }
  
  public String getAggregate()
  {
    return _aggregate;
  }
  
  @Override
  public String getExpression()
  {
    return _expression;
  }
  
}
