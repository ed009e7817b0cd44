package com.ralnoro.workspace.models.tree;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.workspace.Workspace;

import java.util.Comparator;

/**
 * <p>
 * Compares instances of TreeNode using an implementation of Collator to sort within
 * the JVM.
 * </p>
 */
public class TreeNodeComparator implements Comparator {
	//** Indicates sorting should occur by name of the tree nodes.*/
	public static final int BY_NAME = 0;
	//** Indicates sorting should occur by type of the tree nodes.*/
	public static final int BY_TYPE = 1;

	/**
	 * Always BY_NAME or BY_TYPE, which the constructor checks.
	 */
	private int m_iCompareBy;
	private boolean m_bIsolateFolders;
	private Comparator m_comparator;

	/**
	 * Creates a new <code>TreeNodeComparator</code> that compares by name.
	 */
	public TreeNodeComparator() {
		this(BY_NAME);
	}

	/**
	 * Creates a new <code>TreeNodeComparator</code> that compares by the specified
	 * criteria.
	 *
	 * @param iCompareBy criteria by which the nodes should be compared
	 */
	public TreeNodeComparator(int iCompareBy) {
		this(iCompareBy, false);
	}

	/**
	 * Creates a new <code>TreeNodeComparator</code>.
	 *
	 * @param iCompareBy criteria by which the nodes should be compared
	 * @param bCaseSensitive specifies whether a case-sensitive sort should be performed
	 */
	public TreeNodeComparator(int iCompareBy, boolean bCaseSensitive) {
		this(iCompareBy, bCaseSensitive, true);
	}

	/**
	 * Creates a new <code>TreeNodeComparator</code>.
	 *
	 * @param iCompareBy criteria by which the nodes should be compared
	 * @param bCaseSensitive specifies whether a case-sensitive sort should be performed
	 * @param bIsolateFolders specifies whether folders should be isolated from other node types or treated in an interleaved fashion
	 */
	public TreeNodeComparator(int iCompareBy, boolean bCaseSensitive, boolean bIsolateFolders) {
		if (iCompareBy != BY_NAME && iCompareBy != BY_TYPE) {
			throw new IllegalArgumentException();
		}

		m_iCompareBy = iCompareBy;
		m_bIsolateFolders = bIsolateFolders;

		if (bCaseSensitive) {
			Workspace.getLogger(TreeNodeComparator.class.getName()).warn(
				"case sensitive is not supported");
		}
		// The collator ignores case whatever flag is passed, which is why asking for case
		// sensitivity only logs a warning.
		m_comparator = SASCollatorFactory.createCollator();
	}

	/**
	 * Compares its two arguments for order.  The current comparison criteria is used to
	 * determine the relative order of the arguments.
	 *
	 * @param first
	 * @param second
	 * @returns Returns a negative integer, zero, or a positive integer as the first
	 * argument is less than, equal to, or greater than the second.
	 */
	public int compare(Object first, Object second) {
		if (first instanceof ITreeNode && second instanceof ITreeNode) {
			ITreeNode node1 = (ITreeNode) first;
			ITreeNode node2 = (ITreeNode) second;

			// if the nodes should be isolated, folders will not be interleaved with
			// other node types
			if (m_bIsolateFolders) {
				// A folder always sorts before a non-folder, whatever the names. For example,
				// folder "Z" comes before table "A".
				if (node1.isFolder() && !node2.isFolder()) {
					return -1;
				}
				else if (!node1.isFolder() && node2.isFolder()) {
					return 1;
				}
			}

			switch (m_iCompareBy) {
				case BY_TYPE:
					// compare type
					int iTypeCompare = compareByType(node1, node2);
					if (iTypeCompare != 0) {
						return iTypeCompare;
					}

					// if type is same, compare by name
					return compareByName(node1, node2);

				// Anything other than BY_TYPE uses name first and type second.
				default:
					// compare name
					int iNameCompare = compareByName(node1, node2);
					if (iNameCompare != 0) {
						return iNameCompare;
					}

					// if name is same, compare by type
					return compareByType(node1, node2);
			}
		}
		// Reached for any non-node argument, including null.
		throw new IllegalArgumentException("Nodes must implement the ITreeNode interface.");
	}

	/**
	 * Compare tree nodes using node names.
	 * @param node1
	 * @param node2
	 * @return a negative integer, zero or a positive integer as expected by the Comparator interface.
	 */
	private int compareByName(ITreeNode node1, ITreeNode node2) {
		return m_comparator.compare(node1.getName(), node2.getName());
	}

	/**
	 * Compare tree nodes using node types.
	 * @param node1
	 * @param node2
	 * @return a negative integer, zero or a positive integer as expected by the Comparator interface.
	 */
	private int compareByType(ITreeNode node1, ITreeNode node2) {
		// Returns 0 when either node has no type, so untyped nodes compare equal on type and the
		// name decides.
		if(node1 instanceof IDataTreeNode && node2 instanceof IDataTreeNode) {
			String sType = ((IDataTreeNode) node1).getType();
			String sType2 = ((IDataTreeNode) node2).getType();
			if (sType != null && sType2 != null) {
				// Both nodes' types are checked for null, so the collator never receives a
				// null type.
				return m_comparator.compare(sType, sType2);
			}
		}
		return 0;
	}
}
