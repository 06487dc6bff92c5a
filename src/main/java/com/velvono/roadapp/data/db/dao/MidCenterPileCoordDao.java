/*
 * Declares the MidCenterPileCoord queries beyond BaseDao's operations: reading, or deleting, all
 * rows or those of one road line.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.MidCenterPileCoord;

import java.util.List;

public interface MidCenterPileCoordDao extends BaseDao<MidCenterPileCoord> {

    List<MidCenterPileCoord> getByRoadLine(long roadLineId);

    List<MidCenterPileCoord> getAll();

    void deleteAll();

    void deleteByRoadLine(long roadLineId);
}
