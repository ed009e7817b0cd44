package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.ExternalTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.Variable;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Utility class which provides methods for changing specific portions of an SQL expression into variables.
 *
 *
 */
public class ExpressionParser {
	/*
	 * Member Variables
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(ExpressionParser.class);
	private static ServerContext s_Server = null;

	/*
	 * Method: constructor
	 *
	 * Description: Default constructor for a class which includes only static methods.  Constructor is marked private
	 * to prevent an instance from being instantiated.
	 */
	/**
	 * Default constructor.  Marked private to prevent instantiation.
	 */
	private ExpressionParser() {
	} //constructor


	/*
	 * Method: tokenizeString(String, List, AbstractTransformation, boolean, boolean) 
	 *
	 * Description: Searches a string for matches with a set of table and column names.  When a match is found, the name is replaced
	 * by the index of the matching table or column in the list.
	 */

	public static String tokenizeString(String source, List objects, AbstractTransformation transform,
			boolean useQuotesInName, boolean caseSensitiveCompare) throws MdException, RemoteException {
		return tokenizeString(source, objects, transform, useQuotesInName, caseSensitiveCompare, false);
	} // tokenizeString(String, List, AbstractTransformation, boolean, boolean) 


	/**
	 * Compares a string to a list of objects.  When a match is found, the name is replaced by the index of the matching object.
	 *
	 * <br>The search creates an array of object names.  Each name is compared with the text string to determine if it is a substring.
	 * When a match is found, the substring is replaced by the index within the text array of the object.  The algorithm
	 * then searches for matches within the modified string.  The search does not find matches to the names within the
	 * tokens generated from the previous search.  The resulting modified text strings contain the indexes of the objects
	 * and substrings of unmatched characters.  If a list of literal tokens is found from previous matches, the text of these
	 * literal tokens are also compared with the list of objects.
	 * @param source the input string
	 * @param objects the list of objects
	 * @param transform the transformation expression object
	 * @param useQuotesInName whether the SAS names should be put in quotes
	 * @param caseSensitiveCompare whether text comparisons are case-sensitive
	 * @param useNLiteralDoubleQuotes whether name literals use double quotes
	 * @return the correlated text string
	 * @see #getObjectName
	 */
	public static String tokenizeString(String source, List objects, AbstractTransformation transform,
			boolean useQuotesInName, boolean caseSensitiveCompare, boolean useNLiteralDoubleQuotes)
			throws MdException, RemoteException {

		// if no tokens, then return
		if (objects == null)
			return source;

		// names and newObjects stay parallel. Each object adds its long name and then, only if it
		// differs, its short name, so indexes in the result refer to newObjects, not to objects.
		List names = new ArrayList();
		List newObjects = new ArrayList();

		// construct list of names and objects that are parallel
		ListIterator objIter = objects.listIterator();
		Root object;
		String fullName, shortName;
		while (objIter.hasNext()) {
			// get the object
			object = (Root)objIter.next();

			// retrieve full name first
                        fullName = getObjectName(object, useQuotesInName, true, useNLiteralDoubleQuotes);
			newObjects.add(object);
			names.add(fullName);

			// retrieve alternate short name only if it is different from the fullName
                        shortName = getObjectName(object, useQuotesInName, false, useNLiteralDoubleQuotes);
			if (!fullName.equals(shortName)) {
				newObjects.add(object);
				names.add(shortName);
			} // if

		} // while

		// perform the token substitution
		return tokenizeString(source, newObjects, names, transform, caseSensitiveCompare, useNLiteralDoubleQuotes);
	}


	/**
	 * Compares a string to a list of objects.  This method is similar to <i>tokenizeString(String, List, List, List, boolean)</i> except that
	 * * the list of used objects are also returned by the <i><b>usedObjects</b></i> parameter.  This method also automatically computes a list
	 * of objects from the list of tables and columns.  When a match is found, the name is replaced by the index of the
	 * matching object in this list.
	 *
	 * <br>Operation is the same as the method <i>tokenizeString(String, List, List, List, boolean)</i> except that it operates on a single
	 * list of tables and columns.
	 * @param source the input string
	 * @param objects the list of objects
	 * @param usedObjects the list of objects matched to parts of the input string
	 * @param useQuotesInName whether the SAS names should be put in quotes
	 * @param caseSensitiveCompare whether text comparisons are case-sensitive
	 * @return the correlated text string
	 * @see #getObjectName
	 */
	public static String tokenizeString(String source, List objects, List usedObjects, boolean useQuotesInName,
			boolean caseSensitiveCompare) throws MdException, RemoteException {
		return tokenizeString(source, objects, usedObjects, useQuotesInName, caseSensitiveCompare, false);
	} //tokenizeString(String, List, List, boolean, boolean)


