/*
 * Keeps a local SQLite database of four tables (languages, countries, fish, fishing) and reads
 * each back as a list of model objects sorted by its order column. A static counter tracks
 * constructed helpers, so close releases the database only when every helper has called it. A
 * schema change drops and recreates all four tables. Clearing comes in two forms: clear empties
 * these tables synchronously, while clearAll wipes the DaoSession's entities on a background
 * thread.
 */
package cz.pritanex.pritanex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.DaoSession;
import cz.pritanex.pritanex.model.Fish;
import cz.pritanex.pritanex.model.Fishing;
import cz.pritanex.pritanex.model.Language;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    private static final String TABLE_LANGUAGES = "languages";
    private static final String TABLE_COUNTRIES = "countries";
    private static final String TABLE_FISH = "fish";
    private static final String TABLE_FISHING = "fishing";

    private static final String KEY_LANG_ID = "id";
    private static final String KEY_LANG_CODE = "code";
    private static final String KEY_LANG_ISO = "iso";
    /**
     * The order columns are named _order because plain order would clash with the SQL keyword in
     * the ORDER BY queries; they drive sorting but are never copied into the models.
     */
    private static final String KEY_LANG_ORDER = "_order";
    private static final String KEY_LANG_NAME = "name";

    private static final String KEY_COUNTRY_ID = "id";
    private static final String KEY_COUNTRY_ISO = "iso";
    private static final String KEY_COUNTRY_ORDER = "_order";
    private static final String KEY_COUNTRY_NAME = "name";

    private static final String KEY_FISH_ID = "id";
    private static final String KEY_FISH_TYPE = "type";
    private static final String KEY_FISH_ORDER = "_order";
    private static final String KEY_FISH_NAME = "name";

    private static final String KEY_FISHING_ID = "id";
    private static final String KEY_FISHING_ORDER = "_order";
    private static final String KEY_FISHING_NAME = "name";

    private static final String DB_NAME = "fish.db";
    /**
     * Raising this makes the platform call onUpgrade on existing installs, which discards every
     * stored row.
     */
    private static final int DB_VERSION = 3;

    /**
     * Constructions minus close calls; it is static, so all instances share it.
     */
    private static int instances;

    /**
     * Private, so helpers can only be built from within this class; each construction raises the
     * shared count.
     */
    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        instances++;
    }

    @Override
    public synchronized void close() {
        instances--;
        // Only the close that brings the count to zero actually closes the database. With two
        // helpers, the first close leaves the count at 1 and the database open.
        if (instances == 0) {
            super.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Id columns declared integer primary key become SQLite rowid aliases, so rows inserted
        // without an id get one assigned.
        String CREATE_LANG_TABLE = "CREATE TABLE " + TABLE_LANGUAGES + " (" +
                KEY_LANG_ID + " integer primary key, " +
                KEY_LANG_CODE + " text, " +
                KEY_LANG_ISO + " text, " +
                KEY_LANG_ORDER + " integer, " +
                KEY_LANG_NAME + " text)";
        db.execSQL(CREATE_LANG_TABLE);

        String CREATE_COUNTRY_TABLE = "CREATE TABLE " + TABLE_COUNTRIES + " (" +
                KEY_COUNTRY_ID + " integer primary key, " +
                KEY_COUNTRY_ISO + " text, " +
                KEY_COUNTRY_ORDER + " integer, " +
                KEY_COUNTRY_NAME + " text)";
        db.execSQL(CREATE_COUNTRY_TABLE);

        String CREATE_FISH_TABLE = "CREATE TABLE " + TABLE_FISH + " (" +
                KEY_FISH_ID + " integer primary key, " +
                KEY_FISH_TYPE + " integer, " +
                KEY_FISH_ORDER + " integer, " +
                KEY_FISH_NAME + " text)";
        db.execSQL(CREATE_FISH_TABLE);

        String CREATE_FISHING_TABLE = "CREATE TABLE " + TABLE_FISHING + " (" +
                KEY_FISHING_ID + " integer primary key, " +
                KEY_FISHING_ORDER + " integer, " +
                KEY_FISHING_NAME + " text)";
        db.execSQL(CREATE_FISHING_TABLE);
    }

    /**
     * Ignores both version numbers: every table is dropped along with its rows and recreated empty
     * by onCreate, so data must be reloaded afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FISH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FISHING);
        // Create tables again
        onCreate(db);
    }

    /**
     * Deletes all rows but keeps the tables, on the calling thread; being synchronized, it cannot
     * interleave with the read methods on the same helper.
     */
    public synchronized void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_LANGUAGES);
        db.execSQL("DELETE FROM " + TABLE_COUNTRIES);
        db.execSQL("DELETE FROM " + TABLE_FISH);
        db.execSQL("DELETE FROM " + TABLE_FISHING);
    }

    public synchronized List<Language> getLanguages() {
        List<Language> result = new ArrayList<>();
        // Rows come back sorted by _order; on an empty table moveToFirst returns false, so the
        // result is an empty list, not null.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_LANGUAGES + " ORDER BY " + KEY_LANG_ORDER, null);
        if (cursor.moveToFirst()) {
            do {
                Language language = new Language();
                // Columns are looked up by name, so the column order of SELECT * does not matter.
                language.setId(cursor.getLong(cursor.getColumnIndex(KEY_LANG_ID)));
                language.setCode(cursor.getString(cursor.getColumnIndex(KEY_LANG_CODE)));
                language.setIso(cursor.getString(cursor.getColumnIndex(KEY_LANG_ISO)));
                language.setName(cursor.getString(cursor.getColumnIndex(KEY_LANG_NAME)));
                result.add(language);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public synchronized List<Country> getCountries() {
        List<Country> result = new ArrayList<>();
        // Same pattern as getLanguages: sorted by _order, with an empty list when there are no
        // rows.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_COUNTRIES + " ORDER BY " + KEY_COUNTRY_ORDER, null);
        if (cursor.moveToFirst()) {
            do {
                Country country = new Country();
                country.setId(cursor.getLong(cursor.getColumnIndex(KEY_COUNTRY_ID)));
                country.setIso(cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_ISO)));
                country.setName(cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_NAME)));
                result.add(country);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public synchronized List<Fish> getFish() {
        List<Fish> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_FISH + " ORDER BY " + KEY_FISH_ORDER, null);
        if (cursor.moveToFirst()) {
            do {
                Fish fish = new Fish();
                fish.setId(cursor.getLong(cursor.getColumnIndex(KEY_FISH_ID)));
                fish.setType(cursor.getInt(cursor.getColumnIndex(KEY_FISH_TYPE)));
                fish.setName(cursor.getString(cursor.getColumnIndex(KEY_FISH_NAME)));
                result.add(fish);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    public synchronized List<Fishing> getFishings() {
        List<Fishing> result = new ArrayList<>();
        // Only id and name are carried into the Fishing model.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_FISHING + " ORDER BY " + KEY_FISHING_ORDER, null);
        if (cursor.moveToFirst()) {
            do {
                Fishing fishing = new Fishing();
                fishing.setId(cursor.getLong(cursor.getColumnIndex(KEY_FISHING_ID)));
                fishing.setName(cursor.getString(cursor.getColumnIndex(KEY_FISHING_NAME)));
                result.add(fishing);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Starts a new thread and returns at once, so the caller gets no signal when deletion ends,
     * and reads made right afterwards may still see data. It goes through the DaoSession's DAOs,
     * not this helper's database.
     */
    public static void clearAll(DaoSession daoSession) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The deleteAll calls run one after another on that thread; an uncaught exception
                // ends the thread and skips the remaining ones.
                daoSession.getCountryDao().deleteAll();
                daoSession.getFishDao().deleteAll();
                daoSession.getFishingDao().deleteAll();
                daoSession.getLanguageDao().deleteAll();
                daoSession.getGalleryItemDao().deleteAll();
                daoSession.getBlogItemDao().deleteAll();
                daoSession.getUserInfoDao().deleteAll();
                daoSession.getJoinBlogItemWithLanguagesDao().deleteAll();
                daoSession.getJoinUserInfoWithLanguagesDao().deleteAll();
                daoSession.getChatItemDao().deleteAll();
                daoSession.getChatMessageDao().deleteAll();
            }
        });
        thread.start();
    }
}
