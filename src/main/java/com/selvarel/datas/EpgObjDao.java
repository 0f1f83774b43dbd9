/*
 * Maps EpgObj to the EPG_OBJ table for greenDAO: Properties gives each field an ordinal that is
 * both its column position in createTable and its cursor offset in readEntity, and bindValues uses
 * ordinal plus one as the statement index. A column added to one of these must be added at the
 * same place in all three.
 */
package com.selvarel.datas;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO access to the table "EPG_OBJ". */
public class EpgObjDao extends AbstractDao<EpgObj, Long> {
    public static final String TABLENAME = "EPG_OBJ";

    public static class Properties {
        /**
         * Only Id is the primary key (fourth argument true), stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ForeId = new Property(1, String.class, "foreId", false, "FORE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property PlayTimestamp = new Property(3, long.class, "playTimestamp", false, "PLAY_TIMESTAMP");
        public final static Property EndTimestamp = new Property(4, long.class, "endTimestamp", false, "END_TIMESTAMP");
        public final static Property ShowPlayTime = new Property(5, String.class, "showPlayTime", false, "SHOW_PLAY_TIME");
        public final static Property ShowEndTime = new Property(6, String.class, "showEndTime", false, "SHOW_END_TIME");
    }

    public EpgObjDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The timestamp columns are NOT NULL, matching the primitive long fields that bindValues
        // always binds; the text columns accept NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"EPG_OBJ\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"FORE_ID\" TEXT,\"TITLE\" TEXT,\"PLAY_TIMESTAMP\" INTEGER NOT NULL,\"END_TIMESTAMP\" INTEGER NOT NULL,"
                + "\"SHOW_PLAY_TIME\" TEXT,\"SHOW_END_TIME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EPG_OBJ\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, EpgObj entity) {
        // Clearing first matters because a null field is skipped rather than bound, so it must not
        // keep a value from the previous entity that used this cached statement.
        stmt.clearBindings();
        // A null id stays unbound, so SQLite's AUTOINCREMENT picks the key on insert.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getForeId() != null) stmt.bindString(2, entity.getForeId());
        if (entity.getTitle() != null) stmt.bindString(3, entity.getTitle());
        stmt.bindLong(4, entity.getPlayTimestamp());
        stmt.bindLong(5, entity.getEndTimestamp());
        if (entity.getShowPlayTime() != null) stmt.bindString(6, entity.getShowPlayTime());
        if (entity.getShowEndTime() != null) stmt.bindString(7, entity.getShowEndTime());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EpgObj entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is the _id column; the other columns follow at offset+1 to offset+6, so a query
        // can place this entity anywhere in the row.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected EpgObj readEntity(Cursor cursor, int offset) {
        EpgObj entity = new EpgObj();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, EpgObj entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setForeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Primitive columns are read without a null check; the NOT NULL schema guarantees a value.
        entity.setPlayTimestamp(cursor.getLong(offset + 3));
        entity.setEndTimestamp(cursor.getLong(offset + 4));
        entity.setShowPlayTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShowEndTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(EpgObj entity, long rowId) {
        // Writes the new row id back so the entity can then be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(EpgObj entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean hasKey(EpgObj entity) {
        // greenDAO's save uses this to choose update over insert: an entity with an id is updated.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
