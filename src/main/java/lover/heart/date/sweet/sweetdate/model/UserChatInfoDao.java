/*
 * greenDAO data access object mapping UserChatInfo to USER_CHAT_INFO, six columns from the _id key
 * through LM_LIKE_TIME. The four ArrayList<String> fields are stored as TEXT: they go through
 * ArrayListConverter on write and back on read, while id and lmLikeTime map straight to INTEGER.
 * Properties ordinals, the column order in createTable, cursor offsets and bind indices follow one
 * sequence, with each bind index equal to the ordinal plus one, so changing one means changing
 * all. updateKeyAfterInsert writes the new rowid into the entity after insert.
 */
package lover.heart.date.sweet.sweetdate.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserChatInfoDao extends AbstractDao<UserChatInfo, Long> {

  public static final String TABLENAME = "USER_CHAT_INFO";
  /**
   * One converter per list column; each turns a list into one string for binding and turns that
   * string back into a list when reading.
   */
  private final ArrayListConverter fe_dataConverter = new ArrayListConverter();
  private final ArrayListConverter le_dataConverter = new ArrayListConverter();
  private final ArrayListConverter like_dataConverter = new ArrayListConverter();
  private final ArrayListConverter video_dataConverter = new ArrayListConverter();

  /**
   * Properties of entity UserChatInfo.<br/>
   * Can be used for QueryBuilder and for referencing column names.
   */
  public static class Properties {
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    /**
     * Declared with String.class because the column holds the converted text, not the entity's
     * list type.
     */
    public final static Property Fe_data = new Property(1, String.class, "fe_data", false, "FE_DATA");
    public final static Property Le_data = new Property(2, String.class, "le_data", false, "LE_DATA");
    public final static Property Like_data = new Property(3, String.class, "like_data", false, "LIKE_DATA");
    public final static Property Video_data = new Property(4, String.class, "video_data", false, "VIDEO_DATA");
    /**
     * A Long at ordinal 5, so it is read at offset + 5 and bound at index 6.
     */
    public final static Property LmLikeTime = new Property(5, Long.class, "lmLikeTime", false, "LM_LIKE_TIME");
  }


  public UserChatInfoDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists true an existing table is left as it is; with false, creating over an
    // existing table throws.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    db.execSQL("CREATE TABLE " + constraint + "\"USER_CHAT_INFO\" (" + //
        "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
        "\"FE_DATA\" TEXT," + // 1: fe_data
        "\"LE_DATA\" TEXT," + // 2: le_data
        "\"LIKE_DATA\" TEXT," + // 3: like_data
        "\"VIDEO_DATA\" TEXT," + // 4: video_data
        "\"LM_LIKE_TIME\" INTEGER);"); // 5: lmLikeTime
  }

  /**
   * Drops the underlying database table.
   */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_CHAT_INFO\"";
    db.execSQL(sql);
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, UserChatInfo entity) {
    // Clearing first matters because the statement is reused: a null field leaves its parameter
    // NULL instead of keeping the previous entity's value, so a null list is stored as SQL NULL.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }

    // Every non-null list, including an empty one, is passed to the converter; only a null list
    // skips it and stays NULL.
    java.util.ArrayList<String> fe_data = entity.getFe_data();
    if (fe_data != null) {
      stmt.bindString(2, fe_dataConverter.convertToDatabaseValue(fe_data));
    }

    java.util.ArrayList<String> le_data = entity.getLe_data();
    if (le_data != null) {
      stmt.bindString(3, le_dataConverter.convertToDatabaseValue(le_data));
    }

    java.util.ArrayList<String> like_data = entity.getLike_data();
    if (like_data != null) {
      stmt.bindString(4, like_dataConverter.convertToDatabaseValue(like_data));
    }

    java.util.ArrayList<String> video_data = entity.getVideo_data();
    if (video_data != null) {
      stmt.bindString(5, video_dataConverter.convertToDatabaseValue(video_data));
    }

    // Bound at index 6, one past its property ordinal 5.
    Long lmLikeTime = entity.getLmLikeTime();
    if (lmLikeTime != null) {
      stmt.bindLong(6, lmLikeTime);
    }
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, UserChatInfo entity) {
    // Mirror of the overload above for Android's SQLiteStatement; both overloads have to bind the
    // same indices in the same order.
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }

    java.util.ArrayList<String> fe_data = entity.getFe_data();
    if (fe_data != null) {
      stmt.bindString(2, fe_dataConverter.convertToDatabaseValue(fe_data));
    }

    java.util.ArrayList<String> le_data = entity.getLe_data();
    if (le_data != null) {
      stmt.bindString(3, le_dataConverter.convertToDatabaseValue(le_data));
    }

    java.util.ArrayList<String> like_data = entity.getLike_data();
    if (like_data != null) {
      stmt.bindString(4, like_dataConverter.convertToDatabaseValue(like_data));
    }

    java.util.ArrayList<String> video_data = entity.getVideo_data();
    if (video_data != null) {
      stmt.bindString(5, video_dataConverter.convertToDatabaseValue(video_data));
    }

    Long lmLikeTime = entity.getLmLikeTime();
    if (lmLikeTime != null) {
      stmt.bindLong(6, lmLikeTime);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // Only the key column at offset + 0 is read; the other columns are ignored here.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /**
   * @inheritdoc
   */
  @Override
  public UserChatInfo readEntity(Cursor cursor, int offset) {
    // Arguments follow the constructor's parameter order, which matches the column order. Each
    // column is checked with isNull first, so a NULL cell yields a null field and never reaches
    // the converter.
    UserChatInfo entity = new UserChatInfo( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.isNull(offset + 1) ? null : fe_dataConverter.convertToEntityProperty(cursor.getString(offset + 1)), // fe_data
        cursor.isNull(offset + 2) ? null : le_dataConverter.convertToEntityProperty(cursor.getString(offset + 2)), // le_data
        cursor.isNull(offset + 3) ? null : like_dataConverter.convertToEntityProperty(cursor.getString(offset + 3)), // like_data
        cursor.isNull(offset + 4) ? null : video_dataConverter.convertToEntityProperty(cursor.getString(offset + 4)), // video_data
        cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // lmLikeTime
    );
    return entity;
  }

  /**
   * @inheritdoc
   */
  @Override
  public void readEntity(Cursor cursor, UserChatInfo entity, int offset) {
    // Refreshes an existing instance in place, overwriting every field; fields whose columns are
    // NULL are set to null rather than kept.
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setFe_data(cursor.isNull(offset + 1) ? null : fe_dataConverter.convertToEntityProperty(cursor.getString(offset + 1)));
    entity.setLe_data(cursor.isNull(offset + 2) ? null : le_dataConverter.convertToEntityProperty(cursor.getString(offset + 2)));
    entity.setLike_data(cursor.isNull(offset + 3) ? null : like_dataConverter.convertToEntityProperty(cursor.getString(offset + 3)));
    entity.setVideo_data(cursor.isNull(offset + 4) ? null : video_dataConverter.convertToEntityProperty(cursor.getString(offset + 4)));
    entity.setLmLikeTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
  }

  /**
   * @inheritdoc
   */
  @Override
  protected final Long updateKeyAfterInsert(UserChatInfo entity, long rowId) {
    // Stores the rowid SQLite assigned, so an entity inserted with a null id carries its key
    // afterwards.
    entity.setId(rowId);
    return rowId;
  }

  /**
   * @inheritdoc
   */
  @Override
  public Long getKey(UserChatInfo entity) {
    // A null entity yields a null key instead of an exception.
    if (entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  /**
   * @inheritdoc
   */
  @Override
  public boolean hasKey(UserChatInfo entity) {
    // True only when id is non-null, whether set by the caller or written back by
    // updateKeyAfterInsert.
    return entity.getId() != null;
  }

  /**
   * @inheritdoc
   */
  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }

}
