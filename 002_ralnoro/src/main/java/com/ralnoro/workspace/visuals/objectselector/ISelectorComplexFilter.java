/*
 * Extends the simple object filter to judge a whole list of objects against public types, and to
 * give a reason for rejecting them.
 */
package com.ralnoro.workspace.visuals.objectselector;

import com.ralnoro.workspace.models.ISimpleObjectFilter;

import java.util.List;

public interface ISelectorComplexFilter extends ISimpleObjectFilter
{
    boolean accept( List aObjects, List aPublicTypes );
    String  getReasonForRejection( List aObjects, List aPublicTypes );
}
