/*
 * Test bean with an id and a name, mapped to table users with id as its key.
 */
package aldenia;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A plain bean for the tests, also mapped as a Hibernate entity. */
@Entity
@Table(name = "users")
public class User {
	@Id
	private int id;
	private String name;

	/**
	 * Hibernate needs a no-argument constructor to create instances when it loads rows.
	 */
	public User() {
	}

	public User(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
