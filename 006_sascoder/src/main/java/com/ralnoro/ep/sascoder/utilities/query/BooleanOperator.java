package com.ralnoro.ep.sascoder.utilities.query;

/**
 * How a filter is joined to the filters before it.
 */
public enum BooleanOperator
{
  And,
  Or;
}
