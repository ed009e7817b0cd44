/*
 * Receives a CMEvent when change-managed objects are created, updated or deleted.
 */
package com.ralnoro.workspace.changemanagement;

import java.util.EventListener;

public interface CMEventListener extends EventListener {
    void CMObjectsCreated (CMEvent event);
    void CMObjectsUpdated (CMEvent event);
    void CMObjectsDeleted (CMEvent event);
}
