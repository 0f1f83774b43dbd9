/*
 * Maps GLangParam objects to rows of GLANG_PARAM for greenDAO: the property ordinals, the CREATE
 * TABLE column order, the bind positions and the cursor offsets all follow one order, _id, CODE,
 * LANG. Inserts bind an object into a row, and reads turn a cursor row back into an object.
 */
package com.garnonix.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garnonix.db.datas.GLangParam;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO access to the table "GLANG_PARAM". */
public class GLangParamDao extends AbstractDao<GLangParam, Long> {
    public static final String TABLENAME = "GLANG_PARAM";

    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make _id the key that greenDAO reads and writes
         * through getKey and updateKeyAfterInsert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Lang = new Property(2, String.class, "lang", false, "LANG");
    }

    public GLangParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // AUTOINCREMENT lets SQLite pick the id when _id is left unbound.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "\"GLANG_PARAM\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"CODE\" TEXT,\"LANG\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GLANG_PARAM\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, GLangParam entity) {
        stmt.clearBindings();
        // Bind positions are 1-based, one past the ordinal; a null field stays unbound after
        // clearBindings and is stored as NULL, and a null id lets SQLite assign one.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getCode() != null) stmt.bindString(2, entity.getCode());
        if (entity.getLang() != null) stmt.bindString(3, entity.getLang());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GLangParam entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads back as null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected GLangParam readEntity(Cursor cursor, int offset) {
        GLangParam entity = new GLangParam();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, GLangParam entity, int offset) {
        // offset is the cursor index of _id, so CODE is at offset + 1; with offset 0, LANG is read
        // from column 2.
        entity.setId(readKey(cursor, offset));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(GLangParam entity, long rowId) {
        // Writes the new row id into the object so a later update or delete finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GLangParam entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean hasKey(GLangParam entity) {
        // An object without an id has never been stored.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
