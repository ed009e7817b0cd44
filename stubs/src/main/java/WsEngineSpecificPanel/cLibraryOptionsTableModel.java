// Stand-in for WsEngineSpecificPanel.cLibraryOptionsTableModel of the maker's library, with only the members this project calls.
package WsEngineSpecificPanel;

public class cLibraryOptionsTableModel {

}
