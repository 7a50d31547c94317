/*
 * Static JDBC helpers for SQLite, each building its URL by prefixing the file name with
 * "jdbc:sqlite:". A relative name such as logs.db resolves against the process working directory.
 * Statements are closed by each helper, except in resultQuery, where closing follows the returned
 * result set.
 */
package me.vallavik.antialtglobal.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {

    /**
     * Opening a connection makes SQLite create the file if it is absent; the connection is closed
     * straight away.
     */
    public static void createNewDatabase(String fileName) throws SQLException {
        String url = "jdbc:sqlite:" + fileName;

        Connection conn = DriverManager.getConnection(url);
        conn.close();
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

    /**
     * Returns the affected row count from executeUpdate. specialQuery runs the same steps but
     * discards the count.
     */
    public static int query(Connection connection, String sql) throws SQLException {
        Statement stmt = connection.createStatement();
        int rows = stmt.executeUpdate(sql);
        stmt.close();
        return rows;
    }

    public static void specialQuery(Connection connection, String sql) throws SQLException {
        Statement stmt = connection.createStatement();
        stmt.executeUpdate(sql);
        stmt.close();
    }

    /**
     * The caller owns the returned ResultSet and must close it to release the statement.
     */
    public static ResultSet resultQuery(Connection connection, String sql) throws SQLException {
        Statement stmt = connection.createStatement();
        ResultSet ret = stmt.executeQuery(sql);
        // the statement closes once the returned result set is closed
        stmt.closeOnCompletion();
        return ret;
    }

}
