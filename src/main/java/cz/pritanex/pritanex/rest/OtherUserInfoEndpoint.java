/*
 * Fetches one other user's profile with a GET request and turns the JSON reply into a UserInfo.
 * The executor reads the required fields with strict getters, so a missing or mistyped required
 * key raises JSONException, and the result is then unsuccessful with no user set. Optional flags
 * are read only when their keys are present. The language and country lists given to the
 * constructor are shared with the executor: language ids in the reply are matched against the
 * first list, and the country code is turned into a display name through the second.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserInfoEndpoint extends BaseEndpoint {

    /**
     * Known languages matched against the reply's id list; the executor swaps a null here for an
     * empty list on the endpoint itself, so createLanguages can loop without a null check.
     */
    private List<Language> languages;
    /**
     * Known countries for mapping an ISO code to a name; may be null, in which case the raw code
     * is used as the name.
     */
    private List<Country> countries;

    /**
     * Request parameter keys that callers use when filling in the request data.
     */
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_OTHER_USER_ID = "id_user_other";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";

    public OtherUserInfoEndpoint(List<Language> languages, List<Country> countries) {
        this.languages = languages;
        this.countries = countries;
    }

    @Override
    protected String getApiPath() {
        return "/user-info-other.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String content, int code) {
                ExecuteResult result = new ExecuteResult();
                // Success starts true and is cleared only by a JSONException, so on any parsing
                // failure result.result stays unset.
                result.success = true;

                try {
                    JSONObject obj = new JSONObject(content);
                    UserInfo user = new UserInfo();

                    user.setId(obj.getInt("id"));
                    user.setDisplayName(obj.getString("display_name"));
                    user.setCompanyName(obj.getString("c_name"));
                    user.setFirstName(obj.getString("first_name"));
                    user.setLastName(obj.getString("last_name"));
                    user.setCity(obj.getString("city"));
                    user.setStreet(obj.getString("street"));
                    user.setZipCode(obj.getString("zip_code"));
                    user.setSex(obj.getInt("sex"));
                    user.setBirthDate(obj.getString("date_birth"));
                    user.setLangId(obj.getInt("id_lang"));
                    user.setCountry(obj.getString("country"));
                    user.setAccountType(obj.getInt("type"));
                    user.setPhotoURL(obj.getString("photo"));
                    user.setFavourite(obj.getInt("fav"));
                    user.setBlock(obj.getInt("block"));

                    // Absent keys leave the UserInfo default; any count of 1 or more means true,
                    // e.g. has_stories 3 gives true and 0 gives false.
                    if (obj.has("has_stories")) {
                        user.setHasStory(obj.getInt("has_stories") >= 1);
                    }
                    if (obj.has("stories_viewed_by_user")) {
                        user.setPlayedStory(obj.getInt("stories_viewed_by_user") >= 1);
                    }

                    // photo_big is required, but a JSON null can come back as the text "null",
                    // which is turned into a real null so callers can test for a missing big
                    // photo.
                    user.setBigPhotoURL(obj.getString("photo_big"));
                    if (user.getBigPhotoURL().equals("null")) {
                        user.setBigPhotoURL(null);
                    }

                    // Only exactly 1 counts here, unlike the story flags: a value of 2 gives
                    // false.
                    if (obj.has("is_ambassador")){
                        user.setAmbassador(obj.getInt("is_ambassador") == 1);
                    }

                    if (languages == null) {
                        languages = new ArrayList<>();
                    }
                    // id_langs is required; its ids are resolved against the known language list.
                    user.setLanguages(createLanguages(obj.getString("id_langs")));

                    if (countries != null) {
                        boolean isISO = false;

                        // Linear, case-insensitive search on the ISO code where the first match
                        // wins, e.g. "cz" matches a country whose ISO is "CZ".
                        for (Country cnt : countries) {
                            if (cnt.getIso().equalsIgnoreCase(user.getCountry())) {
                                isISO = true;
                                user.setCountryName(cnt.getName());
                                break;
                            }
                        }

                        // With no match the raw code becomes the name, so countryName is always
                        // set when parsing succeeds.
                        if (!isISO) {
                            user.setCountryName(user.getCountry());
                        }

                    } else {
                        user.setCountryName(user.getCountry());
                    }

                    result.result = user;

                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            private List<Language> createLanguages(String data) {
                List<Language> languages = new ArrayList<>();

                data = data.replace("^;+", "");
                data = data.replace(";+$", "");
                // Empty pieces, such as the one before a leading ";", fail Long.valueOf and are
                // dropped by the empty catch below.
                String[] arrLang = data.split(";");
                Long id;

                // The outer loop runs over known languages, so the result follows the known list's
                // order and not the reply's: known [2, 5] and reply ";5;2;" give [2, 5]. A
                // duplicate id in the reply adds the same language twice. The enclosing field is
                // named explicitly because the local list shadows it.
                for (Language lang : OtherUserInfoEndpoint.this.languages) {
                    for (String idStr : arrLang) {
                        try {
                            id = Long.valueOf(idStr);
                            if (lang.getId().equals(id)) {
                                languages.add(lang);
                            }
                        } catch (NumberFormatException e){}

                    }
                }

                return languages;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
