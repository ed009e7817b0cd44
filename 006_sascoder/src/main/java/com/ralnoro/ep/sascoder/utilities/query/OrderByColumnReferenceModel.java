/*
 * A sort entry that adds a direction and an alias to a column reference. It also keeps its own
 * copy of the expression, which it returns from getExpression.
 */
package com.ralnoro.ep.sascoder.utilities.query;

public class OrderByColumnReferenceModel extends ColumnReferenceModel
{
  private String                      _direction = null;
  private String                      _alias = null;
  private String                      _expression = null;

  public OrderByColumnReferenceModel(final String tableId, final String columnName, final String alias, final String direction, final String expression)
  {
    super(tableId, columnName, expression);
    _direction = direction;
    _alias = alias;
    _expression = expression;
  }

  public String getDirection()
  {
    return _direction;
  }

  public String getAlias()
  {
    return _alias;
  }

  /**
   * Returns the expression passed to this constructor, not whatever the superclass may hold.
   */
  @Override
  public String getExpression()
  {
    return _expression;
  }
}
