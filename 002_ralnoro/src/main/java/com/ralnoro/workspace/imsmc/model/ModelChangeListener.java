/*
 * Receives, per fire, an event holding only the changes that match the listener's masks.
 */
package com.ralnoro.workspace.imsmc.model;

public interface ModelChangeListener
{
	public abstract void modelChangeCallback(ModelChangeEvent modelChangeEvent);
}
