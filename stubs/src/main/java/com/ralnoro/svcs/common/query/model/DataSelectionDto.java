// Stand-in for com.ralnoro.svcs.common.query.model.DataSelectionDto of the maker's Common Query Services: a query
// (items, distinct flag, joins, where predicate) and where its result goes.
package com.ralnoro.svcs.common.query.model;

import com.ralnoro.svcs.common.query.core.PredicateDto;

import java.util.ArrayList;
import java.util.List;

public class DataSelectionDto {
    private final List<DataItemDto> items = new ArrayList<DataItemDto>();
    private boolean distinct;
    private JoinDto join;
    private PredicateDto where;
    private TableDto outTable;
    private boolean createAsView;

    public List<DataItemDto> getItems() {
        return items;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public JoinDto getJoin() {
        return join;
    }

    public PredicateDto getWhere() {
        return where;
    }

    public TableDto getOutTable() {
        return outTable;
    }

    public void setOutTable(TableDto outTable) {
        this.outTable = outTable;
    }

    public boolean isCreateAsView() {
        return createAsView;
    }

    public void setCreateAsView(boolean createAsView) {
        this.createAsView = createAsView;
    }

    public static class Builder {
        private final DataSelectionDto selection = new DataSelectionDto();

        /** Adds the item once; adding the same item again keeps its first place. */
        public Builder add(DataItemDto item) {
            if (!selection.items.contains(item)) {
                selection.items.add(item);
            }
            return this;
        }

        public Builder isDistinct(boolean distinct) {
            selection.distinct = distinct;
            return this;
        }

        public Builder join(JoinDto join) {
            selection.join = join;
            return this;
        }

        public Builder where(PredicateDto where) {
            selection.where = where;
            return this;
        }

        public DataSelectionDto build() {
            return selection;
        }
    }
}
