/*
 * Extends the simple object filter so a caller can ask why one SimpleObject was rejected.
 */
package com.ralnoro.workspace.visuals.objectselector;

import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.SimpleObject;

public interface ISelectorFeedbackFilter extends ISimpleObjectFilter
{
    String getReasonForRejection( SimpleObject aSimpleObject );
}
