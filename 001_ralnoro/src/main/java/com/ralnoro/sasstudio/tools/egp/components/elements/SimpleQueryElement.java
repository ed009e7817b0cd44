/*
 * Simple query element whose only behavior of its own is starting in node status
 * TASK_CONVERTED_TO_CODE_NODE.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class SimpleQueryElement extends BaseSubmitableElement {

    public SimpleQueryElement() {
        super.setNodeStatus(NodeStatus.TASK_CONVERTED_TO_CODE_NODE);
    }
    
}
