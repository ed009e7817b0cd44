package com.ralnoro.sql;

import java.sql.SQLException;
import java.util.Map;

/**
 * The {@code AnnotatedResultSet} interface is for retrieving and updating the annotations
 * for the individual columns of a given {@code AnnotatedResultSet} as well as
 * for the result set itself if the result set is the result from executing
 * a query such as <i>SELECT stuff from some.table</i> rather
 * than the result set from querying the SASHELP.VCOLUMN table.
 */
public interface AnnotatedResultSet {


    /**
     * Removes all existing annotations for the column corresponding to the given
     * column index.
     *
     * @param columnIndex the column's index
     * @throws SQLException
     */
    void clearColumnAnnotations(int columnIndex) throws SQLException;

    /**
     * Removes all existing annotations for the column corresponding to the given
     * column name.
     *
     * @param columnName
     * @throws SQLException
     */
    void clearColumnAnnotations(String columnName) throws SQLException;

    /**
     * Removes all result set annotations from this result set. The result set should not be the
     * result from a query such as <i>SELECT ... FROM CUSTOMERS</i> rather than from a query
     * such as
     * <pre><code> rs = connection.execute(
     *     "select * from sasAnnotatedResultSetMetaData");
     * </code></pre>
     *
     * @throws SQLException
     */
    void clearResultSetAnnotations() throws SQLException;

    /**
     * Retrieves the result set annotation with the given name for this result set. The result set should
     * not be the result from a query such as <i>SELECT ... FROM CUSTOMERS</i> rather than a query
     * such as
     * <pre><code>
     *     rs = connection.execute(
     *          "select * from sasAnnotatedResultSetMetaData");
     * </code></pre>
     *
     * @param annot The annotation to be retrieved
     * @return The value of the specified annotation   String.
     * @throws SQLException
     */
    String getStringResultSetAnnotation(String annot) throws SQLException;

    /**
     * Gets the result set annotations for this result set. The result set should not be the
     * result from a query such as <i>SELECT ... FROM CUSTOMERS</i> rather than from a query
     * such as
     *
     * <pre><code> rs = connection.execute(
     *     "select * from sasAnnotatedResultSetMetaData");
     * Map myAnnotations = ((RIOResultSet)rs).getResultSetAnnotations();
     * </code></pre>
     *
     * @return A Map that contains the annotations associated with this result set.
     * @throws SQLException
     */
    Map<String, Object> getResultSetAnnotations() throws SQLException;

    /**
     * Does the result set have any of the given annotation
     *
     * The result set should not be the
     * result from a query such as
     *
     * <i>SELECT ... FROM CUSTOMERS</i>
     *
     * rather than from a query such as
     * <pre><code>
     * rs = connection.execute(
     *     "select * from sasAnnotatedResultSetMetaData");
     * </code></pre>
     *
     * @param Annot The annotation to look for.
     * @return true if the result set has the named annotation; false otherwise.
     * @throws SQLException
     */
    boolean hasResultSetAnnotation(String Annot) throws SQLException;

    /**
     * Does the result set have any annotations?
     *
     * The result set should not be the
     * result from a query such as
     *
     * <i>SELECT ... FROM CUSTOMERS</i>
     *
     * rather than from a query such as
     * <pre><code>
     * rs = connection.execute(
     *     "select * from sasAnnotatedResultSetMetaData");
     * </code></pre>
     *
     * @return true if the result set has any annotations; false otherwise.
     * @throws SQLException
     */
    boolean hasResultSetAnnotations() throws SQLException;

    /**
     * Sets the new value of a result set annotation.
     *
     * The result set should not be the
     * result from a query such as
     *
     * <i>SELECT ... FROM CUSTOMERS</i>
     *
     * rather than from a query such as
     * <pre><code>
     * rs = connection.execute(
     *     "select * from sasAnnotatedResultSetMetaData");
     * </code></pre>
     *
     * @param Annot the annotation to be changed; cannot be {@code null}
     * @param value the new value for the specified annotation; can be {@code null}
     * @throws SQLException
     */
    void setStringResultSetAnnotation(String Annot, String value) throws SQLException;