	public static String tokenizeString(String source, List objects, List usedObjects, boolean useQuotesInName,
			boolean caseSensitiveCompare, boolean useNLiteralDoubleQuotes) throws MdException, RemoteException {
		return tokenizeString(source, objects, usedObjects, useQuotesInName, caseSensitiveCompare, useNLiteralDoubleQuotes, false);
	} //tokenizeString(String, List, List, boolean, boolean, boolean)


	public static String tokenizeString(String source, List objects, List usedObjects, boolean useQuotesInName,
			boolean caseSensitiveCompare, boolean useNLiteralDoubleQuotes, boolean updateObjectList)
			throws MdException, RemoteException {

		// if no tokens, then return
		if (objects == null)
			return source;

		List names = new ArrayList();
		List newObjects = new ArrayList();

		// construct list of names and objects that are parallel
		ListIterator objIter = objects.listIterator();
		Root object;
		String fullName, shortName;
		while (objIter.hasNext()) {
			// get the object
			object = (Root)objIter.next();

			// retrieve full name first
                        fullName = getObjectName(object, useQuotesInName, true, useNLiteralDoubleQuotes);
			newObjects.add(object);
			names.add(fullName);

			// retrieve alternate short name only if it is different from the fullName
                        shortName = getObjectName(object, useQuotesInName, false, useNLiteralDoubleQuotes);
			if (!fullName.equals(shortName)) {
				newObjects.add(object);
				names.add(shortName);
			} // if

		} // while

		// update on request the object list
		if (updateObjectList) {
			objects.clear();
			objects.addAll(newObjects);
		} // if

		// perform the token substitution
		return tokenizeString(source, newObjects, names, usedObjects, caseSensitiveCompare, useNLiteralDoubleQuotes);
	} //tokenizeString(String, List, List, boolean, boolean, boolean, boolean)


	public static String tokenizeString(String source, List objects, List text, AbstractTransformation transform,
			boolean caseSensitiveCompare) throws MdException, RemoteException {
		return tokenizeString(source, objects, text, transform, caseSensitiveCompare, false);
	} //tokenizeString(String, List, List, AbstractTransformation, boolean)


	/**
	 * Compares a string to a list of text strings.  When a match is found, the text is replaced by the index of the
	 * matching entry.  The old substitution variables of the transformation are removed and a substitution variable
	 * is created for every object whose text was matched.
	 * @param source the input string
	 * @param objects the list of objects
	 * @param text the list of text strings
	 * @param transform the transformation expression object
	 * @param caseSensitiveCompare whether text comparisons are case-sensitive
	 * @param useNLiteralDoubleQuotes whether name literals use double quotes
	 * @return the correlated text string
	 * @see #getObjectName
	 */
	public static String tokenizeString(String source, List objects, List text, AbstractTransformation transform,
			boolean caseSensitiveCompare, boolean useNLiteralDoubleQuotes) throws MdException, RemoteException {

		// if no tokens, then return
		if ((objects == null) || (text == null) || (transform == null))
			return source;

		// indicate a table or column is uninitialized
		String retValue = "";
		List usedList = new ArrayList();
		// Only the first min(objects, text) entries can be matched or flagged. Any extra entries
		// are ignored.
		int count = Math.min(objects.size(), text.size());
		for (int i = 0; i < count; i++) {
			usedList.add(Boolean.valueOf(false));
		} // for


		// perform the token substitution
		retValue = tokenizeString(source, text, usedList, caseSensitiveCompare, useNLiteralDoubleQuotes ? '"' : '\'');

		// first delete all old substitution variables (variables may or may not be used)
		if (transform.getSubstitutionVariables().size() > 0) {
			MdObjectStore store = transform.getObjectStore();
			store.removeObjectsFromStore(transform.getSubstitutionVariables());
		} // if

		// generate the substitution variables that are used
		for (int i = 0; i < count; i++) {
			if (((Boolean)usedList.get(i)).booleanValue()) {

				// generate a variable object
				Variable var = (Variable)Workspace.getMdFactory()
						.createComplexMetadataObject(transform.getObjectStore() , null, "var", "Variable",
						transform.getRepositoryID(), null);

				var.getAssociatedObjects().add(objects.get(i));
				// The marker "[i]" must equal the token written by the substitution so
				// detokenizeString can find it again.
				var.setName("[" + i + "] - " + objects.get(i).toString());
				var.setMarker("[" + i + "]");

				// indicate it is correlated with the transformation
				if ((i > 0) && (objects.get(i) == objects.get(i-1))) {
					var.setValueType("short name");
				} // if
				else {
					var.setValueType("long name");
				} // else
				var.getOwningTransformations().add(transform);

			} // if
		} // for

		return retValue;
	} //tokenizeString(String, List, List, AbstractTransformation, boolean, boolean)


