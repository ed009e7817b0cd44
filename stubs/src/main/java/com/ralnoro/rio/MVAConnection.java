// Stand-in for the compute server's SQL connection (client library): a JDBC connection to the workspace's
// embedded H2 database (default schema WORK, one schema per libref). Statements accept the server's SQL forms
// the callers use: a trailing ';', '&&' for AND, 'name'n name literals, "" for the empty string and SORTKEY(x)
// (ordered by the value itself).
package com.ralnoro.rio;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

import org.h2.jdbc.JdbcConnection;

import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.server.DataService;

public class MVAConnection extends JdbcConnection {
	public MVAConnection(IDataService dataService, Properties properties) throws SQLException {
		super(((DataService) dataService).url(), new Properties(), null, null, false);
		((DataService) dataService).refresh();
		setSchema("WORK");
	}

	/** Rewrites the server's SQL forms into H2's, leaving quoted text alone. */
	static String translate(String sql) {
		StringBuilder out = new StringBuilder();
		int n = sql.length();
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int end = sql.indexOf(c, i + 1);
				while (end > 0 && end + 1 < n && sql.charAt(end + 1) == c) {
					end = sql.indexOf(c, end + 2);
				}
				if (end < 0) {
					end = n - 1;
				}
				String quoted = sql.substring(i, end + 1);
				if (c == '\'' && end + 1 < n && Character.toLowerCase(sql.charAt(end + 1)) == 'n'
						&& (end + 2 >= n || !Character.isLetterOrDigit(sql.charAt(end + 2)))) {
					String name = quoted.substring(1, quoted.length() - 1).replace("''", "'");
					out.append('"').append(name.toUpperCase(Locale.ROOT).replace("\"", "\"\"")).append('"');
					end++;
				} else if (quoted.equals("\"\"")) {
					out.append("''");
				} else {
					out.append(quoted);
				}
				i = end;
			} else if (sql.regionMatches(true, i, "SORTKEY(", 0, 8) && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)))) {
				out.append('(');
				i += 7;
			} else if (c == '&' && i + 1 < n && sql.charAt(i + 1) == '&') {
				out.append(" AND ");
				i++;
			} else {
				out.append(c);
			}
		}
		return out.toString().trim().replaceAll(";+$", "").trim();
	}

	@Override
	public Statement createStatement() throws SQLException {
		return (Statement) wrap(super.createStatement(), MVAStatement.class);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return (Statement) wrap(super.createStatement(resultSetType, resultSetConcurrency), MVAStatement.class);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return (PreparedStatement) wrap(super.prepareStatement(translate(sql)), PreparedStatement.class,
				MVAStatement.class);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return (PreparedStatement) wrap(super.prepareStatement(translate(sql), resultSetType, resultSetConcurrency),
				PreparedStatement.class, MVAStatement.class);
	}

	/** Wraps H2's statements, results and result descriptions so that they are the client library's types. */
	private static Object wrap(Object target, Class<?>... types) {
		InvocationHandler handler = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (name.equals("getTable") && args.length == 5) {
					return wrap(((Statement) target).executeQuery(
							"SELECT * FROM \"" + ((String) args[0]).trim().toUpperCase(Locale.ROOT).replace("\"", "\"\"")
									+ "\".\"" + ((String) args[1]).trim().toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\""),
							MVAResultSet.class);
				}
				if (name.equals("isWrapperFor") && ((Class<?>) args[0]).isInstance(proxy)) {
					return true;
				}
				if (name.equals("unwrap") && ((Class<?>) args[0]).isInstance(proxy)) {
					return proxy;
				}
				if (args != null && args.length > 0 && args[0] instanceof String && (name.startsWith("execute")
						|| name.equals("addBatch"))) {
					args[0] = translate((String) args[0]);
				}
				Object result;
				try {
					result = method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				if (result instanceof ResultSet) {
					return wrap(result, MVAResultSet.class);
				}
				if (result instanceof ResultSetMetaData) {
					return wrap(result, MVAResultSetMetaData.class);
				}
				if (result == target) {
					return proxy;
				}
				return result;
			}
		};
		return Proxy.newProxyInstance(MVAConnection.class.getClassLoader(), types, handler);
	}
}
