/*
 * Loads a page of the user's chats with GET and turns each JSON array element into a ChatItem
 * holding the other participant and the last message. The constructor fixes the language lookup
 * list, the page offset and the current user's id. The executor uses the offset to number items
 * and the user id to decide which side the last message belongs to. Each element is parsed in
 * order: chat id and unread count, then the user object, then the message, which is linked to that
 * user.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.ChatItem;
import cz.pritanex.pritanex.model.ChatMessage;
import cz.pritanex.pritanex.model.Language;
import cz.pritanex.pritanex.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListEndpoint extends BaseEndpoint {

    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_OFFSET = "offset";
    public static final String DATA_SEARCH = "search";
    public static final String DATA_SEARCH_PEOPLE = "search_people";

    public static final String DATA_USER_ID = "id_user";

    /**
     * Only read to resolve each user's semicolon-separated language ids into Language objects.
     */
    private final List<Language> languages;
    /**
     * Added to each array index to give the ChatItem order.
     */
    private final int offset;
    /**
     * Compared with each message's id_user key to set the message side.
     */
    private final Long userId;

    /**
     * Constructor for the first page, delegating with offset 0.
     */
    public ChatListEndpoint(final List<Language> languages, final Long userId) {
        this(languages, 0, userId);
    }

    public ChatListEndpoint(final List<Language> languages, final int offset, final Long userId) {
        this.languages = languages;
        this.offset = offset;
        this.userId = userId;
    }

    @Override
    protected String getApiPath() {
        return "/chat-user-list-load.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String response, int responseCode) {
                ExecuteResult result = new ExecuteResult();
                result.success = true;
                try {
                    // The reply must be a JSON array; on a JSON error result.result stays unset
                    // and success is false.
                    JSONArray jsonArray = new JSONArray(response);
                    List<ChatItem> users = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        // For example, with offset 10 the element at index 2 gets order 12.
                        ChatItem item = createChatItem(itemObject, offset + i);
                        users.add(item);
                    }
                    result.result = users;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.success = false;
                }

                return result;
            }

            private ChatItem createChatItem(JSONObject jsonObject, int order) throws JSONException {
                final ChatItem chatItem = new ChatItem();
                chatItem.setOrder(order);
                chatItem.setId(jsonObject.getLong("id_chat"));
                // unread is read as text and trimmed; the text null counts as zero, so " 3 "
                // becomes 3 and "null" becomes 0.
                String unread = jsonObject.getString("unread").trim();
                if (unread.equals("null")){
                    chatItem.setUnread(0);
                }
                else {
                    chatItem.setUnread(Integer.valueOf(unread));
                }
                chatItem.setDatetime(jsonObject.getString("date_time"));
                // The user is built before the message because createMessage links the message to
                // it and copies its id.
                chatItem.setUserInfo(createUser(jsonObject.getJSONObject("user")));
                chatItem.setLastMessage(createMessage(jsonObject.getJSONObject("msg"), chatItem.getUserInfo()));

                return chatItem;
            }

            private UserInfo createUser(final JSONObject jsonObject) throws JSONException {
                final UserInfo userInfo = new UserInfo();
                // A user object without an id yields an empty UserInfo, and none of the other keys
                // are read.
                if (!jsonObject.has("id")) {
                    return userInfo;
                }

                userInfo.setId(jsonObject.getInt("id"));

                userInfo.setDisplayName(jsonObject.getString("display_name"));
                userInfo.setCompanyName(jsonObject.getString("c_name"));
                userInfo.setCompanyId(jsonObject.getString("c_id"));
                userInfo.setFirstName(jsonObject.getString("first_name"));
                userInfo.setLastName(jsonObject.getString("last_name"));
                userInfo.setCity(jsonObject.getString("city"));
                userInfo.setStreet(jsonObject.getString("street"));
                userInfo.setZipCode(jsonObject.getString("zip_code"));
                userInfo.setSex(jsonObject.getInt("sex"));
                userInfo.setBirthDate(jsonObject.getString("date_birth"));
                userInfo.setLangId(jsonObject.getInt("id_lang"));
                userInfo.setCountry(jsonObject.getString("country"));
                userInfo.setAccountType(jsonObject.getInt("type"));
                userInfo.setRegistered(jsonObject.getString("registred"));
                userInfo.setPhotoURL(jsonObject.getString("photo"));
                userInfo.setLangsRaw(jsonObject.getString("id_langs"));
                userInfo.setLanguages(createLanguages(jsonObject.getString("id_langs")));

                if(jsonObject.has("has_stories")) {
                    userInfo.setHasStory(jsonObject.getInt("has_stories")>=1);
                }
                if (jsonObject.has("stories_viewed_by_user")){
                    userInfo.setPlayedStory(jsonObject.getInt("stories_viewed_by_user")>=1);
                }
                return userInfo;
            }

            private ChatMessage createMessage(final JSONObject jsonObject, UserInfo userInfo) throws JSONException {
                final ChatMessage message = new ChatMessage();

                // text and date_time are required; a missing key fails the whole chat list.
                message.setMessage(jsonObject.getString("text"));
                message.setDateTime(jsonObject.getString("date_time"));

                message.setShareSection(jsonObject.getString("share_section"));
                // share_id arrives as a string; text that Integer.valueOf cannot parse maps to -1.
                try {
                    message.setShareId(Integer.valueOf(jsonObject.getString("share_id")));
                }
                catch (NumberFormatException nfe) {
                    message.setShareId(-1);
                }

                message.setUser(userInfo);
                // The message's user id comes from the linked participant, not from the message's
                // own id_user key.
                message.setUserId(message.getUser().getId());
                // side 1 marks a message sent by the current user
                message.setSide(jsonObject.getLong("id_user") == userId? 1 : 0);

                return message;
            }

            // Splits on semicolons and keeps each known language whose id equals a parsed id.
            // Results follow the lookup list's order, a duplicate id adds a language twice, and
            // pieces that are not numbers are skipped.
            private List<Language> createLanguages(String raw) {
                List<Language> list = new ArrayList<>();
                String toFind = raw.replace("^;+", "").replace(";+$", "");
                String[] ids = toFind.split(";");

                for (Language language : languages) {
                    for (String id : ids) {
                        try {
                            if (language.getId().equals(Long.valueOf(id))) {
                                list.add(language);
                            }
                        } catch (NumberFormatException ignore) {
                            // skip ids that are not numbers
                        }
                    }
                }

                return list;
            }
        };

    }

    @Override
    public boolean doOutput() {
        return false;
    }
}
