/*
 * Maps HotBannerBean objects to rows of the HOT_BANNER_BEAN SQLite table through greenDAO's
 * AbstractDao, keyed by a nullable Long row id. createTable and dropTable manage the schema. The
 * two bindValues overloads write an entity's six fields into statement parameters 1 to 6 in column
 * order, and the readEntity overloads read them back from a cursor starting at a column offset.
 * The Properties ordinals 0 to 5 must match that same column order. Booleans are stored as INTEGER
 * 1 or 0, and null fields are left unbound so they are stored as SQL NULL.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class HotBannerBeanDao extends AbstractDao<HotBannerBean, Long> {
   public static final String TABLENAME = "HOT_BANNER_BEAN";

   public HotBannerBeanDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /**
    * With ifNotExists true the statement gains IF NOT EXISTS, so running it against an existing
    * table does nothing instead of failing. Declaring _id as INTEGER PRIMARY KEY makes it the
    * table's rowid, which updateKeyAfterInsert relies on.
    */
   public static void createTable(Database db, boolean ifNotExists) {
      String constraint = ifNotExists?"IF NOT EXISTS ":"";
      db.execSQL("CREATE TABLE " + constraint + "\"HOT_BANNER_BEAN\" (\"_id\" INTEGER PRIMARY KEY ,\"PICTURE\" TEXT,\"URL\" TEXT,\"HIDE_AFTER_CLICKED\" INTEGER,\"HIDE_AFTER_CLOSE\" INTEGER,\"INVISIBLE\" INTEGER);");
   }

   public static void dropTable(Database db, boolean ifExists) {
      String sql = "DROP TABLE " + (ifExists?"IF EXISTS ":"") + "\"HOT_BANNER_BEAN\"";
      db.execSQL(sql);
   }

   /**
    * Parameter positions 1 to 6 must follow the column order in createTable and the Properties
    * ordinals, or values land in the wrong columns.
    */
   @Override
   protected final void bindValues(SQLiteStatement stmt, HotBannerBean entity) {
      // Clearing first matters when a statement is reused: without it, a null field would keep the
      // value bound for the previous entity instead of becoming NULL.
      stmt.clearBindings();
      Long id = entity.getId();
      if(id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String picture = entity.getPicture();
      if(picture != null) {
         stmt.bindString(2, picture);
      }

      String url = entity.getUrl();
      if(url != null) {
         stmt.bindString(3, url);
      }

      Boolean hide_after_clicked = entity.getHide_after_clicked();
      if(hide_after_clicked != null) {
         // true is written as 1 and false as 0; on reading, any nonzero value becomes true.
         stmt.bindLong(4, hide_after_clicked.booleanValue()?1L:0L);
      }

      Boolean hide_after_close = entity.getHide_after_close();
      if(hide_after_close != null) {
         stmt.bindLong(5, hide_after_close.booleanValue()?1L:0L);
      }

      Integer invisible = entity.getInvisible();
      if(invisible != null) {
         stmt.bindLong(6, invisible.intValue());
      }

   }

   /**
    * Same binding as the SQLiteStatement overload, for greenDAO's Database statement wrapper; the
    * two must be changed together.
    */
   @Override
   protected final void bindValues(DatabaseStatement stmt, HotBannerBean entity) {
      stmt.clearBindings();
      Long id = entity.getId();
      if(id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String picture = entity.getPicture();
      if(picture != null) {
         stmt.bindString(2, picture);
      }

      String url = entity.getUrl();
      if(url != null) {
         stmt.bindString(3, url);
      }

      Boolean hide_after_clicked = entity.getHide_after_clicked();
      if(hide_after_clicked != null) {
         stmt.bindLong(4, hide_after_clicked.booleanValue()?1L:0L);
      }

      Boolean hide_after_close = entity.getHide_after_close();
      if(hide_after_close != null) {
         stmt.bindLong(5, hide_after_close.booleanValue()?1L:0L);
      }

      Integer invisible = entity.getInvisible();
      if(invisible != null) {
         stmt.bindLong(6, invisible.intValue());
      }

   }

   /**
    * The offset lets this entity's columns start partway into a wider cursor row; the key sits at
    * offset + 0, and a NULL there gives a null key.
    */
   @Override
   public Long readKey(Cursor cursor, int offset) {
      return cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0));
   }

   /**
    * Columns are read in constructor-argument order. For example, at offset 0 a stored
    * HIDE_AFTER_CLICKED of 1 gives getShort(3) != 0, so TRUE, while a NULL in that column gives
    * null, not false.
    */
   @Override
   public HotBannerBean readEntity(Cursor cursor, int offset) {
      HotBannerBean entity = new HotBannerBean(cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1)?null:cursor.getString(offset + 1), cursor.isNull(offset + 2)?null:cursor.getString(offset + 2), cursor.isNull(offset + 3)?null:Boolean.valueOf(cursor.getShort(offset + 3) != 0), cursor.isNull(offset + 4)?null:Boolean.valueOf(cursor.getShort(offset + 4) != 0), cursor.isNull(offset + 5)?null:Integer.valueOf(cursor.getInt(offset + 5)));
      return entity;
   }

   /**
    * Refills an existing instance in place, with the same column order and null handling as the
    * constructing overload.
    */
   @Override
   public void readEntity(Cursor cursor, HotBannerBean entity, int offset) {
      entity.setId(cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0)));
      entity.setPicture(cursor.isNull(offset + 1)?null:cursor.getString(offset + 1));
      entity.setUrl(cursor.isNull(offset + 2)?null:cursor.getString(offset + 2));
      entity.setHide_after_clicked(cursor.isNull(offset + 3)?null:Boolean.valueOf(cursor.getShort(offset + 3) != 0));
      entity.setHide_after_close(cursor.isNull(offset + 4)?null:Boolean.valueOf(cursor.getShort(offset + 4) != 0));
      entity.setInvisible(cursor.isNull(offset + 5)?null:Integer.valueOf(cursor.getInt(offset + 5)));
   }

   /**
    * Because _id is the rowid, the row id from the insert is the key. It is written back so later
    * updates and deletes find the row; for example, inserting with a null id that gets rowId 7
    * leaves the entity with id 7.
    */
   @Override
   protected final Long updateKeyAfterInsert(HotBannerBean entity, long rowId) {
      entity.setId(Long.valueOf(rowId));
      return Long.valueOf(rowId);
   }

   @Override
   public Long getKey(HotBannerBean entity) {
      return entity != null?entity.getId():null;
   }

   /**
    * Unlike getKey, this dereferences entity directly, so a null entity throws
    * NullPointerException.
    */
   @Override
   public boolean hasKey(HotBannerBean entity) {
      return entity.getId() != null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

   /**
    * Each Property gives the ordinal, Java type, field name, primary-key flag and column name;
    * only Id is marked as the key.
    */
   public static class Properties {
      public static final Property Id = new Property(0, Long.class, "id", true, "_id");
      public static final Property Picture = new Property(1, String.class, "picture", false, "PICTURE");
      public static final Property Url = new Property(2, String.class, "url", false, "URL");
      public static final Property HideAfterClicked = new Property(3, Boolean.class, "hide_after_clicked", false, "HIDE_AFTER_CLICKED");
      public static final Property HideAfterClose = new Property(4, Boolean.class, "hide_after_close", false, "HIDE_AFTER_CLOSE");
      public static final Property Invisible = new Property(5, Integer.class, "invisible", false, "INVISIBLE");
   }
}
