/*
 * Finds sas.exe by reading a DefaultRoot value under several local-machine registry keys and
 * checking that the file exists there. findSAS tries the keys in a fixed order and returns the
 * first verified path, or the NOT_FOUND text on a miss or on any error. main reports the result
 * through the logger.
 */
package com.ralnoro.ep.sascoder.utilities;

import java.io.File;

import org.apache.log4j.Logger;

public class SASLocator
{
   private static final Logger _logger = Logger.getLogger( SASLocator.class );
   
   private static String SAS93_32 = "SOFTWARE\\Wow6432Node\\SAS Institute Inc.\\The SAS System\\9.3";
   private static String SAS93_64 = "SOFTWARE\\SAS Institute Inc.\\The SAS System\\9.3";
   private static String SAS94_32 = "SOFTWARE\\Wow6432Node\\SAS Institute Inc.\\The SAS System\\9.4";
   private static String SAS94_64 = "SOFTWARE\\SAS Institute Inc.\\The SAS System\\9.4";
   private static String KEY = "DefaultRoot";
   private static String SAS_EXE = "sas.exe";
   private static String NOT_FOUND = "SAS Not Found";
   
   public static String findSAS()
   {
      try
      {
         String value;
         // The || chain stops at the first non-null result, so 9.4 is preferred over 9.3, and for
         // each version the 64-bit key is tried before the Wow6432Node one.
         if( ( value = checkForSAS( SAS94_64 ) ) != null ||
             ( value = checkForSAS( SAS94_32 ) ) != null ||
             ( value = checkForSAS( SAS93_64 ) ) != null ||
             ( value = checkForSAS( SAS93_32 ) ) != null )
         {
            return value;
         }
         else
            return NOT_FOUND;
      }
      catch (Exception e) {
         _logger.error( "Unable to find SAS.", e );
         return NOT_FOUND;
      }
   }

   private static String checkForSAS( String registry ) throws Exception
   {
      String verifiedSasPath = null;
      
      // -2147483646 is HKEY_LOCAL_MACHINE
      String pathToSas = WinRegistry.readString( -2147483646, registry, KEY );

      // A missing value, or a folder without sas.exe, yields null, which makes findSAS move on to
      // the next key.
      if( null != pathToSas ) 
      {
         File sasExe = new File( pathToSas, SAS_EXE );
         if( sasExe.exists() )
         {
            verifiedSasPath = sasExe.getPath();
         }
      }
      
      return verifiedSasPath;
   }
   
   public static void main( String[] args )
   {
      String sas = findSAS();
      // findSAS returns either a path or the not-found text, so one of them is always logged.
      if( null != sas )
         _logger.info( "SAS Location: " + sas );
   }
}
