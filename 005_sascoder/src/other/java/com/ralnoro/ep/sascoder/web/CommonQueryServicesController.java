/*
 * Turns a JSON or XML query description posted to /queryGen into a DataSelectionDto and hands it
 * to a CodeGenerationService to get SAS query code. The request map is read in a fixed order:
 * output settings, selected columns, sorts, the distinct flag, joins, then filters. These steps
 * share maps keyed by upper-cased library.table.column, so later steps find the column and
 * data-item objects made earlier. The service is looked up in setApplicationContext, which must
 * run before any request. The generated code gets a header comment and, for table or view output,
 * drop and open macro calls around it.
 */
package com.ralnoro.ep.sascoder.web;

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
import com.ralnoro.svcs.common.query.request.ClientGenerationWrapperDto;
import com.ralnoro.svcs.common.query.response.GenServiceResponseDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller which exposes the Common Query Services code generation. The entry point is the generateSelect method.
 */

@Controller
public class CommonQueryServicesController implements ApplicationContextAware {
	/**
	 * Context given by Spring; kept only so setApplicationContext can look up the generation
	 * service.
	 */
	ApplicationContext appContext;
	Logger logger = Logger.getLogger(this.getClass()); 
	/**
	 * Set in setApplicationContext and called inside the try block of generateSelect, so a failure
	 * there takes the status 500 path.
	 */
	CodeGenerationService cqsCodeGenerationService;
	public final static String MEDIATYPE_JSON = "application/json";
	
