/*
 * Declares Project queries for listing all, fetching one by id and clearing the table, beyond
 * BaseDao.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.Project;

import java.util.List;

public interface ProjectDao extends BaseDao<Project> {

    List<Project> getAll();

    Project getById(long id);

    void deleteAll();
}
