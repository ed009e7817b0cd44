// Stand-in for com.ralnoro.app.PickList of the maker's library, with only the members this project calls.
package com.ralnoro.app;

import java.io.FileInputStream;
import java.io.FileReader;

public class PickList {
    public PickList(FileInputStream a0) {
    }

    public PickList(FileReader a0) {
    }
}
