/*
 * Describes a POST call that updates the languages a user speaks, keyed by user id, language ids
 * and hash. Its executor ignores the response text and returns a null result object, so nothing
 * about the outcome can be read from it.
 */
package cz.pritanex.pritanex.rest;

public class UpdateSpeakLanguagesEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_LANGUAGES_IDS = "ids_language";
    public static final String DATA_HASH = "hash";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String json, int usedUserId) {
                return null;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    protected String getApiPath() {
        return "/user-langs-speak-update.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
