/*
 * Declares data access for OutCenterPileResult rows. It adds per-road-line and whole-table reads
 * and deletes to the operations BaseDao provides.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.OutCenterPileResult;

import java.util.List;

public interface OutCenterPileResultDao extends BaseDao<OutCenterPileResult> {

    List<OutCenterPileResult> getByRoadLine(long roadLineId);

    List<OutCenterPileResult> getAll();

    void deleteByRoadLine(long roadLineId);

    void deleteAll();
}
