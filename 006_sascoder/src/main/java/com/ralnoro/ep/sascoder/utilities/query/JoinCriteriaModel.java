/*
 * Names one pair of columns that a join matches, resolving each name to a key through the parent
 * join's table ids.
 */
package com.ralnoro.ep.sascoder.utilities.query;

public class JoinCriteriaModel
{
  JoinModel _parent = null;
  String _leftColumnName = null;
  String _rightColumnName = null;
  
  public JoinCriteriaModel(final JoinModel parent, final String leftColumnName, final String rightColumnName)
  {
    _parent = parent;
    _leftColumnName = leftColumnName;
    _rightColumnName = rightColumnName;
  }
  
  public String getLeftColumnName()
  {
    return _leftColumnName;
  }
  
  /**
   * The key comes from ColumnReferenceModel.getKey with the parent's left table id and this column
   * name; getRightColumnKey does the same for the right side.
   */
  public String getLeftColumnKey()
  {
    return ColumnReferenceModel.getKey(_parent.getLeftTableId(), _leftColumnName);
  }
  
  public String getRightColumnName()
  {
    return _rightColumnName;
  }

  public String getRightColumnKey()
  {
    return ColumnReferenceModel.getKey(_parent.getRightTableId(), _rightColumnName);
  }
}
