/*
 * Status values that the element constructors and setters pass to setNodeStatus.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public enum NodeStatus {
	NO_NODE, EMPTY_NOT_SUPPORTED, NOT_SET, SAME_CODE, SAME_SASSTUDIO_TASK, TASK_CONVERTED_TO_CODE_NODE, DATA_CONVERTED_TO_BOGUS_CODE_NODE, DATA_CONVERTED_TO_COMMENT_CODE_NODE;

}
