package com.ralnoro.sql;

import com.ralnoro.codepolicy.SASScope;

import java.sql.SQLException;

/**
 * SAS format and informat details for each column. Single-column getters take the same column
 * number as the arrays; entry i of an array is the getter at i+1, so getters are 1-based and
 * arrays are 0-based.
 */
@SASScope
public interface RIOResultSetMetaData {
    /**
     * @param column
     * @return the sas natural format name of the column (with width and decimal ). Throws SQLEXception if there is
     *         no natural format for the column */
    String getFormatName(int column) throws SQLException;

    /**
     * @return String[] the sas natural column format names (with width and decimal). The i-th entry
     *         corresponds to the i-th column in this resultset, (zero based). Columns without formats have null formats
     * @throws SQLException
     */
    String[] getFormatNames() throws SQLException;

    /**
     * @param column
     * @return the format length that should be used to display values fomatted with this format (eg.
     *         the uwidth option for the format function)
     * @throws SQLException
     */
    int getFormatLength(int column) throws SQLException;

    /**
     * @return For the i'th column will return getFormatLength(i+1)
     * @throws SQLException
     */
    int[] getFormatLengths() throws SQLException;

    /**
     * @param column
     * @return the format width that should be used to display values fomatted with this format( eg. the width
     *         option for the format function)
     * @throws SQLException
     */
    int getFormatWidth(int column) throws SQLException;

    /**
     * @return For the i'th column will return getFormatWidth(i+1)
     * @throws SQLException
     */
    int[] getFormatWidths() throws SQLException;

    /**
     * @return the format decimals that should be used to display values fomatted with this format (eg. the
     *         decimals option for the format function)
     * @throws SQLException
     */
    int getFormatDecimal(int column) throws SQLException;

    /**
     * @return For the i'th column will return getFormatDecimal(i+1).
     * @throws SQLException
     */
    int[] getFormatDecimals() throws SQLException;

    /**
     * @param column
     * @return the sas column informat name (with width and decimal). Throws SQLEXception if there is no
     *         natural informat for the column
     * @throws SQLException
     */
    String getInformatName(int column) throws SQLException;

    /**
     * @return String[] the sas natural informat names (with width and decimals). The i-th entry
     *         corresponds to the i-th column in this resultset, (zero based). Columns without informats have null
     *         informats
     * @throws SQLException
     */
    String[] getInformatNames() throws SQLException;

    /**
     * @param column
     * @return the informat length that should be used to display values fomatted with this informat (eg.
     *         the uwidth option for the informat function)
     * @throws SQLException
     */
    int getInformatLength(int column) throws SQLException;

    /**
     * @return For the i'th column will return getInformatLength(i+1).
     * @throws SQLException
     */
    int[] getInformatLengths() throws SQLException;

    /**
     * @param column
     * @return the informat width that should be used to display values fomatted with this informat (eg.
     *         the width option for the informat function)
     * @throws SQLException
     */
    int getInformatWidth(int column) throws SQLException;

    /**
     * @return For the i'th column will return getInformatWidth(i+1).
     * @throws SQLException
     */
    int[] getInformatWidths() throws SQLException;

    /**
     * @return the informat decimals that should be used to display values fomatted with this informat (eg.
     *         the decimals option for the informat function)
     * @throws SQLException
     */
    int getInformatDecimal(int column) throws SQLException;

    /**
     * @return For the i'th column will return getInformatDecimal(i+1).
     * @throws SQLException
     */
    int[] getInformatDecimals() throws SQLException;

}
