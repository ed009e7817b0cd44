package com.ralnoro.workspace.models;

import javax.swing.Icon;

/**
 * The <code>DecoratableIcon</code> represents an icon that can receive icon
 * decorations. This is used as an interface between the icon returned by the 
 * base model and the decorators to be applied.
 */
public interface DecoratableIcon extends Icon 
{
    /**
     * Set the top left decoration icon.
     * 
     * @param decoration The Icon to use for decoration. 
     */
    void setNWDecoration(Icon decoration);

    /**
     * Set the top right decoration icon.
     * 
     * @param decoration The Icon to use for decoration. 
     */
    void setNEDecoration(Icon decoration);

    /**
     * Set the bottom left decoration icon.
     * 
     * @param decoration The Icon to use for decoration. 
     */
    void setSWDecoration(Icon decoration);

    /**
     * Set the bottom right decoration icon.
     * 
     * @param decoration The Icon to use for decoration. 
     */
    void setSEDecoration(Icon decoration);

    /**
     * Clear the current icon decorations. 
     * 
     * @return <code>true</code> if the method has removed some decoration icons. 
     *          <code>false</code> if no decoration icons are set.
     */
    boolean clearDecorations();
}
