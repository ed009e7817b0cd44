/*
 * A named function group with a display name, through which functions are added, cleared and
 * listed.
 */
package com.ralnoro.workspace.visuals.expression;

public abstract interface Category {
	public abstract void addFunction(Function function);

	public abstract void clearAllFunctions();

	public abstract Function[] getFunctions();

	public abstract String getName();

	public abstract String getDisplayName();
}
