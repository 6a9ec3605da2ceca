package aldenia.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * [用途]从容器的JNDI连接池（java:comp/env/webname）取连接并查询
 */
public class PoolCon {
	private Connection con;
	private Statement stmt;

	public PoolCon(String webname) throws NamingException, SQLException {
		DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/" + webname);
		con = ds.getConnection();
	}

	public ResultSet getrs(String sql) throws SQLException {
		stmt = con.createStatement();
		return stmt.executeQuery(sql);
	}

	public void close() throws SQLException {
		if (stmt != null) {
			stmt.close();
		}
		con.close();
	}
}
