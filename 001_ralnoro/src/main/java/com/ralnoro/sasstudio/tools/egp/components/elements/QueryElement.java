/*
 * Query element whose only behavior of its own is starting in node status
 * TASK_CONVERTED_TO_CODE_NODE.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class QueryElement extends BaseSubmitableElement {

    public QueryElement() {
        super.setNodeStatus(NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
    }
    
}
