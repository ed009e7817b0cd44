package com.ralnoro.workspace;

/**
 * Base for cancellable operations; cancellation is only a flag that the running work must poll
 * through isOperationCancelled.
 */
public abstract class WsAbstractOperation implements OpRequestUICancellableRunnable
{
	// Instance members
	private OpRequestUI	m_op;
	private boolean		m_bCancelled;
	private boolean		m_bBlockEventThreadUntilComplete;
	
	// Construction
	public WsAbstractOperation(OpRequestUI op)
	{
		// Pass in the operation
		m_op = op;
	} // WsAbstractOperation
	
	// Interface methods
	public void setBlockEventThreadUntilComplete(boolean bBlock)
	{
		m_bBlockEventThreadUntilComplete = bBlock;
	} // setBlockEventThreadUntilComplete
	
	public boolean blockEventThreadUntilComplete()
	{
		return m_bBlockEventThreadUntilComplete;
	} // blockEventThreadUntilComplete

	// Class methods
	public boolean isOperationCancelled()
	{
		return m_bCancelled;
	} // isOperationCancelled
	
	public void cancel()
	{
		// Nothing is interrupted here; work that never checks the flag runs to the end.
		m_bCancelled = true;
	} // cancel
	
	public void updateProgress(String sName)
	{
		// Progress text goes straight to the OpRequestUI given at construction, so that reference
		// must not be null.
		m_op.setMessage(sName);
	} // updateProgress
	
} // WsAbstractOperation
