/*
 * Holds one DAO object per entity for a single unit of work over the database. The constructor
 * takes the configuration map built by DaoMaster, clones each entry so this session gets its own
 * identity scope of the requested type, and builds each DAO on its clone with a back reference to
 * the session. It then registers each DAO under its entity class so the base class's generic
 * insert, load and delete calls can find it. The DAO fields are final and set once, and all of
 * them share the one database passed in.
 */
package cz.pritanex.pritanex.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configurations; each carries the identity scope used by
     * the matching DAO below.
     */
    private final DaoConfig bazzarCategoryDaoConfig;
    private final DaoConfig bazzarItemDaoConfig;
    private final DaoConfig blogItemDaoConfig;
    private final DaoConfig chatItemDaoConfig;
    private final DaoConfig chatMessageDaoConfig;
    private final DaoConfig countryDaoConfig;
    private final DaoConfig fishDaoConfig;
    private final DaoConfig fishingDaoConfig;
    private final DaoConfig galleryItemDaoConfig;
    private final DaoConfig gpsItemDaoConfig;
    private final DaoConfig joinBlogItemWithLanguagesDaoConfig;
    private final DaoConfig joinGpsItemWithLanguagesDaoConfig;
    private final DaoConfig joinUserInfoWithLanguagesDaoConfig;
    private final DaoConfig languageDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig spotCategoryDaoConfig;
    private final DaoConfig userInfoDaoConfig;

    /**
     * Created in the constructor from the cloned configs above; the getters hand these out
     * unchanged.
     */
    private final BazzarCategoryDao bazzarCategoryDao;
    private final BazzarItemDao bazzarItemDao;
    private final BlogItemDao blogItemDao;
    private final ChatItemDao chatItemDao;
    private final ChatMessageDao chatMessageDao;
    private final CountryDao countryDao;
    private final FishDao fishDao;
    private final FishingDao fishingDao;
    private final GalleryItemDao galleryItemDao;
    private final GpsItemDao gpsItemDao;
    private final JoinBlogItemWithLanguagesDao joinBlogItemWithLanguagesDao;
    private final JoinGpsItemWithLanguagesDao joinGpsItemWithLanguagesDao;
    private final JoinUserInfoWithLanguagesDao joinUserInfoWithLanguagesDao;
    private final LanguageDao languageDao;
    private final NotificationDao notificationDao;
    private final SpotCategoryDao spotCategoryDao;
    private final UserInfoDao userInfoDao;

    /**
     * daoConfigMap must hold an entry for each DAO class read below; a missing one makes get
     * return null and the following clone throw a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps db and the entity-to-DAO map that registerDao fills at the end.
        super(db);

        // Cloned rather than used directly because the map belongs to DaoMaster and is shared by
        // every session it creates. initIdentityScope on the clone gives this session its own
        // cache, so two sessions opened with IdentityScopeType.Session each return their own
        // object for the same row.
        bazzarCategoryDaoConfig = daoConfigMap.get(BazzarCategoryDao.class).clone();
        bazzarCategoryDaoConfig.initIdentityScope(type);

        bazzarItemDaoConfig = daoConfigMap.get(BazzarItemDao.class).clone();
        bazzarItemDaoConfig.initIdentityScope(type);

        blogItemDaoConfig = daoConfigMap.get(BlogItemDao.class).clone();
        blogItemDaoConfig.initIdentityScope(type);

        chatItemDaoConfig = daoConfigMap.get(ChatItemDao.class).clone();
        chatItemDaoConfig.initIdentityScope(type);

        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.initIdentityScope(type);

        countryDaoConfig = daoConfigMap.get(CountryDao.class).clone();
        countryDaoConfig.initIdentityScope(type);

        fishDaoConfig = daoConfigMap.get(FishDao.class).clone();
        fishDaoConfig.initIdentityScope(type);

        fishingDaoConfig = daoConfigMap.get(FishingDao.class).clone();
        fishingDaoConfig.initIdentityScope(type);

        galleryItemDaoConfig = daoConfigMap.get(GalleryItemDao.class).clone();
        galleryItemDaoConfig.initIdentityScope(type);

        gpsItemDaoConfig = daoConfigMap.get(GpsItemDao.class).clone();
        gpsItemDaoConfig.initIdentityScope(type);

        joinBlogItemWithLanguagesDaoConfig = daoConfigMap.get(JoinBlogItemWithLanguagesDao.class).clone();
        joinBlogItemWithLanguagesDaoConfig.initIdentityScope(type);

        joinGpsItemWithLanguagesDaoConfig = daoConfigMap.get(JoinGpsItemWithLanguagesDao.class).clone();
        joinGpsItemWithLanguagesDaoConfig.initIdentityScope(type);

        joinUserInfoWithLanguagesDaoConfig = daoConfigMap.get(JoinUserInfoWithLanguagesDao.class).clone();
        joinUserInfoWithLanguagesDaoConfig.initIdentityScope(type);

        languageDaoConfig = daoConfigMap.get(LanguageDao.class).clone();
        languageDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        spotCategoryDaoConfig = daoConfigMap.get(SpotCategoryDao.class).clone();
        spotCategoryDaoConfig.initIdentityScope(type);

        // Each clone-and-scope pair is independent of the others; it only has to run before the
        // constructor call that uses its config.
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is cloned and scoped, since each DAO takes its
        // identity scope from the config it receives; passing this lets a DAO reach the session.
        bazzarCategoryDao = new BazzarCategoryDao(bazzarCategoryDaoConfig, this);
        bazzarItemDao = new BazzarItemDao(bazzarItemDaoConfig, this);
        blogItemDao = new BlogItemDao(blogItemDaoConfig, this);
        chatItemDao = new ChatItemDao(chatItemDaoConfig, this);
        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);
        countryDao = new CountryDao(countryDaoConfig, this);
        fishDao = new FishDao(fishDaoConfig, this);
        fishingDao = new FishingDao(fishingDaoConfig, this);
        galleryItemDao = new GalleryItemDao(galleryItemDaoConfig, this);
        gpsItemDao = new GpsItemDao(gpsItemDaoConfig, this);
        joinBlogItemWithLanguagesDao = new JoinBlogItemWithLanguagesDao(joinBlogItemWithLanguagesDaoConfig, this);
        joinGpsItemWithLanguagesDao = new JoinGpsItemWithLanguagesDao(joinGpsItemWithLanguagesDaoConfig, this);
        joinUserInfoWithLanguagesDao = new JoinUserInfoWithLanguagesDao(joinUserInfoWithLanguagesDaoConfig, this);
        languageDao = new LanguageDao(languageDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        spotCategoryDao = new SpotCategoryDao(spotCategoryDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        // Maps each entity class to its DAO so generic session methods such as insert(entity) or
        // load(Class, key) pick the right DAO from the object's class; an entity class not
        // registered here cannot go through those methods.
        registerDao(BazzarCategory.class, bazzarCategoryDao);
        registerDao(BazzarItem.class, bazzarItemDao);
        registerDao(BlogItem.class, blogItemDao);
        registerDao(ChatItem.class, chatItemDao);
        registerDao(ChatMessage.class, chatMessageDao);
        registerDao(Country.class, countryDao);
        registerDao(Fish.class, fishDao);
        registerDao(Fishing.class, fishingDao);
        registerDao(GalleryItem.class, galleryItemDao);
        registerDao(GpsItem.class, gpsItemDao);
        registerDao(JoinBlogItemWithLanguages.class, joinBlogItemWithLanguagesDao);
        registerDao(JoinGpsItemWithLanguages.class, joinGpsItemWithLanguagesDao);
        registerDao(JoinUserInfoWithLanguages.class, joinUserInfoWithLanguagesDao);
        registerDao(Language.class, languageDao);
        registerDao(Notification.class, notificationDao);
        registerDao(SpotCategory.class, spotCategoryDao);
        registerDao(UserInfo.class, userInfoDao);
    }
    
    /**
     * Each getter returns the DAO built in the constructor, never a new one, so repeated calls
     * within a session share the same identity cache.
     */
    public BazzarCategoryDao getBazzarCategoryDao() {
        return bazzarCategoryDao;
    }

    public BazzarItemDao getBazzarItemDao() {
        return bazzarItemDao;
    }

    public BlogItemDao getBlogItemDao() {
        return blogItemDao;
    }

    public ChatItemDao getChatItemDao() {
        return chatItemDao;
    }

    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public CountryDao getCountryDao() {
        return countryDao;
    }

    public FishDao getFishDao() {
        return fishDao;
    }

    public FishingDao getFishingDao() {
        return fishingDao;
    }

    public GalleryItemDao getGalleryItemDao() {
        return galleryItemDao;
    }

    public GpsItemDao getGpsItemDao() {
        return gpsItemDao;
    }

    public JoinBlogItemWithLanguagesDao getJoinBlogItemWithLanguagesDao() {
        return joinBlogItemWithLanguagesDao;
    }

    public JoinGpsItemWithLanguagesDao getJoinGpsItemWithLanguagesDao() {
        return joinGpsItemWithLanguagesDao;
    }

    public JoinUserInfoWithLanguagesDao getJoinUserInfoWithLanguagesDao() {
        return joinUserInfoWithLanguagesDao;
    }

    public LanguageDao getLanguageDao() {
        return languageDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public SpotCategoryDao getSpotCategoryDao() {
        return spotCategoryDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
