/*
 * Makes a mail subject single-line and HTML-safe: removeLineTerminators drops every line or
 * paragraph terminator, and sanitizeSubject then HTML4-escapes what remains.
 */
package com.ralnoro.ep.sascoder.utilities;

import org.apache.commons.lang3.StringEscapeUtils;

public class MailUtilities
{
   public static String sanitizeSubject( String originalSubject ) 
   {
      String sanitizedSubject = removeLineTerminators( originalSubject );
      
      sanitizedSubject = StringEscapeUtils.escapeHtml4( sanitizedSubject );
      
      return sanitizedSubject;
   }
   
   public static String removeLineTerminators( String originalSubject )
   {
      StringBuilder stringBuilder = new StringBuilder();
      
      // Terminators are dropped, not replaced with spaces, so "Hi\r\nthere" becomes "Hithere"; a
      // null subject fails at length().
      for( int i = 0; i < originalSubject.length(); i++ )
      {
         char c = originalSubject.charAt( i );
         if( false == isLineTerminator( c ) ) {
            stringBuilder.append( c );
         }
      }
      
      return stringBuilder.toString();
   }

   private static boolean isLineTerminator( char testChar ) 
   {
      boolean isLineTerminator = false;
      
      // Covers the Unicode line breaks beyond \n and \r; every other character leaves the flag
      // false.
      switch(testChar) {
         case '\n':
         case '\f':
         case 0x000B: // Vertical Tab
         case '\r':
         case 0x0085: // Next Line
         case 0x2028:
         case 0x2029:
            isLineTerminator = true;
      }
      
      return isLineTerminator;
   }

}
