/*
 * Builds one SessionFactory lazily, and the synchronized getter stops two threads from building it
 * twice. If building throws, the field stays null and the next call tries again.
 */
package com.framework.dao;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The application's one SessionFactory, built on first use from hibernate.cfg.xml on the
 * classpath.
 */
public class SessionFactoryJDBC {
	private static SessionFactory sessionFactory;

	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			sessionFactory = new Configuration().configure().buildSessionFactory();
		}
		return sessionFactory;
	}
}
