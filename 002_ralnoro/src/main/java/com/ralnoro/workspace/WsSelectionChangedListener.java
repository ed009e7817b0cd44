package com.ralnoro.workspace;

import java.util.EventListener;

/**
 * Event listener to be notified when selected items change in a WsSelectionProvider.
 */
public interface WsSelectionChangedListener extends EventListener {
  /** fired when the selected items change in the provider.
    * @param evt WsSelectionChangedEvent
    */
  void selectionChanged(WsSelectionChangedEvent evt);
}
