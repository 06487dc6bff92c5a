/*
 * Declares the operations for OutSubgradeDesign rows, adding road-line and bulk deletes plus list
 * queries to the inherited BaseDao methods.
 */
package com.velvono.roadapp.data.db.dao;

import com.velvono.roadapp.data.db.BaseDao;
import com.velvono.roadapp.data.db.entity.OutSubgradeDesign;

import java.util.List;

public interface OutSubgradeDesignDao extends BaseDao<OutSubgradeDesign> {

    void deleteByRoadLine(long roadLineId);

    void deleteAll();

    List<OutSubgradeDesign> getAll();

    List<OutSubgradeDesign> getByRoadLine(long roadLineId);
}