	/**
	 * Compares a string to a list of objects.  This method is similar to <i>tokenizeString(String, List, List, AbstractTransformation, boolean)</i> except that
	 * * it does not update a transformation with SubstitutionVariables.  Instead, it parses the text strings and adds
	 * entries to the list <i>usedObjects</i>.  It then returns a string containing the modified tokens.
	 *
	 * <br>This method is used by the expression builder.  Because the builder can be used on current Objects or Columns, the
	 * position in the text array and object array will be different and a separate output object array is needed.
	 * @param source the input string
	 * @param objects the list of objects
	 * @param text the list of text
	 * @param usedObjects the list of tables and columns matching to the modified input string
	 * @param caseSensitiveCompare whether text comparisons are case-sensitive
	 * @param useNLiteralDoubleQuotes whether name literals use double quotes
	 * @return the correlated text string
	 * @see #getObjectName
	 */
	public static String tokenizeString(String source, List objects, List text, List usedObjects,
			boolean caseSensitiveCompare, boolean useNLiteralDoubleQuotes) throws MdException, RemoteException {

		// if no tokens, then return
		if ((objects == null) || (text == null))
			return source;

		// indicate a table or column is uninitialized
		String retValue = "";
		List usedList = new ArrayList();
		int count = Math.min(objects.size(), text.size());
		for (int i = 0; i < count; i++) {
			usedList.add(Boolean.valueOf(false));
		} // for


		// perform the token substitution
		retValue = tokenizeString(source, text, usedList, caseSensitiveCompare, useNLiteralDoubleQuotes ? '"' : '\'');

		// collect the objects that are used
		for (int i = 0; i < count; i++) {
			if (((Boolean)usedList.get(i)).booleanValue()) {

				usedObjects.add(objects.get(i));

			} // if
		} // for

		return retValue;
	} //tokenizeString(String, List, List, List, boolean, boolean)


	/**
	 * Compares a string to a list of text objects.
	 *
	 * <br>The search does not find matches to the names within the
	 * tokens generated from a previous search.  The resulting modified text strings contain the indexes of the objects
	 * and substrings of unmatched characters.  If a list of literal tokens is found from previous matches, the text of these
	 * literal tokens are also compared with the list of text.
	 * @param source the input string
	 * @param text the list of text
	 * @param used the list of flags marking the text matched to parts of the input string
	 * @param caseSensitiveCompare whether text comparisons are case-sensitive
	 * @return the correlated text string
	 * @see #getObjectName
	 */


	public static String tokenizeString(String source, List text, List used, boolean caseSensitiveCompare)
			throws MdException, RemoteException {
		return tokenizeString(source, text, used, caseSensitiveCompare, '\'');
	} // tokenizeString(String, List, List, boolean)


	public static String tokenizeString(String source, List text, List used, boolean caseSensitiveCompare,
			char nLiteralQuote) throws MdException, RemoteException {
		return tokenizeString(source, text, used, caseSensitiveCompare, nLiteralQuote, true);
	} // tokenizeString(String, List, List, boolean, char)


