/*
 * Wraps one Hibernate session from SessionFactoryJDBC to save, update and delete mapped objects,
 * run HQL and native SQL updates, and run HQL or native SQL selects with optional offset and
 * limit. Each write comes as a plain method that works inside whatever transaction the caller
 * began with beginTransaction, and as a *Transaction method that begins, commits or rolls back,
 * and closes in one call. The two page getters run two queries, one for the total and one for the
 * rows of the requested page, and leave the counts in the public fields for the caller to read
 * next.
 */
package com.framework.dao;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * Each instance owns one session opened in the constructor. The *Transaction methods close it, so
 * an instance serves one unit of work; on a failure they roll back and throw it on. pageNumber and
 * dataNumber are set only by the paged getters.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DaoSupportJDBC {
	// 持有Session实例的变量
	private Transaction transaction;
	private Session session;
	// Field initializers run before the constructor body, so the factory is already set when the
	// constructor opens the session.
	private SessionFactory sf = SessionFactoryJDBC.getSessionFactory();
	// Pages of the requested size needed to hold dataNumber rows, rounded up.
	public int pageNumber;
	// Total rows matched by the unpaged query in the last page-getter call.
	public int dataNumber;

	public DaoSupportJDBC() {
		this.session = sf.openSession();
	}

	//Transcation 事务开始结束
	public void beginTransaction() {
		// Kept in a field so that endTransaction and rollbackTransaction, called later, act on
		// this same transaction.
		this.transaction = session.beginTransaction();
		transaction.begin();
	}

	public void endTransaction() {
		transaction.commit();
		close();
	}

	public void rollbackTransaction() {
		transaction.rollback();
		close();
	}

	//关闭操作
	public void close() {
		if (session.isOpen()) {
			// clear detaches every entity the session still holds before it closes; the isOpen
			// check lets close run again after endTransaction or rollbackTransaction without
			// calling close on a closed session.
			session.clear();
			session.close();
		}
	}

	//增删改查
	public void insertData(Object obj) {
		// Neither begins nor commits; to persist as one unit, call it between beginTransaction and
		// endTransaction, and the same holds for every plain write and execute method below.
		session.save(obj);
	}

	public void insertDataTransaction(Object obj) {
		try {
			beginTransaction();
			session.save(obj);
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			// Rethrowing the caught Exception needs no throws clause because the try body throws
			// only unchecked exceptions, so the caller gets the original error after the rollback.
			throw e;
		}
	}

	//update
	public void updateData(Object obj) {
		session.update(obj);
	}

	public void updateDataTransaction(Object obj) {
		try {
			beginTransaction();
			session.update(obj);
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}
	
	public void insertOrUpdateDataTransaction(Object obj) {
		try {
			beginTransaction();
			// saveOrUpdate inserts an object Hibernate sees as new and updates one it sees as
			// already persisted, judged from its identifier.
			session.saveOrUpdate(obj);
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}

	//delete
	public void deleteData(Object obj) {
		session.delete(obj);
	}

	public void deleteDataTransaction(Object obj) {
		try {
			beginTransaction();
			session.delete(obj);
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}
	
	
	//执行HQL/SQL
	public void executeHQL(String hql) {
		Query query = session.createQuery(hql);
		// The affected-row count from executeUpdate is dropped, so callers cannot tell how many
		// rows changed.
		query.executeUpdate();
	}

	public void executeHQLTransaction(String hql) {
		try {
			beginTransaction();
			Query query = session.createQuery(hql);
			query.executeUpdate();
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}

	
	public void executeHQL(String hql, Map args) {
		Query query = session.createQuery(hql);
		Iterator<String> iterator = args.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Each key names a :name parameter in the HQL, and each value must be a String or this
			// cast throws ClassCastException.
			String value = (String) args.get(key);
			query.setString(key, value);
		}
		query.executeUpdate();
	}

	public void executeHQLTransaction(String hql, Map args) {
		try {
			beginTransaction();
			Query query = session.createQuery(hql);
			Iterator<String> iterator = args.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = (String) args.get(key);
				query.setString(key, value);
			}
			query.executeUpdate();
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}

	public void executeHQL(String hql, String[] args) {
		Query query = session.createQuery(hql);
		for (int i = 0; i < args.length; i++) {
			// Hibernate numbers positional ? parameters from 0, so args[0] binds the first ?, and
			// every argument is bound as a string.
			query.setString(i, args[i]);
		}
		query.executeUpdate();
	}

	public void executeHQLTransaction(String hql, String[] args) {
		try {
			beginTransaction();
			Query query = session.createQuery(hql);
			for (int i = 0; i < args.length; i++) {
				query.setString(i, args[i]);
			}
			query.executeUpdate();
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}

	public void executeSQL(String sql) {
		Query query = session.createSQLQuery(sql);
		query.executeUpdate();
	}

	public void executeSQLTransaction(String sql) {
		try {
			beginTransaction();
			Query query = session.createSQLQuery(sql);
			query.executeUpdate();
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}

	public void executeSQL(String sql, Map args) {
		Query query = session.createSQLQuery(sql);
		Iterator<String> iterator = args.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = (String) args.get(key);
			// As in the HQL form, keys are parameter names and each value must be a String to pass
			// this cast.
			query.setParameter(key, value);
		}
		query.executeUpdate();
	}

	public void executeSQLTransaction(String sql, Map args) {
		try {
			beginTransaction();
			Query query = session.createSQLQuery(sql);
			Iterator<String> iterator = args.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = (String) args.get(key);
				query.setParameter(key, value);
			}
			query.executeUpdate();
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}

	public void executeSQL(String sql, String[] args) {
		Query query = session.createSQLQuery(sql);
		for (int i = 0; i < args.length; i++) {
			query.setString(i, args[i]);
		}
		query.executeUpdate();
	}

	public void executeSQLTransaction(String sql, String[] args) {
		try {
			beginTransaction();
			Query query = session.createSQLQuery(sql);
			for (int i = 0; i < args.length; i++) {
				query.setString(i, args[i]);
			}
			query.executeUpdate();
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}

	public void executeSQL(String sql, Object[] args) {
		Query query = session.createSQLQuery(sql);
		for (int i = 0; i < args.length; i++) {
			// Unlike the String[] form, each element keeps its own Java type and Hibernate picks
			// the bound SQL type from the value's class, so numbers and dates go through
			// unconverted.
			query.setParameter(i, args[i]);
		}
		query.executeUpdate();
	}

	public void executeSQLTransaction(String sql, Object[] args) {
		try {
			beginTransaction();
			Query query = session.createSQLQuery(sql);
			for (int i = 0; i < args.length; i++) {
				query.setParameter(i, args[i]);
			}
			query.executeUpdate();
			endTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		}
	}

	//查询
	public List selectData(String hql) {
		List list;
		Query query = session.createQuery(hql);
		// A query selecting one entity or property gives a list of those values; one selecting
		// several gives a list of Object[] rows.
		list = query.list();
		return list;
	}

	//===================================带分页===========================
	public List selectDataByPage(String hql, int first, int max) {
		List list;
		Query query = session.createQuery(hql);
		// first is a zero-based row offset and max the row limit; Hibernate renders them in the
		// dialect's paging syntax.
		query.setFirstResult(first);
		query.setMaxResults(max);
		list = query.list();
		return list;
	}

	public List selectDataSql(String sql, Map<String, Class<?>> entity) {
		List list;
		SQLQuery query = session.createSQLQuery(sql);
		Set set = entity.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String alias = iterator.next();
			Class<?> entityClass = entity.get(alias);
			// Each key is an alias used in the SQL for one entity's columns; with one entry each
			// row is that entity, with several each row is an Object[] in the map's iteration
			// order, so a LinkedHashMap fixes that order.
			query.addEntity(alias, entityClass);
		}
		list = query.list();
		return list;
	}

	public List selectDataSql(String sql, Map<String, Class<?>> entity, Object[] args) {
		List list;
		SQLQuery query = session.createSQLQuery(sql);
		Set set = entity.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String alias = iterator.next();
			Class<?> entityClass = entity.get(alias);
			query.addEntity(alias, entityClass);
		}
		for (int i = 0; i < args.length; i++) {
			query.setParameter(i, args[i]);
		}
		list = query.list();
		return list;
	}

	public List selectDataSql(String sql) {
		List list;
		SQLQuery query = session.createSQLQuery(sql);
		// Without entity mapping, each row is a single value for a one-column select and an
		// Object[] for several columns.
		list = query.list();
		return list;
	}
	
	public List selectDataSqlByPage(String sql,int first,int max) {
		List list;
		SQLQuery query = session.createSQLQuery(sql);
		query.setFirstResult(first);
		query.setMaxResults(max);
		list = query.list();
		return list;
	}

	public List selectDataSqlByPage(String sql, Map<String, Class<?>> entity, int first, int max) {
		List list;
		SQLQuery query = session.createSQLQuery(sql);
		Set set = entity.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String alias = iterator.next();
			Class<?> entityClass = entity.get(alias);
			query.addEntity(alias, entityClass);
		}
		query.setFirstResult(first);
		query.setMaxResults(max);
		list = query.list();
		return list;
	}

	//其他查询方式
	public List getDataSqlByPage(String sql, Map<String, Class<?>> entity,
			int page, int max) {
		// Counts by reading every row of the unpaged query without entity mapping, then queries
		// again for just the requested page with the entities mapped.
		List list = selectDataSql(sql);
		this.dataNumber = list.size();
		// Rounds up: 23 rows with max 10 give 23 % 10 = 3, so pageNumber is 23 / 10 + 1 = 3; 0
		// rows give 0 pages, and max 0 throws ArithmeticException.
		if (list.size() % max == 0)
			this.pageNumber = list.size() / max;
		else
			this.pageNumber = list.size() / max + 1;
		int first = 0;
		// Pages start at 1; page 3 with max 10 gives offset 20, so rows 21 to 23 come back, and
		// page 1 gets the same offset 0 the formula would give.
		if (page!=1)
			first=(page-1)*max;
		return selectDataSqlByPage(sql, entity,first, max);
	}
		

	//适用于已经定义好了By Entity 使用方式，2005 数据库可通过row_number控制
	public List getDataSql2005ByPage(String sql, Map<String, Class<?>> entity,
			int page, int max) {
		// Page 2 with max 10 gives the 1-based row numbers 11 to 20, both ends included by the
		// BETWEEN below.
		int fromRownum = (page - 1) * max +1;
		int toRownum = fromRownum + max - 1;
		// Needs a lowercase "order by"; the last one is split off as the window ordering and cut
		// from the query, and without one lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String order = sql.substring(sql.lastIndexOf("order by"));
		sql = sql.substring(0, sql.lastIndexOf("order by"));
		// For "select a.* from t a order by a.id" this builds "select row_number() over(order by
		// a.id) as rownum, a.* from t a ", placing the numbering column right after the first
		// lowercase "select".
		String sqlByPage = new StringBuilder()
				.append(sql.substring(0, sql.indexOf("select") + 6)).append(" ")
				.append("row_number() over(").append(order).append(") as rownum,")
				.append(sql.substring(sql.indexOf("select") + 6)).toString();
		// The row number is filtered in an outer query because a window function's alias cannot be
		// used in the WHERE of the select that defines it.
		sqlByPage = new StringBuilder().append(
				"select * from (").append(sqlByPage).append(") getdata where getdata.rownum between ")
				.append(fromRownum).append(" and ").append(toRownum).toString();
		List list = selectDataSql(sqlByPage, entity);
		// The count reuses the query without its ORDER BY and replaces everything between the
		// first "select" and the first "from", so the first "from" in the text must be the main
		// query's FROM; the example gives "select count(1) from t a ".
		String sqlByCount = new StringBuilder().append(sql.substring(0, sql.indexOf("select") + 6))
					.append(" count(1) ").append(sql.substring(sql.indexOf("from"))).toString();
		List list_count = selectDataSql(sqlByCount);
		// This expects one row whose value is a Number (SQL Server gives an Integer, others a Long or
		// BigInteger).
		this.dataNumber = ((Number) list_count.get(0)).intValue();
		// Same rounding up as getDataSqlByPage: 45 rows with max 10 give 5 pages, and 0 rows give
		// 0.
		if (this.dataNumber % max == 0)
			this.pageNumber = this.dataNumber / max;
		else
			this.pageNumber = this.dataNumber / max + 1;
		return list;
	}


}
