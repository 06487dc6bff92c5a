/*
 * Declares reading and deleting OutSidePileCoord records, either all or those of one roadLineId,
 * with no query annotations attached.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.OutSidePileCoord;

import java.util.List;

public interface OutSidePileCoordDao extends BaseDao<OutSidePileCoord> {
    List<OutSidePileCoord> getAll();

    List<OutSidePileCoord> getByRoadLine(long roadLineId);

    void deleteByRoadLine(long roadLineId);

    void deleteAll();
}
