/*
 * Looks up a DataSource by JNDI name and keeps one Connection from it. getrs prepares and runs a
 * query whose result set stays usable until close, so close must come after the rows are read.
 */
package aldenia.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * [用途]从容器的JNDI连接池（java:comp/env/webname）取连接并查询；sql中的?依次取params的值，多余的params不用
 */
public class PoolCon {
	private Connection con;
	private PreparedStatement stmt;

	public PoolCon(String webname) throws NamingException, SQLException {
		// A webname of "jdbc/test" looks up "java:comp/env/jdbc/test".
		DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/" + webname);
		con = ds.getConnection();
	}

	public ResultSet getrs(String sql, String... params) throws SQLException {
		stmt = con.prepareStatement(sql);
		// The bound is the count of ? characters in sql: for "a=? and b=?" with params
		// "1","2","3", only 1 and 2 are set.
		for (int i = 0; i < params.length && i < sql.length() - sql.replace("?", "").length(); i++) {
			stmt.setString(i + 1, params[i]);
		}
		return stmt.executeQuery();
	}

	public void close() throws SQLException {
		if (stmt != null) {
			stmt.close();
		}
		con.close();
	}
}
