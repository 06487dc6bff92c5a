/*
 * Declares per-road-line and whole-table read and delete operations for StandardCrossSection rows,
 * on top of the operations inherited from BaseDao.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.StandardCrossSection;

import java.util.List;

public interface StandardCrossSectionDao extends BaseDao<StandardCrossSection> {
    List<StandardCrossSection> getByRoadLine(long roadLineId);

    List<StandardCrossSection> getAll();

    void deleteByRoadLine(long roadLineId);

    void deleteAll();
}
