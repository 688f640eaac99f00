/*
 * Loads the signed-in user's profile as one JSON object and maps it to UserInfo. Besides copying
 * fields, the executor normalizes the raw language list. It also finds a readable country name by
 * matching the user's country code against the country list given at construction, and falls back
 * to the raw code when that fails. Any missing required key fails the whole call with success
 * false.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggedUserInfoEndpoint extends BaseEndpoint {
    public static final String DATA_USER_ID = "id_user";

    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";

    /**
     * May be null, in which case no lookup is done and the raw country code is used as the name.
     */
    private List<Country> countries;

    public LoggedUserInfoEndpoint(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        return "/user-info.php";
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String json, int status) {
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    UserInfo user = new UserInfo();
                    // Every key read with getInt or getString below is required; a missing key or
                    // wrong type throws JSONException and ends the parse.
                    user.setId(jsonObject.getInt("id"));
                    user.setDisplayName(jsonObject.getString("display_name"));
                    user.setCompanyName(jsonObject.getString("c_name"));
                    user.setCompanyId(jsonObject.getString("c_id"));
                    user.setFirstName(jsonObject.getString("first_name"));
                    user.setLastName(jsonObject.getString("last_name"));
                    user.setCity(jsonObject.getString("city"));
                    user.setStreet(jsonObject.getString("street"));
                    user.setZipCode(jsonObject.getString("zip_code"));
                    user.setSex(jsonObject.getInt("sex"));
                    user.setBirthDate(jsonObject.getString("date_birth"));
                    user.setLangId(jsonObject.getInt("id_lang"));
                    user.setCountry(jsonObject.getString("country"));
                    user.setAccountType(jsonObject.getInt("type"));
                    user.setRegistered(jsonObject.getString("registred"));
                    user.setPhotoURL(jsonObject.getString("photo"));
                    user.setLangsRaw(jsonObject.getString("id_langs"));

                    // The story flags are optional and are set only when their key is present; a
                    // count of 1 or more becomes true, and 0 or a negative count gives false.
                    if (jsonObject.has("has_stories")) {
                        user.setHasStory(jsonObject.getInt("has_stories") >= 1);
                    }
                    if (jsonObject.has("stories_viewed_by_user")) {
                        user.setPlayedStory(jsonObject.getInt("stories_viewed_by_user") >= 1);
                    }

                    // A bare ";" is treated as no languages and stored as the empty string.
                    if (user.getLangsRaw().equals(";")) {
                        user.setLangsRaw("");
                    }

                    if (countries != null) {
                        boolean some = false;
                        for (Country c : countries) {
                            // The match ignores case and the first hit wins, so a country with iso
                            // "DE" matches a user country of "de".
                            if (c.getIso().equalsIgnoreCase(user.getCountry())) {
                                user.setCountryName(c.getName());
                                some = true;
                                break;
                            }
                        }
                        // fall back to the raw country code when no country matches
                        if (!some) {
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
        };
    }
}
