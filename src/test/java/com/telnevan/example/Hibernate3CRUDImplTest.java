/*
 * Checks each job of the CRUD library against a fresh in-memory H2 database, using ItemDao the way
 * a caller would. Before each test, setUp builds a new SessionFactory, which recreates the ITEM
 * table, and saves pen (3), book (12) and lamp (25) in one transaction; tearDown then closes the
 * factory. Writes go through inTransaction, which wraps them in a transaction on the thread-bound
 * current session, while reads are called directly. Most expected values follow from those three
 * prices, so changing the seed data means changing most assertions.
 */
package com.telnevan.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.AutowiredAnnotationBeanPostProcessor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;

/**
 * The library's jobs against in-memory H2, through {@link ItemDao} as a caller joins it.
 */
public class Hibernate3CRUDImplTest {

    /**
     * With minPrice 0 this returns pen, book and lamp in that order; runsNamedSql also checks that
     * the named query itemsAbove holds exactly this text.
     */
    private static final String SQL = "SELECT NAME, PRICE FROM ITEM WHERE PRICE > :minPrice ORDER BY PRICE";

    private SessionFactory sessionFactory;
    private ItemDao dao;
    private Item pen;
    private Item book;
    private Item lamp;

    @Before
    public void setUp() {
        sessionFactory = Example.buildSessionFactory();
        dao = new ItemDao();
        dao.setSessionFactory(sessionFactory);
        pen = new Item("pen", 3);
        book = new Item("book", 12);
        lamp = new Item("lamp", 25);
        // addBatch is expected to report 3 saved items, and the three fields keep the saved
        // objects, so later lookups can use their getId values.
        inTransaction(() -> assertEquals(3, dao.addBatch(Arrays.asList(pen, book, lamp))));
    }

    @After
    public void tearDown() {
        sessionFactory.close();
    }

    /**
     * Commits only if work returns normally; the DAO's writes run inside this because they use the
     * current session bound to this thread.
     */
    private void inTransaction(Runnable work) {
        Transaction tx = sessionFactory.getCurrentSession().beginTransaction();
        work.run();
        tx.commit();
    }

    private static Map<String, Object> minPrice(long value) {
        return Collections.<String, Object>singletonMap("minPrice", value);
    }

