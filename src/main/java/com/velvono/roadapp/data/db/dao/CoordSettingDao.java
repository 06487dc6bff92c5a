/*
 * Declares the Room queries on coord_setting keyed by project: reading one row and deleting all of
 * a project's rows, with the writes inherited from BaseDao. If several rows share a projectId,
 * LIMIT 1 without ORDER BY may return any of them.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.CoordSetting;

@Dao
public interface CoordSettingDao extends BaseDao<CoordSetting> {
    /**
     * Returns null when the project has no coord_setting row.
     */
    @Query("SELECT * FROM coord_setting WHERE projectId = :projectId LIMIT 1")
    CoordSetting getByProject(long projectId);

    @Query("DELETE FROM coord_setting WHERE projectId = :projectId")
    void deleteByProject(long projectId);
}
