/*
 * Supplies categories, the functions of one category, and all functions.
 */
package com.ralnoro.workspace.visuals.expression;

public abstract interface FunctionsModel {
	public abstract Category[] getCategories();

	public abstract Function[] getFunctions(Category category);

	public abstract Function[] getAllFunctions();
}
