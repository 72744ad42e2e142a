/*
 * Generic Hibernate 3 data access for one entity type, whose reads and writes use sessions in two
 * different ways. The write methods (add, addBatch, del, edit, editBatch, executeSQL) run in
 * sessionFactory.getCurrentSession(), so a current session must already be bound when they are
 * called. Every read opens its own session with openSession, runs one HQL or native SQL query,
 * then clears and closes that session, so the objects it returns are detached. The paged list and
 * count methods are combined by getJsonMapByHql and getJsonMapBySql into one result map. The
 * named-query methods first resolve a name to its query string through getNameSql or
 * requireNameSql, then run that string as native SQL.
 */
package com.telnevan.impl;

import com.telnevan.dao.HibernateCRUD;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 
 * @Function hibernate数据库访问接口实现
 * 
 * @Description
 * 
 * @param <T>
 *            实例类型
 * 
 */
public class Hibernate3CRUDImpl<T> implements HibernateCRUD<T> {

    /**
     * Filled by Spring injection or by setSessionFactory; every method dereferences it, so it must
     * be set before first use.
     */
    @Autowired
    private SessionFactory sessionFactory;

    // 实体类名称
    private String entityName;

    // 返回jsonMap中查询数据单元对应的属性名称
    private String jsonDataName;
    // 返回jsonMap中查询结果个数对应的属性名称
    private String jsonTotalName;
    // 实体类对象ID属性名称
    private String entityIdName;

    /**
     * The entity name comes from the generic superclass, so it is only found when a subclass
     * declares a concrete type argument such as extends Hibernate3CRUDImpl<User>. A direct new
     * Hibernate3CRUDImpl<User>() has Object as its superclass, so entityName stays null, and
     * getEntityById and getEntity need it.
     */
    public Hibernate3CRUDImpl() {

        Type t = getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            Type[] p = ((ParameterizedType) t).getActualTypeArguments();
            Class<T> clazz = (Class<T>) p[0];
            entityName = clazz.getSimpleName();
        }

        // Defaults for the result map keys and the id property. The setters below replace them,
        // and they must be called before the getJsonMap methods or getEntityById run.
        jsonDataName = "rows";
        jsonTotalName = "total";
        entityIdName = "id";
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void setJsonDataName(String jsonDataName) {
        this.jsonDataName = jsonDataName;
    }

    public void setJsonTotalName(String jsonTotalName) {
        this.jsonTotalName = jsonTotalName;
    }

