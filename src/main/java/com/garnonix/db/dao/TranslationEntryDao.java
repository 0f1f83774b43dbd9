/*
 * Stores and reads TranslationEntry objects in TRANSLATION_ENTRY through greenDAO. One column
 * order, _id, SRC_TEXT, SRC_LANG, DST_LANG, TRANSLATION_TEXT, links the property ordinals, the
 * table definition, the statement bind positions and the cursor offsets, so a change to one must
 * be made in all. greenDAO calls these methods on insert, load and update.
 */
package com.garnonix.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garnonix.db.datas.TranslationEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO access to the table "TRANSLATION_ENTRY". */
public class TranslationEntryDao extends AbstractDao<TranslationEntry, Long> {
    public static final String TABLENAME = "TRANSLATION_ENTRY";

    public static class Properties {
        /**
         * The key property; getKey, hasKey and updateKeyAfterInsert all work through the id field
         * it names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcText = new Property(1, String.class, "srcText", false, "SRC_TEXT");
        public final static Property SrcLang = new Property(2, String.class, "srcLang", false, "SRC_LANG");
        public final static Property DstLang = new Property(3, String.class, "dstLang", false, "DST_LANG");
        public final static Property TranslationText = new Property(4, String.class, "translationText", false, "TRANSLATION_TEXT");
    }

    public TranslationEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // No column is unique, so saving the same source text twice keeps two rows.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"TRANSLATION_ENTRY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"SRC_TEXT\" TEXT,\"SRC_LANG\" TEXT,\"DST_LANG\" TEXT,\"TRANSLATION_TEXT\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSLATION_ENTRY\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, TranslationEntry entity) {
        stmt.clearBindings();
        // Positions run from 1: TRANSLATION_TEXT, ordinal 4, binds at 5. clearBindings comes first
        // because a reused statement would otherwise keep the previous entity's value where this
        // one has null.
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getSrcText() != null) stmt.bindString(2, entity.getSrcText());
        if (entity.getSrcLang() != null) stmt.bindString(3, entity.getSrcLang());
        if (entity.getDstLang() != null) stmt.bindString(4, entity.getDstLang());
        if (entity.getTranslationText() != null) stmt.bindString(5, entity.getTranslationText());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TranslationEntry entity) {
        // Wraps the platform statement so both overloads share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected TranslationEntry readEntity(Cursor cursor, int offset) {
        TranslationEntry entity = new TranslationEntry();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, TranslationEntry entity, int offset) {
        // Columns are read at offset plus the ordinal, so with offset 0 SRC_LANG comes from column
        // 2; each NULL column becomes a null field.
        entity.setId(readKey(cursor, offset));
        entity.setSrcText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSrcLang(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDstLang(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTranslationText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(TranslationEntry entity, long rowId) {
        // GarnoNix creates entries with a null id, so this is where an inserted entry learns its
        // row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(TranslationEntry entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean hasKey(TranslationEntry entity) {
        // A null id means the entry has not yet been inserted.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Rows may be updated in place through their key.
        return true;
    }
}
