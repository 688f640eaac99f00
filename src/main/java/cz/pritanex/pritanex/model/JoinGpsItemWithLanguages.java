/*
 * Holds one link row pairing a GPS item id with a language id, plus the row's own id. All three
 * are boxed, so any of them may be null.
 */
package cz.pritanex.pritanex.model;



/**
 * Join entity (table JOIN_GPS_ITEM_WITH_LANGUAGES) of the languages of a map item.
 */
public class JoinGpsItemWithLanguages {

    private Long id;
    private Long gpsId;
    private Long languageId;

    public JoinGpsItemWithLanguages() {
    }

    public JoinGpsItemWithLanguages(Long id, Long gpsId, Long languageId) {
        this.id = id;
        this.gpsId = gpsId;
        this.languageId = languageId;
    }

    /**
     * Leaves id null, which JoinGpsItemWithLanguagesDao.hasKey reads as not yet stored, so an
     * insert lets the database pick the row id.
     */
    public JoinGpsItemWithLanguages(Long gpsId, Long languageId) {
        this.gpsId = gpsId;
        this.languageId = languageId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGpsId() {
        return this.gpsId;
    }

    public void setGpsId(Long gpsId) {
        this.gpsId = gpsId;
    }

    public Long getLanguageId() {
        return this.languageId;
    }

    public void setLanguageId(Long languageId) {
        this.languageId = languageId;
    }
}
