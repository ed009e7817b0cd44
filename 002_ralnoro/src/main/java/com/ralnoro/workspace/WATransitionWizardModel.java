package com.ralnoro.workspace;

import java.util.ArrayList;

public class WATransitionWizardModel implements WAWizardModel {

    /**
     * The list of panels that could be in the wizard. This list is filled with
     * all panels the wizard could come in.
     */
    protected ArrayList m_aoPanels = new ArrayList();

    /**
     * The currently active panel on the screen. This is always a member of the
     * <code>m_aoPanels</code> list.
     */
    protected cWizardPanelInfo m_CurrPanel = null;

    /**
     * The stack of the panels visited before the current one. A panel is
     * pushed when the wizard moves forward from it and popped when the wizard
     * moves back to it.
     * 
     * The currently displayed panel is not included in the stack.
     */
    protected cPanelStack m_PanelPath = new cPanelStack();

    /**
     * Standard wizard model constructor. May be left blank.
     */
    public WATransitionWizardModel() {
    }

    /**
     * Getter for the currently visible panel.
     * @return The currently displayed panel.
     */
    public WizardTabInfo getCurrent() {
        if (m_CurrPanel != null)
            return m_CurrPanel.getInfo();
        return null;
    }

    /**
     * Goes to the panel that is next according to the current panel's
     * condition state.
     * @return The panel that will be visible.
     */
    public WizardTabInfo next() {
        //find the destination of the transition for the current state
        String sNext = m_CurrPanel.getTransitionToPanel();
        // No transition matches the current condition state, so the wizard stays on the current
        // panel and nothing is pushed onto the path.
        if (sNext == null)
            return null;
        //find the wanted panel
        cWizardPanelInfo Panel = findPanel(sNext);
        // The transition names a panel that was never added. Returning before the push keeps the
        // stack and the current panel unchanged, so a bad transition cannot leave a stale entry
        // behind.
        if (Panel == null)
            return null;
        //push current panel on the stack
        m_PanelPath.push(m_CurrPanel);
        //set a new panel
        m_CurrPanel = Panel;
        return Panel.getInfo();
    }

    /**
     * Goes back to the previously visited panel.
     * @return The panel that will be visible.
     */
    public WizardTabInfo prev() {
        // An empty path means the wizard is on the first panel; pop() returns null and the current
        // panel is kept.
        cWizardPanelInfo Panel = m_PanelPath.pop();
        if (Panel == null)
            return null;
        else {
            m_CurrPanel = Panel;
            return Panel.getInfo();
        }
    }

    /**
     * Checks whether the wizard could go to the previous panel.
     * @return <code>true</code> only when this wizard is not being on the
     *         first panel.
     */
    public boolean hasPrev() {
        return !(m_PanelPath.isEmpty());
    }

    /**
     * Checks whether the wizard could go to the next panel.
     * @return <code>false</code> just in case when there is no transition to
     *         the next panel.
     */
    public boolean hasNext() {
        // This is true as soon as the panel has any transition, even when none matches the current
        // condition state, so next() can still return null after hasNext() returned true.
        return m_CurrPanel.hasTransitions();
    }

    /**
     * Indicates whether the current panel could finish the wizard.
     * @return <code>true</code> only if the current panel has not defined
     *         transitions or it allows to finish.
     */
    public boolean canBeFinish() {
        // A panel with no transitions can always finish. A panel with transitions can finish only
        // when its own info allows it.
        return !hasNext() || m_CurrPanel.getInfo().canFinish();
    }

    /**
     * Adding a panel to the list of known panels.
     * @param oInfo The <code>WizardTabInfo</code> object for this panel.
     */
    public void addPanel(WizardTabInfo oInfo) {
        //wrap an info
        cWizardPanelInfo Panel = new cWizardPanelInfo(oInfo);
        //append panel
        m_aoPanels.add(Panel);
        //check the first panel
        if (m_CurrPanel == null)
            m_CurrPanel = Panel;
    }

    /**
     * Retrieves the list of all visited panels, including current panel being
     * set.
     * @return The list of all panels in the stack. These are only the panels
     *         that was visited.
     */
    public WizardTabInfo[] getVisitedPanels() {
        // With no panels added the result is an empty array rather than null.
        if (m_CurrPanel == null)
            return new WizardTabInfo[0];
        //get stack
        ArrayList aoPanels = m_PanelPath.getStack();
        //count now in the stack
        int nPanels = aoPanels.size();
        //allocate a target structure
        WizardTabInfo[] panels = new WizardTabInfo[nPanels + 1];
        int iPanel;
        //append each of panels
        for (iPanel = 0; iPanel < nPanels; iPanel++) {
            panels[iPanel] = ((cWizardPanelInfo)aoPanels.get(iPanel)).getInfo();
        }
        //and the last i.e. the current panel
        panels[iPanel] = m_CurrPanel.getInfo();
        return panels;
    }

