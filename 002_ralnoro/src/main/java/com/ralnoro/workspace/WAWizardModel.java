package com.ralnoro.workspace;

/**
 * This is the navigation contract of a wizard: it holds the current panel, moves forward and back,
 * and reports the visited path. Implementations decide how the next panel is chosen.
 */
public interface WAWizardModel {
    /**
     * Retrieves the currently displayed panel. 
     * @return The panel to be shown.
     */
    public abstract WizardTabInfo getCurrent();

    /**
     * Moves the current panel forward. 
     * @return The panel to be shown.
     */
    public abstract WizardTabInfo next();

    /**
     * Check whether this wizard could go next. 
     * @return <code>true</code> only if the next step could be done. 
     */
    public abstract boolean hasNext();

    /**
     * Moves the current panel backward. 
     * @return The panel to be shown.
     */
    public abstract WizardTabInfo prev();

    /**
     * Checks whether the state -- displayed panel -- is the first one in the wizard. 
     * @return <code>true</code> in case there is some previous panel. 
     */
    public abstract boolean hasPrev();

    /**
     * Indicates whether the current step could be the last one or not. 
     * @return Returns <code>true</code> only in case the current wizard state could be the last one. 
     */
    public abstract boolean canBeFinish();

    /**
     * <code>addPanel()</code> method is used to add the panel into the wizard. This method 
     * has no bearing on the transitions.
     * @param oInfo The panel's information. The <code>WizardTabInfo</code> 
     * object is a container with all information concerning this panel. 
     */
    public abstract void addPanel(WizardTabInfo oInfo);

    /**
     * Retrieves the list of all visited panels, including current panel being set. 
     * @return The path of tab panels starting from the first one, ending with current one. 
     */
    public abstract WizardTabInfo[] getVisitedPanels();

}
