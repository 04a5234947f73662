/*
 * Persists KEY_VALUE objects in the KEY__VALUE table through greenDAO, keyed by the string in its
 * KEY column rather than by a row id. bindValues writes key, key2 and m_values into parameters 1
 * to 3, and readEntity reads columns offset + 0 to offset + 2 in that same order, matching the
 * Properties ordinals. Null fields are left unbound and so are stored as NULL.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class KEY_VALUEDao extends AbstractDao<KEY_VALUE, String> {
   public static final String TABLENAME = "KEY__VALUE";

   public KEY_VALUEDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      String constraint = ifNotExists?"IF NOT EXISTS ":"";
      // KEY is TEXT PRIMARY KEY NOT NULL, so inserting an entity whose key is null fails the
      // constraint, and a plain insert of a key that already exists fails as a duplicate.
      db.execSQL("CREATE TABLE " + constraint + "\"KEY__VALUE\" (\"KEY\" TEXT PRIMARY KEY NOT NULL ,\"KEY2\" TEXT,\"M_VALUES\" TEXT);");
   }

   public static void dropTable(Database db, boolean ifExists) {
      String sql = "DROP TABLE " + (ifExists?"IF EXISTS ":"") + "\"KEY__VALUE\"";
      db.execSQL(sql);
   }

   @Override
   protected final void bindValues(SQLiteStatement stmt, KEY_VALUE entity) {
      // Clearing stale bindings keeps a null key2 or m_values from carrying over the previous
      // entity's value on a reused statement.
      stmt.clearBindings();
      String key = entity.getKey();
      if(key != null) {
         stmt.bindString(1, key);
      }

      String key2 = entity.getKey2();
      if(key2 != null) {
         stmt.bindString(2, key2);
      }

      String m_values = entity.getM_values();
      if(m_values != null) {
         stmt.bindString(3, m_values);
      }

   }

   /**
    * Mirrors the SQLiteStatement overload for greenDAO's Database statement wrapper; both must
    * bind the same positions.
    */
   @Override
   protected final void bindValues(DatabaseStatement stmt, KEY_VALUE entity) {
      stmt.clearBindings();
      String key = entity.getKey();
      if(key != null) {
         stmt.bindString(1, key);
      }

      String key2 = entity.getKey2();
      if(key2 != null) {
         stmt.bindString(2, key2);
      }

      String m_values = entity.getM_values();
      if(m_values != null) {
         stmt.bindString(3, m_values);
      }

   }

   @Override
   public String readKey(Cursor cursor, int offset) {
      return cursor.isNull(offset + 0)?null:cursor.getString(offset + 0);
   }

   @Override
   public KEY_VALUE readEntity(Cursor cursor, int offset) {
      KEY_VALUE entity = new KEY_VALUE(cursor.isNull(offset + 0)?null:cursor.getString(offset + 0), cursor.isNull(offset + 1)?null:cursor.getString(offset + 1), cursor.isNull(offset + 2)?null:cursor.getString(offset + 2));
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, KEY_VALUE entity, int offset) {
      entity.setKey(cursor.isNull(offset + 0)?null:cursor.getString(offset + 0));
      entity.setKey2(cursor.isNull(offset + 1)?null:cursor.getString(offset + 1));
      entity.setM_values(cursor.isNull(offset + 2)?null:cursor.getString(offset + 2));
   }

   /**
    * The key is a text column, not the rowid, so the rowId from the insert is ignored and the
    * entity's own key is returned unchanged.
    */
   @Override
   protected final String updateKeyAfterInsert(KEY_VALUE entity, long rowId) {
      return entity.getKey();
   }

   @Override
   public String getKey(KEY_VALUE entity) {
      return entity != null?entity.getKey():null;
   }

   /**
    * Dereferences entity without a check, so null throws, whereas getKey returns null for a null
    * entity.
    */
   @Override
   public boolean hasKey(KEY_VALUE entity) {
      return entity.getKey() != null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

   /**
    * Ordinal 0, marked as the primary key, maps the key field to column KEY; ordinals follow the
    * binding positions minus one.
    */
   public static class Properties {
      public static final Property Key = new Property(0, String.class, "key", true, "KEY");
      public static final Property Key2 = new Property(1, String.class, "key2", false, "KEY2");
      public static final Property MValues = new Property(2, String.class, "m_values", false, "M_VALUES");
   }
}
