package com.telnevan.dao;

import java.util.List;
import java.util.Map;

/**
 * @Function 数据库访问接口
 * @Description 泛型参数：数据库实体类型
 * 
 * @param T
 *            数据库实体类型
 * 
 */
public interface HibernateCRUD<T> extends CRUD<T> {
    /**
     * 添加实例对象
     * 
     * @param entity
     *            实例对象
     */
    @Override
    T add(T entity);

    /**
     * 删除实例对象
     * 
     * @param entity
     *            实例
     */
    void del(T entity);

    /**
     * 更新实例对象
     * 
     * @param entity
     *            实例对象
     */
    @Override
    T edit(T entity);

    /**
     * 执行sql
     * 
     * @param sql
     *            待执行SQL语句
     * @return 当前SQL执行后影响行数
     */
    public int executeSQL(String sql);

    /**
     * 根据实例ID获取唯一实例对象
     * 
     * @param entityId
     *            实例ID
     * @return 返回对象唯一实例值，未找到则返回null
     */
    public T getEntityById(Long entityId);

    /**
     * 通过HQL语句和参数获取实例
     * 
     * @param hql
     *            HQL语句
     * @param queryParams
     *            HQL语句参数
     * @return 返回实例的唯一值，未找到则返回null
     */
    public T getEntityByHql(String hql, Map<String, Object> queryParams);

    /**
     * 通过HQL语句和查询参数获取实例集合
     * 
     * @param hql
     *            HQL 语句
     * 
     * @param queryParams
     *            查询语句的参数
     * @return 返回实例集合对象
     */
    public List<T> queryByHql(String hql, Map<String, Object> queryParams);

    /**
     * 通过sql语句和查询参数获取一个Map集合
     * 
     * @param sql
     *            查询使用的SQL语句
     * @param queryParams
     *            查询语句的参数
     * 
     * @return 返回Map集合对象
     */
    public List<Map<String, Object>> queryBySql(String sql, Map<String, Object> queryParams);

    /**
     * 通过NameSQL语句和查询参数获取一个Map集合
     * 
     * @param nameSql
     *            使用ORM映射定义的NameSQL语句
     * @param queryParams
     *            查询语句的参数
     * @return 返回Map集合对象
     */
    public List<Map<String, Object>> queryByNameSql(String nameSql, Map<String, Object> queryParams);

    /**
     * 通过HQL语句和查询参数获取实例集合
     * 
     * @param hql
     *            HQL语句
     * @param queryParams
     *            HQL语句的参数值
     * @param pageNum
     *            查询结果初始页
     * @param pageSize
     *            查询结果每页记录个数
     * @return 查询成功后，返回实例集合；若查询失败，返回null
     */
    public List<T> queryByHqlPage(String hql, Map<String, Object> queryParams, int pageNum, int pageSize);

    /**
     * 通过SQL语句获取一个Map集合
     * 
     * @param sql
     *            SQL语句
     * @param queryParams
     *            SQL语句的参数值
     * @param pageNum
     *            查询结果初始页
     * @param pageSize
     *            查询结果每页记录个数
     * @return 查询成功后,返回实例集合;若查询失败,返回null
     */
    public List<Map<String, Object>> queryBySqlPage(String sql, Map<String, Object> queryParams, int pageNum, int pageSize);

    /**
     * 通过NameSql语句获取一个Map集合
     * 
     * @param nameSql
     *            使用ORM映射定义的NameSQL语句
     * @param queryParams
     *            查询语句的参数
     * @param pageNum
     *            查询结果初始页
     * @param pageSize
     *            查询结果每页记录个数
     * @return 查询成功后,返回实例集合;若查询失败,返回null
     */
    public List<Map<String, Object>> queryByNameSqlPage(String nameSql, Map<String, Object> queryParams, int pageNum, int pageSize);

    /**
     * 通过hql语句和查询参数获取记录总数
     * 
     * @param hql
     *            hql语句
     * @param queryParams
     *            查询语句的参数
     * @return 查询语句和当前实例对象对应的记录总数
     */
    public int getRowCountByHql(String hql, Map<String, Object> queryParams);

    /**
     * 通过sql语句和查询参数获取记录总数
     * 
     * @param sql
     *            sql语句
     * @param queryParams
     *            查询语句的参数
     * @return 查询语句和当前实例对象对应的记录总数
     */
    public int getRowCountBySql(String sql, Map<String, Object> queryParams);

    /**
     * 通过NameSql语句和查询参数获取记录总数
     * 
     * @param nameSql
     *            NameSql语句
     * @param queryParams
     *            查询语句的参数
     * @return 查询语句和当前实例对象对应的记录总数
     */
    public int getRowCountByNameSql(String nameSql, Map<String, Object> queryParams);

    /**
     * 根据命名查询的名称获取其SQL语句
     * 
     * @param nameSql
     *            命名查询的名称
     * @return 命名查询对应的SQL语句，获取失败则返回null
     */
    public String getNameSql(String nameSql);

    /**
     * 根据NameSql语句获取一个jsonMap
     * 
     * @param nameSql
     *            nameSQL语句
     * @param queryParams
     *            查询语句的参数
     * @param pageNum
     *            初始页
     * @param pageSize
     *            页记录数
     * @return 返回NameSql语句对应的jsonMap
     */
    public Map<String, Object> getJsonMapByNameSql(String nameSql, Map<String, Object> queryParams, Integer pageNum, Integer pageSize);

    /**
     * 根据sql语句获取一个jsonMap
     * 
     * @param sql
     *            SQL语句
     * @param queryParams
     *            查询语句的参数
     * @param pageNum
     *            初始页
     * @param pageSize
     *            页记录数
     * @return 返回SQL对应jsonMap
     */
    public Map<String, Object> getJsonMapBySql(String sql, Map<String, Object> queryParams, Integer pageNum, Integer pageSize);

    /**
     * 批量增加多个实例
     * 
     * @param entitys
     *            待增加实例列表
     * @return 实际增加的实例个数
     */
    int addBatch(List<T> entitys);

    /**
     * 批量更新多个实例
     * 
     * @param entitys
     *            待更新实例列表
     * @return 实际更新的实例个数
     */
    int editBatch(List<T> entitys);

    /**
     * 根据Hql语句获取一个jsonMap
     * 
     * @param hql
     *            HQL语句
     * @param queryParams
     *            查询语句的参数
     * @param pageNum
     *            初始页
     * @param pageSize
     *            页记录数
     * @return 返回HQL对应jsonMap
     */
    Map<String, Object> getJsonMapByHql(String hql, Map<String, Object> queryParams, Integer pageNum, Integer pageSize);
}
