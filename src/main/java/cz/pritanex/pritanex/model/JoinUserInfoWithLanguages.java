/*
 * Holds one link row pairing a user id with a language id, plus the row's own id. All three are
 * boxed, so any of them can be null.
 */
package cz.pritanex.pritanex.model;



/**
 * Join entity (table JOIN_USER_INFO_WITH_LANGUAGES) of the languages a user speaks.
 */
public class JoinUserInfoWithLanguages {

    private Long id;
    private Long userId;
    private Long languageId;

    public JoinUserInfoWithLanguages() {
    }

    public JoinUserInfoWithLanguages(Long id, Long userId, Long languageId) {
        this.id = id;
        this.userId = userId;
        this.languageId = languageId;
    }

    /**
     * Leaves id null, which JoinUserInfoWithLanguagesDao.hasKey treats as not stored yet, so an
     * insert lets the database choose the row id.
     */
    public JoinUserInfoWithLanguages(Long userId, Long languageId) {
        this.userId = userId;
        this.languageId = languageId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getLanguageId() {
        return this.languageId;
    }

    public void setLanguageId(Long languageId) {
        this.languageId = languageId;
    }
}
