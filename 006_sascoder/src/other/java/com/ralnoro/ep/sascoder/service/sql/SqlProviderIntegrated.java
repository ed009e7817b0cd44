/*
 * Serves ad-hoc SQL queries and distinct column-value lookups for a session by turning HTTP
 * request data into SqlService calls. get reads the whole request body as the query, swaps a
 * matched encoded password for its decoded form, reads optional paging parameters and delegates to
 * getResults. getDistinct reads paging plus libref, member, column and type from query parameters
 * and delegates to getDistinctValues. Both report a service failure by putting the encoded
 * exception in an "Exception" header, setting status 400 and returning null.
 */
package com.ralnoro.ep.sascoder.service.sql;

import com.ralnoro.ep.sascoder.rest.representations.DistinctResults;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;
import com.ralnoro.ep.sascoder.service.SqlService;
import com.ralnoro.ep.sascoder.utilities.FileUtilities;
import com.ralnoro.ep.sascoder.utilities.SASUtils;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;

@Controller
public class SqlProviderIntegrated implements SqlProvider{
   
   /**
    * Not initialised here; it must be supplied through setSqlService first, otherwise each service
    * call fails inside the try block and ends in the 400 path.
    */
   SqlService sqlService;
   Logger logger = Logger.getLogger(this.getClass());
   
   public QueryResults get(@PathVariable("session") final String uuid, HttpServletRequest nativeRequest, final HttpServletResponse response) throws IOException {
      int firstobs=0,numobs=0;
      InputStream is = nativeRequest.getInputStream();
      // The body is read in full as UTF-8, and that whole text, not a request parameter, is the
      // SQL query.
      String fullQuery= FileUtilities.getStreamString(is, "UTF-8");
      
      String encodedPassword="";
      String decodedPassword="";
      String onlyPassword="";
      // Replace an encoded "pw={...}..." password in the query with its decoded form
      Pattern pass_regex = Pattern.compile("((pw=\\s*\\{\\w+\\}\\w+))");
      Matcher matcher = pass_regex.matcher(fullQuery);
      // Only the first match is handled, so a later pw= keeps its encoded form unless its text is
      // identical, because String.replace swaps every occurrence of the matched text.
      if (matcher.find()) {
          onlyPassword =  matcher.group(0);
          // Takes everything after pw=, including any whitespace the pattern allowed; trimming
          // happens only for decoding, so the replace below drops that whitespace too, e.g. "pw=
          // {x}y" yields " {x}y", which is replaced whole.
          encodedPassword=onlyPassword.split("pw=")[1];
          // The text is URL-decoded before password decoding; a password decoding failure is
          // reported like a service failure, with the Exception header, status 400 and a null
          // result.
          try {decodedPassword=SasPasswordString.decode(URLDecoder.decode(encodedPassword.trim(),"UTF-8"));
              fullQuery=fullQuery.replace(encodedPassword, decodedPassword);
          } catch (SasPasswordEncodingException e) {
              response.setHeader("Exception", SASUtils.encodeException(e));
              response.setStatus(400);
              return null;
          }
          
      }
      // Both paging values default to 0 when the parameter is absent; a present but non-integer
      // value makes parseInt throw NumberFormatException outside any try block.
      String strFirstobs=nativeRequest.getParameter("firstobs");
      if(strFirstobs != null)
         firstobs=Integer.parseInt(strFirstobs);
      String strNumobs=nativeRequest.getParameter("numobs");
      if(strNumobs != null)
         numobs=Integer.parseInt(strNumobs);

      QueryResults r=null;
      // Any exception from the service, unchecked ones included, is turned into the
      // header-plus-400 response instead of propagating.
      try {
         r=sqlService.getResults(uuid,fullQuery,firstobs,numobs);
      } catch (Exception e) {
         response.setHeader("Exception", SASUtils.encodeException(e));
         response.setStatus(400);    
         return null;
      }	   
      
      return r;
   }

   public DistinctResults getDistinct(@PathVariable("session") final String uuid, HttpServletRequest nativeRequest, final HttpServletResponse response) throws IOException {
      int firstobs=0,numobs=0;
      
      String strFirstobs=nativeRequest.getParameter("firstobs");
      if(strFirstobs != null)
         firstobs=Integer.parseInt(strFirstobs);
      String strNumobs=nativeRequest.getParameter("numobs");
      if(strNumobs != null)
         numobs=Integer.parseInt(strNumobs);
     
      String libref = nativeRequest.getParameter("libref");
      String member = nativeRequest.getParameter("member");
      // Unlike libref and type, member and column are URL-decoded again after the servlet
      // container's own parameter decoding, and they must be present because URLDecoder.decode
      // cannot take null.
      member=URLDecoder.decode(member,"UTF-8");
      String column = nativeRequest.getParameter("column");
      column=URLDecoder.decode(column,"UTF-8");
      
      String type=nativeRequest.getParameter("type");
      
      DistinctResults r=null;
      try {
         r=sqlService.getDistinctValues(uuid,libref,member,column,type,firstobs,numobs);
      } catch (Exception e) {
         response.setHeader("Exception", SASUtils.encodeException(e));
         response.setStatus(400);    
         return null;
      }
      
      return r;
   }
   
   
   public SqlService getSqlService() {
      return sqlService;
   }
   public void setSqlService(SqlService sqlService) {
      this.sqlService = sqlService;
   }
}
