/*
 * Turns a nested Map and List description of a query into typed models: tables with their columns,
 * select, sort, group, join and filter entries, and the output target. The constructor does all
 * parsing and validation in one pass and throws an Exception with a localized message on the first
 * bad entry. Tables are read first because every later section checks its table ids and column
 * names against _tableList through getTableById and getColumnModel. Afterwards the results are
 * only read through getters, and generateLibrefDotMember renders the output target.
 */
package com.ralnoro.ep.sascoder.utilities.query;

import com.ralnoro.ep.sascoder.utilities.NLSUtils;
import com.ralnoro.ep.sascoder.utilities.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class QueryModel
{
  /**
   * Report unless the map's outputType says TABLE or VIEW; for Report the output libref and table
   * stay empty strings.
   */
  private QueryOutputType             _outputType = QueryOutputType.Report;
  private String                      _outputLibref = "";
  private String                      _outputTable = "";
  private boolean                     _selectDistinct = false;
  
  private List<TableModel>            _tableList = new ArrayList<TableModel>();
  private List<SelectColumnReferenceModel> _selectList = new ArrayList<SelectColumnReferenceModel>();
  private List<FilterModel>           _filterList = new ArrayList<FilterModel>();
  private List<OrderByColumnReferenceModel> _orderByList = new ArrayList<OrderByColumnReferenceModel>();
  private List<ColumnReferenceModel>  _groupByList = new ArrayList<ColumnReferenceModel>();
  private List<JoinModel>             _joinList = new ArrayList<JoinModel>();
  
  /**
   * Holds the localized messages used as the text of every validation Exception; it is set first
   * in the constructor because all validators read it.
   */
  private ResourceBundle              _resources = null;
  
  /**
   * Reads the keys outputLibrefName, outputTableName, distinct, outputType, tableList, selectList,
   * sortList, groupList, joinList and filterList. Each list key must be present, though an empty
   * list passes. Entries in any of these lists that are not Maps are skipped without error.
   */
  public QueryModel(final Map queryMap, final Locale locale) throws Exception
  {
    _resources = NLSUtils.getResourceBundle(QueryModel.class, locale);
    
    final String outputLibref = (String)queryMap.get("outputLibrefName");
    final String outputTable = (String)queryMap.get("outputTableName");
    
    _selectDistinct = (Boolean)queryMap.get("distinct");

    String outputType = (String)queryMap.get("outputType");
    // A missing outputType keeps the Report default. A present one is matched after upper-casing,
    // so "view" selects View, and any other text throws.
    if (null != outputType)
    {
      outputType = outputType.toUpperCase();
      if ("TABLE".equals(outputType))
      {
        _outputType = QueryOutputType.Table;
        // Libref and table are required, and stored, only for Table and View output.
        setOuputLibrefTable(outputLibref, outputTable);
      }
      else if ("VIEW".equals(outputType))
      {
        _outputType = QueryOutputType.View;
        setOuputLibrefTable(outputLibref, outputTable);
      }
      else if ("REPORT".equals(outputType))
      {
        _outputType = QueryOutputType.Report;
      }
      else
        throw new Exception(_resources.getString("InvalidFormatUnrecognizedQueryOutputType.txt"));
    }
    
    final List tables = (List)queryMap.get("tableList");
    if (null == tables)
      throw new Exception(_resources.getString("InvalidFormatMissingTableList.txt"));

    // Tracks the aliases assigned so far so each table gets a distinct one; it is used only while
    // parsing the table list.
    final HashMap<String, TableModel> aliasToTableMap = new HashMap<String, TableModel>();
    
    Iterator it = tables.iterator();
    while (it.hasNext())
    {
      final Object o = it.next();
      if (o instanceof Map)
      {
        final Map table = (Map)o;
        final String id = (String)table.get("id");
        validateParameter(id, "InvalidFormatMissingTableId.txt");
        
        final String libref = (String)table.get("libref");
        validateParameter(libref, "InvalidFormatMissingLibref.txt");
        
        final String name = (String)table.get("name");
        validateParameter(name, "InvalidFormatMissingTableName.txt");

        // The alias falls back to the table name, so a table named SALES listed twice without
        // aliases becomes SALES and then SALES1.
        String requestedAlias = (String)table.get("alias");
        if (StringUtil.isNullOrEmpty(requestedAlias))
          requestedAlias = name;
        final String alias = generateUniqueAlias(aliasToTableMap, requestedAlias);
        
        final TableModel tableModel = new TableModel(id, libref, name, alias);
        // Added to _tableList before its columns are parsed; the columns go into this same
        // TableModel through getColumnList.
        _tableList.add(tableModel);
        aliasToTableMap.put(alias, tableModel);

        final List columns = (List)table.get("columnList");
        if (null == columns)
          throw new Exception(MessageFormat.format(_resources.getString("InvalidFormatMissingColumnListForTableFormatted.fmt"), name));

        final Iterator it2 = columns.iterator();
        while (it2.hasNext())
        {
          final Object o2 = it2.next();
          if (o2 instanceof Map)
          {
            final Map columnMap = (Map)o2;
            final String columnName = (String)columnMap.get("name");
            // Column name and type must be non-blank; the format below is optional and passed
            // through as read, possibly null.
            validateParameter(columnName, "InvalidFormatMissingColumnName.txt");
            
            String type = (String)columnMap.get("type");
            validateParameter(type, "InvalidFormatMissingColumnType.txt");
            
            final String format = (String)columnMap.get("format");
            
            // Type text is matched ignoring case, so "numeric" maps to Numeric and "CHAR" to
            // Character; anything else throws.
            ColumnType columnType = null;
            if ("Numeric".equalsIgnoreCase(type))
              columnType = ColumnType.Numeric;
            else if ("Char".equalsIgnoreCase(type))
              columnType = ColumnType.Character;
            else
              throw new Exception(_resources.getString("InvalidFormatUnrecognizedColumnType.txt"));
            
            final ColumnModel columnModel = new ColumnModel(columnName, columnType, format);
            tableModel.getColumnList().add(columnModel);
          }
        }
      }
    }
    
    final List columns = (List)queryMap.get("selectList");
    if (null == columns)
      throw new Exception(_resources.getString("InvalidFormatMissingSelectList.txt"));

    it = columns.iterator();
    while (it.hasNext())
    {
      final Object o = it.next();
      if (o instanceof Map)
      {
        final Map column = (Map)o;

        final String expression = (String)column.get("expression");

        final String tableId = (String)column.get("tableId");
        // Select entries with a non-empty expression skip the table id and column checks, so they
        // may carry any tableId and name. Entries with an empty expression must refer to a parsed
        // table and one of its columns.
        if(expression.length() == 0)
        {
          validateTableId(tableId, "InvalidFormatInvalidSelectColumnTableId.txt");
        }

        final String columnName = (String)column.get("name");
        if(expression.length() == 0)
        {
          validateColumnName(tableId, columnName, "InvalidFormatMissingSelectColumnName.txt");
        }
        
        final String alias = (String)column.get("alias");
        final String aggregate = (String)column.get("aggregate");
        
        // alias and aggregate are stored without validation.
        final SelectColumnReferenceModel selectModel = new SelectColumnReferenceModel(tableId, columnName, alias, aggregate, expression);
        _selectList.add(selectModel);
      }
    }

    final List sorts = (List)queryMap.get("sortList");
    if (null == sorts)
      throw new Exception(_resources.getString("InvalidFormatMissingSortList.txt"));
    
    it = sorts.iterator();
    while (it.hasNext())
    {
      final Object o = it.next();
      if (o instanceof Map)
      {
        final Map column = (Map)o;
        
        final String tableId = (String)column.get("tableId");
        // Sort entries are always checked against parsed tables and columns, even when they carry
        // an expression. The direction must be non-blank, but its text is not checked further.
        validateTableId(tableId, "InvalidFormatInvalidSortColumnTableId.txt");
        
        final String columnName = (String)column.get("name");
        final String alias = (String)column.get("alias");
        validateColumnName(tableId, columnName, "InvalidFormatMissingSortColumnName.txt");
        
        final String direction = (String)column.get("direction");
        validateParameter(direction, "InvalidFormatMissingSortDirection.txt");

        final String expression = (String)column.get("expression");
        
        _orderByList.add(new OrderByColumnReferenceModel(tableId, columnName, alias, direction, expression));
      }
    }

    // Group entries are validated like sort entries and stored as plain ColumnReferenceModel
    // instances with their expression.
    final List groupby = (List)queryMap.get("groupList");
    if (null == groupby)
      throw new Exception(_resources.getString("InvalidFormatMissingGroupList.txt"));
    
    it = groupby.iterator();
    while (it.hasNext())
    {
      final Object o = it.next();
      if (o instanceof Map)
      {
        final Map column = (Map)o;
        
        final String tableId = (String)column.get("tableId");
        validateTableId(tableId, "InvalidFormatInvalidGroupColumnTableId.txt");

        final String columnName = (String)column.get("name");
        validateColumnName(tableId, columnName, "InvalidFormatMissingGroupColumnName.txt");

        final String expression = (String)column.get("expression");
        
        _groupByList.add(new ColumnReferenceModel(tableId, columnName, expression));
      }
    }

    final List joins = (List)queryMap.get("joinList");
    if (null == joins)
      throw new Exception(_resources.getString("InvalidFormatMissingJoinList.txt"));
    
    it = joins.iterator();
    while (it.hasNext())
    {
      final Object o = it.next();
      if (o instanceof Map)
      {
        final Map column = (Map)o;
        
        // Each join needs a non-blank type and two table ids that match parsed tables.
        final String joinType = (String)column.get("type");
        validateParameter(joinType, "InvalidFormatMissingJoinType.txt");
        
        final String leftTableId = (String)column.get("tableId");
        validateTableId(leftTableId, "InvalidFormatInvalidJoinTableId.txt");
        
        final String rightTableId = (String)column.get("rightTableId");
        validateTableId(rightTableId, "InvalidFormatInvalidJoinTableId.txt");

        // Created before its criteria so each JoinCriteriaModel can hold this parent and later
        // resolve column keys from its table ids.
        final JoinModel joinModel = new JoinModel(leftTableId, rightTableId, joinType); 
        
        final List criteriaList = (List)column.get("criteria");
        final Iterator it2 = criteriaList.iterator();
        while (it2.hasNext())
        {
          final Object c = it2.next();
          if (c instanceof Map)
          {
            final Map criteria = (Map)c;

            final String leftColumnName = (String)criteria.get("leftColumnName");
            // Left names resolve against the table named by tableId and right names against the
            // one named by rightTableId, with the same message for either failure.
            validateColumnName(leftTableId, leftColumnName, "InvalidFormatMissingJoinColumnName.txt");
            
            final String rightColumnName = (String)criteria.get("rightColumnName");
            validateColumnName(rightTableId, rightColumnName, "InvalidFormatMissingJoinColumnName.txt");
            
            joinModel.getCriteriaList().add(new JoinCriteriaModel(joinModel, leftColumnName, rightColumnName));
          }
        }
        
        _joinList.add(joinModel);
      }
    }

    final List filters = (List)queryMap.get("filterList");
    if (null == filters)
      throw new Exception(_resources.getString("InvalidFormatMissingFilterList.txt"));

    it = filters.iterator();
    while (it.hasNext())
    {
      final Object o = it.next();
      if (o instanceof Map)
      {
        final Map filter = (Map)o;
        
        final String operatorString = (String)filter.get("operator");
        validateParameter(operatorString, "InvalidFormatInvalidFilterOperator.txt");
        
        // The boolean entry is required: only AND or OR, in any case, are accepted.
        BooleanOperator boolEnum = null;
        final String bool = (String)filter.get("boolean");
        if ("AND".equalsIgnoreCase(bool))
          boolEnum = BooleanOperator.And;
        else if ("OR".equalsIgnoreCase(bool))
          boolEnum = BooleanOperator.Or;
        else
          throw new Exception(_resources.getString("InvalidFormatInvalidFilterBooleanOperator.txt"));
        
        final String leftTableId = (String)filter.get("tableId");
        validateTableId(leftTableId, "InvalidFormatInvalidFilterColumnTableId.txt");
        
        final String leftColumnName = (String)filter.get("name");
        validateColumnName(leftTableId, leftColumnName, "InvalidFormatMissingFilterColumnName.txt");
        
        // The left column keeps the filter's expression text, while the right-hand and upper
        // columns below get an empty expression.
        final ColumnReferenceModel leftColumn = new ColumnReferenceModel(leftTableId, leftColumnName, filter.get("expression").toString());
        
        FilterModel filterModel = null;
        final List values = (List)filter.get("values");
        final List valueIsLiteral = (List)filter.get("valueIsLiteral");

        final String rightTableId = (String)filter.get("rightTableId");
        final String rightColumnName = (String)filter.get("rightName");
        
        // upperValue is kept as a plain Object and is not validated.
        final Object upperValue = filter.get("upperValue");
        final boolean upperValueIsLiteral = (Boolean)filter.get("upperValueIsLiteral");
        
        final String upperRightTableId = (String)filter.get("upperRightTableId");
        final String upperRightColumnName = (String)filter.get("upperRightName");
        
        ColumnReferenceModel rightColumn = null;
        ColumnReferenceModel upperRightColumn = null;
        
        // A right-hand column is built only when both its table id and name are non-empty, and
        // then both must resolve; if either is missing, rightColumn stays null.
        if (false == StringUtil.isNullOrEmpty(rightTableId) && false == StringUtil.isNullOrEmpty(rightColumnName))
        {
          validateTableId(rightTableId, "InvalidFormatInvalidFilterColumnTableId.txt");
          validateColumnName(rightTableId, rightColumnName, "InvalidFormatMissingFilterColumnName.txt");
          rightColumn = new ColumnReferenceModel(rightTableId, rightColumnName, "");
        }
        
        // The same rule applies to the upper-bound column, independently of the right-hand one.
        if (false == StringUtil.isNullOrEmpty(upperRightTableId) && false == StringUtil.isNullOrEmpty(upperRightColumnName))
        {
          validateTableId(upperRightTableId, "InvalidFormatInvalidFilterColumnTableId.txt");
          validateColumnName(upperRightTableId, upperRightColumnName, "InvalidFormatMissingFilterColumnName.txt");
          upperRightColumn = new ColumnReferenceModel(upperRightTableId, upperRightColumnName, "");
        }
        
          // Builds one literal flag per value so the two lists stay parallel; a missing or short
          // flag list, or a non-Boolean flag, counts as literal. For example, values [5, 7, 9]
          // with valueIsLiteral [false] gives [FALSE, TRUE, TRUE].
          List<Boolean> valueIsLiteralValidated = new ArrayList<Boolean>();
          if (null != values)
          {
	          for (int i = 0; i < values.size(); i++)
	          {
	            if (null != valueIsLiteral && i < valueIsLiteral.size())
	            {
	              if(Boolean.FALSE.equals(valueIsLiteral.get(i)))
	              {
	                valueIsLiteralValidated.add(Boolean.FALSE);
	              }
	              else
	              {
	                valueIsLiteralValidated.add(Boolean.TRUE);
	              }
	            }
	            else
	            {
	              valueIsLiteralValidated.add(Boolean.TRUE);
	            }
	          }
          }
          else
          {
            // With no values, the flag list still holds a single TRUE, while the value list passed
            // on is null.
            valueIsLiteralValidated.add(Boolean.TRUE);
          }
          
          // values is passed on exactly as read from the map, not copied.
          filterModel = new FilterModel(leftColumn, operatorString, values, valueIsLiteralValidated, rightColumn, upperValue, upperValueIsLiteral, upperRightColumn, boolEnum);
          _filterList.add(filterModel);
        
      }
    }

  }
  
  public QueryOutputType getOutputType()
  {
    return _outputType;
  }
  
  public String getOutputLibref()
  {
    return _outputLibref;
  }
  
  public String getOutputTable()
  {
    return _outputTable;
  }
  
  /**
   * For example, libref WORK and table my data give WORK.'my data'n. For Report output both parts
   * are empty, giving just a dot.
   */
  public String generateLibrefDotMember()
  {
    return quoteIfNeeded(getOutputLibref()) + "." + quoteIfNeeded(getOutputTable());
  }
  
  /**
   * A name whose first character is not an ASCII letter or underscore, or whose later characters
   * are not ASCII letters, digits or underscores, becomes a name literal. That literal is enclosed
   * in single quotes with embedded quotes doubled and an n appended. For example, O'Brien 2 gives
   * 'O''Brien 2'n. An empty string is returned as is.
   */
  private String quoteIfNeeded(final String val)
  {
    boolean hasIllegalChars = false;
    if (null != val && val.length() > 0)
    {
      if (isLetterOrUnderscore(val.charAt(0)) == false)
        hasIllegalChars = true;
    }
    // Starts at index 1 because the first character was already checked by the stricter rule
    // above.
    for (int i = 1; i < val.length(); i++)
    {
      if (isLetterOrUnderscoreOrDigit(val.charAt(i)) == false)
      {
        hasIllegalChars = true;
      }
    }
    
    String result;
    if (hasIllegalChars)
      result = "'" + val.replaceAll("'","''") + "'n";
    else
      result = val;
  
    return result;
  }

  /**
   * Only ASCII ranges count, so an accented letter makes a name need quoting.
   */
  private boolean isLetterOrUnderscore(final char c)
  {
    boolean success = false;
    if (c >= 'a' && c <= 'z')
      success = true;
    if (c >= 'A' && c <= 'Z')
      success = true;
    if (c == '_')
      success = true;

    return success;
  }

  /**
   * Digits are accepted here but not in the first position, which quoteIfNeeded checks with
   * isLetterOrUnderscore instead.
   */
  private boolean isLetterOrUnderscoreOrDigit(final char c)
  {
    boolean success = isLetterOrUnderscore(c);
    if (c >= '0' && c <= '9')
      success = true;

    return success;
  }

  public boolean getSelectDistinct()
  {
    return _selectDistinct;
  }
  
  public List<TableModel> getTableList()
  {
    return _tableList;
  }
  
  /**
   * A linear scan that returns the first table with an equal id, or null; validateTableId relies
   * on that null.
   */
  public TableModel getTableById(final String id)
  {
    TableModel tableModel = null;
    final Iterator it = _tableList.iterator();
    while (it.hasNext())
    {
      TableModel cantidate = (TableModel)it.next();
      if (cantidate.getId().equals(id))
      {
        tableModel = cantidate;
        break;
      }
    }
    
    return tableModel;
  }
  
  /**
   * Null when the table id is unknown; otherwise whatever TableModel.getColumn returns for the
   * name.
   */
  public ColumnModel getColumnModel(final String tableId, final String columnName)
  {
    ColumnModel columnModel = null;
    final TableModel tableModel = getTableById(tableId);
    
    if (null != tableModel)
    {
      columnModel = tableModel.getColumn(columnName);
    }
    
    return columnModel;
  }

  
  public List<SelectColumnReferenceModel> getSelectList()
  {
    return _selectList;
  }
  
  public List<OrderByColumnReferenceModel> getOrderByList()
  {
    return _orderByList;
  }
  
  public List<ColumnReferenceModel> getGroupByList()
  {
    return _groupByList;
  }
  
  public List<JoinModel> getJoinList()
  {
    return _joinList;
  }
  
  public List<FilterModel> getFilterList()
  {
    return _filterList;
  }
  
  //
  // Helpers
  //

  private String generateUniqueAlias(HashMap<String, TableModel> aliasToTableMap, String baseName)
  {
    String newName = null;

    // A free base name is used as is. Otherwise suffixes 1 through 999 are tried in order and the
    // first unused one wins, so with SALES and SALES1 taken the result is SALES2.
    if (aliasToTableMap.containsKey(baseName))
    {
      for (int i = 1; i < 1000; ++i)
      {
        final String cantidateName = baseName + Integer.toString(i);
        if (aliasToTableMap.containsKey(cantidateName) == false)
        {
          newName = cantidateName;
          break;
        }
      }
    }
    else
      newName = baseName;

    return newName;
  }
  
  /**
   * Throws with the localized message stored under errorKey when StringUtil.isNullOrBlank holds
   * for the value.
   */
  private void validateParameter(final String parameter, final String errorKey) throws Exception
  {
    if (StringUtil.isNullOrBlank(parameter))
      throw new Exception(_resources.getString(errorKey));
  }
  
  /**
   * A table id is valid only if a table with that id was already parsed, so callers must run after
   * the table list loop.
   */
  private void validateTableId(final String tableId, final String errorKey) throws Exception
  {
    final TableModel table = getTableById(tableId);
    if (null == table)
      throw new Exception(_resources.getString(errorKey));
  }

  /**
   * Fails with the same message whether the table id is unknown or getColumnModel yields null for
   * the name.
   */
  private void validateColumnName(final String tableId, final String columnName, final String errorKey) throws Exception
  {
    final ColumnModel column = getColumnModel(tableId, columnName);
    if (null == column)
      throw new Exception(_resources.getString(errorKey));
  }
  

  /**
   * Both values must be non-blank. The fields are set only after both checks pass, so a failure
   * leaves the empty defaults.
   */
  private void setOuputLibrefTable(final String outputLibref, final String outputTable) throws Exception
  {
    validateParameter(outputLibref, "InvalidFormatMissingOuputLibref.txt");
    validateParameter(outputTable, "InvalidFormatMissingOutputMember.txt");
    
    _outputLibref = outputLibref;
    _outputTable = outputTable;
  }
}
