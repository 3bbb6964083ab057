package com.ixvito.example.zk;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Reads a row as the database holds it, through the app's DataSource, for pages that show what
 * they stored: "COLUMN=value" pairs joined by "|", in column order ("" when no row matches).
 */
public final class StoredRows {

	private StoredRows() {
	}

	/** The row of the table whose key column holds the key. The names are the caller's own constants. */
	public static String row(String table, String keyColumn, Object key) throws NamingException, SQLException {
		DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/example");
		try (Connection con = ds.getConnection();
				PreparedStatement ps = con.prepareStatement("select * from " + table + " where " + keyColumn + " = ?")) {
			ps.setObject(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				StringBuilder sb = new StringBuilder();
				if (rs.next()) {
					ResultSetMetaData md = rs.getMetaData();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						sb.append(i > 1 ? "|" : "").append(md.getColumnName(i)).append('=').append(rs.getString(i));
					}
				}
				return sb.toString();
			}
		}
	}
}
