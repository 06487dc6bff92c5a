package com.velvono.roadapp.data.db;

import java.util.List;

/**
 * 通用 DAO 基类。
 *
 * @param <T> 实体类型
 */
public interface BaseDao<T> {

    long insert(T item);

    List<Long> insertAll(List<T> items);

    void update(T item);

    void delete(T item);
}
