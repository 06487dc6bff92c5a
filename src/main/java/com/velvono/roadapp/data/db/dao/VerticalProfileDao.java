/*
 * Extends BaseDao for VerticalProfile with queries that read or delete every profile, or only
 * those of one road line id.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.VerticalProfile;

import java.util.List;

public interface VerticalProfileDao extends BaseDao<VerticalProfile> {

    List<VerticalProfile> getAll();

    List<VerticalProfile> getByRoadLine(long roadLineId);

    void deleteAll();

    void deleteByRoadLine(long roadLineId);
}
