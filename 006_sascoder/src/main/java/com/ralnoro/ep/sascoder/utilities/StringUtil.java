package com.ralnoro.ep.sascoder.utilities;

import java.text.MessageFormat;
import java.util.Locale;

/*
 * A utility class to perform various string operations.
 * Note this should never be instantiated, hence the 
 * default "private" constructor.
 */
public class StringUtil
{
	private StringUtil()
	{
		// Implemented as "private" constructor because all
		// the functions exported by this class are static
		// and hence this object should never be instantiated.
	}
		
	public static String trimNumericEnd(String num)
	{
		// Only the ASCII digits 0 to 9 count as numerals. Example: "abc123" gives "abc", and "123"
		// gives "".
		char[] numArray = num.toCharArray(); 
		final int lastIndex = numArray.length;
		int startTrimIndex = lastIndex;
		
		// iterate through the array backwards
		// until reach a character that isn't a numeral
		for (int q=lastIndex-1; q>=0; q-- )
		{
			if(numArray[q]>=(char)48 && numArray[q]<=(char)57)
			{
				startTrimIndex = q;
			}
			else		
			{
				break;
			}
		}

		// return the string without its trailing numerals
		return num.substring(0, startTrimIndex);
	}

	/**
	 * Removes any mix of the listed characters from both ends. An input made only of those
	 * characters gives "".
	 */
	public static String trim(String in, char... charactersToTrim) {
		StringBuilder sb = new StringBuilder(in);
		
		while(sb.length() > 0 && isCharacterOneOf(sb.charAt(0), charactersToTrim)) {
			sb.deleteCharAt(0);
		}
		while(sb.length() > 0 && isCharacterOneOf(sb.charAt(sb.length()-1), charactersToTrim)) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		return sb.toString();
	}
	
	public static String trimStart(String in, char... charactersToTrim) {
		StringBuilder sb = new StringBuilder(in);
		
		while(sb.length() > 0 && isCharacterOneOf(sb.charAt(0), charactersToTrim)) {
			sb.deleteCharAt(0);
		}

		
		return sb.toString();
	}
	
