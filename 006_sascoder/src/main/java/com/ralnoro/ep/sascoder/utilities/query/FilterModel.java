/*
 * Holds one parsed filter condition. It has a left column, an operator string and a list of
 * comparison values with a parallel list of literal flags. It may also carry a right-hand column,
 * an upper bound given as a value or a column, and the AND/OR operator read from the filter's
 * boolean entry. QueryModel builds every instance after validating the columns, and the getters
 * hand back the stored objects and lists themselves.
 */
package com.ralnoro.ep.sascoder.utilities.query;

import java.util.ArrayList;
import java.util.List;

public class FilterModel
{
  private ColumnReferenceModel        _leftColumn = null;
  private String                      _operator   = null;

  private List<Object>                _valueList  = new ArrayList<Object>();
  private List<Boolean>               _valueIsLiteralList  = new ArrayList<Boolean>();
  private Object                           _upperValue  = null;
  private boolean                     _upperValueIsLiteral  = false;
  private ColumnReferenceModel        _rightColumn  = null;
  private ColumnReferenceModel        _upperRightColumn = null;
  private BooleanOperator             _bool       = null;

  /**
   * Stores each argument as given, without checks or copies; rightColumn, upperRightColumn and
   * valueList may be null, and valueIsLiteralList is sized by QueryModel to match valueList.
   */
  public FilterModel(final ColumnReferenceModel leftColumn, final String operator, final List<Object> valueList, final List<Boolean>valueIsLiteralList, final ColumnReferenceModel rightColumn, final Object upperValue, final boolean upperValueIsLiteral, final ColumnReferenceModel upperRightColumn, final BooleanOperator bool)
  {
    _leftColumn = leftColumn;
    _operator = operator;
    _valueList = valueList;
    _valueIsLiteralList = valueIsLiteralList;
    _rightColumn = rightColumn;
    _upperValue = upperValue;
    _upperValueIsLiteral = upperValueIsLiteral;
    _upperRightColumn = upperRightColumn;
    _bool = bool;
  }

  public ColumnReferenceModel getLeftColumn()
  {
    return _leftColumn;
  }

  public String getOperator()
  {
    return _operator;
  }

  public ColumnReferenceModel getRightColumn()
  {
    return _rightColumn;
  }

  public ColumnReferenceModel getUpperRightColumn()
  {
    return _upperRightColumn;
  }

  public BooleanOperator getBool()
  {
    return _bool;
  }
  
  public Object getUpperValue()
  {
    return _upperValue;
  }

  public boolean getUpperValueIsLiteral()
  {
    return _upperValueIsLiteral;
  }

  public List<Object> getValueList()
  {
    return _valueList;
  }

  /**
   * One flag per entry of getValueList at the same index; when the value list is null this list
   * still holds a single TRUE.
   */
  public List<Boolean> getValueIsLiteralList()
  {
    return _valueIsLiteralList;
  }
}
