package com.ralnoro.workspace;

/**
 * A page of a property dialog or wizard. Page type 0 is an introduction page, 2 a summary page,
 * anything else a content page.
 */
public class WAPropertyTab extends WAPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Only onNext sets it; an override of onNext keeps this only by calling super.
     */
    protected boolean m_bHasBeenShown;

    /**
     * 1 is a content page, since it is neither 0 nor 2.
     */
    private int m_eWizardPageType = 1;
    private String m_sTitle;

    public WAPropertyTab() {
    }

    public WAPropertyTab(String sTitle) {
        m_sTitle = sTitle;
        setName(sTitle);
    }

    /**
     * Falls back to the component name; the one-argument constructor sets both to the same title.
     */
    public String getTitle() { return m_sTitle != null ? m_sTitle : getName(); }
    public void setTitle(String sTitle) { m_sTitle = sTitle; }

    public int getWizardPageType() { return m_eWizardPageType; }
    public void setWizardPageType(int eType) { m_eWizardPageType = eType; }

    /** Name of the kind of tab, used where a tab is looked up by kind. */
    public String getTabTypeName() { return getClass().getName(); }

    /** Builds the page's widgets; pages that have any call it from their constructors. */
    protected void initialize() { }

    /** Places the page's widgets; pages that have any call it after initialize(). */
    protected void layoutWidgets() { }

    /** Called when the wizard leaves this page forward. */
    public void onNext() { m_bHasBeenShown = true; }

    /** Called when the wizard leaves this page backward. */
    public void onBack() { }

    /** Text this page adds to a wizard's finish page; null when it adds nothing. */
    public String createFinishString() { return null; }

    /** State a transition wizard model uses to choose the next page. */
    public String getConditionState() { return null; }
}
