// Stand-in for the compute server's SQL result set (client library).
package com.ralnoro.rio;

import java.sql.ResultSet;

public interface MVAResultSet extends ResultSet {
}
