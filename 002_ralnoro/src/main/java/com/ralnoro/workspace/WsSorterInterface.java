/*
 * Declares a multi-column row sorter, configured with column indices, per-column directions
 * (ASCENDING 1, DESCENDING -1) and comparators.
 */
package com.ralnoro.workspace;

import java.util.Comparator;

public interface WsSorterInterface
{
	public static final int ASCENDING = 1;
	public static final int DESCENDING = -1;
	
	public void setColumns(int[] aiColumn);
	public void setDirections(int[] aiDirection);
	
	public void setComparators(Comparator[] aComparators);
	
	public int[] sort(Object[][] aRows);

}
