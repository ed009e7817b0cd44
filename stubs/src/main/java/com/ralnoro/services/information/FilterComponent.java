// Stand-in for com.ralnoro.services.information.FilterComponent of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class FilterComponent {
    public FilterComponent(String a0, int a1, String a2) {
    }

    public void setAggregation(int a0) {
        throw new UnsupportedOperationException("setAggregation");
    }

    public void addComponent(FilterComponent a0) {
        throw new UnsupportedOperationException("addComponent");
    }
}
