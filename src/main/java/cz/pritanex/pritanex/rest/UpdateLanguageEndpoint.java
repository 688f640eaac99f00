/*
 * Describes a POST call that updates the user's language, keyed by user id, hash and language.
 * getExecutor returns null, so no response parsing is provided.
 */
package cz.pritanex.pritanex.rest;

public class UpdateLanguageEndpoint extends BaseEndpoint {


    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";


    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    protected String getApiPath() {
        return "/user-lang-update.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return null;
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
