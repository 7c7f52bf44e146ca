/*
 * Builds a greenDAO session over one database. For each of the three entity DAOs it clones the
 * master's config, gives the clone an identity scope of the requested type, builds the DAO from it
 * and registers it under its entity class. The getters return those same DAO instances for the
 * session's life.
 */
package lover.heart.date.sweet.sweetdate.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity, each with its own copy of the master's DaoConfig and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

  private final DaoConfig chatItemDaoConfig;
  private final DaoConfig userAuthorInfoDaoConfig;
  private final DaoConfig userChatInfoDaoConfig;

  private final ChatItemDao chatItemDao;
  private final UserAuthorInfoDao userAuthorInfoDao;
  private final UserChatInfoDao userChatInfoDao;

  public DaoSession(Database db, IdentityScopeType type,
                    Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
    super(db);

    // Cloning keeps the identity scope on this session's copy, so entities cached here are not
    // shared with other sessions made from the same master map. The get finds an entry because
    // DaoMaster registers all three DAO classes.
    chatItemDaoConfig = daoConfigMap.get(ChatItemDao.class).clone();
    chatItemDaoConfig.initIdentityScope(type);

    userAuthorInfoDaoConfig = daoConfigMap.get(UserAuthorInfoDao.class).clone();
    userAuthorInfoDaoConfig.initIdentityScope(type);

    userChatInfoDaoConfig = daoConfigMap.get(UserChatInfoDao.class).clone();
    userChatInfoDaoConfig.initIdentityScope(type);

    chatItemDao = new ChatItemDao(chatItemDaoConfig, this);
    userAuthorInfoDao = new UserAuthorInfoDao(userAuthorInfoDaoConfig, this);
    userChatInfoDao = new UserChatInfoDao(userChatInfoDaoConfig, this);

    // Registering by entity class lets the session's generic calls, such as insert or load, find
    // the right DAO from an entity object.
    registerDao(ChatItem.class, chatItemDao);
    registerDao(UserAuthorInfo.class, userAuthorInfoDao);
    registerDao(UserChatInfo.class, userChatInfoDao);
  }

  public ChatItemDao getChatItemDao() {
    return chatItemDao;
  }

  public UserAuthorInfoDao getUserAuthorInfoDao() {
    return userAuthorInfoDao;
  }

  public UserChatInfoDao getUserChatInfoDao() {
    return userChatInfoDao;
  }
}