    public void setEntityIdName(String entityIdName) {
        this.entityIdName = entityIdName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#add(java.lang.Object)
     */
    @Override
    public T add(T t) {
        // save gives the instance its identifier inside the current session, and the same instance
        // is returned to the caller.
        sessionFactory.getCurrentSession().save(t);
        return t;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#addBatch(java.util.List)
     */
    @Override
    public int addBatch(List<T> entitys) {
        // The count goes up once for each element the loop reaches, so a normal return equals the
        // list size and an empty list returns 0. Nothing is flushed here; the inserts are written
        // when the current session flushes.
        int count = 0;
        Session session = sessionFactory.getCurrentSession();
        for (T t : entitys) {
            session.save(t);
            count++;
        }
        return count;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#del(java.lang.Object)
     */
    @Override
    public void del(T t) {
        // delete needs a non-null instance that Hibernate can map; del(Long) passes it whatever
        // getEntity found.
        sessionFactory.getCurrentSession().delete(t);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#edit(java.lang.Object)
     */
    @Override
    public T edit(T t) {
        // update reattaches a detached instance to the current session. This is how changes to
        // objects returned by the read methods, whose sessions are already closed, get persisted.
        sessionFactory.getCurrentSession().update(t);
        return t;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#editBatch(java.util.List)
     */
    @Override
    public int editBatch(List<T> entitys) {
        int count = 0;
        Session session = sessionFactory.getCurrentSession();
        for (T t : entitys) {
            session.update(t);
            count++;
        }
        return count;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#executeSQL(java.lang.String)
     */
    @Override
    public int executeSQL(String sql) {
        // Runs native SQL in the current session and returns the row count reported by
        // executeUpdate, with no parameter binding.
        return sessionFactory.getCurrentSession().createSQLQuery(sql).executeUpdate();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getEntityById(java.lang.Long)
     */
    @Override
    public T getEntityById(Long id) {
        // With entityName "User" and the default entityIdName "id" this builds "From User where
        // id=:id". The parameter is always named "id", whatever property name is configured.
        String hql = new StringBuilder("From ").append(entityName).append(" where ").append(entityIdName).append("=:id")
                .toString();
        Map<String, Object> queryParams = new HashMap<String, Object>(2);
        queryParams.put("id", id);

        List<T> entitys = queryByHql(hql, queryParams);

        // Only the first row is used; an empty result gives null.
        return entitys.size() == 0 ? null : entitys.get(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getEntityByHql(java.lang.String,
     * java.util.Map)
     */
    @Override
    public T getEntityByHql(String hql, Map<String, Object> queryParams) {

        // Extra matching rows are ignored, so the HQL should match at most one row.
        List<T> entitys = queryByHql(hql, queryParams);

        return entitys.size() == 0 ? null : entitys.get(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#queryByHql(java.lang.String,
     * java.util.Map)
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<T> queryByHql(String hql, Map<String, Object> queryParams) {

        // 待返回的实体对象集合
        List<T> result = null;

        Session session = null;
        try {
            // A separate session from getCurrentSession, so changes that the current session has
            // not flushed yet are not seen by this query.
            session = sessionFactory.openSession();
            Query query = session.createQuery(hql);

            // Each key is bound as a named parameter and must match a :name in the HQL. A null or
            // empty map binds nothing.
            if (queryParams != null && !queryParams.isEmpty()) {
                for (String key : queryParams.keySet()) {
                    query.setParameter(key, queryParams.get(key));
                }
            }

            result = query.list();

        } catch (HibernateException e) {
            // The exception is printed and rethrown, so a normal return always carries the list
            // from query.list().
            e.printStackTrace();
            throw e;
        } finally {
            if (session != null) {
                // 清除缓存中的对象
                session.clear();
                session.close();
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#queryBySql(java.lang.String,
     * java.util.Map)
     */
    @Override
    public List<Map<String, Object>> queryBySql(String sql, Map<String, Object> queryParams) {

        List<Map<String, Object>> result = null;

        Session session = null;
        try {
            session = sessionFactory.openSession();
            Query query = session.createSQLQuery(sql);

            query = setQueryParams(query, queryParams);

            // Each row becomes a map from column alias to value, which is the shape the paged and
            // count SQL methods rely on.
            query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

            result = query.list();
        } catch (HibernateException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (session != null) {
                // 清除缓存中的对象
                session.clear();
                session.close();
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#queryByNameSql(java.lang.String,
     * java.util.Map)
     */
    @Override
    public List<Map<String, Object>> queryByNameSql(String nameSql, Map<String, Object> queryParams) {

        List<Map<String, Object>> result = null;

        Session session = null;
        try {
            session = sessionFactory.openSession();
            // This session is only used to look up the query string; queryBySql then opens its own
            // session. A failed lookup and a failure that queryBySql rethrows both end here as a
            // null result.
            nameSql = session.getNamedQuery(nameSql).getQueryString();
            result = queryBySql(nameSql, queryParams);
        } catch (HibernateException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (session != null) {
                // 清除缓存中的对象
                session.clear();
                session.close();
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#queryByHqlPage(java.lang.String,
     * java.util.Map, int, int)
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<T> queryByHqlPage(String hql, Map<String, Object> queryParams, int pageNum, int pageSize) {

        // 待返回的实体对象集合
        List<T> result = null;

        Session session = null;
        try {
            session = sessionFactory.openSession();
            Query query = session.createQuery(hql);

            query = setQueryParams(query, queryParams);

            // 设置查询结果分页
            int firstResultNum = (pageNum - 1) * pageSize;
            query.setFirstResult(firstResultNum);
            query.setMaxResults(pageSize);

            result = query.list();
        } catch (HibernateException e) {
            e.printStackTrace();
            // Unlike queryByHql, a failure here returns null instead of rethrowing, so callers
            // must check for null.
            return null;
        } finally {
            if (session != null) {
                // 清除缓存中的对象
                session.clear();
                session.close();
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#queryBySqlPage(java.lang.String,
     * java.util.Map, int, int)
     */
    @Override
    public List<Map<String, Object>> queryBySqlPage(String sql, Map<String, Object> queryParams, int pageNum, int pageSize) {

        List<Map<String, Object>> result = null;

        Session session = null;
        try {
            session = sessionFactory.openSession();
            Query query = session.createSQLQuery(sql);

            query = setQueryParams(query, queryParams);

            // 设置查询结果分页
            int firstResultNum = (pageNum - 1) * pageSize;
            // The same 1-based paging as queryByHqlPage, applied to native SQL.
            query.setFirstResult(firstResultNum);
            query.setMaxResults(pageSize);

            // 结果转换为Map
            query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

            result = query.list();
        } catch (HibernateException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (session != null) {
                // 清除缓存中的对象
                session.clear();
                session.close();
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#queryByNameSqlPage(java.lang.
     * String, java.util.Map, int, int)
     */
    @Override
    public List<Map<String, Object>> queryByNameSqlPage(String nameSql, Map<String, Object> queryParams, int pageNum, int pageSize) {

        List<Map<String, Object>> result = null;

        Session session = null;
        try {
            // 打开会话
            session = sessionFactory.openSession();
            // 从命名选项中获取SQL语句
            nameSql = session.getNamedQuery(nameSql).getQueryString();
            // The string from the named query is run through createSQLQuery, so the named query
            // must hold native SQL.
            result = queryBySqlPage(nameSql, queryParams, pageNum, pageSize);
        } catch (HibernateException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (session != null) {
                // 清除缓存中的对象
                session.clear();
                session.close();
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getRowCountByHql(java.lang.String,
     * java.util.Map)
     */
    @Override
    public int getRowCountByHql(String hql, Map<String, Object> queryParams) {

        int result = 0;

        // The HQL is prefixed, not wrapped, so it must begin with its FROM clause: "From User
        // where age>:a" becomes "SELECT COUNT(*) From User where age>:a".
        hql = new StringBuilder("SELECT COUNT(*) ").append(hql).toString();

        Session session = null;
        try {
            session = sessionFactory.openSession();
            Query query = session.createQuery(hql);

            query = setQueryParams(query, queryParams);
            // The single count value is converted through its string form; a count beyond the int
            // range makes parseInt throw NumberFormatException.
            result = toInteger(query.list().get(0));

        } catch (HibernateException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (session != null) {
                // 清除缓存中的对象
                session.clear();
                session.close();
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getRowCountBySql(java.lang.String,
     * java.util.Map)
     */
    @Override
    public int getRowCountBySql(String sql, Map<String, Object> queryParams) {

        // The query is wrapped as a derived table so that any select list can be counted: "select
        // name from user" becomes "SELECT COUNT(1) AS ROWCOUNT FROM ( select name from user )
        // TB_TEMP".
        StringBuffer sqlBuffer = new StringBuffer(1000);
        sqlBuffer.append("SELECT COUNT(1) AS ROWCOUNT FROM ( ");
        sqlBuffer.append(sql);
        sqlBuffer.append(" ) TB_TEMP");

        // The count is read from the row map under the alias ROWCOUNT set above.
        return toInteger(queryBySql(sqlBuffer.toString(), queryParams).get(0).get("ROWCOUNT"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.telnevan.dao.HibernateCRUD#getRowCountByNameSql(java.lang.String,
     * java.util.Map)
     */
    @Override
    public int getRowCountByNameSql(String nameSql, Map<String, Object> queryParams) {

        // requireNameSql throws for an unknown name, so a null query string is never wrapped into
        // the count.
        return getRowCountBySql(requireNameSql(nameSql), queryParams);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getNameSql(java.lang.String)
     */
    @Override
    public String getNameSql(String nameSql) {

        // Any exception, not only a HibernateException, is turned into a null return here.
        String result = null;

        Session session = null;
        try {

            session = sessionFactory.openSession();
            // 从命名选项中获取SQL语句
            result = session.getNamedQuery(nameSql).getQueryString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (session != null) {
                // 清除缓存中的对象
                session.clear();
                session.close();
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getJsonMapByNameSql(java.lang.
     * String, java.util.Map, java.lang.Integer, java.lang.Integer)
     */
    @Override
    public Map<String, Object> getJsonMapByNameSql(String nameSql, Map<String, Object> queryParams, Integer pageNum, Integer pageSize) {

        // An unknown name throws through requireNameSql before any query runs.
        return getJsonMapBySql(requireNameSql(nameSql), queryParams, pageNum, pageSize);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getJsonMapBySql(java.lang.String,
     * java.util.Map, java.lang.Integer, java.lang.Integer)
     */
    @Override
    public Map<String, Object> getJsonMapBySql(String sql, Map<String, Object> queryParams, Integer pageNum, Integer pageSize) {

        // The page and the total are two separate queries, each in its own session. With 45
        // matching rows, pageNum 2 and pageSize 20, the list holds 20 maps and the total is 45. A
        // null pageNum or pageSize throws NullPointerException when it is unboxed.
        List<Map<String, Object>> listEntity = queryBySqlPage(sql, queryParams, pageNum, pageSize);

        Map<String, Object> mapJson = new HashMap<String, Object>();

        // The total counts all matching rows, not just the rows on this page.
        int total = getRowCountBySql(sql, queryParams);

        mapJson.put(jsonDataName, listEntity);
        mapJson.put(jsonTotalName, total);

        return mapJson;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getJsonMapByHql(java.lang.String,
     * java.util.Map, java.lang.Integer, java.lang.Integer)
     */
    @Override
    public Map<String, Object> getJsonMapByHql(String hql, Map<String, Object> queryParams, Integer pageNum, Integer pageSize) {

        // The same shape as getJsonMapBySql, but for HQL. Because getRowCountByHql prefixes a
        // count, the HQL must begin with FROM.
        List<T> listEntity = queryByHqlPage(hql, queryParams, pageNum, pageSize);

        Map<String, Object> mapJson = new HashMap<String, Object>();

        int total = getRowCountByHql(hql, queryParams);

        mapJson.put(jsonDataName, listEntity);
        mapJson.put(jsonTotalName, total);

        return mapJson;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getEntityList(java.lang.String)
     */
    @Override
    public List<T> getEntityList(String hql) {
        // An empty result is returned as null, not as an empty list, so callers must check for
        // null.
        List<T> entitys = queryByHql(hql, null);
        return entitys.size() == 0 ? null : entitys;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getEntityListPage(java.lang.String,
     * int, int)
     */
    @Override
    public List<T> getEntityListPage(String hql, int pageNum, int pageSize) {
        // No parameters are bound, so the HQL must not contain named parameters.
        return queryByHqlPage(hql, null, pageNum, pageSize);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#del(java.lang.Long)
     */
    @Override
    public void del(Long entityId) {
        // The entity is loaded in a short-lived read session and then deleted as a detached
        // instance in the current session. If no row has the id, delete receives null.
        del(getEntity(entityId));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telnevan.dao.HibernateCRUD#getEntity(java.lang.Long)
     */
    @Override
    public T getEntity(Long entityId) {
        return getEntityById(entityId);
    }

    /**
     * 设置查询语句的参数列表
     * 
     * @param query
     * @param queryParams
     * @return 查询语句本身
     */
    private Query setQueryParams(Query query, Map<String, Object> queryParams) {

        // 根据参数列表构造Hibernate查询参数
        if (queryParams != null && !queryParams.isEmpty()) {
            // Each value is bound by name, with its Hibernate type taken from the value's runtime
            // class.
            for (String key : queryParams.keySet()) {
                query.setParameter(key, queryParams.get(key));
            }
        }

        return query;
    }

    /**
     * 根据命名查询的名称获取其SQL语句
     * 
     * @param nameSql
     *            命名查询的名称
     * @return 命名查询对应的SQL语句；未找到则抛出HibernateException
     */
    private String requireNameSql(String nameSql) {
        // Turns the null that getNameSql returns on failure into an exception that names the
        // missing query.
        String sql = getNameSql(nameSql);
        if (sql == null) {
            throw new HibernateException("Named query not found: " + nameSql);
        }
        return sql;
    }

    /**
     * Goes through String.valueOf so that a Long, BigInteger or BigDecimal count can all be parsed
     * the same way; a null value becomes "null" and throws NumberFormatException.
     */
    private Integer toInteger(Object obj) {
        return Integer.parseInt(String.valueOf(obj));
    }
}
