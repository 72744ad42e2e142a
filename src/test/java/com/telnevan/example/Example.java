package com.telnevan.example;

import java.util.Collections;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * A short run of the library on in-memory H2: adds three items, then prints what the DAO reads back.
 */
public class Example {

    /**
     * Builds a SessionFactory on a new in-memory H2 database, with the ITEM table made from Item.hbm.xml.
     * Writes need the thread-bound current session that it sets up.
     */
    public static SessionFactory buildSessionFactory() {
        return new Configuration()
                .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
                .setProperty("hibernate.connection.url", "jdbc:h2:mem:items")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "create")
                .setProperty("hibernate.current_session_context_class", "thread")
                .addResource("com/telnevan/example/Item.hbm.xml")
                .buildSessionFactory();
    }

    /**
     * Runs the example.
     */
    public static void main(String[] args) {
        SessionFactory sessionFactory = buildSessionFactory();
        ItemDao dao = new ItemDao();
        dao.setSessionFactory(sessionFactory);

        Transaction tx = sessionFactory.getCurrentSession().beginTransaction();
        Item pen = dao.add(new Item("pen", 3));
        dao.add(new Item("book", 12));
        dao.add(new Item("lamp", 25));
        tx.commit();

        Map<String, Object> minPrice = Collections.<String, Object>singletonMap("minPrice", 5L);
        System.out.println("getEntityById(" + pen.getId() + "): " + dao.getEntityById(pen.getId()));
        System.out.println("getJsonMapByHql, page 1 of size 1: "
                + dao.getJsonMapByHql("from Item where price > :minPrice", minPrice, 1, 1));
        System.out.println("getJsonMapByNameSql(itemsAbove): "
                + dao.getJsonMapByNameSql("itemsAbove", minPrice, 1, 10));
        sessionFactory.close();
    }
}
