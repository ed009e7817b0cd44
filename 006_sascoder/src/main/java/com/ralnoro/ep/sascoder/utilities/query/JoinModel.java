/*
 * Describes a join between two table ids with a type string and an ordered list of column
 * criteria, which QueryModel fills after constructing it.
 */
package com.ralnoro.ep.sascoder.utilities.query;

import java.util.ArrayList;
import java.util.List;

public class JoinModel
{
  private String _leftTableId = null;
  private String _rightTableId = null;
  private List<JoinCriteriaModel> _criteriaList = new ArrayList<JoinCriteriaModel>();
  private String _joinType = null;
  
  public JoinModel(final String leftTableId, final String rightTableId, final String joinType)
  {
    _leftTableId = leftTableId;
    _rightTableId = rightTableId;
    _joinType = joinType;
  }
  
  public String getLeftTableId()
  {
    return _leftTableId;
  }
  
  public String getRightTableId()
  {
    return _rightTableId;
  }
  
  public String getJoinType()
  {
    return _joinType;
  }

  /**
   * Package-private and returns the live list, so QueryModel appends criteria directly to it.
   */
  List<JoinCriteriaModel> getCriteriaList()
  {
    return _criteriaList;
  }
}
