package com.telnevan.dao;

import java.util.List;

/**
 * @Function DAO层顶层接口
 * 
 * @Description
 * 
 * @param <T>
 */
public interface CRUD<T> {
    /**
     * 添加实例对象
     * 
     * @param entity
     *            实例对象
     */
    T add(T entity);

    /**
     * 删除实例对象
     * 
     * @param entityId
     *            实例PK
     */
    void del(Long entityId);

    /**
     * 更新实例对象
     * 
     * @param entity
     *            实例对象
     */
    T edit(T entity);

    /**
     * 获取实例对象
     * 
     * @param entityId
     *            实例PK
     */
    T getEntity(Long entityId);

    /**
     * 获取实例对象列表
     * 
     * @param hql
     */
    List<T> getEntityList(String hql);

    /**
     * 分页获取实例对象列表
     * 
     * @param hql
     * @param pageNum
     * @param pageSize
     */
    List<T> getEntityListPage(String hql, int pageNum, int pageSize);
}
