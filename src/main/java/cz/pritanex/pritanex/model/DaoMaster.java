/*
 * Entry point to the local greenDAO schema: it wraps an open database, registers one configuration
 * per DAO class, and hands out DaoSession objects that own the DAO instances. The static
 * createAllTables and dropAllTables run each DAO's own DDL, and the nested open helpers call them
 * when Android creates or upgrades the database file. The usual flow is to open the database
 * through an OpenHelper subclass, build a DaoMaster from it, then call newSession. The DAO lists
 * here, in DaoSession and in both table loops must name the same classes.
 */
package cz.pritanex.pritanex.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version {@value #SCHEMA_VERSION}): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Stored as the database version by the open helpers; raising it makes Android call onUpgrade
     * on the next open, which in DevOpenHelper wipes all data.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BazzarCategoryDao.createTable(db, ifNotExists);
        BazzarItemDao.createTable(db, ifNotExists);
        BlogItemDao.createTable(db, ifNotExists);
        ChatItemDao.createTable(db, ifNotExists);
        ChatMessageDao.createTable(db, ifNotExists);
        CountryDao.createTable(db, ifNotExists);
        FishDao.createTable(db, ifNotExists);
        FishingDao.createTable(db, ifNotExists);
        GalleryItemDao.createTable(db, ifNotExists);
        GpsItemDao.createTable(db, ifNotExists);
        JoinBlogItemWithLanguagesDao.createTable(db, ifNotExists);
        JoinGpsItemWithLanguagesDao.createTable(db, ifNotExists);
        JoinUserInfoWithLanguagesDao.createTable(db, ifNotExists);
        LanguageDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        SpotCategoryDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BazzarCategoryDao.dropTable(db, ifExists);
        BazzarItemDao.dropTable(db, ifExists);
        BlogItemDao.dropTable(db, ifExists);
        ChatItemDao.dropTable(db, ifExists);
        ChatMessageDao.dropTable(db, ifExists);
        CountryDao.dropTable(db, ifExists);
        FishDao.dropTable(db, ifExists);
        FishingDao.dropTable(db, ifExists);
        GalleryItemDao.dropTable(db, ifExists);
        GpsItemDao.dropTable(db, ifExists);
        JoinBlogItemWithLanguagesDao.dropTable(db, ifExists);
        JoinGpsItemWithLanguagesDao.dropTable(db, ifExists);
        JoinUserInfoWithLanguagesDao.dropTable(db, ifExists);
        LanguageDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        SpotCategoryDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
    }

    /**
     * Wraps a raw Android database in greenDAO's Database interface so the rest of the class works
     * on one type.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass builds a DaoConfig for that DAO class and puts it in daoConfigMap,
        // which newSession passes on; a DAO left out here cannot be looked up by DaoSession.
        super(db, SCHEMA_VERSION);
        registerDaoClass(BazzarCategoryDao.class);
        registerDaoClass(BazzarItemDao.class);
        registerDaoClass(BlogItemDao.class);
        registerDaoClass(ChatItemDao.class);
        registerDaoClass(ChatMessageDao.class);
        registerDaoClass(CountryDao.class);
        registerDaoClass(FishDao.class);
        registerDaoClass(FishingDao.class);
        registerDaoClass(GalleryItemDao.class);
        registerDaoClass(GpsItemDao.class);
        registerDaoClass(JoinBlogItemWithLanguagesDao.class);
        registerDaoClass(JoinGpsItemWithLanguagesDao.class);
        registerDaoClass(JoinUserInfoWithLanguagesDao.class);
        registerDaoClass(LanguageDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(SpotCategoryDao.class);
        registerDaoClass(UserInfoDao.class);
    }

    /**
     * Session identity scope: within one session, loading the same row twice through a DAO returns
     * the cached object instead of a new one.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs for a freshly created database file,
            // where no table exists yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS so a table missing in the old version does not abort the
            // upgrade, then onCreate recreates every table empty; all stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
