/*
 * Holds two fixed, case-insensitive sets of SAS procedure names, one for procedures treated as
 * interactive and one for procedures that accept data-step-style logic, and answers membership
 * questions about them. A single shared instance is built lazily by getInstance. The constructor
 * fills both sets once and no shown method changes them afterwards, so the answers stay the same
 * for the whole run.
 */
package com.ralnoro.ep.sascoder.utilities.sascode;

import java.util.Set;
import java.util.TreeSet;

public class CodeInfo
{
    /**
     * Both sets use String.CASE_INSENSITIVE_ORDER, so lookups of "cas", "Cas" and "CAS" all match
     * the stored "CAS"; a null name throws NullPointerException from the comparator.
     */
    private Set<String> _interactiveProcedures;
    private Set<String> _proceduresThatSupportDataStepLogic;

    private CodeInfo()
    {
        _interactiveProcedures = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        _proceduresThatSupportDataStepLogic = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

        initializeInteractiveProcedures();
        initializeProceduresThatSupportDataStepLogic();
    }

    /**
     * Some names, such as CAS, DS2, MODEL, OPTMODEL and TSPL, are also in the interactive set; the
     * two sets are independent and each answers only its own question.
     */
    private void initializeProceduresThatSupportDataStepLogic()
    {
        _proceduresThatSupportDataStepLogic.add("CALIS");
        _proceduresThatSupportDataStepLogic.add("CAS");
        _proceduresThatSupportDataStepLogic.add("COMPUTAB");
        _proceduresThatSupportDataStepLogic.add("DS2");
        _proceduresThatSupportDataStepLogic.add("DSTRANS");
        _proceduresThatSupportDataStepLogic.add("FCMP");
        _proceduresThatSupportDataStepLogic.add("GA");
        _proceduresThatSupportDataStepLogic.add("GENMOD");
        _proceduresThatSupportDataStepLogic.add("GLIMMIX");
        _proceduresThatSupportDataStepLogic.add("HPDS2");
        _proceduresThatSupportDataStepLogic.add("HPNLIN");
        _proceduresThatSupportDataStepLogic.add("HPNLMOD");
        _proceduresThatSupportDataStepLogic.add("IML");
        _proceduresThatSupportDataStepLogic.add("MCMC");
        _proceduresThatSupportDataStepLogic.add("MODEL");
        _proceduresThatSupportDataStepLogic.add("NLIN");
        _proceduresThatSupportDataStepLogic.add("NLMIXED");
        _proceduresThatSupportDataStepLogic.add("OPTMODEL");
        _proceduresThatSupportDataStepLogic.add("PHREG");
        _proceduresThatSupportDataStepLogic.add("REPORT");
        _proceduresThatSupportDataStepLogic.add("STATGRAPH");
        _proceduresThatSupportDataStepLogic.add("TCALIS");
        _proceduresThatSupportDataStepLogic.add("TSMODEL");
        _proceduresThatSupportDataStepLogic.add("TSPL");
    }

    private void initializeInteractiveProcedures()
    {
        _interactiveProcedures.add("ANOVA");
        _interactiveProcedures.add("ARIMA");
        _interactiveProcedures.add("CAS");
        _interactiveProcedures.add("CATALOG");
        _interactiveProcedures.add("CATMOD");
        _interactiveProcedures.add("DATASETS");
        _interactiveProcedures.add("DS2");
        _interactiveProcedures.add("DTREE");
        _interactiveProcedures.add("DOCUMENT");
        _interactiveProcedures.add("FACTEX");
        _interactiveProcedures.add("GBARLINE");
        _interactiveProcedures.add("GCHART");
        _interactiveProcedures.add("GCONTOUR");
        _interactiveProcedures.add("GDEVICE");
        _interactiveProcedures.add("GLM");
        _interactiveProcedures.add("GMAP");
        _interactiveProcedures.add("GPLOT");
        _interactiveProcedures.add("GRADAR");
        _interactiveProcedures.add("GREPLAY");
        _interactiveProcedures.add("GSLIDE");
        _interactiveProcedures.add("ILM");
        _interactiveProcedures.add("LP");
        _interactiveProcedures.add("MODEL");
        _interactiveProcedures.add("OPERATE");
        _interactiveProcedures.add("OPTMODEL");
        _interactiveProcedures.add("PLAN");
        _interactiveProcedures.add("PLOT");
        _interactiveProcedures.add("PMENU");
        _interactiveProcedures.add("REG");
        _interactiveProcedures.add("SERVER");
        _interactiveProcedures.add("SQL");
        _interactiveProcedures.add("TSPL");
    }

    /**
     * Matching ignores case but nothing is trimmed, so a name with surrounding spaces such as "
     * REG" returns false.
     */
    public boolean isInteractiveProcedure(String procedureName)
    {
        return _interactiveProcedures.contains(procedureName);
    }

    public boolean procedureSupportsDataStepLogic(String procedureName)
    {
        return _proceduresThatSupportDataStepLogic.contains(procedureName);
    }

    /////////////////////////////////////
    // Singleton handling              //
    /////////////////////////////////////
    private static CodeInfo _instance;

    /**
     * Checks without locking first and enters the synchronized createInstance only when no
     * instance exists yet; that method checks again, so concurrent first callers still build a
     * single CodeInfo.
     */
    public static CodeInfo getInstance()
    {
        if (null == _instance)
            createInstance();
        return _instance;
    }

    /**
     * Synchronized on the CodeInfo class, so only one caller at a time can test and set _instance.
     */
    private static synchronized void createInstance()
    {
        if (null == _instance) { _instance = new CodeInfo(); }
    }
}