    /**
     * Replaces the result set annotations as a whole with the entries of the given map, as
     * setColumnAnnotations does for a single column.
     */
    void setResultSetAnnotations(Map<String, Object> data) throws SQLException;
    /**
     * Column annotation read as a double, addressed by column index.
     */
    double getDoubleColumnAnnotation(int index, String annotationName) throws SQLException;
    /**
     * Same read as the index form, with the column found by its name.
     */
    double getDoubleColumnAnnotation(String columnName, String annotationName) throws SQLException;
    /**
     * Reads a result set annotation as a double; the same caution as for the other result set
     * methods applies, so call it on the metadata result set rather than on a plain data query.
     */
    double getDoubleResultSetAnnotation(String annotationName) throws SQLException;
    /**
     * Takes a boxed Double rather than a primitive, so the parameter can carry null;
     * setNullColumnAnnotation is the typed way to store a null.
     */
    void setDoubleColumnAnnotation(int index, String annotationName, Double d) throws SQLException;
    /**
     * Same as the index form, with the column found by its name.
     */
    void setDoubleColumnAnnotation(String columnName, String annotationName, Double d) throws SQLException;
    /**
     * Result set counterpart of setDoubleColumnAnnotation, with the same boxed Double parameter.
     */
    void setDoubleResultSetAnnotation( String annotationName, Double d) throws SQLException;

    /**
     * Plural form of wasAnnotationNull, returning an array of strings where the singular form
     * returns one flag.
     */
    String[] wasAnnotationsNull() throws SQLException;

    /**
     * Like ResultSet.wasNull, this reports on the annotation read just before it, so call it
     * straight after the getter and before any other read.
     */
    boolean wasAnnotationNull() throws SQLException;
    /**
     * Stores a null column annotation tagged with a java.sql.Types code, so the annotation keeps a
     * type while its value is null.
     */
    void setNullColumnAnnotation(int columnIndex, int sqlType, String annotationName) throws SQLException;
    /**
     * Variant that also passes a type name, as ResultSet.updateNull style APIs do for user-defined
     * types.
     */
    void setNullColumnAnnotation(int columnIndex, int sqlType, String annotationName, String typeName) throws SQLException;
    /**
     * Result set counterpart of setNullColumnAnnotation.
     */
    void setNullResultSetAnnotation(int sqlType, String annotationName) throws SQLException;
    /**
     * Result set form that also passes a type name.
     */
    void setNullResultSetAnnotation(int sqlType, String annotationName, String typeName) throws SQLException;
    /**
     * Returns an int type code for the named annotation, which callers can use to pick the
     * matching typed getter.
     */
    int getColumnAnnotationType(String columnName, String annotationName) throws SQLException;
    /**
     * Same as the name form, with the column addressed by index.
     */
    int getColumnAnnotationType(int columnIndex, String annotationName) throws SQLException;
    /**
     * Result set counterpart of getColumnAnnotationType.
     */
    int getResultSetAnnotationType(String annotation) throws SQLException;

    /**
     * Removes the given annotation from the column corresponding to the column index without
     * changing any other annotations on that column.
     *
     * @param columnIndex the column's index
     * @param annot the annotation that is to be cleared
     * @throws SQLException
     */
    void clearColumnAnnotation(int columnIndex, String annot) throws SQLException;

    /**
     * Removes the given annotation from the column corresponding to the column name without
     * changing any other annotations on that column.
     *
     * @param columnName the column name
     * @param annot the annotation that is to be cleared
     * @throws SQLException
     */
    void clearColumnAnnotation(String columnName, String annot) throws SQLException;

    /**
     * Clears the result set annotation with the given name without changing any other
     * result set annotations. This method should be called on a result set that
     * is not the result from a query like
     * <pre><code>
     *    SELECT ... FROM CUSTOMERS
     * </code></pre>
     * but rather the result set should be the result from a query like
     * <pre><code>
     *   select * from sasAnnotatedResultSetMetaData
     * </code></pre>
     *
     *
     * @param annot the annotation that is to be cleared
     * @throws SQLException
     */
    void clearResultSetAnnotation(String annot) throws SQLException;

    /**
     * Gets the missing value (for tables with missing values) for result set (namely the dataset
     * as a whole) , annotation pair
     * @param annot result set ( namely the dataset as a whole) annotation
     * @return a single character representing the missing value (can be null)
     * @throws SQLException if result set (namely the dataset as a whole) does not have an annotation
     *      named annot or result set (namely the dataset as a whole) does not support missing values
     */
    Character getMissingValueResultSetAnnotation(String annot) throws SQLException;

