package com.ralnoro.workspace;

import java.util.Comparator;

/**
 * The table sorter: a shuttle (insertion) sort of the rows by the set columns, each in its
 * direction and with its comparator (natural order when none is set; null values first). The sort
 * is stable, so rows that compare equal keep their order.
 */
public class WsShuttleSorter extends WsAbstractSorter
{
	public int[] sort(Object[][] aRows)
	{
		int nRows = aRows.length;
		// aIndexes[k] holds the original index of the row at sorted position k.
		int[] aIndexes = new int[nRows];
		for (int iRow = 0; iRow < nRows; iRow++)
		{
			int iIndex = iRow;
			// Shuttles the new row towards the front while it sorts before the row ahead of it.
			int iPos = iRow;
			// The strict < stops at an equal row, so equal rows keep their input order.
			while (iPos > 0 && compare(aRows[iIndex], aRows[aIndexes[iPos - 1]]) < 0)
			{
				aIndexes[iPos] = aIndexes[iPos - 1];
				iPos--;
			}
			aIndexes[iPos] = iIndex;
		}
		return aIndexes;
	} // sort

	private int compare(Object[] aRow1, Object[] aRow2)
	{
		for (int i = 0; i < m_aColumns.length; i++)
		{
			Object o1 = aRow1[m_aColumns[i]];
			Object o2 = aRow2[m_aColumns[i]];
			Comparator cmp = m_aComparators == null ? null : m_aComparators[i];
			int iResult;
			if (o1 == null || o2 == null)
				iResult = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
			else
				iResult = cmp != null ? cmp.compare(o1, o2) : ((Comparable) o1).compareTo(o2);
			if (iResult != 0)
				return m_aDirections[i] == DESCENDING ? -iResult : iResult;
		}
		return 0;
	} // compare

} // WsShuttleSorter
