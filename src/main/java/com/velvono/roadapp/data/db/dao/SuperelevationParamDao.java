/*
 * Declares the SuperelevationParam queries on top of BaseDao: listing all rows or one road line's
 * rows, and deleting them the same two ways.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.SuperelevationParam;

import java.util.List;

public interface SuperelevationParamDao extends BaseDao<SuperelevationParam> {
    List<SuperelevationParam> getAll();

    List<SuperelevationParam> getByRoadLine(long roadLineId);

    void deleteAll();

    void deleteByRoadLine(long roadLineId);
}