	public static String tokenizeString(String source, List text, List used, boolean caseSensitiveCompare,
			char nLiteralQuote, boolean useNLiteral) throws MdException, RemoteException {
		// if no tokens, then return
		if (source == null)
			return null;
		if ((text == null) || (used == null))
			return source;
		List tokens = new ArrayList();
		// Scanner states: outside any token, in unquoted text, inside a single-quoted run, inside
		// a double-quoted run. Only unquoted text and name literals stay substitutable.
		final int NONE = 0, TEXT = 1, QUOTE1 = 2, QUOTE2 = 3;
		int start = 0;
		int end = 0;
		char currchar;
		int state = NONE;

		// identify the non-mutable portions of the input string
		while (end < source.length()) {
			// get the next character
			currchar = source.charAt(end);

			// get the next character	
			end++;

			switch (state) {
			case TEXT:
				if (currchar == '\'') {
					// add the text token to the list and create a single quote token
					tokens.add(new Token(true, source.substring(start, end-1)));
					start = end-1;
					state = QUOTE1;
				} // if
				else {
					if (currchar == '"') {
						// add the text token to the list and create a double quote token
						tokens.add(new Token(true, source.substring(start, end-1)));
						start = end-1;
						state = QUOTE2;
					} // else if
				} // else if
				break;

			case QUOTE1:
				// add the non-mutable quote token to the list
				if (currchar == '\'') {
					// A closing quote that matches nLiteralQuote and is followed by 'n' makes a
					// name literal, so the token stays substitutable and the 'n' is pulled in. For
					// example, 'my col'n is one mutable token and 'abc' is a fixed one. With
					// useNLiteral false, every run in nLiteralQuote is treated as mutable.
					if ((nLiteralQuote == currchar) 
					&& ((((source.length() > end) && (source.charAt(end) == 'n'))) || (!useNLiteral))) {
						if (useNLiteral) end++;
						tokens.add(new Token(true, source.substring(start, end)));
					} // if
					else {
						tokens.add(new Token(false, source.substring(start, end)));
					} // else
					start = end;
					state = NONE;
				} // if

				break;

			case QUOTE2:
				// add the non-mutable quote token to the list
				if (currchar == '"') {
					if ((nLiteralQuote == currchar) 
					&& ((((source.length() > end) && (source.charAt(end) == 'n'))) || (!useNLiteral))) {
						if (useNLiteral) end++;
						tokens.add(new Token(true, source.substring(start, end)));
					} // if
					else
						tokens.add(new Token(false, source.substring(start, end)));
					start = end;
					state = NONE;
				} // if

				break;

			default:
				// determine the state for the start of the next token
				if (currchar == '\'') {
					state = QUOTE1;
				} // if
				else {
					if (currchar == '"') {
						state = QUOTE2;
					} // else if
					else {
						state = TEXT;
					} // else
				} // else

				break;
			} // switch

		} // while

		// add the last string to the list
		if (state != NONE) {
			// An unterminated quote or trailing text is kept as a mutable token, so an unbalanced
			// quote never drops characters from the output.
			tokens.add(new Token(true, source.substring(start, end)));
		}
		
		// merge mutable tokens into single tokens
		for (int j = 0; j < (tokens.size() - 1); j++) {
			Token tok1 = (Token)tokens.get(j);
			Token tok2 = (Token)tokens.get(j+1);
			if (tok1.canSubstitute() && tok2.canSubstitute()) {
				tok1.addString(tok2.getText());
				tokens.remove(j+1);
				j--;
			} // if
		} // for
		
		// find matches by cycling through all mutable tokens
		for (int j = 0; j < tokens.size(); j++) {
			Token tok = (Token)tokens.get(j);
			if (tok.canSubstitute()) {
				String lowName = "";
				String tokText = tok.getText();
				// copy of the token text used for comparisons (lower case when not case-sensitive)
				String tokTextCompare = tokText;
				boolean matchFound = true;
				int count = Math.min(text.size(), used.size());

				// cycle through the token looking for the longest stings that match the text
				while (matchFound) {
					matchFound = false;
					// lowIndex starts past every real index, so any accepted match wins the first
					// comparison.
					int lowIndex = tokText.length();

					if (!caseSensitiveCompare)
						tokTextCompare = tokText.toLowerCase();
					else
						tokTextCompare = tokText;
					int lowObject = 0;
					for (int k = 0; k < count; k++) {
						String name = (String)text.get(k);
						if (!caseSensitiveCompare) {
							name = name.toLowerCase();
						} // if
						int index = findAcceptableIndex(tokTextCompare, tokText, name);
						if ((index >= 0) && (name.length() > 0)) {

							// Regular expression to determine if the match is inside a string literal
							Pattern p = Pattern.compile("([']|[\"]).*?" + Pattern.quote(name) + ".*?\\1");

							Matcher m = p.matcher(tokTextCompare);

							// Match not within a string literal
							if (!m.find()) {

								// If the match is preceded by an identifier character, an & or a quote, reject
								int prevChar = index - 1;
								// Rejecting sets index to lowIndex+1, which fails the winner test
								// below. The first acceptable occurrence of a name is checked, so
								// a rejection here means no occurrence of that name is valid.
								if ((index > 0) && ((Character.isJavaIdentifierPart(tokText.charAt(prevChar))) || (tokText.charAt(prevChar) == '&')
										|| (tokText.charAt(prevChar) == '\"') || (tokText.charAt(prevChar) == '\''))) {
									index = (lowIndex+1);
								} // if

								// If the match is followed by an identifier character, an open parenthesis or a ., reject
								int nextChar = index+name.length();
								// Blocks partial identifiers, function calls such as name( and
								// qualified prefixes such as name.col.
								if ( (nextChar < tokText.length()) && ((Character.isJavaIdentifierPart(tokText.charAt(nextChar)))
										|| (getNextNonBlankChar(tokText, nextChar) == '(')
										|| (getNextNonBlankChar(tokText, nextChar) == '.')
										)) {
									index = (lowIndex+1);
								} // if

								// Leftmost wins. On an equal start the longer name wins, so
								// "lib.tab" beats "lib".
								if ((index < lowIndex) || ((index == lowIndex) && (name.length() > lowName.length()))) {
									lowIndex = index;
									lowName = name;
									lowObject = k;
									matchFound = true;
								} // if
							} // if 
						} // if
					} // for

					// create the new token string
					if (matchFound) {
						// mark the matched text as used
						Boolean temp = (Boolean)used.get(lowObject);
						if (!temp.booleanValue()) {
							used.set(lowObject, Boolean.valueOf(true));
						} // if
						// Example: "a+b" with b at k=1 becomes "a+[1]". The index is the position
						// in the text list, not in the caller's object list.
						tokText = tokText.substring(0, lowIndex) + "[" + lowObject + "]" + tokText.substring(lowIndex + lowName.length());
					} // if
				} // while

				tok.foundMatch(tokText);

			} // if
		} // for

		// convert tokens to strings
		String retValue = "";
		for (int i = 0; i < tokens.size(); i++) {
			retValue += ((Token)tokens.get(i)).getText();
		} // for

		return retValue;

	} // tokenizeString(String, List, List, boolean, char, boolean)


