/*
 * Static JDBC helpers: each opener builds a jdbc:sqlite URL from the given file name, and the
 * query helpers run raw SQL strings on a connection the caller owns and keeps open.
 */
package me.vallavik.antialtglobal.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {
	/**
	 * Opens and closes a connection only for its side effect, since the SQLite driver creates the
	 * file when it does not exist yet.
	 */
	public static void createNewDatabase(String fileName) throws SQLException {
		String url = "jdbc:sqlite:" + fileName;
		Connection conn = DriverManager.getConnection(url);
		
		if (conn != null) {
			conn.getMetaData();
			conn.close();
		}
	}
	
	public static Connection getConnection(String fileName) throws SQLException {
		String url = "jdbc:sqlite:" + fileName;
		Connection conn = DriverManager.getConnection(url);
		
		if (conn != null) {
			return conn;
		} else {
			throw new SQLException("Could not find or load database: " + fileName);
		}
	}
	
	public static void query(Connection connection, String sql) throws SQLException {
		Statement stmt = connection.createStatement();
		stmt.executeQuery(sql);
		stmt.close();
	}
	
	public static void specialQuery(Connection connection, String sql) throws SQLException {
		Statement stmt = connection.createStatement();
		stmt.executeUpdate(sql);
		stmt.close();
	}
	
	/**
	 * The statement closes itself once the returned ResultSet is closed, so the caller must close
	 * the result to release both.
	 */
	public static ResultSet resultQuery(Connection connection, String sql) throws SQLException {
		Statement stmt = connection.createStatement();
		ResultSet ret = stmt.executeQuery(sql);
		stmt.closeOnCompletion();
		
		return ret;
	}
}
