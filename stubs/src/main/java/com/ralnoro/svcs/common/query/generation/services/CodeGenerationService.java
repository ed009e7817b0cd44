// Stand-in for com.ralnoro.svcs.common.query.generation.services.CodeGenerationService of the maker's Common Query
// Services: generates the PROC SQL step for the data selection of a request, in process.
package com.ralnoro.svcs.common.query.generation.services;

import com.ralnoro.svcs.common.query.model.ColumnDto;
import com.ralnoro.svcs.common.query.model.DataItemDto;
import com.ralnoro.svcs.common.query.model.DataSelectionDto;
import com.ralnoro.svcs.common.query.model.JoinDto;
import com.ralnoro.svcs.common.query.model.TableAliases;
import com.ralnoro.svcs.common.query.model.TableDto;
import com.ralnoro.svcs.common.query.request.ClientGenerationWrapperDto;
import com.ralnoro.svcs.common.query.response.GenServiceResponseDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CodeGenerationService {
    private static final Map<Integer, String> AGGREGATES = new HashMap<Integer, String>();
    static {
        String[] names = {"SUM", "AVG", "MIN", "MAX", "MEAN", "N", "COUNT", "FREQ", "CSS", "CV", "MEDIAN", "NMISS",
            "PRT", "RANGE", "STD", "STDERR", "SUMWGT", "T", "USS", "VAR"};
        for (int i = 0; i < names.length; i++) {
            AGGREGATES.put(i + 1, names[i]);
        }
        String[] percentiles = {"P1", "P5", "P10", "P20", "P25", "P30", "P40", "P50", "P60", "P70"};
        for (int i = 0; i < percentiles.length; i++) {
            AGGREGATES.put(40 + i, percentiles[i]);
        }
        AGGREGATES.put(51, "P80");
        AGGREGATES.put(52, "P90");
        AGGREGATES.put(53, "P95");
        AGGREGATES.put(54, "P99");
        AGGREGATES.put(55, "QRANGE");
    }

    public GenServiceResponseDto generateCode(ClientGenerationWrapperDto request) {
        DataSelectionDto selection = request.getActionDto();
        if (selection == null || selection.getItems().isEmpty()) {
            throw new IllegalArgumentException("The request holds no data selection items.");
        }
        TableAliases tables = new TableAliases();

        List<String> select = new ArrayList<String>();
        List<String> groupBy = new ArrayList<String>();
        List<DataItemDto> sorted = new ArrayList<DataItemDto>();
        for (DataItemDto item : selection.getItems()) {
            String expression = expression(item, tables);
            ColumnDto out = item.getOutColumn();
            if (out == null || out.getName().length() > 0) {
                select.add(expression + modifiers(item));
            }
            if (item.getAggregationType() == DataItemDto.GROUP_BY) {
                groupBy.add(expression);
            }
            if (item.getSortOrder() > 0) {
                sorted.add(item);
            }
        }
        sorted.sort((a, b) -> Integer.compare(a.getSortOrder(), b.getSortOrder()));
        List<String> orderBy = new ArrayList<String>();
        for (DataItemDto item : sorted) {
            String direction = item.getSortDirection();
            boolean descending = direction != null && direction.toUpperCase().startsWith("DESC");
            orderBy.add(expression(item, tables) + (descending ? " DESC" : ""));
        }

        List<String> where = new ArrayList<String>();
        if (selection.getWhere() != null) {
            where.add(selection.getWhere().toSql(tables));
        }
        String from = from(selection.getJoin(), tables, where);

        StringBuilder code = new StringBuilder("PROC SQL;\n");
        if (selection.getOutTable() != null) {
            code.append("   CREATE ").append(selection.isCreateAsView() ? "VIEW " : "TABLE ")
                .append(selection.getOutTable().toSql()).append(" AS\n");
        }
        code.append("   SELECT ").append(selection.isDistinct() ? "DISTINCT " : "")
            .append(String.join(",\n          ", select)).append("\n");
        code.append("      FROM ").append(from);
        if (!where.isEmpty()) {
            code.append("\n      WHERE ").append(where.size() == 1 ? where.get(0) : "(" + String.join(") AND (", where) + ")");
        }
        if (!groupBy.isEmpty()) {
            code.append("\n      GROUP BY ").append(String.join(", ", groupBy));
        }
        if (!orderBy.isEmpty()) {
            code.append("\n      ORDER BY ").append(String.join(", ", orderBy));
        }
        code.append(";\nQUIT;\n");

        GenServiceResponseDto response = new GenServiceResponseDto();
        response.setQueryCode(code.toString());
        return response;
    }

    private static String expression(DataItemDto item, TableAliases tables) {
        String operand = item.getOperand().toSql(tables);
        int aggregation = item.getAggregationType();
        if (aggregation == 21) {
            return "COUNT(DISTINCT " + operand + ")";
        }
        String function = AGGREGATES.get(aggregation);
        return function == null ? operand : function + "(" + operand + ")";
    }

    private static String modifiers(DataItemDto item) {
        StringBuilder sb = new StringBuilder();
        if (item.getOutColumn() != null) {
            sb.append(" AS ").append(TableAliases.name(item.getOutColumn().getName()));
        }
        if (item.getOperand() instanceof ColumnDto) {
            ColumnDto column = (ColumnDto) item.getOperand();
            if (column.getLabel() != null) {
                sb.append(" LABEL='").append(column.getLabel().replace("'", "''")).append("'");
            }
            if (column.getDisplaySize() > 0 && AGGREGATES.get(item.getAggregationType()) == null
                && item.getAggregationType() != 21) {
                sb.append(" LENGTH=").append(column.getDisplaySize());
            }
        }
        return sb.toString();
    }

    /** The FROM clause: the join chain, then every other table read. Join conditions that find both tables
     *  already joined go to the where list. */
    private static String from(JoinDto join, TableAliases tables, List<String> where) {
        Set<String> joined = new HashSet<String>();
        StringBuilder from = new StringBuilder();
        if (join != null) {
            for (JoinDto.Join j : join.getJoins()) {
                TableDto left = j.getLeft()[0].getTable();
                TableDto right = j.getRight()[0].getTable();
                List<String> on = new ArrayList<String>();
                for (int i = 0; i < j.getLeft().length; i++) {
                    on.add(j.getLeft()[i].toSql(tables) + " = " + j.getRight()[i].toSql(tables));
                }
                String condition = String.join(" AND ", on);
                String keyword = j.getKeyword();
                boolean hasLeft = joined.contains(tables.aliasOf(left));
                boolean hasRight = joined.contains(tables.aliasOf(right));
                if (hasLeft && hasRight) {
                    where.add(condition);
                    continue;
                }
                if (hasRight) {
                    TableDto t = left;
                    left = right;
                    right = t;
                    keyword = keyword.startsWith("LEFT") ? "RIGHT JOIN"
                        : keyword.startsWith("RIGHT") ? "LEFT JOIN" : keyword;
                } else if (!hasLeft) {
                    from.append(from.length() > 0 ? ", " : "").append(table(left, tables));
                    joined.add(tables.aliasOf(left));
                }
                from.append("\n           ").append(keyword).append(" ").append(table(right, tables));
                if (!keyword.startsWith("CROSS")) {
                    from.append(" ON (").append(condition).append(")");
                }
                joined.add(tables.aliasOf(right));
            }
        }
        for (TableDto table : tables.getTables()) {
            if (joined.add(tables.aliasOf(table))) {
                from.append(from.length() > 0 ? ", " : "").append(table(table, tables));
            }
        }
        return from.toString();
    }

    private static String table(TableDto table, TableAliases tables) {
        return table.toSql() + " " + tables.aliasOf(table);
    }
}