	// Method used to find the first occurrence of a name that is not part of a longer identifier
	private static int findAcceptableIndex(String compare, String original, String name) {
		int first = compare.indexOf(name);
		for (int i = first; (i >= 0) && (name.length() > 0); i = compare.indexOf(name, i + 1)) {
			int next = i + name.length();
			boolean badPrev = (i > 0) && ((Character.isJavaIdentifierPart(original.charAt(i - 1))) || (original.charAt(i - 1) == '&')
					|| (original.charAt(i - 1) == '\"') || (original.charAt(i - 1) == '\''));
			boolean badNext = (next < original.length()) && ((Character.isJavaIdentifierPart(original.charAt(next)))
					|| (getNextNonBlankChar(original, next) == '(') || (getNextNonBlankChar(original, next) == '.'));
			if (!badPrev && !badNext)
				return i;
		} // for
		return first;
	} // findAcceptableIndex

	// Method used to find the next nonblank char in a string
	private static char getNextNonBlankChar(String text, int start)		{

		char nextChar = ' ';
		
		// The scan stops one short of the end, so a non-blank last character is never returned and
		// ' ' comes back instead.
		for (int j = start; j < (text.length()-1) ; j++)	{

			char c = text.charAt(j);
			if (c != ' ')	{

				nextChar = c;
				break;

			} // if
		} // for

		return nextChar;

	} // getNextNonBlankChar

	/**
	 * Compares a string to a list of objects.
	 * @param source the input string
	 * @param transform the transformation object
	 * @param useQuotesInName whether the SAS names should be put in quotes
	 * @return the expanded string
	 * @see #getObjectName
	 */
	public static String detokenizeString(String source, AbstractTransformation transform, boolean useQuotesInName)
			throws MdException, RemoteException {
		return detokenizeString(source, transform, useQuotesInName, false);
	} // detokenizeString(String, AbstractTransformation, boolean)


