package com.ralnoro.workspace;

/**
 * Helpers for the column metadata of tables.
 */
public class WsColumnMetadataUtil
{
    /** Value of a column's SASColumnType attribute for character columns ("N" is numeric). */
    public static final String CHARACTER_TYPE = "C";

    private WsColumnMetadataUtil()
    {
    }

    /**
     * Whether a SASColumnType value denotes a character column.
     */
    public static boolean isColumnTypeCharacter(String sColumnType)
    {
        // Null is not a character type. Blanks and case are ignored, so " c " counts.
        return sColumnType != null && CHARACTER_TYPE.equalsIgnoreCase(sColumnType.trim());
    }
}
