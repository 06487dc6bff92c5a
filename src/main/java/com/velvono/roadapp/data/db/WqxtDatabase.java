/*
 * Declares the app's Room database as a set of abstract accessors, one per DAO, and gives out one
 * shared instance per process. get() builds that instance lazily from the application context,
 * stored in the database file "wqxt.db". Callers such as LinearStructureLoader receive this
 * instance and then reach the tables through the accessors, for example tunnelListDao and
 * retainingWallShapeDao.
 */
package com.velvono.roadapp.data.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.velvono.roadapp.data.db.dao.BridgeDao;
import com.velvono.roadapp.data.db.dao.CadDao;
import com.velvono.roadapp.data.db.dao.ControlPointDao;
import com.velvono.roadapp.data.db.dao.CoordSettingDao;
import com.velvono.roadapp.data.db.dao.GpsSettingDao;
import com.velvono.roadapp.data.db.dao.IntersectionPointDao;
import com.velvono.roadapp.data.db.dao.LineElementDao;
import com.velvono.roadapp.data.db.dao.MidCenterPileCoordDao;
import com.velvono.roadapp.data.db.dao.MidLineElementDao;
import com.velvono.roadapp.data.db.dao.MidSuperelevationCalcDao;
import com.velvono.roadapp.data.db.dao.OutCenterPileResultDao;
import com.velvono.roadapp.data.db.dao.OutLayoutDataDao;
import com.velvono.roadapp.data.db.dao.OutSidePileCoordDao;
import com.velvono.roadapp.data.db.dao.OutSubgradeDesignDao;
import com.velvono.roadapp.data.db.dao.ProjectDao;
import com.velvono.roadapp.data.db.dao.RetainingWallListDao;
import com.velvono.roadapp.data.db.dao.RetainingWallShapeDao;
import com.velvono.roadapp.data.db.dao.RoadLineDao;
import com.velvono.roadapp.data.db.dao.SlopeDesignDao;
import com.velvono.roadapp.data.db.dao.StandardCrossSectionDao;
import com.velvono.roadapp.data.db.dao.StructureDao;
import com.velvono.roadapp.data.db.dao.SuperelevationParamDao;
import com.velvono.roadapp.data.db.dao.TunnelListDao;
import com.velvono.roadapp.data.db.dao.TunnelShapeDao;
import com.velvono.roadapp.data.db.dao.VerticalProfileDao;

public abstract class WqxtDatabase extends RoomDatabase {

    /**
     * The accessors cover the project and road line, the input tables, and the intermediate and
     * output result tables, each through its own DAO type.
     */
    public abstract ProjectDao projectDao();
    public abstract RoadLineDao roadLineDao();
    public abstract VerticalProfileDao verticalProfileDao();
    public abstract LineElementDao lineElementDao();
    public abstract IntersectionPointDao intersectionPointDao();
    public abstract BridgeDao bridgeDao();
    public abstract TunnelListDao tunnelListDao();
    public abstract TunnelShapeDao tunnelShapeDao();
    public abstract RetainingWallListDao retainingWallListDao();
    public abstract RetainingWallShapeDao retainingWallShapeDao();
    public abstract StandardCrossSectionDao standardCrossSectionDao();
    public abstract StructureDao structureDao();
    public abstract SlopeDesignDao slopeDesignDao();
    public abstract ControlPointDao controlPointDao();
    public abstract MidLineElementDao midLineElementDao();
    public abstract CadDao cadDao();
    public abstract GpsSettingDao gpsSettingDao();
    public abstract CoordSettingDao coordSettingDao();
    public abstract SuperelevationParamDao superelevationParamDao();
    public abstract MidCenterPileCoordDao midCenterPileCoordDao();
    public abstract OutCenterPileResultDao outCenterPileResultDao();
    public abstract OutSidePileCoordDao outSidePileCoordDao();
    public abstract OutLayoutDataDao outLayoutDataDao();
    public abstract OutSubgradeDesignDao outSubgradeDesignDao();
    public abstract MidSuperelevationCalcDao midSuperelevationCalcDao();

    /**
     * volatile ensures that a thread reading the field outside the lock sees a fully built
     * instance, not a partially published one.
     */
    private static volatile WqxtDatabase INSTANCE;

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists. The
     * inner check stops two threads that both saw null from building two databases.
     */
    public static WqxtDatabase get(Context context) {
        if (INSTANCE == null) {
            synchronized (WqxtDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so that the singleton does not hold on to an
                    // activity; any context passed on later calls is ignored.
                    INSTANCE = Room.databaseBuilder(
                                    context.getApplicationContext(),
                                    WqxtDatabase.class,
                                    "wqxt.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        // Every call after the first returns the same instance, whatever context is passed.
        return INSTANCE;
    }
}
