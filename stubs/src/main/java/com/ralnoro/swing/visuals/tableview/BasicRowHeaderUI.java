// Stand-in for com.ralnoro.swing.visuals.tableview.BasicRowHeaderUI of the maker's library, with only the members this project calls.
package com.ralnoro.swing.visuals.tableview;

import javax.swing.plaf.ComponentUI;

public class BasicRowHeaderUI extends ComponentUI {

}
