/*
 * Finds a SAS executable by probing four registry key paths in a fixed order and returning the
 * full path of sas.exe under the first one whose DefaultRoot value names a folder that holds it.
 * findSAS drives the search and checkForSAS does a single probe. If all four miss, or any probe
 * throws, the result is the literal text "SAS Not Found" rather than null.
 */
package com.ralnoro.ep.sascoder.utilities;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SASLocator {

    private static final Logger _logger = LogManager.getLogger(SASLocator.class);

    private static String SAS93_32 = "SOFTWARE\\Wow6432Node\\SAS Institute Inc.\\The SAS System\\9.3";
    private static String SAS93_64 = "SOFTWARE\\SAS Institute Inc.\\The SAS System\\9.3";
    private static String SAS94_32 = "SOFTWARE\\Wow6432Node\\SAS Institute Inc.\\The SAS System\\9.4";
    private static String SAS94_64 = "SOFTWARE\\SAS Institute Inc.\\The SAS System\\9.4";
    private static String KEY = "DefaultRoot";
    private static String SAS_EXE = "sas.exe";
    private static String NOT_FOUND = "SAS Not Found";

    /**
     * The order is 9.4 native key, 9.4 Wow6432Node key, then the same pair for 9.3, so a 9.4
     * install is preferred whenever both versions are present.
     */
    public static String findSAS() {
        try {
            String value;
            if((value =checkForSAS(SAS94_64)) != null) {
                return value;
            } else if((value=checkForSAS(SAS94_32)) != null) {
                return value;
            } else if ((value = checkForSAS(SAS93_64)) != null) {
                return value;
            }else if ((value = checkForSAS(SAS93_32)) != null) {
                return value;
            }else {
                return NOT_FOUND;
            }
         } catch (Exception e) {
            _logger.error("Unable to find SAS.", e);
            return NOT_FOUND;
        }
    }

    /**
     * Returns null when the registry value is absent or when sas.exe is not in the named folder,
     * which makes findSAS move on to the next key.
     */
    private static String checkForSAS(String registry) throws Exception {
        String verifiedSasPath = null;
        String pathToSas = WinRegistry.readString(
                -2147483646L,   //HKEY_LOCAL_MACHINE
                registry,  //Key Path
                KEY);           //value
        if (null != pathToSas) {
            File sasExe = new File(pathToSas, SAS_EXE);
            if (sasExe.exists()) {
                verifiedSasPath = sasExe.getPath();
            }
        }
        return verifiedSasPath;
    }

    //for testing only
    public static void main(String[] args) {
        // Logs either the found path or the not-found text.
        String sas = findSAS();
        if (null != sas) {
            _logger.info("SAS Location: " + sas);
        }
    }

}
