package com.ralnoro.workspace;

import java.text.Collator;
import java.util.Comparator;

/**
 * Makes the comparator a table column sorts with: strings by the locale's collation,
 * other comparable values by their natural order, anything else by its text.  Empty
 * values (null) sort first.
 */
public class WsComparatorFactory
{
	public static Comparator createComparator(final Class clsValue)
	{
		final Collator collator = Collator.getInstance();
		return new Comparator() {
			public int compare(Object o1, Object o2)
			{
				// Two nulls compare equal; a single null sorts before any value.
				if (o1 == null || o2 == null)
					return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
				if (o1 instanceof String && o2 instanceof String)
					return collator.compare(o1, o2);
				// Natural order is used only when o2 is of o1's class. Mixed types fall back to
				// comparing their text.
				if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
					return ((Comparable)o1).compareTo(o2);
				return collator.compare(o1.toString(), o2.toString());
			}
		};
	}
}
