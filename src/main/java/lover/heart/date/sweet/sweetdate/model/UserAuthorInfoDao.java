/*
 * greenDAO data access object for UserAuthorInfo rows in USER_AUTHOR_INFO, whose only column is
 * the _id key. The static createTable has to run before this DAO reads or writes, since every
 * query targets that table. bindValues writes an entity into a reused statement for insert or
 * update, and readEntity and readKey rebuild it from a cursor. After an insert,
 * updateKeyAfterInsert copies the new row id back into the entity.
 */
package lover.heart.date.sweet.sweetdate.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserAuthorInfoDao extends AbstractDao<UserAuthorInfo, Long> {

  public static final String TABLENAME = "USER_AUTHOR_INFO";

  /**
   * Properties of entity UserAuthorInfo.<br/>
   * Can be used for QueryBuilder and for referencing column names.
   */
  public static class Properties {
    /**
     * Ordinal 0 ties this property to cursor offset 0 and to bind index 1, because statement
     * parameters count from 1.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
  }


  public UserAuthorInfoDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing on
    // an existing table; with false it throws if the table already exists.
    String constraint = ifNotExists? "IF NOT EXISTS ": "";
    db.execSQL("CREATE TABLE " + constraint + "\"USER_AUTHOR_INFO\" (" + //
        "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_AUTHOR_INFO\"";
    db.execSQL(sql);
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, UserAuthorInfo entity) {
    // Bindings are cleared first because the statement is reused between entities. A null id then
    // leaves parameter 1 as NULL, and SQLite assigns a fresh rowid to the INTEGER PRIMARY KEY on
    // insert.
    stmt.clearBindings();
 
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, UserAuthorInfo entity) {
    // Same binding as the DatabaseStatement overload, for Android's own statement type.
    stmt.clearBindings();
 
    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // offset is where this entity's columns begin in the cursor row, so the same reader works when
    // they follow other columns in a joined query.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

  /** @inheritdoc */
  @Override
  public UserAuthorInfo readEntity(Cursor cursor, int offset) {
    UserAuthorInfo entity = new UserAuthorInfo( //
      cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
    );
    return entity;
  }
     
  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, UserAuthorInfo entity, int offset) {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
   }
    
  /** @inheritdoc */
  @Override
  protected final Long updateKeyAfterInsert(UserAuthorInfo entity, long rowId) {
    // Writes the generated rowid back so the entity carries its key after insert; for example, a
    // first insert into an empty table sets id to 1.
    entity.setId(rowId);
    return rowId;
  }
  
  /** @inheritdoc */
  @Override
  public Long getKey(UserAuthorInfo entity) {
    if(entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  /** @inheritdoc */
  @Override    
  public boolean hasKey(UserAuthorInfo entity) {
    // True once the entity has an id, whether set by the caller or written back after insert.
    return entity.getId() != null;
  }

  /** @inheritdoc */
  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
  
}
