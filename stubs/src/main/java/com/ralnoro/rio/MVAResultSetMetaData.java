// Stand-in for the compute server's SQL result set description (client library).
package com.ralnoro.rio;

import java.sql.ResultSetMetaData;

public interface MVAResultSetMetaData extends ResultSetMetaData {
}
