package com.ralnoro.workspace;

import java.util.EventObject;

/**
 * <code>WsSelectionChangedEvent</code> defines an event that encapsulates changes to the
 * selection of a selection provider.  The source of the event can be queried 
 * for its selected object(s).
 * 
 */
public class WsSelectionChangedEvent extends EventObject {  
	/**
	 * Fixed version for serialization of this event class.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Create a new instance of WsSelectionChangedEvent
     * @param src The source of the events
     *              
     */
    public WsSelectionChangedEvent (WsSelectionProvider src) {  
        // The provider becomes the event source, where listeners query the selection.
        super(src);          
    }
}
