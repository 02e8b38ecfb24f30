/*
 * Opens the SQLite file through ORMLite, creates the six entity tables on first open, and drops
 * then recreates all of them whenever the stored version is lower than DATABASE_VERSION. It also
 * hands out one DAO per entity, built lazily and cached in a field. TCDatabaseManager is the main
 * caller: it reaches these DAOs through getHelper() and uses the two clear methods to empty tables
 * without dropping them.
 */
package com.tf1.conso.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.apiOfferDetails.TCMainShoppingOfferDetail;
import com.tf1.conso.model.courseOfferDetails.TCMainCourseOfferItemDetail;
import com.tf1.conso.model.database.TCCategoryDatabase;
import com.tf1.conso.model.database.TCRetailerDatabase;
import com.tf1.conso.model.offers.TCApiOffer;

import java.sql.SQLException;

/**
 * Database helper which creates and upgrades the database and provides the DAOs for the app.
 */
public class TCDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "os.db";
    /**
     * Raising this number makes Android call onUpgrade on the next open, which wipes every cached
     * row in all six tables.
     */
    private static final int DATABASE_VERSION = 20;

    private static final String TAG = "TCDatabaseHelperTAG";

    /**
     * Each DAO field stays null until its getter first succeeds, and later calls reuse the same
     * DAO.
     */
    private Dao<TCApiOffer, String> TCApiOfferDAO = null;
    private Dao<TCRetailerDatabase, String> TCRetailerDatabaseDAO = null;
    private Dao<TCCategoryDatabase, String> TCCategoryDatabaseDAO = null;
    private Dao<TCRetailer, String> TCRetailersDAO = null;
    private Dao<TCMainShoppingOfferDetail, String> TCShoppingOfferDetailDAO = null;
    private Dao<TCMainCourseOfferItemDetail, String> TCCourseOfferDetailDAO = null;

    public TCDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A failure is only logged, so the app keeps running without the missing tables and later
        // queries on them will fail.
        try {
            createTables(connectionSource);
        } catch (SQLException e) {
            TCDebugLog.d(TAG, "Could not create tables, an exception has occurred: " + e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int previousVersion, int nextVersion) {
        try {
            // The old and new version numbers are ignored, so an upgrade from any earlier version
            // drops and recreates all tables and loses every stored row. Passing true to dropTable
            // ignores errors, so a table that does not exist yet does not stop the rest of the
            // drops.
            clearTables(connectionSource);
            createTables(connectionSource);
        } catch (SQLException e) {
            TCDebugLog.d(TAG, "Could not clear tables, an exception has occurred: " + e);
        }


    }

    /**
     * createTable fails if the table already exists, so this runs only on a fresh database or
     * right after clearTables.
     */
    private void createTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, TCApiOffer.class);
        TableUtils.createTable(connectionSource, TCRetailer.class);
        TableUtils.createTable(connectionSource, TCRetailerDatabase.class);
        TableUtils.createTable(connectionSource, TCCategoryDatabase.class);
        TableUtils.createTable(connectionSource, TCMainShoppingOfferDetail.class);
        TableUtils.createTable(connectionSource, TCMainCourseOfferItemDetail.class);
    }

    private void clearTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.dropTable(connectionSource, TCApiOffer.class, true);
        TableUtils.dropTable(connectionSource, TCRetailer.class, true);
        TableUtils.dropTable(connectionSource, TCRetailerDatabase.class, true);
        TableUtils.dropTable(connectionSource, TCCategoryDatabase.class, true);
        TableUtils.dropTable(connectionSource, TCMainShoppingOfferDetail.class, true);
        TableUtils.dropTable(connectionSource, TCMainCourseOfferItemDetail.class, true);
    }


    /**
     * Each DAO getter follows the same pattern: on a SQLException the trace is printed and null is
     * returned, the field stays null, and the next call tries again. Callers then hit a
     * NullPointerException instead of a SQLException.
     */
    public Dao<TCApiOffer, String> getApiOfferDAO() {
        if (TCApiOfferDAO == null) {
            try {
                TCApiOfferDAO = getDao(TCApiOffer.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return TCApiOfferDAO;
    }

    public Dao<TCRetailer, String> getRetailerDAO() {
        if (TCRetailersDAO == null) {
            try {
                TCRetailersDAO = getDao(TCRetailer.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return TCRetailersDAO;
    }

    public Dao<TCRetailerDatabase, String> getRetailerDatabaseDAO() {
        if (TCRetailerDatabaseDAO == null) {
            try {
                TCRetailerDatabaseDAO = getDao(TCRetailerDatabase.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return TCRetailerDatabaseDAO;
    }

    public Dao<TCCategoryDatabase, String> getCategoryDatabaseDAO() {
        if (TCCategoryDatabaseDAO == null) {
            try {
                TCCategoryDatabaseDAO = getDao(TCCategoryDatabase.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return TCCategoryDatabaseDAO;
    }

    public Dao<TCMainShoppingOfferDetail, String> getShoppingOfferDetailDAO() {
        if (TCShoppingOfferDetailDAO == null) {
            try {
                TCShoppingOfferDetailDAO = getDao(TCMainShoppingOfferDetail.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return TCShoppingOfferDetailDAO;
    }

    public Dao<TCMainCourseOfferItemDetail, String> getCourseOfferDetailDAO() {
        if (TCCourseOfferDetailDAO == null) {
            try {
                TCCourseOfferDetailDAO = getDao(TCMainCourseOfferItemDetail.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return TCCourseOfferDetailDAO;
    }

    /**
     * clearTable deletes every row but keeps the table. connectionSource is the field inherited
     * from OrmLiteSqliteOpenHelper.
     */
    public void clearOfferTable() {
        try {
            TableUtils.clearTable(connectionSource, TCApiOffer.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearRetailersTable() {
        try {
            TableUtils.clearTable(connectionSource, TCRetailer.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
