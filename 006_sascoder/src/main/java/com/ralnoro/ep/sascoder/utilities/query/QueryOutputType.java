/*
 * Where a query's result goes; QueryModel defaults to Report.
 */
package com.ralnoro.ep.sascoder.utilities.query;

public enum QueryOutputType
{
  Report,
  Table,
  View;
}
