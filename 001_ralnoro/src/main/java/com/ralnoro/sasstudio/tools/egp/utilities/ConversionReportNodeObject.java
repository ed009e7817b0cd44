/*
 * Stores the descriptive fields for one node in a conversion report, together with its node status
 * and a list of messages, and orders nodes by label. The string fields start empty, but nodeStatus
 * and messages start null, so callers must handle null before they use either one. Ordering uses
 * plain String comparison, which is case-sensitive.
 */
package com.ralnoro.sasstudio.tools.egp.utilities;

import com.ralnoro.sasstudio.tools.egp.components.elements.NodeStatus;

import java.util.Vector;

/**
 * Minimum KISS implementation of report object, it's just a key value storage
 * for the lightweight conversion report
 *
 */
public class ConversionReportNodeObject implements Comparable {
    // info for this report node
    private String type = "";
    private String label = "";
    private String id = "";
    private String containerName = "";
    private String containerType = "";
    private String typeName = "";
    private boolean hasStepInCPF = false;
    private NodeStatus nodeStatus = null;
    /**
     * setMessages keeps the caller's Vector itself, so later changes to that Vector show up in the
     * report node.
     */
    private Vector<Message> messages = null;

    public ConversionReportNodeObject() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getContainerType() {
        return containerType;
    }

    public void setContainerType(String containerType) {
        this.containerType = containerType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isHasStepInCPF() {
        return hasStepInCPF;
    }

    public void setHasStepInCPF(boolean hasStepInCPF) {
        this.hasStepInCPF = hasStepInCPF;
    }

    public NodeStatus getNodeStatus() {
        return nodeStatus;
    }

    public void setNodeStatus(NodeStatus nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    public Vector<Message> getMessages() {
        return messages;
    }

    public void setMessages(Vector<Message> messages) {
        this.messages = messages;
    }

    @Override
    public int compareTo(Object o) {
        // sorted by label, a missing label counts as empty
        ConversionReportNodeObject crno = (ConversionReportNodeObject) o;

        String thisLabel = getLabel();
        String thatLabel = crno.getLabel();
        if (thisLabel == null) {
            thisLabel = "";
        }
        if (thatLabel == null) {
            thatLabel = "";
        }
        // String.compareTo compares UTF-16 code units, so "Zeta" sorts before "alpha", and an
        // empty label sorts before any other label: comparing "" with "A" gives a negative result.
        return thisLabel.compareTo(thatLabel);

    }

}
