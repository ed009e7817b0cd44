// Stand-in for com.ralnoro.svcs.common.client.Reference of the maker's platform services:
// a reference to one or more objects of the platform's content.
package com.ralnoro.svcs.common.client;

import java.util.ArrayList;
import java.util.List;

public class Reference<T> {

    private final List<T> targets = new ArrayList<T>();

    public Reference() {
    }

    public Reference(List<T> targets) {
        this.targets.addAll(targets);
    }

    /** The first object referred to, or null. */
    public T getTarget() {
        return targets.isEmpty() ? null : targets.get(0);
    }

    public List<T> getTargetList() {
        return targets;
    }
}