    /**
     * Adds an array of transitions. Each transition is given as
     * [from panel, state, to panel].
     * @param aTransitions The array of transitions to be added. This must be
     *            the String[][] array with 3 columns.
     */
    public void addTransitions(String[][] aTransitions) {
        int nTransitions = aTransitions.length;
        for (int iTransition = 0; iTransition < nTransitions; iTransition++) {
            //find previous panel
            cWizardPanelInfo Panel = findPanel(aTransitions[iTransition][0]);
            //add transition to the panel
            if (Panel != null)
                Panel.addTransition(new cTransition(aTransitions[iTransition][1],
                        aTransitions[iTransition][2]));
        }
    }

    /**
     * Add one transition.
     * @param sFromTab Tab panel name where the transition starts.
     * @param sTransition The transition name. In panels the return state shall
     *            be returned as the given string.
     * @param sToTab The name of panel to jump to.
     */
    public void addTransition(String sFromTab, String sTransition, String sToTab) {
        //find previous panel
        cWizardPanelInfo Panel = findPanel(sFromTab);
        //add transition to the panel
        if (Panel != null)
            Panel.addTransition(new cTransition(sTransition, sToTab));
    }

    /**
     * Remove particular transitions. Each transition is given as
     * [from panel, state].
     * @param aTransitions The array of transitions to be removed.
     */
    public void removeTransitions(String[][] aTransitions) {
        int nTransitions = aTransitions.length;
        for (int iTransition = 0; iTransition < nTransitions; iTransition++) {
            //find an appropriate panel
            cWizardPanelInfo Panel = findPanel(aTransitions[iTransition][0]);
            //remove the given transition
            if (Panel != null)
                Panel.removeTransition(aTransitions[iTransition][1]);
        }
    }

    /**
     * Removing one transition.
     * @param sFromTab Tab panel name where the transition starts.
     * @param sTransition The transition name. In panels the return state shall
     *            be returned as the given string.
     */
    public void removeTransition(String sFromTab, String sTransition) {
        //find an appropriate panel
        cWizardPanelInfo Panel = findPanel(sFromTab);
        //remove the given transition
        if (Panel != null)
            Panel.removeTransition(sTransition);
    }

    /**
     * Finds appropriate panel info in the list of known ones.
     * @param sPanel The string name of panel to be looked for.
     * @return The panel found.
     */
    protected cWizardPanelInfo findPanel(String sPanel) {
        //the number of panels
        int nPanels = m_aoPanels.size();
        //traverse over all panels and look for appropriate panels
        for (int iPanel = 0; iPanel < nPanels; iPanel++) {
            cWizardPanelInfo Panel = (cWizardPanelInfo)m_aoPanels.get(iPanel);
            // The match on tab names is exact and case-sensitive, and the first panel with the
            // name wins. Two panels with the same tab name therefore make the second one
            // unreachable. A null tab name on a listed panel throws NullPointerException.
            if (Panel.getInfo().getTabName().equals(sPanel))
                return Panel;
        }
        return null;
    }

    /**
     * Checks whether a panel with the given name is already known.
     * @param sTransition The panel name to look for.
     * @return <code>true</code> if such a panel was added.
     */
    public boolean isTransitionAlreadyAdded(String sTransition) {
        // Despite the method's name, this only checks whether a panel with the given name exists;
        // transitions are not examined.
        cWizardPanelInfo Panel = findPanel(sTransition);
        if (Panel != null)
            return true;
        return false;
    }

    /**
     * The cWizardPanelInfo contains the <code>WizardTabInfo</code>
     * object and all conditions -- transitions to go to another wizard panel.
     */
    protected class cWizardPanelInfo {

        /**
         * Information for a appropriate panel.
         */
        protected WizardTabInfo m_Info;

        /**
         * List of states for transitions. The list includes only
         * <code>cTransition</code> objects.
         */
        protected ArrayList m_aTransitions;

        /**
         * Constructor of this class. This standard constructor just fills all
         * members given with the information given.
         * @param info The <code>WizardTabInfo</code> object to be wrapped
         *            with this class.
         */
        public cWizardPanelInfo(WizardTabInfo info) {
            //assign the information
            m_Info = info;
            //allocate the transition list
            m_aTransitions = new ArrayList();
        }

