package com.ralnoro.ep.sascoder.service.sql;

import com.ralnoro.ep.sascoder.rest.representations.DistinctResults;
import com.ralnoro.ep.sascoder.rest.representations.QueryResults;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Contract for the SQL endpoints. Both methods are keyed by a session UUID and read their
 * arguments from the raw request, so callers must pass the live servlet request and response.
 */
public interface SqlProvider {

   /**
    * Runs the SQL query sent in the request body and returns its results.
    *
    * @param sessionUUID uniquely identifies this user's session
    * @param nativeRequest http request
    * @param nativeResponse http response
    * @return a QueryResults object
    * @throws IOException if an IO exception occurs
    */
   public QueryResults get(String sessionUUID, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse) throws IOException ;

   /**
    * Returns the distinct values of a column in a SAS table.
    *
    * @param sessionUUID uniquely identifies this user's session
    * @param nativeRequest http request
    * @param nativeResponse http response
    * @return a DistinctResults object
    * @throws IOException if an IO exception occurs
    */
   public DistinctResults getDistinct(String sessionUUID, HttpServletRequest nativeRequest, HttpServletResponse nativeResponse) throws IOException ;
}
