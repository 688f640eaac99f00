/*
 * Parses a chat message list response into ChatMessage objects. The executor from getExecutor
 * reads the body as a JSONArray and maps each element through createMessage. createMessage builds
 * the sender with createUser. For user-shared items without a city, it also looks up a country
 * name in the list given to the constructor. Any JSONException during parsing fails the whole
 * result instead of returning a partial list. The DATA_ constants are the request parameter keys
 * for a GET to the chat loading path.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.ChatMessage;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesEndpoint extends BaseEndpoint {
    public static final String DATA_HASH = "hash";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_USER_ID_FIND = "id_user_find";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_CHAT_ID = "id_chat";

    /**
     * Used only to turn an item's ISO code into a display name, and never modified here. It must
     * be non-null whenever a user-shared message without a city is parsed, or the lookup loop
     * throws.
     */
    private final List<Country> countries;

    public ChatMessagesEndpoint(final List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(final String result, final int httpCode) {
                ExecuteResult returnResult = new BaseExecutor.ExecuteResult();
                // success starts true and is flipped only in the catch, so on failure result stays
                // unset.
                returnResult.success = true;

                try {
                    final JSONArray messages = new JSONArray(result);
                    final List<ChatMessage> messageList = new ArrayList<>();
                    for (int i = 0; i < messages.length(); i++) {
                        // One malformed element throws out of the loop, and the messages already
                        // built are discarded with it.
                        messageList.add(createMessage(messages.getJSONObject(i)));
                    }

                    returnResult.result = messageList;
                } catch (JSONException e) {
                    e.printStackTrace();
                    returnResult.success = false;
                }

                return returnResult;
            }

            private ChatMessage createMessage(final JSONObject message) throws JSONException {
                final ChatMessage chatMessage = new ChatMessage();

                chatMessage.setMessage(message.getString("text"));
                chatMessage.setDateTime(message.getString("date_time"));
                chatMessage.setShareSection(message.getString("share_section"));
                // A missing id_msg gives -1 instead of failing the parse.
                chatMessage.setMessageId(message.optInt("id_msg", -1));
                try {
                    // A value such as "42" becomes 42, while an empty or non-numeric value such as
                    // "" or "abc" falls back to -1. A missing share_id key still throws
                    // JSONException and fails the whole list.
                    chatMessage.setShareId(Integer.valueOf(message.getString("share_id")));
                } catch (NumberFormatException ex) {
                    chatMessage.setShareId(-1);
                }
                chatMessage.setShareName(message.getString("item_name"));
                chatMessage.setSharePhoto(message.getString("item_photo"));
                // Besides id_msg and image, this is the only item field whose absence doesn't fail
                // the parse; it defaults to an empty string.
                chatMessage.setCategoryId(message.optString("item_id_category", ""));
                chatMessage.setUser(createUser(message.getJSONObject("user")));
                // Copies the sender id onto the message so it can be read without going through
                // the nested user.
                chatMessage.setUserId(chatMessage.getUser().getId());
                chatMessage.setCountry(message.getString("item_country"));
                chatMessage.setCity(message.getString("item_city"));
                if (message.has("image")) {
                    chatMessage.setImage(message.getString("image"));
                }

                // The text "null" counts as no city, just like null and empty. ISO codes are
                // compared ignoring case, so "cz" matches "CZ". The first match wins, and with no
                // match countryName stays unset.
                if (chatMessage.getShareSection() != null && chatMessage.getShareSection().equals("user") &&
                        (chatMessage.getCity() == null || chatMessage.getCity().equals("null") || chatMessage.getCity().isEmpty())) {
                    final String iso = chatMessage.getCountry();
                    for (Country country : countries) {
                        if (country.getIso().equalsIgnoreCase(iso)) {
                            chatMessage.setCountryName(country.getName());
                            break;
                        }
                    }
                }

                return chatMessage;
            }

            private UserInfo createUser(final JSONObject userObj) throws JSONException {
                final UserInfo user = new UserInfo();

                // With no id key, the user comes back with every field at its default. A message
                // whose user object is empty still parses; the user key itself must still exist.
                if (!userObj.has("id")) {
                    return user;
                }

                user.setId(userObj.getInt("id"));
                user.setDisplayName(userObj.getString("display_name"));
                user.setCompanyName(userObj.getString("c_name"));
                user.setCompanyId(userObj.getString("c_id"));
                user.setFirstName(userObj.getString("first_name"));
                user.setLastName(userObj.getString("last_name"));
                user.setCity(userObj.getString("city"));
                user.setStreet(userObj.getString("street"));
                user.setZipCode(userObj.getString("zip_code"));
                user.setSex(userObj.getInt("sex"));
                user.setBirthDate(userObj.getString("date_birth"));
                user.setLangId(userObj.getInt("id_lang"));
                user.setCountry(userObj.getString("country"));
                user.setAccountType(userObj.getInt("type"));
                user.setRegistered(userObj.getString("registred"));
                user.setPhotoURL(userObj.getString("photo"));
                user.setLangsRaw(userObj.getString("id_langs"));
                // Story flags are optional. A count of 1 or more reads as true: has_stories 3
                // gives true, 0 gives false. An absent key leaves the flag unset.
                if (userObj.has("has_stories")) {
                    user.setHasStory(userObj.getInt("has_stories") >= 1);
                }
                if (userObj.has("stories_viewed_by_user")) {
                    user.setPlayedStory(userObj.getInt("stories_viewed_by_user") >= 1);
                }
                return user;
            }
        };
    }

    @Override
    protected String getApiPath() {
        return "/chat-user-load.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
