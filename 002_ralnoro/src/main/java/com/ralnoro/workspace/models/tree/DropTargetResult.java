package com.ralnoro.workspace.models.tree;

/**
 * Result object to contain the valid drop target result. 
 */
public class DropTargetResult
{
	/**
	 * These shared instances carry no reason; build a new result when a reason is needed.
	 */
	public static final DropTargetResult VALID = new DropTargetResult(true, null);
	public static final DropTargetResult INVALID = new DropTargetResult(false, null);
	
    private boolean m_bValid = false;
    private String m_sReason = null;

    /**
     * Standard constructor.
     * @param bValid True if result is valid, false if not.
     * @param sReason String description of the reason for validity.
     */
    public DropTargetResult(boolean bValid, String sReason)
    {
        m_bValid = bValid;
        m_sReason = sReason;
    }

    /**
     * Returns true if the result is valid, false if not.
     * @return True if the result is valid, false if not.
     */
    public boolean isValid()
    {
        return m_bValid;
    }

    /**
     * Returns the reason for the validity or invalidity of the corresponding operation.
     * @return the reason for the validity or invalidity of the corresponding operation.
     */
    public String getReason()
    {
        return m_sReason;
    }
}
