/*
 * Picks the step class from the node's shape: a node with a steps key becomes a SubFlowModel, and
 * any other node becomes a ProgramModel.
 */
package com.ralnoro.ep.sascoder.execution.model;

import java.util.HashMap;

public class StepFactory
{
    public static StepModel createStepModel(final HashMap<String, Object> node)
    {
        StepModel stepModel = null;

        if (node.containsKey("steps"))
        {
            stepModel = new SubFlowModel(node);
        }
        else
        {
            stepModel = new ProgramModel(node);
        }

        return stepModel;
    }
}
