/*
 * Holds a named group of functions for the functions model. It keeps insertion order in a list and
 * hands out a sorted array that is rebuilt lazily after each change. addFunction rejects a
 * function whose display name, name and insert string all match one already held. Categories sort
 * by display name ignoring case, but equality requires exact names and equal sorted function
 * arrays.
 */
package com.ralnoro.workspace.visuals.expression;

import com.ralnoro.workspace.Workspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseCategory implements Category, Comparable {

	/** The functions belonging to this category. */
	private List			m_lFunctions;

	/** Functions array */
	private Function[]		m_aFunctions;

	/** The names of this Category */
	private String			m_sDisplayName;
	/**
	 * Used for lookup by the model and in equals; it plays no part in ordering.
	 */
	private String			m_sName;

	/**
	 * <code>BaseCategory</code>
	 * 
	 * @param sName
	 *            The Name of this category
	 * @param sDisplayName
	 *            The DisplayName of this category
	 */
	public BaseCategory(String sName, String sDisplayName) {
		m_sName = sName;
		m_sDisplayName = sDisplayName;

		// The list starts empty, and the array cache stays null until getFunctions is first
		// called.
		m_lFunctions = new ArrayList();
	}

	/**
	 * @see com.ralnoro.workspace.visuals.expression.Category#addFunction(com.ralnoro.workspace.visuals.expression.Function)
	 */
	@Override
	public void addFunction(Function function) {
		
		// A duplicate is ignored silently apart from a debug log entry, and the cached array is
		// kept.
		if (checkForDuplicate(function)) {
			return;
		}
		
		m_lFunctions.add(function);
		m_aFunctions = null;
	}

	private boolean checkForDuplicate(Function function){
		for (int iFunction = 0; iFunction < m_lFunctions.size(); iFunction++) {
			Function existing = (Function) m_lFunctions.get(iFunction);
			// All three strings must match exactly, including case; a function that differs in any
			// one of them is added.
			if (function.getDisplayName().equals(existing.getDisplayName()) &&
					function.getName().equals(existing.getName()) &&
					function.getInsertString().equals(existing.getInsertString())) {
				Workspace.getDefaultLogger().debug("Duplicate:"+existing.getDisplayName()+": "+existing.getName()+":"+existing.getInsertString()
						+"equal to"+function.getDisplayName()+": "+function.getName()+":"+function.getInsertString());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @see com.ralnoro.workspace.visuals.expression.Category#clearAllFunctions()
	 */
	@Override
	public void clearAllFunctions() {
		m_lFunctions.clear();
		m_aFunctions = null;
	}

	/**
	 * @see com.ralnoro.workspace.visuals.expression.Category#getFunctions()
	 */
	@Override
	public Function[] getFunctions() {
		// Every call between two changes returns the same array instance, so callers share it.
		if (m_aFunctions == null) {
			m_aFunctions = (Function[]) m_lFunctions
					.toArray(new Function[m_lFunctions.size()]);

			// Sorting uses the functions' natural ordering. Both getAllFunctions and equals rely
			// on this sorted order.
			Arrays.sort(m_aFunctions);
		}

		return m_aFunctions;
	}

	/**
	 * @see com.ralnoro.workspace.visuals.expression.Category#getName()
	 */
	@Override
	public String getName() {
		return m_sName;
	}

	/**
	 * @see com.ralnoro.workspace.visuals.expression.Category#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return m_sDisplayName;
	}

	@Override
	public int compareTo(Object object) {
		// For example, display names "math" and "Math" compare as 0, so a TreeSet keeps only one
		// of them.
		if (object instanceof Category) {
			return m_sDisplayName.compareToIgnoreCase(((Category) object)
					.getDisplayName());
		}

		// For any other object, its toString value is compared with the display name.
		return m_sDisplayName.compareToIgnoreCase(object.toString());
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof Category) {
			// Unlike compareTo, names and display names must match exactly, including case.
			Category category = (Category) object;
			// Display and name must match.
			if (!m_sDisplayName.equals(category.getDisplayName())
					|| !m_sName.equals(category.getName())) {
				return false;
			}

			// Check functions
			Function[] aFunctions1 = getFunctions();
			// Both arrays are sorted, so functions added in a different order still compare
			// position by position.
			Function[] aFunctions2 = category.getFunctions();
			if (aFunctions1.length != aFunctions2.length) {
				return false;
			}

			for (int iFunction = 0; iFunction < aFunctions1.length; iFunction++) {
				if (!aFunctions1[iFunction].equals(aFunctions2[iFunction])) {
					return false;
				}
			}

			return true;
		}

		return false;
	}
}
