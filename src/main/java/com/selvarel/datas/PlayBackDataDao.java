/*
 * Maps PlayBackData to the PLAY_BACK_DATA table for greenDAO; each Properties ordinal is the
 * column position in createTable, the cursor offset in readEntity, and one less than the statement
 * index in bindValues. Adding a column means changing all three in step, and existing databases
 * only get it once DaoMaster's SCHEMA_VERSION is raised.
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

/** greenDAO access to the table "PLAY_BACK_DATA". */
public class PlayBackDataDao extends AbstractDao<PlayBackData, Long> {
    public static final String TABLENAME = "PLAY_BACK_DATA";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Channelid = new Property(2, String.class, "channelid", false, "CHANNELID");
    }

    public PlayBackDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // No column is NOT NULL and nothing is unique, so the same channel can be stored more than
        // once.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "\"PLAY_BACK_DATA\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"NAME\" TEXT,\"CHANNELID\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_BACK_DATA\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, PlayBackData entity) {
        // Clears old bindings so a null name or channelid is stored as NULL rather than a value
        // left from the previous row.
        stmt.clearBindings();
        // A null id leaves _id unbound so AUTOINCREMENT assigns it.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getName() != null) stmt.bindString(2, entity.getName());
        if (entity.getChannelid() != null) stmt.bindString(3, entity.getChannelid());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PlayBackData entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected PlayBackData readEntity(Cursor cursor, int offset) {
        PlayBackData entity = new PlayBackData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PlayBackData entity, int offset) {
        // offset is the _id column; name and channelid follow at offset+1 and offset+2.
        entity.setId(readKey(cursor, offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChannelid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(PlayBackData entity, long rowId) {
        // Stores the generated row id in the entity so later update and delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PlayBackData entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean hasKey(PlayBackData entity) {
        // True once inserted or loaded; save then updates instead of inserting.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
