// Stand-in for com.ralnoro.services.information.RepositoryGroup of the maker's library: the
// names of the repositories a search covers.
package com.ralnoro.services.information;

import java.util.ArrayList;
import java.util.List;

public class RepositoryGroup {
    private final List<String> m_repositories = new ArrayList<String>();

    public void addRepository(String sName) {
        if (!m_repositories.contains(sName))
            m_repositories.add(sName);
    }

    public List<String> getRepositories() {
        return m_repositories;
    }
}
