/*
 * Turns a query model into a data selection object, sends it to a code generation service, and
 * returns the generated query code with a localized comment line in front. The generate method
 * works in fixed stages: tables, select items, order-by, group-by, distinct flag, joins, filter
 * predicates, then the output target and the service call. Three maps shared across these stages
 * carry results forward: tables by id, columns by key, and data items by key. Later stages look up
 * and change objects made by earlier ones, so the stage order matters. Private helpers turn filter
 * values into typed constant operands, using the left column's type read from the query model.
 */
package com.ralnoro.ep.sascoder.utilities.query;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;
import com.ralnoro.svcs.common.query.core.AndDto;
import com.ralnoro.svcs.common.query.core.InDto;
import com.ralnoro.svcs.common.query.core.NotInDto;
import com.ralnoro.svcs.common.query.core.OrDto;
import com.ralnoro.svcs.common.query.core.PredicateDto;
import com.ralnoro.svcs.common.query.core.Predicates;
import com.ralnoro.svcs.common.query.generation.services.CodeGenerationService;
import com.ralnoro.svcs.common.query.model.ColumnDto;
import com.ralnoro.svcs.common.query.model.ConstantExpressionDto;
import com.ralnoro.svcs.common.query.model.DataItemDto;
import com.ralnoro.svcs.common.query.model.DataSelectionDto;
import com.ralnoro.svcs.common.query.model.JoinDto;
import com.ralnoro.svcs.common.query.model.OperandDtoInterface;
import com.ralnoro.svcs.common.query.model.SasZeroConfigCommunicationDto;
import com.ralnoro.svcs.common.query.model.TableDto;
import com.ralnoro.svcs.common.query.model.ValuesDto;
import com.ralnoro.svcs.common.query.request.ClientGenerationWrapperDto;
import com.ralnoro.svcs.common.query.response.GenServiceResponseDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommonQueryServicesGenerator {
    private Logger logger = LogManager.getLogger(this.getClass());
    /**
     * Source of every list read by generate, and of column types looked up by the filter value
     * helpers.
     */
    private QueryModel _queryModel;
    /**
     * Localized strings. Only the QueryCode.txt key is read, for the header comment on the
     * generated code.
     */
    private ResourceBundle _resources;

    /**
     * Loads the resource bundle for the given locale before storing the model. A failed lookup
     * throws out of the constructor, so no half-built generator is returned.
     */
    public CommonQueryServicesGenerator(QueryModel queryModel, Locale locale) throws Exception {
        _resources = NLSUtils.getResourceBundle(CommonQueryServicesGenerator.class, locale);
        _queryModel = queryModel;
    }

    /**
     * Builds the whole data selection from the model in one pass and blocks on the service call.
     * Any exception from the service is logged and rethrown unchanged.
     */
    public String generate(CodeGenerationService cqsCodeGenerationService) throws Exception {

        // Keyed by the table model's id, not its alias. Select, order-by, join and filter stages
        // all find their TableDto through this map.
        HashMap<String, TableDto> tablesMap = new HashMap<String, TableDto>();
        // Keyed by column key. The join stage reuses ColumnDto objects stored here by the select
        // and order-by stages, so a join column and a selected column with the same key are the
        // same object.
        HashMap<String, ColumnDto> columnsMap = new HashMap<String, ColumnDto>();
        // Keyed by item key. The order-by and group-by stages find select items here and change
        // them in place, so they must run after the select stage.
        HashMap<String, DataItemDto> dataMap = new HashMap<String, DataItemDto>();
        DataSelectionDto.Builder dsDtoBuilder = new DataSelectionDto.Builder();

        // Create the TableDto objects
        for (TableModel table : _queryModel.getTableList()) {
            TableDto.Builder tableDtoBuilder = new TableDto.Builder(table.getName(), table.getLibref());
            TableDto tableDto = tableDtoBuilder.build();
            // Slashes become underscores before the alias is made into a valid literal, so an
            // alias "a/b" is passed on as "a_b".
            String alias = table.getAlias().replace("/", "_");
            String literalizedTableAlias = StringUtil.sasValidLiteral(alias, false, false);
            tableDto.setAlias(literalizedTableAlias);
            tablesMap.put(table.getId(), tableDto);
        }

        // Create the select expressions, including calculated columns.
        for (SelectColumnReferenceModel selectColumn : _queryModel.getSelectList()) {
            // An empty expression marks a plain table column; any other text marks a calculated
            // column. getExpression must not return null here, since length() is called on it
            // directly.
            if (selectColumn.getExpression().length() == 0) {

                // Retrieve the table reference
                TableDto tableDto = tablesMap.get(selectColumn.getTableId());

                // Create the ColumnDto object
                ColumnDto.Builder columnDtoBuilder = new ColumnDto.Builder(selectColumn.getColumnName(), tableDto);
                ColumnDto columnDto = columnDtoBuilder.build();

                // Track the column dto.
                String key = selectColumn.getKey();
                columnsMap.put(key, columnDto);

                // Create the select (DataItemDto) object
                DataItemDto.Builder dataitemDtoBuilder = new DataItemDto.Builder(columnDto);
                // The aggregate name is mapped to a numeric code. An empty or unrecognized name
                // gives 0, which the group-by stage later treats as non-aggregated.
                dataitemDtoBuilder.aggregate(convertAggregateNameToId(selectColumn.getAggregate()));
                DataItemDto dataitemDto = dataitemDtoBuilder.build();

                // Create an alias column (if defined)
                if (selectColumn.getAlias().length() > 0) {
                    // The alias column is built on the same table as the source column and set as
                    // the item's output column.
                    ColumnDto.Builder columnDtoAliasBuilder =
                            new ColumnDto.Builder(selectColumn.getAlias(), tableDto);
                    ColumnDto columnDtoAlias = columnDtoAliasBuilder.build();
                    dataitemDto.setOutColumn(columnDtoAlias);
                }

                // Track the data items
                dataMap.put(key, dataitemDto);

                // Add the select expression
                dsDtoBuilder.add(dataitemDto);
            } else // calculation
            {
                // Create the expression
                ConstantExpressionDto calcExpression =
                        new ConstantExpressionDto.Builder(selectColumn.getExpression(),
                                2)
                                .build();

                // See if there is an alias
                String calcName = selectColumn.getColumnName();
                String key = selectColumn.getKey();
                // A non-empty alias replaces the column name as the calculated item's output name.
                if (selectColumn.getAlias().length() > 0) {
                    calcName = selectColumn.getAlias();
                }

                // Create the ColumnDto object
                ColumnDto.Builder calcColumnDtoBuilder = new ColumnDto.Builder(calcName);
                ColumnDto calcColumnDto = calcColumnDtoBuilder.build();

                // Create the DataItem object
                DataItemDto calcDataItem =
                        new DataItemDto.Builder(calcExpression).outColumn(calcColumnDto).build();

                // Track the data items
                dataMap.put(key, calcDataItem);

                // Add the select expression
                dsDtoBuilder.add(calcDataItem);
            }
        }

        // Add any order by columns
        int index = 1;
        for (OrderByColumnReferenceModel item : _queryModel.getOrderByList()) {
            // If this order by key matches a select column key then it has already been added
            // to the query
            DataItemDto dataitemDto = dataMap.get(item.getKey());

            // Order by column was selected
            if (dataitemDto != null) {
                // Set sort order and direction on the selected column
                dataitemDto.setSortDirection(item.getDirection());
                // The sort fields are set on the same object held in dataMap, so the selected item
                // itself carries its sort position.
                dataitemDto.setSortOrder(index++);
                dsDtoBuilder.add(dataitemDto);
            } else {
                boolean normalOrderBy = true;
                // An order-by entry with a non-empty expression takes the expression branch. Only
                // entries without one fall through to the plain column branch below.
                if (!StringUtil.isNullOrEmpty(item.getExpression())) {
                    normalOrderBy = false;
                    // The expression is wrapped in parentheses so it stays one operand inside the
                    // generated sort clause.
                    String itemExpression = "(" + item.getExpression() + ")";
                    
                    // Create the expression
                    ConstantExpressionDto orderByCalcExpression = new ConstantExpressionDto.Builder(itemExpression,2).build();

                    // TODO: update CodeGenservice to not require this to be added as a select column.
                    // Create hidden DataItem that will need to be added as a select item
                    DataItemDto.Builder dataitemDtoBuilder = new DataItemDto.Builder(orderByCalcExpression);
                    DataItemDto dataItemDtoHidden = dataitemDtoBuilder.build();
                    dataItemDtoHidden.setSortDirection(item.getDirection());
                    dataItemDtoHidden.setSortOrder(index++);

                    // Services requires an out column having no name and Int type.
                    ColumnDto columnDtoHidden = new ColumnDto.Builder("", "INT").build();
                    dataItemDtoHidden.setOutColumn(columnDtoHidden);

                    // Storing the hidden item under the order-by key lets the group-by stage find
                    // it as well.
                    dataMap.put(item.getKey(), dataItemDtoHidden);
                    dsDtoBuilder.add(dataItemDtoHidden);
                }
                // Reached only when the entry is neither a selected item nor an expression, so it
                // refers to a plain table column that was not selected.
                if (normalOrderBy) {
                    // Retrieve the table reference
                    TableDto tableDto = tablesMap.get(item.getTableId());

                    // Create the ColumnDto object
                    ColumnDto.Builder columnDtoBuilder = new ColumnDto.Builder(item.getColumnName(), tableDto);
                    ColumnDto columnDto = columnDtoBuilder.build();

                    // Track the column dto.
                    columnsMap.put(item.getKey(), columnDto);

                    // Create the select(DataItem) object
                    DataItemDto.Builder dataitemDtoBuilder = new DataItemDto.Builder(columnDto);
                    DataItemDto dataItemDtoHidden = dataitemDtoBuilder.build();
                    dataItemDtoHidden.setSortDirection(item.getDirection());
                    dataItemDtoHidden.setSortOrder(index++);

                    // Services requires an out column having no name and Char type.
                    ColumnDto columnDtoHidden = new ColumnDto.Builder("", "CHAR").build();
                    dataItemDtoHidden.setOutColumn(columnDtoHidden);

                    dataMap.put(item.getKey(), dataItemDtoHidden);
                    dsDtoBuilder.add(dataItemDtoHidden);
                }
            }
        }

        // Add any group by columns
        for (ColumnReferenceModel item : _queryModel.getGroupByList()) {
            // If this group by key matches a select column key then it has already been added
            // to the query
            // TODO What exactly should be done when the column was not selected?
            DataItemDto dataitemDto = dataMap.get(item.getKey());

            // Group-by keys with no item in dataMap are skipped, so only selected items or items
            // added by order-by can become group-by columns.
            if (dataitemDto != null) {
                // Mark a non-aggregated column (0) as a group by column (100)
                int result = dataitemDto.getAggregationType();
                // Only items whose aggregation code is 0 are changed. A column with SUM (code 1)
                // keeps code 1 and is not turned into a group-by column.
                if (result == 0) {
                    dataitemDto.setAggregationType(100);
                }
            }
        }

        // Set the distinct flag
        dsDtoBuilder.isDistinct(_queryModel.getSelectDistinct());

        // Create the joins
        JoinDto.Builder joinDtoBuilder = new JoinDto.Builder();
        int joinSize = _queryModel.getJoinList().size();
        if (joinSize > 0) {
            for (JoinModel item : _queryModel.getJoinList()) {

                // Retrieve the left & right table references
                TableDto leftTableDto = tablesMap.get(item.getLeftTableId());
                TableDto rightTableDto = tablesMap.get(item.getRightTableId());

                ArrayList<ColumnDto> leftCriteria = new ArrayList<ColumnDto>();
                ArrayList<ColumnDto> rightCriteria = new ArrayList<ColumnDto>();

                // Add the join criteria
                for (JoinCriteriaModel criteria : item.getCriteriaList()) {

                    // Retrieve the left column reference or create it
                    String leftColumnName = criteria.getLeftColumnName();
                    String leftKey = criteria.getLeftColumnKey();

                    // A column already made by the select or order-by stage is reused. Otherwise a
                    // new one is built on the join's table and registered, so later criteria with
                    // the same key share it.
                    ColumnDto leftColumnDto = columnsMap.get(criteria.getLeftColumnKey());
                    if (leftColumnDto == null) {
                        leftColumnDto = new ColumnDto.Builder(leftColumnName, leftTableDto).build();
                        columnsMap.put(leftKey, leftColumnDto);
                    }

                    // Retrieve the right column reference or create it
                    String rightColumnName = criteria.getRightColumnName();
                    String rightKey = criteria.getRightColumnKey();
                    ColumnDto rightColumnDto = columnsMap.get(rightKey);
                    if (rightColumnDto == null) {
                        rightColumnDto = new ColumnDto.Builder(rightColumnName, rightTableDto).build();
                        columnsMap.put(rightKey, rightColumnDto);
                    }

                    if (leftColumnDto != null && rightColumnDto != null) {
                        leftCriteria.add(leftColumnDto);
                        rightCriteria.add(rightColumnDto);
                    }
                } // end for

                // The left and right lists always grow together in the loop above, so the two
                // arrays have equal length.
                ColumnDto[] left = new ColumnDto[leftCriteria.size()];
                ColumnDto[] right = new ColumnDto[rightCriteria.size()];

                leftCriteria.toArray(left);
                rightCriteria.toArray(right);

                // Create the join
                if ((left.length > 0) && (right.length > 0) && (left.length == right.length)) {
                    if ((left.length > 1) && (right.length > 1)) {
                        joinDtoBuilder.equiJoins(left, right, item.getJoinType());
                    } else {
                        joinDtoBuilder.equiJoin(left[0], right[0], item.getJoinType());
                    }
                }

            } // end for
        }
        // The builder is always built. The result is swapped for null when the model has no joins,
        // so the data selection then receives a null join.
        JoinDto joinDto = joinDtoBuilder.build();
        if (joinSize == 0) {
            joinDto = null;
        }
        dsDtoBuilder.join(joinDto);

        // Create Predicates from Filters
        PredicateDto predicate = null;
        for (FilterModel item : _queryModel.getFilterList()) {
            // Null when the left column's table id is not in tablesMap, since getColumnOperand
            // then builds nothing.
            OperandDtoInterface columnOperand = getColumnOperand(tablesMap, item.getLeftColumn());

            // If it is calculation put it's expression to where clause:
            // store into expression while there is no lefthand column in table but a calculation in
            // select list
            if (!(item.getLeftColumn().getExpression() == null || item.getLeftColumn().getExpression().length() == 0)) {
                // The check is by column name only, against every select entry.
                boolean hiddenCalculation = !isCalculationInSelectList(item.getLeftColumn().getColumnName());
                if (hiddenCalculation) {
                    // Calculation not in the select list: use its expression
                    String itemExpression = "(" + item.getLeftColumn().getExpression() + ")";
                    ConstantExpressionDto filterCalcExpression =
                            new ConstantExpressionDto.Builder(itemExpression, 2).build();
                    columnOperand = filterCalcExpression;
                } else {
                    // Calculation in the select list: refer to it as CALCULATED
                    String itemName = columnOperand.getName();
                    // TODO move "CALCULATED" to properties file
                    ConstantExpressionDto filterCalcExpression =
                            new ConstantExpressionDto.Builder("CALCULATED " + itemName, 2)
                                    .build();
                    columnOperand = filterCalcExpression;
                }
            }

            // Get first right operand
            OperandDtoInterface rightOperand = getColumnOperand(tablesMap, item.getRightColumn());
            // Get second right operand
            OperandDtoInterface upperRightOperand = getColumnOperand(tablesMap, item.getUpperRightColumn());

            if (null == rightOperand) {
                // If no column then get value from list:
                // No list for lower values. Only for upper ones
                rightOperand = getOperandValueAtIndex(item, 0);
            }
            if (null == upperRightOperand) {
                // If no column then get upper value from list
                Object upperValue = item.getUpperValue();

                // The single upper value and its literal flag are wrapped into one-element lists.
                // This lets the same converter used for the value list handle them at index 0.
                List upperList = new ArrayList();
                upperList.add(upperValue);
                List<Boolean> upperListIsLiteral = new ArrayList<>();
                upperListIsLiteral.add(item.getUpperValueIsLiteral());
                upperRightOperand = getOperandValueAtIndex(item, upperList, upperListIsLiteral, 0);
            }

            // Operator names are matched case-sensitively. An unrecognized name leaves
            // operatorPredicate null.
            String operatorString = item.getOperator();
            PredicateDto operatorPredicate = null;

            if (operatorString.equals("gt")) {
                operatorPredicate = Predicates.greaterThan(columnOperand, rightOperand);
            } else if (operatorString.equals("lt")) {
                operatorPredicate = Predicates.lessThan(columnOperand, rightOperand);
            } else if (operatorString.equals("eq")) {
                operatorPredicate = Predicates.equalTo(columnOperand, rightOperand);
            } else if (operatorString.equals("ne")) {
                operatorPredicate = Predicates.notEqualTo(columnOperand, rightOperand);
            } else if (operatorString.equals("lte")) {
                operatorPredicate = Predicates.lessThanOrEqual(columnOperand, rightOperand);
            } else if (operatorString.equals("gte")) {
                operatorPredicate = Predicates.greaterThanOrEqual(columnOperand, rightOperand);
            } else if (operatorString.equals("missing")) {
                // The missing and notmissing tests use only the left operand; any right operands
                // resolved above are not used.
                operatorPredicate = Predicates.isMissing(columnOperand);
            } else if (operatorString.equals("notmissing")) {
                operatorPredicate = Predicates.isNotMissing(columnOperand);
            } else if (operatorString.equals("between")) {
                // The between forms are the only ones that use the upper operand.
                Object lowerBound = rightOperand;
                Object upperBound = upperRightOperand;

                operatorPredicate = Predicates.between(columnOperand, lowerBound, upperBound);
            } else if (operatorString.equals("notbetween")) {
                Object lowerBound = rightOperand;
                Object upperBound = upperRightOperand;

                operatorPredicate = Predicates.notBetween(columnOperand, lowerBound, upperBound);
            } else if (operatorString.equals("contains")) {
                operatorPredicate = Predicates.contains(columnOperand, rightOperand);

            } else if (operatorString.equals("notcontains")) {
                // notcontains is built as the negation of contains rather than with a dedicated
                // predicate.
                operatorPredicate = Predicates.not(Predicates.contains(columnOperand, rightOperand));

            } else if (operatorString.equals("like")) {
                operatorPredicate = Predicates.like(columnOperand, rightOperand);
            } else if (operatorString.equals("notlike")) {
                operatorPredicate = Predicates.notLike(columnOperand, rightOperand);

            } else if (operatorString.equals("inlist")) {
                // The list forms ignore rightOperand and convert the whole value list through
                // getValuesDto.
                ValuesDto valuesDto = getValuesDto(item);
                operatorPredicate = new InDto(columnOperand, valuesDto);

            } else if (operatorString.equals("notinlist")) {
                ValuesDto valuesDto = getValuesDto(item);
                operatorPredicate = new NotInDto(columnOperand, valuesDto);
            }

            // The first filter seeds the predicate. If a later filter's boolean operator is
            // neither And nor Or, that filter is not combined and the predicate so far is kept.
            if (predicate == null) {
                predicate = operatorPredicate;
            } else {
                BooleanOperator bool = item.getBool();
                if (BooleanOperator.And == bool) {
                    predicate = AndDto.and(predicate, operatorPredicate);
                } else if (BooleanOperator.Or == bool) {
                    predicate = OrDto.or(predicate, operatorPredicate);
                }
            }
        }

        // The where clause is set only when at least one filter produced a predicate.
        if (predicate != null) {
            dsDtoBuilder.where(predicate);
        }

        // Now invoke the generation service to generate PROC SQL code
        String generatedSql = null;
        try {
            ClientGenerationWrapperDto wrapper = new ClientGenerationWrapperDto();
            // The service receives a newly made zero-config communication object together with the
            // data selection.
            SasZeroConfigCommunicationDto communicationDto = new SasZeroConfigCommunicationDto();
            wrapper.setCommunicationDto(communicationDto);

            // The output table is set on the built object, not on the builder, so it is applied
            // after build.
            DataSelectionDto dsDto = dsDtoBuilder.build();

            // Only the Table and View output types get an output table. View additionally marks
            // the selection to be created as a view, and every other output type leaves no output
            // target.
            if ((_queryModel.getOutputType() == QueryOutputType.Table) || (_queryModel.getOutputType() == QueryOutputType.View )) {
                // Save output to table or view
                TableDto outTable = new TableDto.Builder(_queryModel.getOutputTable(), _queryModel.getOutputLibref()).build();
                dsDto.setOutTable(outTable);
                if (_queryModel.getOutputType() == QueryOutputType.View ) {
                   dsDto.setCreateAsView(true); 
                }
            }
            
            wrapper.setActionDto(dsDto);

            // Blocks until the service returns. Its query code is used as is, after the header
            // line.
            GenServiceResponseDto responseDto = cqsCodeGenerationService.generateCode(wrapper);

            // append a comment to query code.
            StringBuilder queryCodeBuilder = new StringBuilder();
            // The header is the localized QueryCode.txt text inside a block comment, followed by
            // two carriage returns.
            queryCodeBuilder.append("/* " + _resources.getString("QueryCode.txt") + " */\r\r");
            queryCodeBuilder.append(responseDto.getQueryCode());

            generatedSql = queryCodeBuilder.toString();

        } catch (Exception e) {
            // An exception occured while calling the service
            logger.error("retrieving metadata", e);
            // Rethrowing keeps the original exception for the caller after it is logged. On
            // success generatedSql holds header plus code.
            throw e;
        }
        return generatedSql;
    }

    // Returns true if a select column has the given name.
    private boolean isCalculationInSelectList(String columnName) {
        // Matching uses case-sensitive equals against every select entry, including plain columns.
        // A plain column with the same name as a calculation also counts as a match.
        boolean result = false;
        for (SelectColumnReferenceModel selectColumn : _queryModel.getSelectList()) {
            if (selectColumn.getColumnName().equals(columnName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Numeric maps to 2 and Character to 3; any other type, including null, maps to 0. The value
     * helpers below choose their branches by these codes.
     */
    private int getExpressionType(ColumnType type) {
        int exptype = 0;
        if (ColumnType.Numeric == type) {
            // Numeric
            exptype = 2;
        } else if (ColumnType.Character == type) {
            // Character
            exptype = 3;
        }
        return exptype;
    }

    /**
     * A numeric column's missing value is "." with expression type 0. A character column's missing
     * value is an empty string with type 3. Any other type gives null.
     */
    private ConstantExpressionDto getMissingValueOperand(ColumnType type) {
        ConstantExpressionDto operand = null;
        if (ColumnType.Numeric == type) {// Numeric
                                                          // missing value
            operand = new ConstantExpressionDto.Builder(".", 0)
                    .build();
        } else if (ColumnType.Character == type) {// Character
                                                                   // missing value
            operand = new ConstantExpressionDto.Builder("", 3)
                    .build();
        }
        return operand;
    }

    /**
     * Always builds a new ColumnDto rather than reusing one from columnsMap. It returns null when
     * the reference is null or its table id is not in the map.
     */
    private OperandDtoInterface getColumnOperand(Map tablesMap, ColumnReferenceModel operandValue) {

        ColumnDto dto = null;
        if (null != operandValue) {
            String columnName = operandValue.getColumnName();
            String tableId = operandValue.getTableId();
            TableDto tableDto = (TableDto) tablesMap.get(tableId);
            if (null != tableDto) {
                dto = new ColumnDto.Builder(columnName, tableDto).build();
            }
        }

        return dto;
    }

    /**
     * Uses the filter's own value list and literal flags, so the lower or single value comes from
     * there.
     */
    private OperandDtoInterface getOperandValueAtIndex(FilterModel filter, int index) throws Exception {
        return getOperandValueAtIndex(filter, filter.getValueList(), filter.getValueIsLiteralList(),
                index);
    }

    /**
     * Resolves one value by its index and the left column's type. An index past the end of the
     * list, or a null list, gives the type's missing value. For example, on a numeric column a
     * literal "12.5" gives type 2 and a literal "abc" gives type 1. Blank or " . " gives the
     * missing ".". On a character column a literal "x" gives type 3.
     */
    private OperandDtoInterface getOperandValueAtIndex(FilterModel filter, List values,
                                                       List<Boolean> valueIsLiteralList, int index)
            throws Exception {
        OperandDtoInterface resultingOperand = null;

        // The query model must hold a column model for the filter's left table and column, because
        // getType is called on the result directly.
        ColumnType columnType =
                _queryModel.getColumnModel(filter.getLeftColumn().getTableId(),
                        filter.getLeftColumn().getColumnName()).getType();
        if ((null != values) && (values.size() > index)) {
            String value = (String) values.get(index);
            boolean valueIsLiteral = true;
            // When the flag list is shorter than the value list, the value is treated as a literal
            // by default.
            if(index < valueIsLiteralList.size()){
               valueIsLiteral = valueIsLiteralList.get(index);
            }
            
            // A null entry becomes the missing value for both column types, before any literal
            // check.
            if (null == value) { // null reference
                resultingOperand = getMissingValueOperand(columnType);

            } else if ((ColumnType.Numeric == columnType)
                    && (StringUtil.isNullOrBlank(value) || ".".equals(value.trim()))) {// missing
                                                                                       // value
                resultingOperand = getMissingValueOperand(columnType);

            } else if (valueIsLiteral) {
                // Reaching this point on a numeric column means the value is neither blank nor
                // ".".
                int exptype = getExpressionType(columnType);
                
                // Send the value as numeric only when it parses as a number.
                if (exptype == 2){
                    try {
                        // The parse only tests the text; the result is discarded and the value is
                        // kept as written, so "1e3" is sent as "1e3".
                        Double.parseDouble(value);                        
                        resultingOperand =
                                new ConstantExpressionDto.Builder(value, exptype)
                                        .build();                       
                    } catch (NumberFormatException ex) {
                        // Not a number: send the value through as a bitstring
                        resultingOperand =
                                new ConstantExpressionDto.Builder(value, 1)
                                        .build();                       
                    }
                }else{
                    resultingOperand =
                            new ConstantExpressionDto.Builder(value, exptype)
                                    .build();
                }

                
            } else {
                // Non-literal value
                resultingOperand =
                        new ConstantExpressionDto.Builder(value, 1)
                                .build(); 
            }
        } else {
            resultingOperand = getMissingValueOperand(columnType);
        }

        return resultingOperand;
    }

    /**
     * Converts the filter's whole value list for the in-list operators, ignoring the literal
     * flags. A null list gives a single missing-value operand. A column type that is neither
     * numeric nor character gives an empty ValuesDto.
     */
    private ValuesDto getValuesDto(FilterModel filter) throws Exception {

        ArrayList<ConstantExpressionDto> operands = new ArrayList<ConstantExpressionDto>();

        ColumnType columnType =
                _queryModel.getColumnModel(filter.getLeftColumn().getTableId(),
                        filter.getLeftColumn().getColumnName()).getType();
        int exptype = getExpressionType(columnType);

        List list = filter.getValueList();
        if (null != list) {

            if (exptype == 2) {
                for (Object item : list) {
                    String str = (String) item;
                    // A blank entry or a lone "." becomes the numeric missing value.
                    if (StringUtil.isNullOrBlank(str) || ".".equals(str.trim())) { // missing
                                                                                   // value

                        operands.add(getMissingValueOperand(columnType));

                    } else {
                        try {
                            // Unlike the single-value path, the parsed double is sent in its
                            // normalized form, so "5" becomes "5.0" and "1e3" becomes "1000.0".
                            double value = Double.valueOf(str);
                            ConstantExpressionDto dto = new ConstantExpressionDto();
                            dto.setValue(String.valueOf(value));
                            dto.setExpressionType(2);
                            operands.add(dto);
                        } catch (NumberFormatException ex) {
                            // non-numeric values for numeric columns are sent through as bitstrings
                            ConstantExpressionDto bitstringOperand =
                                    new ConstantExpressionDto.Builder(str,
                                            1)
                                            .build();
                            operands.add(bitstringOperand);
                        }

                    }

                }

            } else if (exptype == 3) {

                for (Object item : list) {

                    String str = (String) item;
                    // Null and empty strings become the character missing value. Any other string,
                    // including whitespace only, is kept as given with type 3.
                    if (str != null && str.length() > 0) {
                        ConstantExpressionDto dto = new ConstantExpressionDto();
                        dto.setValue(String.valueOf(str));
                        dto.setExpressionType(3);
                        operands.add(dto);
                    } else {
                        operands.add(getMissingValueOperand(columnType));
                    }
                }
            }
        } else {
            operands.add(getMissingValueOperand(columnType));
        }
        
        
        
        return new ValuesDto(operands);
    }

    /**
     * Convert an aggregate name to a DataItemDto aggregation type code
     * 
     * @param aggregate
     * @return an aggregation type integer code
     */
    private int convertAggregateNameToId(String aggregate) {
        // Names are matched case-insensitively. An empty name, NONE and any unrecognized name all
        // give 0, and GROUPBY gives 100, the same code the group-by stage sets. aggregate must not
        // be null, since equalsIgnoreCase is called on it.
        int aggtype = 0;

        if (aggregate.equalsIgnoreCase("")) {
            aggtype = 0;
        } else if (aggregate.equalsIgnoreCase("AVG")) {
            aggtype = 2;
        } else if (aggregate.equalsIgnoreCase("COUNT")) {
            aggtype = 7;
        } else if (aggregate.equalsIgnoreCase("COUNT DISTINCT")) {
            aggtype = 21;
        } else if (aggregate.equalsIgnoreCase("CSS")) {
            aggtype = 9;
        } else if (aggregate.equalsIgnoreCase("CV")) {
            aggtype = 10;
        } else if (aggregate.equalsIgnoreCase("FREQ")) {
            aggtype = 8;
        } else if (aggregate.equalsIgnoreCase("GROUPBY")) {
            aggtype = 100;
        } else if (aggregate.equalsIgnoreCase("MAX")) {
            aggtype = 4;
        } else if (aggregate.equalsIgnoreCase("MEAN")) {
            aggtype = 5;
        } else if (aggregate.equalsIgnoreCase("MEDIAN")) {
            aggtype = 11;
        } else if (aggregate.equalsIgnoreCase("MIN")) {
            aggtype = 3;
        } else if (aggregate.equalsIgnoreCase("N")) {
            aggtype = 6;
        } else if (aggregate.equalsIgnoreCase("NMISS")) {
            aggtype = 12;
        } else if (aggregate.equalsIgnoreCase("NONE")) {
            aggtype = 0;
        } else if (aggregate.equalsIgnoreCase("P1")) {
            aggtype = 40;
        } else if (aggregate.equalsIgnoreCase("P10")) {
            aggtype = 42;
        } else if (aggregate.equalsIgnoreCase("P20")) {
            aggtype = 43;
        } else if (aggregate.equalsIgnoreCase("P25")) {
            aggtype = 44;
        } else if (aggregate.equalsIgnoreCase("P30")) {
            aggtype = 45;
        } else if (aggregate.equalsIgnoreCase("P40")) {
            aggtype = 46;
        } else if (aggregate.equalsIgnoreCase("P5")) {
            aggtype = 41;
        } else if (aggregate.equalsIgnoreCase("P50")) {
            aggtype = 47;
        } else if (aggregate.equalsIgnoreCase("P60")) {
            aggtype = 48;
        } else if (aggregate.equalsIgnoreCase("P70")) {
            aggtype = 49;
        } else if (aggregate.equalsIgnoreCase("P80")) {
            aggtype = 51;
        } else if (aggregate.equalsIgnoreCase("P90")) {
            aggtype = 52;
        } else if (aggregate.equalsIgnoreCase("P95")) {
            aggtype = 53;
        } else if (aggregate.equalsIgnoreCase("P99")) {
            aggtype = 54;
        } else if (aggregate.equalsIgnoreCase("PRT")) {
            aggtype = 13;
        } else if (aggregate.equalsIgnoreCase("QRANGE")) {
            aggtype = 55;
        } else if (aggregate.equalsIgnoreCase("RANGE")) {
            aggtype = 14;
        } else if (aggregate.equalsIgnoreCase("STD")) {
            aggtype = 15;
        } else if (aggregate.equalsIgnoreCase("STDERR")) {
            aggtype = 16;
        } else if (aggregate.equalsIgnoreCase("SUM")) {
            aggtype = 1;
        } else if (aggregate.equalsIgnoreCase("SUMWGT")) {
            aggtype = 17;
        } else if (aggregate.equalsIgnoreCase("T")) {
            aggtype = 18;
        } else if (aggregate.equalsIgnoreCase("USS")) {
            aggtype = 19;
        } else if (aggregate.equalsIgnoreCase("VAR")) {
            aggtype = 20;
        } else {
            aggtype = 0;
        }
        return aggtype;
    }

    
}