    /**
     * Column counterpart of getMissingValueResultSetAnnotation; the returned Character may be
     * null.
     */
    Character getMissingValueColumnAnnotation(int columnIndex, String annotationName) throws SQLException;

    /**
     * Same as the index form, with the column found by its name.
     */
    Character getMissingValueColumnAnnotation(String columnName, String annotationName) throws SQLException;
    
    /**
     * Adds the given annotation/value pair to the column corresponding to the
     * given column index.
     *
     * @param columnIndex the column's index
     * @param annotation the annotation
     * @param value the value of the annotation (cannot be {@code null})
     * @throws SQLException
     */
    void setStringColumnAnnotation(int columnIndex, String annotation, String value) throws SQLException;

    /**
     * Adds the given annotation/value pair to the column corresponding to the
     * column name.
     *
     * @param columnName
     * @param annotation the annotation
     * @param value the value of the annotation (cannot be {@code null})
     * @throws SQLException
     * @see #clearColumnAnnotation(String,String)
     */
    void setStringColumnAnnotation(String columnName, String annotation, String value) throws SQLException;

    /**
     * Gives the column with the given column index the new set of annotations described
     * by the {@code annotations} parameter (the new set of annotations replaces any
     * prior set of annotations for that column). You may supply null for a null annotation value.
     *
     * @param columnIndex the column's index
     * @param annotations the new set of annotations
     * @throws SQLException
     */
    void setColumnAnnotations(int columnIndex, Map<String, Object> annotations) throws SQLException;

    /**
     *
     * Gives the column with the given column name the new annotations described
     * by the {@code annotations} parameter (the new set of annotations replaces any
     * prior set of annotations for that column). You may supply null for a null annotation value.
     *
     * @param columnName the column named by this result set
     * @param annotations the new set of annotations for the specified column
     * @throws SQLException
     * @see #getColumnAnnotations(String)
     */
    void setColumnAnnotations(String columnName, Map<String, Object> annotations) throws SQLException;

    /**
     * Returns all of the annotations of the column corresponding to the given
     * column index.
     *
     * @param columnIndex the column's index
     * @throws SQLException
     */
    Map<String, Object> getColumnAnnotations(int columnIndex) throws SQLException;

    /**
     * Returns all of the annotations of the column corresponding to the given
     * column name
     *
     * @param columnName the column named by this result set
     * @return a Map of the column's annotations. The map is empty if the column doesn't have any annotations.
     * @throws SQLException
     */
    Map<String, Object> getColumnAnnotations(String columnName) throws SQLException;

    /**
     * Returns the value of the annotation corresponding to the given name for
     * the column with the given column index.
     *
     * @param columnIndex the column' index
     * @param annotation the annotation to retrieve
     * @return the value of the annotation (a {@code String})
     * @throws SQLException
     */
    String getStringColumnAnnotation(int columnIndex, String annotation) throws SQLException;

    /**
     * Returns the value of the annotation corresponding to the given name for
     * the column with the given column name.
     *
     * @param columnName the column named by this result set
     * @param an annotation to retrieve
     * @return the value of the annotation (a string)
     * @throws SQLException
     */
    String getStringColumnAnnotation(String columnName, String an) throws SQLException;

    /**
     * Tests whether the given column has any annotations.
     *
     * @param columnIndex the column's index
     * @return true if the column has any annotations; false otherwise
     * @throws SQLException
     */
    boolean hasColumnAnnotations(int columnIndex) throws SQLException;

    /**
     * Tests whether the given column has the given annotation or not.
     *
     * @param columnIndex the column's index
     * @param an the annotation
     * @return true if the column has the given annotation; false otherwise
     * @throws SQLException
     */
    boolean hasColumnAnnotation(int columnIndex, String an) throws SQLException;

    /**
     * Tests whether the column corresponding to the given column name
     * has any annotations.
     *
     * @param an column name
     * @return true if the column has any annotations; false otherwise
     * @throws SQLException
     */
    boolean hasColumnAnnotations(String an) throws SQLException;

    /**
     * Tests whether the given column has the annotation with the given
     * annotation name or not.
     *
     * @param columnName the column named by this result set
     * @param annot the annotation
     * @return true if the column has the given annotation; false otherwise
     * @throws SQLException
     */
    boolean hasColumnAnnotation(String columnName, String annot) throws SQLException;
}
