/*
 * Focus and UI property-prefix methods shared by the text components.
 */
package com.ralnoro.workspace;

public interface WATextComponent
{
	abstract void setFocusable(boolean bFocusable);
	abstract boolean isFocusable();
	abstract String getPropertyPrefix();
}
