/*
 * Loads the user's notification feed and maps each JSON array entry to a Notification, including a
 * nested UserInfo for the acting user. Entries are parsed one by one: an entry with a missing or
 * mistyped field, even inside its nested user object, is dropped while the rest are kept. Only a
 * body that is not a JSON array makes the call fail.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Notification;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsEndpoint extends BaseEndpoint {
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_OFFSET = "offset";

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    protected String getApiPath() {
        return "/notifications.php";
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
                List<Notification> returned;
                try {
                    JSONArray jsonArr = new JSONArray(json);
                    returned = new ArrayList<>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        // This per-entry try stops one bad notification from discarding the
                        // others, and success stays true when entries are skipped.
                        try {
                            // The array index becomes the order, so dropped entries leave gaps in
                            // the order values.
                            Notification n = createNotification(jsonArr.getJSONObject(i), i);
                            returned.add(n);
                        } catch (JSONException e) {
                            // malformed items are skipped
                        }
                    }
                    result.result = returned;
                } catch (JSONException e) {
                    // Reached only when the body is not a JSON array, and result.result stays
                    // unset.
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            private Notification createNotification(JSONObject jsonObject, int defOrder) throws JSONException {
                Notification n = new Notification();

                n.setId(jsonObject.getLong("id"));
                n.setUserId(jsonObject.getLong("id_user"));
                n.setActionUserId(jsonObject.getLong("id_user_action"));
                n.setSection(jsonObject.getString("section"));
                n.setType(jsonObject.getString("type"));
                n.setItemId(jsonObject.getInt("id_item"));
                n.setDateTime(jsonObject.getString("date_time"));
                // A failure while parsing the nested user_action object throws out of
                // createNotification and drops the whole notification.
                n.setActionUser(createUser(jsonObject.getJSONObject("user_action")));
                // Only a read value of exactly 1 marks the notification as read; 0, 2 or any other
                // number leaves it unread.
                n.setReaded(jsonObject.getInt("read") == 1);
                n.setName(jsonObject.getString("item_name"));
                n.setImage(jsonObject.getString("item_photo"));
                // The reaction is optional and defaults to 0 when the key is absent or not a
                // number.
                n.setReaction(jsonObject.optInt("reaction", 0));
                n.setOrder(defOrder);

                return n;
            }

            // Builds the acting user from the nested object using the same required keys as the
            // signed-in profile, but it reads no id_langs and sets no resolved country name.
            private UserInfo createUser(JSONObject u) throws JSONException {
                UserInfo c = new UserInfo();
                c.setId(u.getInt("id"));
                c.setDisplayName(u.getString("display_name"));
                c.setCompanyName(u.getString("c_name"));
                c.setCompanyId(u.getString("c_id"));
                c.setFirstName(u.getString("first_name"));
                c.setLastName(u.getString("last_name"));
                c.setCity(u.getString("city"));
                c.setStreet(u.getString("street"));
                c.setZipCode(u.getString("zip_code"));
                c.setSex(u.getInt("sex"));
                c.setBirthDate(u.getString("date_birth"));
                c.setLangId(u.getInt("id_lang"));
                c.setCountry(u.getString("country"));
                c.setAccountType(u.getInt("type"));
                c.setRegistered(u.getString("registred"));
                c.setPhotoURL(u.getString("photo"));

                // The story flags are optional, and a count of 1 or more means true.
                if (u.has("has_stories")) {
                    c.setHasStory(u.getInt("has_stories") >= 1);
                }
                if (u.has("stories_viewed_by_user")) {
                    c.setPlayedStory(u.getInt("stories_viewed_by_user") >= 1);
                }

                return c;
            }
        };
    }
}
