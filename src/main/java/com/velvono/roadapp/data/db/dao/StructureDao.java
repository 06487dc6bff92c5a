/*
 * Declares Structure queries on top of BaseDao: read all rows or those with one road line id, and
 * delete all rows or those with one road line id.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.Structure;

import java.util.List;

/** DAO：Structure（结构物） — 完整 CRUD */
public interface StructureDao extends BaseDao<Structure> {

    List<Structure> getAll();

    List<Structure> getByRoadLine(long roadLineId);

    void deleteAll();

    void deleteByRoadLine(long roadLineId);
}
