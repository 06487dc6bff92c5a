/*
 * Room DAO for MidSuperelevationCalc rows in table pdygjsb; it inherits its write methods from
 * BaseDao and adds full and per-road-line reads and deletes.
 */
package com.velvono.roadapp.data.db.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.MidSuperelevationCalc;

import java.util.List;

@Dao
public interface MidSuperelevationCalcDao extends BaseDao<MidSuperelevationCalc> {

    /**
     * getAll sorts by cxID, while getByRoadLine sorts by id.
     */
    @Query("SELECT * FROM pdygjsb ORDER BY cxID")
    List<MidSuperelevationCalc> getAll();

    @Query("SELECT * FROM pdygjsb WHERE roadLineId = :roadLineId ORDER BY id")
    List<MidSuperelevationCalc> getByRoadLine(long roadLineId);

    @Query("DELETE FROM pdygjsb")
    void deleteAll();

    @Query("DELETE FROM pdygjsb WHERE roadLineId = :roadLineId")
    void deleteByRoadLine(long roadLineId);
}
