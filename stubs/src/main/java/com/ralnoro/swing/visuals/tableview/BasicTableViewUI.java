// Stand-in for com.ralnoro.swing.visuals.tableview.BasicTableViewUI of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import javax.swing.plaf.basic.BasicTableUI;

public class BasicTableViewUI extends BasicTableUI {

}
