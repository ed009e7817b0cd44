// Stand-in for com.ralnoro.svcs.common.query.model.ColumnDto of the maker's Common Query Services: a column of a table,
// or an output column (alias) of a data item.
package com.ralnoro.svcs.common.query.model;

public class ColumnDto implements OperandDtoInterface {
    private final String name;
    private TableDto table;
    private String type;
    private String label;
    private int displaySize;

    private ColumnDto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TableDto getTable() {
        return table;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }

    public String toSql(TableAliases tables) {
        String column = TableAliases.name(name);
        return table == null ? column : tables.aliasOf(table) + "." + column;
    }

    public static class Builder {
        private final ColumnDto column;

        public Builder(String name) {
            column = new ColumnDto(name);
        }

        public Builder(String name, TableDto table) {
            this(name);
            column.table = table;
        }

        /** A column with no table and the given type (CHAR, INT, ...). */
        public Builder(String name, String type) {
            this(name);
            column.type = type;
        }

        public Builder(String name, String tableName, String libraryName) {
            this(name, new TableDto.Builder(tableName, libraryName).build());
        }

        public ColumnDto build() {
            return column;
        }
    }
}
