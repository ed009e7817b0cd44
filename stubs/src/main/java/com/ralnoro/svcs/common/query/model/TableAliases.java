// Stand-in helper of the maker's Common Query Services: the tables a query reads, each with its alias in the FROM clause.
package com.ralnoro.svcs.common.query.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableAliases {
    private final Map<String, TableDto> tables = new LinkedHashMap<String, TableDto>();
    private final Map<String, String> aliases = new LinkedHashMap<String, String>();

    /** Registers the table (once per alias, or per library and name when it has none) and returns its alias. */
    public String aliasOf(TableDto table) {
        String key = table.getKey();
        String alias = aliases.get(key);
        if (alias == null) {
            alias = table.getAlias() != null && table.getAlias().length() > 0 ? table.getAlias() : "t" + (aliases.size() + 1);
            aliases.put(key, alias);
            tables.put(key, table);
        }
        return alias;
    }

    public List<TableDto> getTables() {
        return new ArrayList<TableDto>(tables.values());
    }

    /** A SAS name as is, or as a name literal when it is not a plain name. */
    public static String name(String name) {
        if (name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return name;
        }
        return "'" + name.replace("'", "''") + "'n";
    }
}