	public static boolean isCharacterOneOf(char c, char... variableArgs) {
		boolean ret = false;
		for (char possibleMatch : variableArgs) {
			if(possibleMatch == c) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	public static String fixXML(String str){

		if(isNullOrEmpty(str)){
			return str;
		}
		//replace any &, single quote: ', greater than: >, lesser than: < and double quote with XML entities
		
		str = str.replaceAll( "&", "&amp;" );
		str = str.replaceAll( "\'", "&apos;" );
		str = str.replaceAll( ">", "&gt;" );
		str = str.replaceAll( "<", "&lt;" );
		str = str.replaceAll( "\"", "&quot;" );
		return str;
	}

	// removes ISO control characters, which XML readers may reject; newlines are kept
	public static String removeUnsupportedXMLCharactersFromXmlHack(String input){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < input.length(); i++){
			char ch = input.charAt(i);
			if(false == Character.isISOControl(ch)){
				sb.append(ch);
			}
			else if ('\n' == ch)
			{
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	public static boolean isNullOrEmpty(String str){
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}
	public static boolean isNullOrBlank(String str) {
	    if (str == null || str.trim().length() == 0) {
	        return true;
	    }
	    return false;
	}
	
	public static String toUpperInvariant(String str){
		return str.toUpperCase(Locale.US);
	}
	/** Encodes non-ASCII characters, double quotes and angle brackets in the specified String as HTML numeric character references.
	 * @param encodeString the text to encode, must not be null
	 * @return the encoded text
	 */
	public static String htmlEncode(String encodeString
			) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < encodeString.length(); i++) {
			char c = encodeString.charAt(i);
			if (c > 127 || c=='"' || c=='<' || c=='>') {
				out.append("&#"+(int)c+";");
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}	
	/** This routine formats a message similar to the .Net framework's string.Format method.  The message shall be 
	 * received having tokens representing arguments with a specific number enclosed in curly braces. 
	 * @param message the message, encoded with token arguments in the form shown below.
	 * <br><br>			"please provide '{0}' i.e. name of the '{1}'"
	 * <br>Single quotes are doubled so that they are kept as literal text, then the message is
	 * passed to MessageFormat.format.
	 * @param args the values that replace the tokens
	 * @return  formatted message
	 */
	public static String formatMessage(String message, Object[] args) {
		if(message.isEmpty()){
			return message;
		}
		message = message.replaceAll( "'", "''" );
		return MessageFormat.format(message,args);
	}
	/**
	 * Drops non-ASCII characters, spaces, quotes and line breaks. A null input is treated as "". A
	 * result that starts with a dot gets defaultValue put in front.
	 */
	public static String getSafeDownloadFile(String in, String defaultValue){
		if(in==null){
			in = "";
		}
		StringBuffer out = new StringBuffer(in.length());
		char ch;
		for (int i=0;i<in.length(); i++){
			ch=in.charAt(i);
			// ascii only, without spaces, quotes or line breaks
			if (ch > 127 || ch==' ' || ch=='\'' || ch=='"' || ch =='\r' || ch=='\n') {
				continue;
			}
			out.append(ch);		
		}
		// names starting with a dot get the default value as prefix
		if(out.length() > 0 && out.charAt(0) == '.'){
			return defaultValue+out.toString();
		}else{
			return out.toString();
		}
	}	
	
	public static String removeReturnAndNewline(String text){
		if(text == null){
			text = "";
		}
		int len = text.length();
		StringBuffer out = new StringBuffer(len);
		char ch;
		for (int i=0;i<len; i++){
			ch=text.charAt(i);
			if (ch == '\r' || ch=='\n') {
				continue;
			}
			out.append(ch);		
		}
		return out.toString();	
	}

	/**
	 * Plain names made of letters, digits and underscore, and not starting with a digit, are
	 * returned unchanged. Any other name is quoted; when bNotText is false it becomes a name
	 * literal with a trailing n. Example: my col becomes 'my col'n. A blank input gives "".
	 */
	public static String sasValidLiteral(String strIn, boolean bNotText, boolean bUseDouble)
	{
		if (strIn.trim().length() == 0)
			return "";
		String strWrk = strIn;
		String strOut = "";
		boolean bNonStd = false;
		char cTest;
		char cQuote;
	
		cQuote = bUseDouble ? '"' : '\'';
		cTest = strWrk.charAt(0);
		if ((cTest >= '0' && cTest <= '9'))
			bNonStd = true;
		
		for (int i = 0; i < strWrk.length(); i++)
		{
			cTest = strWrk.charAt(i);
			if ((cTest < 'A' || cTest > 'Z') && (cTest < 'a' || cTest > 'z') && 
					 (cTest < '0' || cTest > '9') && (cTest != '_'))
					bNonStd = true;
			// The quote character is doubled inside the literal.
			if (cTest == cQuote)
			{
				strOut += Character.toString(cQuote) + Character.toString(cQuote);
			}
			else
			{
				strOut += Character.toString(cTest);
			}
		}
		
		if (bNonStd)
			return Character.toString(cQuote) + strOut + (bNotText  ? Character.toString(cQuote) : Character.toString(cQuote) + "n");
	
		return strOut;
	}

	 public static String quoteString( String strIn )
	 {
	 	return quoteString(strIn, '"');
	 } 
	 /**
	  * Wraps the text in cQuote and doubles each cQuote inside it. Example: a"b becomes "a""b".
	  */
	 public static String quoteString( String strIn, char cQuote )
	 {
		 int iStart = 0;
		 StringBuilder strOut = new StringBuilder(String.valueOf(cQuote));
		 int iQuote = strIn.indexOf( cQuote );
         while ( iQuote != -1 )
         {
      	  // put text up to and including the quote found, then double the quote
        	 strOut.append( strIn.substring( iStart, iQuote + 1 ) );
             strOut.append(cQuote);
             iStart = iQuote + 1;
        	 // keep searching
      	  iQuote = strIn.indexOf( cQuote, iStart );
         }
             strOut.append( strIn.substring(iStart) );
             strOut.append(cQuote);
         return strOut.toString();
	 }
 
    public static String convertExcelColumnName (String name) {
        String converted = name;
        converted = converted.replaceAll("!", "_");
        converted = converted.replaceAll("`", "_");
        // The brackets and the dot are escaped because replaceAll takes a regular expression. The
        // '!' and '`' characters have no special meaning there.
        converted = converted.replaceAll("\\[", "(");
        converted = converted.replaceAll("\\]", ")");
        converted = converted.replaceAll("\\.", "#");
        return converted;
    }
}
