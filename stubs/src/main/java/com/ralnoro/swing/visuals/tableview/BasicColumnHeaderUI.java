// Stand-in for com.ralnoro.swing.visuals.tableview.BasicColumnHeaderUI of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import javax.swing.plaf.basic.BasicTableHeaderUI;

public class BasicColumnHeaderUI extends BasicTableHeaderUI {

}
