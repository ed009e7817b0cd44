/*
 * Minimal view contract exposing a string ID and a dispose method.
 */
package com.ralnoro.workspace;

public interface WsBaseView {
    
    public String getID();
    
    public void dispose();
}
