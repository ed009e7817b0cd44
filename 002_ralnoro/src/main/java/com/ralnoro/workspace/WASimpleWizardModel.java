/*
 * Keeps an ordered list of wizard panels and a cursor on the current one. next and prev move the
 * cursor one step within bounds and return the panel they land on, or null at either end without
 * moving. canBeFinish allows finishing on the last panel, or earlier when the current panel says
 * it can finish.
 */
package com.ralnoro.workspace;

import java.util.ArrayList;

/*****************************************************
 * WASimpleWizardModel: provides a basic implementation of a panel model.
 *****************************************************/
public class WASimpleWizardModel 
	implements WAWizardModel
{
    //---------------------------------------------------------------
	// data: child objects
	//---------------------------------------------------------------
	
	protected ArrayList m_aoPanels = new ArrayList();
	/**
	 * This counts addPanel calls and always equals the list size, since panels are only ever
	 * added.
	 */
	protected int m_nPanels = 0;
	/**
	 * The cursor starts at 0. On an empty model, getCurrent throws IndexOutOfBoundsException from
	 * ArrayList.get.
	 */
	protected int m_iCurrPanel = 0;
	
	//---------------------------------------------------------------
	public WizardTabInfo getCurrent()
	{
		return (WizardTabInfo)m_aoPanels.get(m_iCurrPanel);
	} //getCurrent()

	//---------------------------------------------------------------
	public WizardTabInfo next()
	{
		// On the last panel this returns null and leaves the cursor where it is.
		if (!hasNext())
			return null;
		
		m_iCurrPanel++;
		return (WizardTabInfo)m_aoPanels.get(m_iCurrPanel);
	} //next(method)

	//---------------------------------------------------------------
	public WizardTabInfo prev()
	{
		if (!hasPrev())
			return null;
		
		m_iCurrPanel--;
		return (WizardTabInfo)m_aoPanels.get(m_iCurrPanel);
	} //prev(method)

	//---------------------------------------------------------------
	public boolean hasPrev()
	{
		return (m_iCurrPanel > 0);
	} //hasPrev(method)

	//---------------------------------------------------------------
	public boolean hasNext()
	{
		// Example: with 3 panels, this is true at cursors 0 and 1 and false at 2. With no panels,
		// 0 < -1 is false.
		return (m_iCurrPanel < (m_nPanels - 1));
	} //hasNext(method)

	//---------------------------------------------------------------
	public boolean canBeFinish()
	{
		return !hasNext() || ((WizardTabInfo)m_aoPanels.get(m_iCurrPanel)).canFinish();
	} //canBeFinish(method)

	//---------------------------------------------------------------
	public void addPanel(WizardTabInfo oPanel)
	{
		m_aoPanels.add(oPanel);
		m_nPanels++;
	} //addPanel(method)

	//---------------------------------------------------------------
	public WizardTabInfo[] getVisitedPanels()
	{
		// The result covers indexes 0 through the cursor, so a cursor at 2 gives 3 panels. Panels
		// beyond the cursor are left out, even ones reached before a step back.
		WizardTabInfo[] aoInfo = new WizardTabInfo[m_iCurrPanel + 1];
		
		for (int iPanel = 0; iPanel <= m_iCurrPanel; iPanel++)
			aoInfo[iPanel] = (WizardTabInfo)m_aoPanels.get(iPanel);
		
		return aoInfo;
	} //getVisitedPanels(method)
} //WASimpleWizardModel(class)
