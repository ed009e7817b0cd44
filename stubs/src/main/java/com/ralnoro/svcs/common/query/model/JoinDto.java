// Stand-in for com.ralnoro.svcs.common.query.model.JoinDto of the maker's Common Query Services: the joins of a data
// selection, each between the tables of its left and right columns, on equal column pairs.
package com.ralnoro.svcs.common.query.model;

import java.util.ArrayList;
import java.util.List;

public class JoinDto {
    private final List<Join> joins = new ArrayList<Join>();

    public List<Join> getJoins() {
        return joins;
    }

    public static class Join {
        private final ColumnDto[] left;
        private final ColumnDto[] right;
        private final String joinType;

        Join(ColumnDto[] left, ColumnDto[] right, String joinType) {
            this.left = left;
            this.right = right;
            this.joinType = joinType;
        }

        public ColumnDto[] getLeft() {
            return left;
        }

        public ColumnDto[] getRight() {
            return right;
        }

        /** The join keyword for the type (inner, left, right, full, cross; inner when unknown). */
        public String getKeyword() {
            String type = joinType == null ? "" : joinType.toLowerCase();
            for (String kind : new String[] {"left", "right", "full", "cross"}) {
                if (type.startsWith(kind)) {
                    return kind.toUpperCase() + " JOIN";
                }
            }
            return "INNER JOIN";
        }
    }

    public static class Builder {
        private final JoinDto join = new JoinDto();

        public Builder equiJoin(ColumnDto left, ColumnDto right, String joinType) {
            return equiJoins(new ColumnDto[] {left}, new ColumnDto[] {right}, joinType);
        }

        public Builder equiJoins(ColumnDto[] left, ColumnDto[] right, String joinType) {
            join.joins.add(new Join(left, right, joinType));
            return this;
        }

        public JoinDto build() {
            return join;
        }
    }
}
