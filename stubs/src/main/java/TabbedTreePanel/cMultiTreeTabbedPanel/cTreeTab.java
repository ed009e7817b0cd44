// Stand-in for TabbedTreePanel.cMultiTreeTabbedPanel.cTreeTab of the maker's library, with only the members this project calls.
package TabbedTreePanel.cMultiTreeTabbedPanel;

public class cTreeTab {

}