	/**
	 * 
	 * Method that processes a request to generate a SAS query using the Common Query Services APIs. The
	 * incoming mediaType can be application/xml or application/json. The input is converted into a
	 * DataSelectionDto, which is then passed to the code generation service that returns the SAS code.
	 * 
	 * @param body - The input request. Spring will return this as the highest level object to us.
	 * @param nativeRequest - The underlying servlet request.
	 * @param response - The native response from the servlet
	 * 
	 * @return - An entity object will be returned to the spring converters, which ultimately return a JSON
	 * representation of the GenServiceResponseDto.class, or null if generation failed.
	 * 
	 */
	@RequestMapping(value={"/queryGen","/queryGen/"}, 
				method=RequestMethod.POST, 
				consumes={"application/xml","application/json"}, 
				produces={"application/xml","application/json"})
	@ResponseBody
	public ResponseEntity<GenServiceResponseDto> generateSelect(@RequestBody Object body, HttpServletRequest nativeRequest, HttpServletResponse response){

		logger.debug("Getting server contexts");

		// Headers stay empty; they are passed only to fill the ResponseEntity constructor.
		HttpHeaders responseHeaders = new HttpHeaders();
		// Every ColumnDto made for the selection or for join criteria, keyed by upper-cased
		// "LIB.TABLE.COLUMN", so join criteria reuse the selected column's object whatever the
		// case of the names.
		HashMap<String,ColumnDto> columnsMap = new HashMap<String,ColumnDto>();
		// Data items by the same key, so the sorts loop can set sort fields on items already added
		// to the builder.
		HashMap<String,DataItemDto> dataMap = new HashMap<String,DataItemDto>();
		DataSelectionDto.Builder dsDtoBuilder = new DataSelectionDto.Builder();
		
		//convert our incoming JSON into a DataSelectionDto
		
		Map query = (Map)body;
		// Defaults used only for TABLE or VIEW output when the request gives no non-empty name,
		// e.g. outputType "table" with no names writes WEBWORK.QUERY.
		String outputTableName = "QUERY";
		String outputLibrefName = "WEBWORK";
		String outputType = (String) query.get("outputType");
		// A missing outputType becomes REPORT, which skips the output table and the drop/open
		// macro wrapping later; any other value is upper-cased so "view" matches VIEW.
		if (outputType==null) {
			outputType = "REPORT";
		} else {
			outputType = outputType.toUpperCase();
			if (outputType.equals("TABLE") || outputType.equals("VIEW")) {
				String strlibref = (String)query.get("outputLibrefName");
				if (strlibref != null && strlibref.length() > 0) outputLibrefName = strlibref;
				String strtable = (String)query.get("outputTableName");
				if (strtable != null && strtable.length() > 0) outputTableName = strtable;
			}
		}
		// Entries that are not maps are skipped; a repeated key replaces the map entries, but both
		// data items stay in the builder.
		List columns = (List)query.get("columns");
		for (Object item : columns) {
			
			if (item instanceof Map) {
				Map column = (Map)item;
				Map operand = (Map)column.get("operand");
				
				String libraryName = (String)operand.get("libraryName");
				String tableName = (String)operand.get("tableName");
				String columnName = (String)operand.get("name");
				
				ColumnDto.Builder columnDtoBuilder = new ColumnDto.Builder(columnName, tableName, libraryName);
				ColumnDto columnDto = columnDtoBuilder.build();
				
				// For example, library "sashelp", table "class" and column "Age" give
				// "SASHELP.CLASS.AGE"; sorts and join criteria build keys the same way to find
				// these objects.
				String key = (libraryName + "." + tableName + "." + columnName).toUpperCase();
				columnsMap.put(key, columnDto);
				
				String alias = (String)column.get("alias");
				String aggregate = (String)column.get("aggregate");
				String label = (String)column.get("label");
				// Length and label are applied only when positive or non-empty; the casts expect
				// an Integer length and String label in every column entry.
				int length = (Integer)column.get("length");
				if (length > 0) columnDto.setDisplaySize(length);
				if (label.length() > 0) columnDto.setLabel(label);
				
				DataItemDto.Builder dataitemDtoBuilder = new DataItemDto.Builder(columnDto);
				// Only COUNT maps to an aggregate; any other non-empty name leaves aggtype at -1
				// and the item unaggregated.
				if (aggregate.length() > 0) {
					int aggtype = -1;
					// 7 is the COUNT aggregate type
					if (aggregate.equalsIgnoreCase("COUNT")) aggtype = 7;
					if (aggtype != -1) dataitemDtoBuilder.aggregate(aggtype);
				}
				DataItemDto dataitemDto = dataitemDtoBuilder.build();
				// A non-empty alias becomes the output column name and keeps the source column's
				// table and library.
				if (alias.length() > 0) {
					ColumnDto.Builder columnDtoAliasBuilder = new ColumnDto.Builder(alias, tableName, libraryName);
					ColumnDto columnDtoAlias = columnDtoAliasBuilder.build();
					dataitemDto.setOutColumn(columnDtoAlias);
				}
				dataMap.put(key, dataitemDto);
				dsDtoBuilder.add(dataitemDto);
			}
		}
		// Sort order follows the sorts list from 1, and index advances only for sorts on selected
		// columns. For example, sorts on A, X (not selected) and B give A order 1 and B order 2,
		// and X is dropped.
		List sorts = (List)query.get("sorts");
		int index = 1;
		for (Object item : sorts) {
			
			if (item instanceof Map) {
				Map column = (Map)item;
				Map operand = (Map)column.get("operand");
				
				String libraryName = (String)operand.get("libraryName");
				String tableName = (String)operand.get("tableName");
				String columnName = (String)operand.get("name");
				String direction = (String)column.get("direction");
			
				String key = (libraryName + "." + tableName + "." + columnName).toUpperCase();
				DataItemDto dataitemDto = dataMap.get(key);
				if (dataitemDto != null) {
					dataitemDto.setSortDirection(direction);
					dataitemDto.setSortOrder(index++);
				}
			}
		}
		// The cast unboxes, so the request must carry a boolean distinct value.
		boolean distinct = (Boolean)query.get("distinct");
		dsDtoBuilder.isDistinct(distinct);
		
		// One JoinDto builder collects every join in the optional joins list into a single
		// JoinDto.
		List joins = (List)query.get("joins");
		if (joins != null) {
			JoinDto.Builder joinDtoBuilder = new JoinDto.Builder();
			
			for (Object item : joins) {
				if (item instanceof Map) {
					Map join = (Map)item;
					String joinType = (String)join.get("type");
					
					Map leftOpExpression = (Map)join.get("leftOp");
					String leftLibraryName = (String)leftOpExpression.get("libref");
					String leftTableName = (String)leftOpExpression.get("name");
					
					Map rightOpExpression = (Map)join.get("rightOp");
					String rightLibraryName = (String)rightOpExpression.get("libref");
					String rightTableName = (String)rightOpExpression.get("name");
					
					ArrayList leftCriteria = new ArrayList();
					ArrayList rightCriteria = new ArrayList();
					
					// Each criterion holds only left and right column names; library and table
					// come from the join's leftOp and rightOp tables.
					List criteriaList = (List)join.get("criteria");
					
					for (Object c : criteriaList) {
						if (c instanceof Map) {
							Map criteria = (Map)c;
							String leftColumnName = (String)criteria.get("leftOp");
							
							String leftKey = (leftLibraryName + "." + leftTableName + "." + leftColumnName).toUpperCase();
							ColumnDto leftColumnDto = columnsMap.get(leftKey);
							// A join column that is not selected is created and registered, so a
							// later criterion on it reuses the same object.
							if (leftColumnDto == null) {
								leftColumnDto = new ColumnDto.Builder(leftColumnName, leftTableName, leftLibraryName).build();
								columnsMap.put(leftKey, leftColumnDto);
							}
							String rightColumnName = (String)criteria.get("rightOp");
							String rightKey = (rightLibraryName + "." + rightTableName + "." + rightColumnName).toUpperCase();
							ColumnDto rightColumnDto = columnsMap.get(rightKey);
							if (rightColumnDto == null) {
								rightColumnDto = new ColumnDto.Builder(rightColumnName, rightTableName, rightLibraryName).build();
								columnsMap.put(rightKey, rightColumnDto);
							}
							if (leftColumnDto != null && rightColumnDto != null) {
								leftCriteria.add(leftColumnDto);
								rightCriteria.add(rightColumnDto);
							}
						}
					}
					ColumnDto left[] = new ColumnDto[leftCriteria.size()];
					ColumnDto right[] = new ColumnDto[rightCriteria.size()];
					leftCriteria.toArray(left);
					rightCriteria.toArray(right);
					// Left and right entries are added in pairs, so a join with one pair uses
					// equiJoin and one with several uses equiJoins; a join with no map criteria
					// adds nothing.
					if (left.length > 0 && right.length > 0 && left.length == right.length) {
						if (left.length > 1) {
							joinDtoBuilder.equiJoins(left, right, joinType);
						} else {
							joinDtoBuilder.equiJoin(left[0], right[0], joinType);
						}
					}
				}
			}
			
			JoinDto joinDto = joinDtoBuilder.build();
			dsDtoBuilder.join(joinDto);
		}
		// Filters are folded left to right into one predicate, each later one joined by its own
		// bool field. For example, f1, then f2 with AND, then f3 with OR gives (f1 AND f2) OR f3.
		List filters = (List)query.get("filters");
		
		if (filters != null) {
			
			PredicateDto outterPredicate = null;
			
			for (Object item : filters) {
				
				if (item instanceof Map) {
					Map filter = (Map)item;
					
					OperandDtoInterface leftOp = getOperand((Map)filter.get("leftOp"));
					OperandDtoInterface rightOp = getOperand((Map)filter.get("rightOp"));
					String operatorString = (String)filter.get("operator");
					PredicateDto currentPredicate = null;
					// Operator codes map to comparison predicates; an unknown code leaves
					// currentPredicate null.
					if (operatorString.equals("gt")) {
						currentPredicate = Predicates.greaterThan(leftOp, rightOp);
					} else if (operatorString.equals("lt")) {
						currentPredicate = Predicates.lessThan(leftOp, rightOp);
					} else if (operatorString.equals("eq")) {
						currentPredicate = Predicates.equalTo(leftOp, rightOp);
					} else if (operatorString.equals("ne")) {
						currentPredicate = Predicates.notEqualTo(leftOp, rightOp);
					} else if (operatorString.equals("lte")) {
						currentPredicate = Predicates.lessThanOrEqual(leftOp, rightOp);
					} else if (operatorString.equals("gte")) {
						currentPredicate = Predicates.greaterThanOrEqual(leftOp, rightOp);
					}
					if (outterPredicate == null) {
						outterPredicate = currentPredicate;
					} else {
					
						// bool is read only from the second filter on; a value other than AND or
						// OR leaves the accumulated predicate unchanged and drops that filter.
						String bool = (String)filter.get("bool");
						if (bool.equalsIgnoreCase("AND")) {
							outterPredicate = Predicates.and(outterPredicate,currentPredicate);
						} else if (bool.equalsIgnoreCase("OR")) {
							outterPredicate = Predicates.or(outterPredicate, currentPredicate);
						}
					}
				}
			}
			if (outterPredicate != null) {
				dsDtoBuilder.where(outterPredicate);
			}
		}
    	
    	try {
		    ClientGenerationWrapperDto wrapper = new ClientGenerationWrapperDto();
		    SasZeroConfigCommunicationDto communicationDto = new SasZeroConfigCommunicationDto();
		    wrapper.setCommunicationDto(communicationDto);
		    
			DataSelectionDto dsDto = (DataSelectionDto) dsDtoBuilder.build();
			// Table or view output sets the target outputLibrefName.outputTableName; VIEW also
			// asks for the result to be created as a view.
			if (outputType.equals("TABLE") || outputType.equals("VIEW")) {
				TableDto outTable = new TableDto.Builder(outputTableName, outputLibrefName).build();
				dsDto.setOutTable(outTable);
				if (outputType.equals("VIEW")){
					dsDto.setCreateAsView(true);
				}
			}
			wrapper.setActionDto(dsDto);
		    //Call into the code generation service
			GenServiceResponseDto responseDto = (GenServiceResponseDto) this.cqsCodeGenerationService.generateCode(wrapper);
			String queryCode = "/* Query coded generated for SAS Studio by Common Query Services */\r\r";
			// The service's code sits between a macro call that drops the target and one that
			// opens it, e.g. "%web_drop_table(WEBWORK.QUERY);" before and
			// "%web_open_table(WEBWORK.QUERY);" after.
			if (outputType.equals("TABLE") || outputType.equals("VIEW")) {
				queryCode = queryCode + "%web_drop_table(" + outputLibrefName + "." + outputTableName + ");" + "\r\r";
				queryCode = queryCode + responseDto.getQueryCode();
				queryCode = queryCode + "\r\r";
				queryCode = queryCode + "%web_open_table(" + outputLibrefName + "." + outputTableName + ");";
			} else {
				queryCode = queryCode + responseDto.getQueryCode();
			}
			responseDto.setQueryCode(queryCode);
			//Build our return entity, send back the response. Spring will do the type conversion for us.
			ResponseEntity<GenServiceResponseDto> responseEntity = new ResponseEntity<GenServiceResponseDto>(responseDto, responseHeaders,HttpStatus.OK);
			return responseEntity;
	    	
	    } catch (Exception e) {
			logger.error("retrieving metadata", e);
			response.setHeader("Exception", e.getMessage());
			response.setStatus(500);
		}
		return null;
    		

	}
	
    /**
     * Builds a constant expression from the operand's value string; every filter operand is
     * treated as a constant, whatever else its map holds.
     */
    private OperandDtoInterface getOperand(Map operandValue) {
    		ConstantExpressionDto dto = null;
    		String value = (String)operandValue.get("value");
    		if (value != "") {
    			dto = (ConstantExpressionDto) new ConstantExpressionDto.Builder(value).build();
    		}
    		return dto;
    }
    
    /**
     * Fetches the CodeGenerationService bean by type, then has the factory configure that instance
     * under the bean name cqsCodeGenerationService so that definition's wiring is applied.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

		this.appContext = applicationContext;	    	    	
	    this.cqsCodeGenerationService = (CodeGenerationService) this.appContext.getAutowireCapableBeanFactory().getBean(CodeGenerationService.class);
	    this.appContext.getAutowireCapableBeanFactory().configureBean(this.cqsCodeGenerationService, "cqsCodeGenerationService");
		
    }

 
}