    /**
     * Reads every item's name in id order, which the tests expect to match insertion order, so
     * edits and deletes can be checked as a single list.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (Item item : dao.queryByHql("from Item order by id", null)) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void wiresBySetterAndByAutowired() {
        assertEquals("pen", dao.getEntity(pen.getId()).getName());

        // This is the second wiring path: the bean definition sets no properties, so the lookup
        // below works only if the autowiring post-processor injects the singleton SessionFactory
        // into the new ItemDao.
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        AutowiredAnnotationBeanPostProcessor autowiring = new AutowiredAnnotationBeanPostProcessor();
        autowiring.setBeanFactory(factory);
        factory.addBeanPostProcessor(autowiring);
        factory.registerSingleton("sessionFactory", sessionFactory);
        factory.registerBeanDefinition("itemDao", new RootBeanDefinition(ItemDao.class));
        assertEquals("book", factory.getBean(ItemDao.class).getEntity(book.getId()).getName());
    }

    @Test
    public void addsOneAndABatchInATransaction() {
        inTransaction(() -> dao.add(new Item("cup", 7)));
        assertEquals(Arrays.asList("pen", "book", "lamp", "cup"), names());
    }

    @Test
    public void editsOneAndABatch() {
        pen.setPrice(4);
        book.setName("novel");
        lamp.setName("torch");
        inTransaction(() -> {
            dao.edit(pen);
            assertEquals(2, dao.editBatch(Arrays.asList(book, lamp)));
        });
        assertEquals(4, dao.getEntity(pen.getId()).getPrice());
        assertEquals(Arrays.asList("pen", "novel", "torch"), names());
    }

    @Test
    public void deletesByEntityAndById() {
        inTransaction(() -> {
            dao.del(pen);
            dao.del(lamp.getId());
        });
        assertEquals(Arrays.asList("book"), names());
    }

    @Test
    public void executesSqlAndCountsRows() {
        // A one-element array lets the lambda hand back the count, since a lambda cannot assign a
        // local variable.
        int[] count = new int[1];
        inTransaction(() -> count[0] = dao.executeSQL("UPDATE ITEM SET PRICE = PRICE + 1 WHERE PRICE < 20"));
        // PRICE < 20 matches pen (3) and book (12) but not lamp (25), so two rows change and book
        // goes from 12 to 13.
        assertEquals(2, count[0]);
        assertEquals(13, dao.getEntity(book.getId()).getPrice());
    }

    @Test
    public void getsEntityByIdOrNull() {
        assertEquals("lamp", dao.getEntityById(lamp.getId()).getName());
        assertNull(dao.getEntity(999L));

        // Once the id property name is set to price, getEntityById(12L) matches on price, so 12
        // finds book.
        dao.setEntityIdName("price");
        assertEquals("book", dao.getEntityById(12L).getName());
    }

    @Test
    public void queriesByHqlWithNamedParameters() {
        List<Item> items = dao.queryByHql("from Item where price > :minPrice order by price", minPrice(5));
        assertEquals(2, items.size());
        assertEquals("book", items.get(0).getName());
        assertEquals("lamp", dao.getEntityByHql("from Item where name = :n", Collections.<String, Object>singletonMap("n", "lamp")).getName());
        assertNull(dao.getEntityByHql("from Item where price > :minPrice", minPrice(100)));
        assertEquals(3, dao.getEntityList("from Item").size());
        // getEntityList is expected to give null, not an empty list, when nothing matches.
        assertNull(dao.getEntityList("from Item where price > 100"));
    }

    @Test
    public void pagesCountFromOne() {
        // Pages start at 1, with the page number before the page size: of pen, book and lamp
        // ordered by price, page 2 of size 1 is book, and page 2 of size 2 holds only lamp.
        assertEquals("book", dao.queryByHqlPage("from Item where price > :minPrice order by price", minPrice(0), 2, 1).get(0).getName());
        List<Item> page = dao.getEntityListPage("from Item order by price", 2, 2);
        assertEquals(1, page.size());
        assertEquals("lamp", page.get(0).getName());
        List<Map<String, Object>> rows = dao.queryBySqlPage(SQL, minPrice(0), 1, 2);
        assertEquals(2, rows.size());
        assertEquals("pen", rows.get(0).get("NAME"));
    }

    @Test
    public void queriesBySqlAsMapsByAlias() {
        // Map keys are the SQL column aliases, TITLE and DOUBLED rather than NAME and PRICE; only
        // lamp's 25 exceeds 20, and doubling gives 50.
        List<Map<String, Object>> rows = dao.queryBySql("SELECT NAME AS TITLE, PRICE * 2 AS DOUBLED FROM ITEM WHERE PRICE > :minPrice ORDER BY PRICE", minPrice(20));
        assertEquals(1, rows.size());
        assertEquals("lamp", rows.get(0).get("TITLE"));
        assertEquals(50, ((Number) rows.get(0).get("DOUBLED")).intValue());
    }

    @Test
    public void runsNamedSql() {
        assertEquals(SQL, dao.getNameSql("itemsAbove"));
        // An unknown query name yields null instead of an exception.
        assertNull(dao.getNameSql("noSuchQuery"));
        List<Map<String, Object>> rows = dao.queryByNameSql("itemsAbove", minPrice(5));
        assertEquals(2, rows.size());
        assertEquals("lamp", rows.get(1).get("NAME"));
        List<Map<String, Object>> page = dao.queryByNameSqlPage("itemsAbove", minPrice(0), 2, 2);
        assertEquals(1, page.size());
        assertEquals("lamp", page.get(0).get("NAME"));
        assertEquals(2, dao.getRowCountByNameSql("itemsAbove", minPrice(5)));
    }

    @Test
    public void countsRowsByHqlAndSql() {
        assertEquals(2, dao.getRowCountByHql("from Item where price > :minPrice", minPrice(5)));
        assertEquals(1, dao.getRowCountBySql(SQL, minPrice(20)));
    }

    @Test
    public void jsonMapsHoldThePageAndTheWholeCount() {
        Map<String, Object> byHql = dao.getJsonMapByHql("from Item where price > :minPrice", minPrice(0), 1, 2);
        assertEquals(2, ((List<?>) byHql.get("rows")).size());
        // total counts every matching row (3), even though the page holds only 2.
        assertEquals(3, byHql.get("total"));

        // The key names can be set; from here on the maps use data and count in place of rows and
        // total.
        dao.setJsonDataName("data");
        dao.setJsonTotalName("count");
        Map<String, Object> bySql = dao.getJsonMapBySql(SQL, minPrice(0), 2, 2);
        assertEquals(1, ((List<?>) bySql.get("data")).size());
        assertEquals(3, bySql.get("count"));
        Map<String, Object> byNameSql = dao.getJsonMapByNameSql("itemsAbove", minPrice(5), 1, 1);
        // minPrice 5 leaves book and lamp, so page 1 of size 1 is book while count stays 2.
        assertEquals("book", ((Map<?, ?>) ((List<?>) byNameSql.get("data")).get(0)).get("NAME"));
        assertEquals(2, byNameSql.get("count"));
    }

    @Test
    public void badQueriesThrow() {
        // Unknown entities and tables are expected to surface as HibernateException for HQL, SQL
        // and count calls alike.
        assertThrows(HibernateException.class, () -> dao.queryByHql("from NoSuchEntity", null));
        assertThrows(HibernateException.class, () -> dao.queryBySql("SELECT * FROM NO_SUCH_TABLE", null));
        assertThrows(HibernateException.class, () -> dao.getRowCountByHql("from NoSuchEntity", null));
    }
}
