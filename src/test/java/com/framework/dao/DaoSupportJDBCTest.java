/*
 * Exercises DaoSupportJDBC against a users table of User rows. Before every test, fiveUsers
 * empties the table and inserts ids 1 to 5 named u1 to u5, so each test starts from the same five
 * rows. Tests write through the one-shot *Transaction methods or through a begin, write and end
 * (or rollback) sequence on one instance. They then read every name back by id through a separate
 * instance. The paging tests also check the dataNumber and pageNumber fields left behind by the
 * call.
 */
package com.framework.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import aldenia.User;

public class DaoSupportJDBCTest {
	/**
	 * Maps the SQL alias u to User, so native queries using that alias return objects that names
	 * can cast to User.
	 */
	private Map<String, Class<?>> alias = Collections.<String, Class<?>> singletonMap("u", User.class);

	/**
	 * Casts every element to User, so a list holding anything else throws ClassCastException.
	 */
	private List<String> names(List users) {
		List<String> names = new ArrayList<String>();
		for (Object user : users) {
			names.add(((User) user).getName());
		}
		return names;
	}

	/**
	 * Reads through its own instance and closes it, so the check never shares the instance that
	 * did the writing.
	 */
	private List<String> names() {
		DaoSupportJDBC dao = new DaoSupportJDBC();
		List<String> names = names(dao.selectData("from User order by id"));
		dao.close();
		return names;
	}

	@Before
	public void fiveUsers() {
		// The delete runs on its own instance before the five inserts are grouped into one
		// transaction.
		new DaoSupportJDBC().executeSQLTransaction("delete from users");
		DaoSupportJDBC dao = new DaoSupportJDBC();
		dao.beginTransaction();
		for (int i = 1; i <= 5; i++) {
			dao.insertData(new User(i, "u" + i));
		}
		dao.endTransaction();
	}

	@Test
	public void writesInTransactions() {
		// Traced: 6 fay is added, 1 becomes ann, 2 exists so becomes bob, 7 is absent so gus is
		// inserted, and 3 is deleted by id with a null name. Later 4 becomes dan and 5 is deleted,
		// leaving ids 1, 2, 4, 6, 7 in order.
		new DaoSupportJDBC().insertDataTransaction(new User(6, "fay"));
		new DaoSupportJDBC().updateDataTransaction(new User(1, "ann"));
		new DaoSupportJDBC().insertOrUpdateDataTransaction(new User(2, "bob"));
		new DaoSupportJDBC().insertOrUpdateDataTransaction(new User(7, "gus"));
		new DaoSupportJDBC().deleteDataTransaction(new User(3, null));
		DaoSupportJDBC dao = new DaoSupportJDBC();
		dao.beginTransaction();
		dao.updateData(new User(4, "dan"));
		dao.deleteData(new User(5, null));
		dao.endTransaction();
		assertEquals("[ann, bob, dan, fay, gus]", names().toString());
	}

	/**
	 * fail() throws AssertionError, an Error rather than a RuntimeException, so a write that
	 * returns normally is not swallowed by the catch.
	 */
	private void fails(Runnable write) {
		try {
			write.run();
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void failureOrRollbackUndoes() {
		// Builds 300 'x' characters by replacing the NULs of a zero-filled char array.
		String tooLong = new String(new char[300]).replace('\0', 'x');
		// Each write must throw: duplicate id 1, missing id 9, a String given as entity, an
		// integer bound to name, or the overlong value. The final assert shows none changed a row.
		fails(() -> new DaoSupportJDBC().insertDataTransaction(new User(1, "dup")));
		fails(() -> new DaoSupportJDBC().updateDataTransaction(new User(9, "none")));
		fails(() -> new DaoSupportJDBC().insertOrUpdateDataTransaction(new User(9, tooLong)));
		fails(() -> new DaoSupportJDBC().deleteDataTransaction("u1"));
		fails(() -> new DaoSupportJDBC().executeHQLTransaction("update User set name = '" + tooLong + "'"));
		fails(() -> new DaoSupportJDBC().executeHQLTransaction("update User set name = :n", Collections.singletonMap("n", 1)));
		fails(() -> new DaoSupportJDBC().executeHQLTransaction("update User set name = ?", new String[] { tooLong }));
		fails(() -> new DaoSupportJDBC().executeSQLTransaction("update users set name = '" + tooLong + "'"));
		fails(() -> new DaoSupportJDBC().executeSQLTransaction("update users set name = :n", Collections.singletonMap("n", tooLong)));
		fails(() -> new DaoSupportJDBC().executeSQLTransaction("update users set name = ?", new String[] { tooLong }));
		fails(() -> new DaoSupportJDBC().executeSQLTransaction("update users set name = ?", new Object[] { tooLong }));
		DaoSupportJDBC dao = new DaoSupportJDBC();
		dao.beginTransaction();
		dao.insertData(new User(8, "hal"));
		dao.executeSQL("delete from users where id = 2");
		// Rolling back discards both the insert of 8 and the delete of id 2.
		dao.rollbackTransaction();
		assertEquals("[u1, u2, u3, u4, u5]", names().toString());
	}

	@Test
	public void executesHqlAndSqlWithParameters() {
		Map<String, String> named = new HashMap<String, String>();
		named.put("n", "ann");
		named.put("o", "u1");
		new DaoSupportJDBC().executeHQLTransaction("update User set name = :n where name = :o", named);
		new DaoSupportJDBC().executeHQLTransaction("update User set name = ? where name = ?", new String[] { "bob", "u2" });
		// Reuses the map, overwriting both keys so it now binds cat to the row named u3.
		named.put("o", "u3");
		named.put("n", "cat");
		new DaoSupportJDBC().executeSQLTransaction("update users set name = :n where name = :o", named);
		new DaoSupportJDBC().executeSQLTransaction("update users set name = ? where name = ?", new String[] { "dan", "u4" });
		new DaoSupportJDBC().executeSQLTransaction("update users set name = ? where id = ?", new Object[] { "eve", 5 });
		assertEquals("[ann, bob, cat, dan, eve]", names().toString());
	}

	@Test
	public void selects() {
		DaoSupportJDBC dao = new DaoSupportJDBC();
		// Returning u2 and u3 means 1 is a zero-based first-row offset and 2 the row count.
		assertEquals("[u2, u3]", names(dao.selectDataByPage("from User order by id", 1, 2)).toString());
		assertEquals("[u4, u5]", names(dao.selectDataSql("select * from users u where u.id > 3 order by u.id", alias)).toString());
		assertEquals("[u5]", names(dao.selectDataSql("select * from users u where u.id > ?", alias, new Object[] { 4 })).toString());
		// Without an alias the rows are not mapped to User, so only the count is checked.
		assertEquals(5, dao.selectDataSql("select name from users").size());
		dao.close();
	}

	@Test
	public void pagesBySqlAndRowNumber() {
		DaoSupportJDBC dao = new DaoSupportJDBC();
		// Here page 2 of size 2 is one-based, giving u3 and u4. Five rows at two per page round up
		// to 3 pages.
		assertEquals("[u3, u4]", names(dao.getDataSqlByPage("select * from users u order by u.id", alias, 2, 2)).toString());
		assertEquals(5, dao.dataNumber);
		assertEquals(3, dao.pageNumber);
		// Uses a fresh instance so both counters come from the second call alone.
		dao = new DaoSupportJDBC();
		assertEquals("[u3, u4]", names(dao.getDataSql2005ByPage("select u.* from users u order by u.id", alias, 2, 2)).toString());
		assertEquals(5, dao.dataNumber);
		assertEquals(3, dao.pageNumber);
		dao.close();
	}
}
