// Stand-in for com.ralnoro.svcs.common.query.model.TableDto of the maker's Common Query Services: a table (library and member).
package com.ralnoro.svcs.common.query.model;

public class TableDto {
    private final String name;
    private final String libref;
    private String alias;

    private TableDto(String name, String libref) {
        this.name = name;
        this.libref = libref;
    }

    public String getName() {
        return name;
    }

    public String getLibref() {
        return libref;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    String getKey() {
        return alias != null && alias.length() > 0 ? "#" + alias : (libref + "." + name).toUpperCase();
    }

    /** libref.member as PROC SQL text. */
    public String toSql() {
        return TableAliases.name(libref) + "." + TableAliases.name(name);
    }

    public static class Builder {
        private final TableDto table;

        public Builder(String name, String libref) {
            table = new TableDto(name, libref);
        }

        public TableDto build() {
            return table;
        }
    }
}
