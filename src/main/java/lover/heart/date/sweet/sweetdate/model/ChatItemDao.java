/*
 * Maps ChatItem to the CHAT_ITEM table for greenDAO's AbstractDao. Each column's Properties
 * ordinal serves as its cursor offset, and ordinal plus one as its bind index. bindValues,
 * readEntity and createTable all use that same order, so a new column must be added at the same
 * position in each of them. After an insert, updateKeyAfterInsert writes SQLite's rowid back into
 * the entity's id.
 */
package lover.heart.date.sweet.sweetdate.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access for ChatItem, keyed by the server's message id in column _id. contentModel is
 * not a column.
 */
public class ChatItemDao extends AbstractDao<ChatItem, Long> {

  public static final String TABLENAME = "CHAT_ITEM";

  /**
   * Properties of entity ChatItem.<br/>
   * Can be used for QueryBuilder and for referencing column names.
   */
  public static class Properties {
    /**
     * The ordinals 0 to 6 must match the column order in createTable and the indexes used in
     * bindValues and readEntity.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property ChatId = new Property(1, int.class, "chatId", false, "CHAT_ID");
    public final static Property FromId = new Property(2, String.class, "fromId", false, "FROM_ID");
    public final static Property MsgType = new Property(3, String.class, "msgType", false, "MSG_TYPE");
    public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
    public final static Property SendTime = new Property(5, long.class, "sendTime", false, "SEND_TIME");
    public final static Property DbAuthorId = new Property(6, String.class, "dbAuthorId", false, "DB_AUTHOR_ID");
  }


  public ChatItemDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists true, creating a table that already exists is a no-op instead of an error.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Only CHAT_ID and SEND_TIME are NOT NULL, since they come from primitive fields; the String
    // columns and _id may be NULL.
    db.execSQL("CREATE TABLE " + constraint + "\"CHAT_ITEM\" (" + //
        "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
        "\"CHAT_ID\" INTEGER NOT NULL ," + // 1: chatId
        "\"FROM_ID\" TEXT," + // 2: fromId
        "\"MSG_TYPE\" TEXT," + // 3: msgType
        "\"CONTENT\" TEXT," + // 4: content
        "\"SEND_TIME\" INTEGER NOT NULL ," + // 5: sendTime
        "\"DB_AUTHOR_ID\" TEXT);"); // 6: dbAuthorId
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_ITEM\"";
    db.execSQL(sql);
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, ChatItem entity) {
    // Clearing first matters because a null field is simply not bound. Example: a null fromId
    // leaves parameter 3 unset, so NULL is stored rather than the previous entity's value.
    stmt.clearBindings();

    Long id = entity.getId();
    // A null id leaves _id unbound. Since INTEGER PRIMARY KEY stands for the rowid, SQLite then
    // picks the key on insert.
    if (id != null) {
      stmt.bindLong(1, id);
    }
    stmt.bindLong(2, entity.getChatId());

    String fromId = entity.getFromId();
    if (fromId != null) {
      stmt.bindString(3, fromId);
    }

    String msgType = entity.getMsgType();
    if (msgType != null) {
      stmt.bindString(4, msgType);
    }

    String content = entity.getContent();
    if (content != null) {
      stmt.bindString(5, content);
    }
    stmt.bindLong(6, entity.getSendTime());

    String dbAuthorId = entity.getDbAuthorId();
    if (dbAuthorId != null) {
      stmt.bindString(7, dbAuthorId);
    }
  }

  /**
   * Same binding as above for the plain SQLiteStatement path; both must be changed together.
   */
  @Override
  protected final void bindValues(SQLiteStatement stmt, ChatItem entity) {
    stmt.clearBindings();

    Long id = entity.getId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    stmt.bindLong(2, entity.getChatId());

    String fromId = entity.getFromId();
    if (fromId != null) {
      stmt.bindString(3, fromId);
    }

    String msgType = entity.getMsgType();
    if (msgType != null) {
      stmt.bindString(4, msgType);
    }

    String content = entity.getContent();
    if (content != null) {
      stmt.bindString(5, content);
    }
    stmt.bindLong(6, entity.getSendTime());

    String dbAuthorId = entity.getDbAuthorId();
    if (dbAuthorId != null) {
      stmt.bindString(7, dbAuthorId);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset) {
    // The key is in the first column of the row; NULL gives a null key.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  /** @inheritdoc */
  @Override
  public ChatItem readEntity(Cursor cursor, int offset) {
    // Nullable columns are checked with isNull first. CHAT_ID and SEND_TIME are NOT NULL, so they
    // are read directly.
    ChatItem entity = new ChatItem( //
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getInt(offset + 1), // chatId
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromId
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgType
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
        cursor.getLong(offset + 5), // sendTime
        cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // dbAuthorId
    );
    return entity;
  }

  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, ChatItem entity, int offset) {
    entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setChatId(cursor.getInt(offset + 1));
    entity.setFromId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setMsgType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setSendTime(cursor.getLong(offset + 5));
    entity.setDbAuthorId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
  }

  /** @inheritdoc */
  @Override
  protected final Long updateKeyAfterInsert(ChatItem entity, long rowId) {
    // rowId equals _id here, because _id is an INTEGER PRIMARY KEY.
    entity.setId(rowId);
    return rowId;
  }

  /** @inheritdoc */
  @Override
  public Long getKey(ChatItem entity) {
    if (entity != null) {
      return entity.getId();
    } else {
      return null;
    }
  }

  /** @inheritdoc */
  @Override
  public boolean hasKey(ChatItem entity) {
    // A ChatItem with no id yet counts as unsaved.
    return entity.getId() != null;
  }

  /** @inheritdoc */
  @Override
  protected final boolean isEntityUpdateable() {
    // Returning true lets greenDAO update rows by key after an insert or load.
    return true;
  }

}
