/*
 * Declares RoadLine operations on top of BaseDao: lookups by project, by row id or all, deletion
 * by project, and clearing or setting an active marker.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.RoadLine;

import java.util.List;

public interface RoadLineDao extends BaseDao<RoadLine> {

    List<RoadLine> getByProject(long projectId);

    RoadLine getActiveByProject(long projectId);

    RoadLine getById(long roadLineId);

    List<RoadLine> getAll();

    void deleteByProject(long projectId);

    void clearActive(long projectId);

    void setActive(long roadLineId);
}
