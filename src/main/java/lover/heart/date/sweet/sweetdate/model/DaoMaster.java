package lover.heart.date.sweet.sweetdate.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's greenDAO schema (version 1): the CHAT_ITEM, USER_AUTHOR_INFO and
 * USER_CHAT_INFO tables.
 */
public class DaoMaster extends AbstractDaoMaster {
  public static final int SCHEMA_VERSION = 1;

  /** Creates underlying database table using DAOs. */
  public static void createAllTables(Database db, boolean ifNotExists) {
    ChatItemDao.createTable(db, ifNotExists);
    UserAuthorInfoDao.createTable(db, ifNotExists);
    UserChatInfoDao.createTable(db, ifNotExists);
  }

  /** Drops underlying database table using DAOs. */
  public static void dropAllTables(Database db, boolean ifExists) {
    ChatItemDao.dropTable(db, ifExists);
    UserAuthorInfoDao.dropTable(db, ifExists);
    UserChatInfoDao.dropTable(db, ifExists);
  }

  public DaoMaster(SQLiteDatabase db) {
    this(new StandardDatabase(db));
  }

  public DaoMaster(Database db) {
    super(db, SCHEMA_VERSION);
    registerDaoClass(ChatItemDao.class);
    registerDaoClass(UserAuthorInfoDao.class);
    registerDaoClass(UserChatInfoDao.class);
  }

  @Override
  public DaoSession newSession() {
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  @Override
  public DaoSession newSession(IdentityScopeType type) {
    return new DaoSession(db, type, daoConfigMap);
  }

  /** Creates the tables of the current schema when the database file is new. */
  public static abstract class OpenHelper extends DatabaseOpenHelper {
    public OpenHelper(Context context, String name) {
      super(context, name, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(Database db) {
      createAllTables(db, false);
    }
  }

  /** WARNING: Drops all tables on Upgrade! Use only during development. */
  public static class DevOpenHelper extends OpenHelper {
    public DevOpenHelper(Context context, String name) {
      super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
      dropAllTables(db, true);
      onCreate(db);
    }
  }
}
