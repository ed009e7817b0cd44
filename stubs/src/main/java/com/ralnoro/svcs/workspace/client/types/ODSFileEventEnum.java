// Stand-in for com.ralnoro.svcs.workspace.client.types.ODSFileEventEnum of the maker's workspace services:
// the output file events a workspace can report.
package com.ralnoro.svcs.workspace.client.types;

public enum ODSFileEventEnum {
    COMPLETE, FILE_CLOSE, FILE_OPEN, ANCHOR_ELEMENT
}
