package com.ralnoro.ep.sascoder.utilities.query;

/**
 * The type of a query column.
 */
public enum ColumnType
{
  Numeric,
  Character;
}