	public static String detokenizeString(String source, AbstractTransformation transform, boolean useQuotesInName,
			boolean useNLiteralDoubleQuotes) throws MdException, RemoteException {
		// if no transformation, return
		if (transform == null)
			return source;

		// cycle through substitution objects
		List text = new ArrayList();
		List tokenids = new ArrayList();
		AssociationList list = transform.getSubstitutionVariables();
		ListIterator iter = list.listIterator();
		while (iter.hasNext()) {
			Variable var = (Variable)iter.next();
			// it is possible that the associated object might not
			// be attached, let's ensure it is before we use it.
			Root obj = var.getAssociatedObject();
			if (obj != null) {
				String type = var.getValueType();
				// Any value type other than "short name", including null, falls back to the long
				// name.
				if (type.equals("short name")) {
					text.add(getObjectName(obj, useQuotesInName, false, useNLiteralDoubleQuotes));
				} // if
				else {
					text.add(getObjectName(obj, useQuotesInName, true, useNLiteralDoubleQuotes));
				} // else

				tokenids.add(var.getMarker());
			} // if
		} // while

		// Create the detokenized string
		return detokenizeString(source, tokenids, text);

	} // detokenizeString(String, AbstractTransformation, boolean, boolean)


	/**
	 * Compares a string to a list of objects.
	 * @param source the input string
	 * @param tokenids the list of transformation variable marker strings
	 * @param text the matching text names
	 * @return the expanded string
	 */
	public static String detokenizeString(String source, List tokenids, List text)
			throws MdException, RemoteException {
		// if no tokens, then return
		if ((tokenids == null) || (text == null))
			return source;

		// create the token array
		List tokens = new ArrayList();
		// Only double-quoted runs are protected here. Single-quoted text is scanned, so a "[n]"
		// inside single quotes is still replaced.
		final int NONE = 0, TEXT = 1, QUOTE2 = 3, VARIABLE = 4;
		int start = 0;
		int end = 0;
		char currchar;
		int state = NONE;

		// identify the non-mutable portions of the input string
		while (end < source.length()) {
			// get the next character
			currchar = source.charAt(end);

			// get the next character
			end++;

			switch (state) {
			case TEXT:
				if (currchar == '"') {
					state = QUOTE2;
				} else if (currchar == '[') {
					// add the text token to the list.  Backup the current
					// pointer to indicate that the var to be read starts
					// on the current character.
					end--;
					tokens.add(new Token(false, source.substring(start, end)));
					start = end;
					state = VARIABLE;
				} // if
				break;
			case VARIABLE:
				if (currchar == ']') {
					// add the variable token to the list
					tokens.add(new Token(true, source.substring(start, end)));
					start = end;
					state = NONE;
				} // if
				break;
			case QUOTE2:
				// add the non-mutable quote token to the list
				if (currchar == '"') {
					tokens.add(new Token(false, source.substring(start, end)));
					start = end;
					state = NONE;
				} // if
				break;

			default:
				// determine the state for the start of the next token
				if (currchar == '[' ) {
					state = VARIABLE;
				} else if ( currchar == '"' ) {
					state = QUOTE2;
				} else {
					state = TEXT;
				} // else
				break;
			} // switch
		} // while

		// add the last string to the list
		if (state != NONE) {
			// An unclosed "[..." or trailing text becomes mutable and is compared against the
			// markers like any variable.
			tokens.add(new Token(true, source.substring(start, end)));
		}

		// cycle through both lists simultaneously 
		// and update the names of all substitution variables tokens
		ListIterator nameIter = text.listIterator();
		ListIterator idIter = tokenids.listIterator();
		while (nameIter.hasNext() && idIter.hasNext()) {

			String name = (String)nameIter.next();
			String id = (String)idIter.next();

			for (int i = 0; i < tokens.size(); i++) {
				Token tok = (Token)tokens.get(i);
				// Tokens are compared with the whole marker, such as "[3]". Once a token is
				// replaced it stops being substitutable, so a later marker cannot rewrite it.
				if ((tok.canSubstitute()) && (tok.getText().equals(id))) {
					tok.foundMatch(name);
				}
			}
		} // while

		// fixup any remaining up token matches that should have been setup
		// in tokens.  If any remain, that means that the text is orphaned.
		for (int i = 0; i < tokens.size() - 1; i++) {
			Token tok = (Token)tokens.get(i);
			if (tok.canSubstitute()) {
				tok.foundMatch(bundle.getString("ExpressionParser.MissingToken"));
			}
		}

		// convert tokens to strings
		String retValue = "";
		for (int i = 0; i < tokens.size(); i++) {
			retValue += ((Token)tokens.get(i)).getText();
		}

		return retValue;
	} // detokenizeString(String, List, List)


