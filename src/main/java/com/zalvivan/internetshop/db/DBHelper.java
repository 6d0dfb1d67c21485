/*
 * Wraps an ORMLite SQLite open helper for the shop database and adds generic helpers that get a
 * Dao for any entity class to create, update, query or delete rows. The four entity tables are
 * created on first open. Most bulk writes take a thread connection, turn autocommit off, process
 * every item and commit; in the finally block endThreadConnection rolls back anything left
 * uncommitted and releases the connection. The data methods catch SQLException, log it and carry
 * on, so a caller learns of a failure only through a null or false return, or not at all.
 * getHelper and releaseHelper share one static cached helper.
 */
package com.zalvivan.internetshop.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.CustomDetailsItem;
import com.zalvivan.internetshop.entities.NetworkBannerItem;
import com.zalvivan.internetshop.entities.ProductDetails;
import com.zalvivan.internetshop.utils.L;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class DBHelper extends OrmLiteSqliteOpenHelper  {

    private static final String DATABASE_NAME = "internet_shop.db";

    /**
     * Raising this version makes SQLite call onUpgrade with the old and new versions instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    private static DBHelper helper;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource){
        try {
            L.e("DBHelper: onCreate");
            // createTableIfNotExists tolerates tables that already exist. Any failure is rethrown
            // unchecked, so opening the database fails instead of carrying on without its tables.
            TableUtils.createTableIfNotExists(connectionSource, CatalogProduct.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductDetails.class);
            TableUtils.createTableIfNotExists(connectionSource, NetworkBannerItem.class);
            TableUtils.createTableIfNotExists(connectionSource, CustomDetailsItem.class);
        } catch (SQLException e) {
            L.e("DBHelper: Can't create database");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * The first call caches the helper; later calls return it without going back to
     * OpenHelperManager, so one releaseHelper pairs with the whole cached lifetime.
     */
    public static DBHelper getHelper(Context context){
        if(helper == null){
            helper = OpenHelperManager.getHelper(context, DBHelper.class);
        }
        return helper;
    }

    public static void releaseHelper() {
        // Drops the OpenHelperManager reference and clears the cache, so the next getHelper
        // obtains a new reference.
        OpenHelperManager.releaseHelper();
        helper = null;
    }

    /**
     * Ends a transaction begun on the thread connection: what was not committed is rolled back,
     * autocommit is turned on again and the connection is released.
     */
    private static <T> void endThreadConnection(Dao<T, Object> dao, DatabaseConnection dbConn) {
        // dbConn is null when getDao or startThreadConnection failed, and when createOrUpdate ran
        // with autocommit on.
        if (dbConn == null) {
            return;
        }
        try {
            // Autocommit is still off only when an exception skipped the commit and reset, so only
            // then is the work undone. After a normal commit autocommit is already back on, and
            // nothing is rolled back.
            if (!dao.isAutoCommit(dbConn)) {
                dao.rollBack(dbConn);
            }
            dao.setAutoCommit(dbConn, true);
            dao.endThreadConnection(dbConn);
        } catch (SQLException e) {
            L.e(e.toString());
        }
    }

    // DELETE FROM TABLE
    // by item
    public <T> void deleteFromTable(T item, Class<T> clazz) {
        try {
            Dao<T, Object> dao = getDao(clazz);
            // A single delete runs in autocommit mode and matches the row by the item's id.
            dao.delete(item);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        }
    }

    // by item collection
    public <T> void deleteFromTable(List<T> list, Class<T> clazz) {
        Dao<T, Object> dao = null;
        DatabaseConnection dbConn = null;
        try {
            dao = getDao(clazz);

            dbConn = dao.startThreadConnection();
            // With autocommit off, all the deletes form one transaction, so a failure partway
            // through leaves the table as it was once endThreadConnection rolls back.
            dao.setAutoCommit(dbConn, false);
            for (T entity : list) {
                dao.delete(entity);
            }
            dao.commit(dbConn);
            dao.setAutoCommit(dbConn, true);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        } finally {
            endThreadConnection(dao, dbConn);
        }

    }

    // by field
    public <T> void deleteByField(List<T> list, String field, Object value, Class<T> clazz) {
        Dao<T, Object> dao = null;
        DatabaseConnection dbConn = null;
        try {
            dao = getDao(clazz);

            dbConn = dao.startThreadConnection();
            dao.setAutoCommit(dbConn, false);
            // For each entity this deletes that row by id and then every row whose field equals
            // value, all in one transaction. An empty list deletes nothing, not even by field.
            DeleteBuilder<T, Object> db = dao.deleteBuilder();
            for (T entity : list) {
                dao.delete(entity);
                db.where().eq(field, value);
                db.delete();
            }
            dao.commit(dbConn);
            dao.setAutoCommit(dbConn, true);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        } finally {
            endThreadConnection(dao, dbConn);
        }

    }

    // CREATE OR IGNORE (if exists - no add one more equals object)
    public <T> void createIfNotExists(Collection<T> list, Class<T> clazz) {
        Dao<T, Object> dao = null;
        DatabaseConnection dbConn = null;
        try {
            dao = getDao(clazz);

            dbConn = dao.startThreadConnection();
            dao.setAutoCommit(dbConn, false);

            for (T entity : list) {
                // ORMLite checks the entity's id first, so an item whose id already exists is
                // skipped, not overwritten.
                dao.createIfNotExists(entity);
            }

            dao.commit(dbConn);
            dao.setAutoCommit(dbConn, true);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        } finally {
            endThreadConnection(dao, dbConn);
        }
    }

    // CREATE
    public <T> void create(Collection<T> list, Class<T> clazz) {
        Dao<T, Object> dao = null;
        DatabaseConnection dbConn = null;
        try {
            dao = getDao(clazz);

            dbConn = dao.startThreadConnection();
            dao.setAutoCommit(dbConn, false);

            for (T entity : list) {
                // create inserts every item. A duplicate id raises SQLException, which stops the
                // loop and, through the rollback, undoes the earlier inserts of this call.
                dao.create(entity);
            }

            dao.commit(dbConn);
            dao.setAutoCommit(dbConn, true);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endThreadConnection(dao, dbConn);
        }

    }

    // CREATE or UPDATE
    // isAutoCommit = false runs all writes in one transaction
    public <T> void createOrUpdate(Collection<T> list, Class<T> clazz, boolean isAutoCommit) {
        Dao<T, Object> dao = null;
        DatabaseConnection dbConn = null;
        try {
            dao = getDao(clazz);

            // With isAutoCommit true, no thread connection is taken and each write commits on its
            // own, so a failure keeps the rows already written.
            if (!isAutoCommit) {
                dbConn = dao.startThreadConnection();
                dao.setAutoCommit(dbConn, false);
            }
            for (T entity : list) {
                L.e("createOrUpdate entity " + entity);
                dao.createOrUpdate(entity);
            }
            if (!isAutoCommit) {
                dao.commit(dbConn);
                dao.setAutoCommit(dbConn, true);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endThreadConnection(dao, dbConn);
        }
    }
    public <T> void createOrUpdate(Collection<T> list, Class<T> clazz) {
        // Defaults to a single transaction for the whole collection.
        createOrUpdate(list, clazz, false);
    }

    /**
     * Runs in autocommit mode; the row is inserted or updated depending on whether its id already
     * exists.
     */
    public <T> void createOrUpdate(T object, Class<T> clazz) {
        try {
            Dao<T, Object> dao = getDao(clazz);
            dao.createOrUpdate(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public <T> boolean isExists(Object id, Class<T> clazz) {
        try {
            Dao<T, Object> dao = getDao(clazz);
            return dao.idExists(id);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
            // A query error reads the same as "does not exist".
            return false;
        }
    }

    public <T> T getItemById(Object id, Class<T> clazz) {
        return getItemById(id, clazz, true);
    }

    public <T> T getItemById(Object id, Class<T> clazz, boolean isObjectCacheNeeded) {
        try {
            Dao<T, Object> dao = getDao(clazz);
            // Dao instances are shared per class, so this cache setting persists for later queries
            // on the same class. Returns null both when no row matches and on error.
            dao.setObjectCache(isObjectCacheNeeded);
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> List<T> getItemsByField(String field, Object value, Class<T> clazz) {
        List<T> list = null;
        try {
            Dao<T, Object> dao = getDao(clazz);
            // Returns null on an SQL error but an empty list when nothing matches, so callers must
            // handle both.
            list = dao.queryForEq(field, value);
            L.e("getItemsByField list "+list);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        }
        return list;
    }

    public <T> void clearTable(Class<T> clazz) {
        try {
            // Removes every row and keeps the table itself.
            TableUtils.clearTable(getConnectionSource(), clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public <T> List<T> getItems(Class<T> clazz) {
        List<T> list = null;
        try {
            Dao<T, Object> dao = getDao(clazz);
            // As with getItemsByField, the result is null on error and empty when the table has no
            // rows.
            list = dao.queryForAll();
            L.e("getItems list "+list);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        }
        return list;
    }
}
