/*
 * Declares the gps_setting queries on top of BaseDao: fetch one row for a project, or null when
 * there is none, and delete every row of a project.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.GpsSetting;

@Dao
public interface GpsSettingDao extends BaseDao<GpsSetting> {
    @Query("SELECT * FROM gps_setting WHERE projectId = :projectId LIMIT 1")
    GpsSetting getByProject(long projectId);

    @Query("DELETE FROM gps_setting WHERE projectId = :projectId")
    void deleteByProject(long projectId);
}