        /**
         * This is just a getter for the wrapped <code>WizardTabInfo</code>
         * object.
         * @return The wrapped object.
         */
        public WizardTabInfo getInfo() {
            return m_Info;
        }

        /**
         * Checks whether there is some transition defined.
         * @return <code>true</code> only in case there is any transition
         *         stored in the wrapper class.
         */
        public boolean hasTransitions() {
            return m_aTransitions.size() != 0;
        }

        /**
         * Inserts a transition into this panel wrapper class.
         * @param oTransition The <code>cTransition</code> object to be added
         *            to this panel's transitions.
         */
        public void addTransition(cTransition oTransition) {
            m_aTransitions.add(oTransition);
        }

        /**
         * Only the first transition whose state matches, ignoring case, is removed. An unknown
         * state is ignored.
         */
        public void removeTransition(String sTransitionState) {
            cTransition Transition = findTransition(sTransitionState);
            if (Transition == null)
                return;
            m_aTransitions.remove(Transition);
        }

        /**
         * Tries to find the transition for the panel's current condition state.
         * @return The corresponding destination.
         */
        public String getTransitionToPanel() {
            // The destination is chosen from the live condition state of the tab, so the same
            // panel can lead to different panels depending on what the user selected.
            cTransition Transition = findTransition(m_Info.getTab().getConditionState());
            if (Transition == null)
                return null;
            return Transition.getDest();
        }

        /**
         * Determines whether there is some transition defined for the given
         * state.
         * @param sTransitionState The condition state.
         * @return Returns the transition or <code>null</code> if the
         *         transition was not found.
         */
        public cTransition findTransition(String sTransitionState) {
            //number of transitions stored
            int nTransitions = m_aTransitions.size();
            //traverse all transitions and search for any with the given name
            for (int iTransition = 0; iTransition < nTransitions; iTransition++) {
                //get a transition
                cTransition Transition = (cTransition)m_aTransitions.get(iTransition);
                // States are compared ignoring case, unlike panel names. A transition stored with
                // a null state throws NullPointerException here.
                if (Transition.getState().equalsIgnoreCase(sTransitionState))
                    return Transition;
            }
            return null;
        }

    }

    /**
     * Standard stack implementation with the given list (from
     * <code>java.util</code>).
     */
    protected class cPanelStack {

        /**
         * The list to keep the data in.
         */
        protected ArrayList m_Stack = new ArrayList();

        /**
         * <code>push()</code> method is provided to put the given panel onto
         * the stack.
         * @param oPanel The wizard panel to be put onto the stack.
         */
        public void push(cWizardPanelInfo oPanel) {
            m_Stack.add(oPanel);
        }

        /**
         * <code>pop()</code> method removes the last element stored in the
         * stack and returns it.
         * @return Retrieved the wizard panel or <code>null</code> if the
         *         stack was empty.
         */
        public cWizardPanelInfo pop() {
            // The top of the stack is the end of the list; an empty list gives -1.
            int iLastPanel = m_Stack.size() - 1;
            if (iLastPanel == -1)
                return null;
            cWizardPanelInfo info = (cWizardPanelInfo)m_Stack.get(iLastPanel);
            m_Stack.remove(iLastPanel);
            return info;
        }

        /**
         * Checks whether the stack has no element or not.
         * @return <code>true</code> exactly in case where there is no element
         *         in the stack.
         */
        public boolean isEmpty() {
            return m_Stack.size() == 0;
        }

        /**
         * The method retrieves the complete stack collected and returns the
         * list.
         * @return This returns the list holding the complete stack. Each item
         *         is the <code>cWizardPanelInfo</code> object.
         */
        public ArrayList getStack() {
            // This returns the live list, not a copy, with the oldest visited panel first. Callers
            // that change it change the wizard's path.
            return m_Stack;
        }

    }

    /**
     * The wrapper class holding each of the transitions defined between two
     * panels.
     */
    protected class cTransition {

        /**
         * The state that triggers this transition.
         */
        String m_sState;

        /**
         * The name of wizard panel where we have to move on.
         */
        String m_sDest;

        /**
         * Constructor just assigning all appropriate values.
         * @param sState The triggering state.
         * @param sDest The wizard panel name to move onto.
         */
        cTransition(String sState, String sDest) {
            m_sState = sState;
            m_sDest = sDest;
        }

        /**
         * Getter for the trigerring state.
         * @return The condition name when to move on.
         */
        public String getState() {
            return m_sState;
        }

        /**
         * Getter for the destination name of the name this transition triggers.
         * @return The name of the wizard tab to which we have to move on.
         */
        public String getDest() {
            return m_sDest;
        }
    }

}