	/*
	 * Method: getObjectName(Root, boolean, boolean, boolean)
	 *
	 * Description: Returns the SAS name of a table or column or the name of another object.
	 *
	 * <br>If <i>longName</i> is true, a table name is prefixed by its library and a column name by its table.
	 *
	 * <br>If the table has no library, the library will be WORK.
	 *
	 * <br>If <i>useQuotesInName</i> is true, the names are written as name literals ('name'n, or "name"n if
	 * <i>useNLiteralDoubleQuotes</i> is true).
	 * @param object the table or column object
	 * @param useQuotesInName whether the SAS name should be put in quotes
	 * @param longName whether the long name should be used
	 * @param useNLiteralDoubleQuotes whether name literals use double quotes
	 * @return the name of the object
	 */
        private static String getObjectName(Root object, boolean useQuotesInName, boolean longName,
			boolean useNLiteralDoubleQuotes) throws MdException, RemoteException {

		String retValue = "";
		String quote = "'";
		if (useNLiteralDoubleQuotes)
			quote = "\"";

		// get the name by object type
		if (object instanceof PhysicalTable) {
			PhysicalTable table = (PhysicalTable)object;
			if (longName) {
				RelationalSchema library = table.getTablePackage();
				// Only the SAS-library branch ignores useQuotesInName, so its libref is never
				// quoted.
				if (library instanceof SASLibrary) {
					SASLibrary tempLib = LibraryUtil.getClientLibrary((SASLibrary)library,
							s_Server);
					retValue = tempLib.getLibref() + ".";
				} // if 

				// determine if the library is part of the package
				if (library instanceof DatabaseSchema) {
					// A library that is a DatabaseSchema takes its prefix from the first package
					// that uses it. A table with no package at all gets WORK.
					AssociationList list = ((DatabaseSchema)library).getUsedByPackages();
					if (list.size() > 0) {

						// retrieve the first library name
						SASLibrary slib = (SASLibrary)list.get(0);

						// use quotes?
						if (useQuotesInName) {
							retValue = quote + slib.getLibref() + quote + "n.";
						} // if
						else {
							retValue = slib.getLibref() + ".";
						} // else
					} // if
				} // if
				else if (library == null) {
					retValue = "WORK.";
				} // else if
			} // if

			// use quotes?
			if (useQuotesInName) {
				// Example: table X in library L with quotes gives L.'X'n, or L."X"n when double
				// quotes are chosen.
				retValue += quote + table.getSASTableName() + quote + "n";
			} // if
			else {
				retValue += table.getSASTableName();
			} // else 
		} // if
		else if (object instanceof ExternalTable) {
			// External tables are always prefixed with WORK., even when only the short name is
			// asked for.
			retValue = "WORK.";

			// use quotes?
			if (useQuotesInName) {
				retValue += quote + object.getName() + quote + "n";
			} // if
			else {
				retValue += object.getName();
			} // else 
		} else if (object instanceof Column) {
			Column col = (Column)object;
			if (longName && (col.getTable() instanceof PhysicalTable)) {

				// use quotes?
				if (useQuotesInName) {
					retValue = quote + ((PhysicalTable)col.getTable()).getSASTableName() + quote + "n.";
				} // if
				else {
					retValue = ((PhysicalTable)col.getTable()).getSASTableName() + ".";
				} // else
			} // if
			else if (longName && (col.getTable() instanceof ExternalTable)) {

				// use quotes?
				if (useQuotesInName) {
					retValue = quote + col.getTable().getName()+ quote + "n.";
				} // if
				else {
					retValue = col.getTable().getName() + ".";
				} // else
			} // else if

			// use quotes?
			if (useQuotesInName) {
				retValue += quote + col.getSASColumnName() + quote + "n";
			} // if
			else {
				retValue += col.getSASColumnName();
			} // else

		} // if
		else if (object != null) {
			retValue = object.getName();
		} // else if

		return retValue;
	} // getObjectName(Root, boolean, boolean, boolean)

	/**
	 * Sets the server context used to resolve client libraries for every later long-name lookup.
	 */
	public static void setServer(ServerContext iServer) {
		s_Server = iServer;
	}

} //class ExpressionParser
