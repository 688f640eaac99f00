/*
 * Sends the user's chosen languages after registration as one POST. getData joins the language ids
 * into a semicolon-delimited string; the reply is ignored and the executor always reports success.
 */
package cz.pritanex.pritanex.rest;

import android.os.Bundle;

import cz.pritanex.pritanex.model.Language;

import java.util.List;

public class RegisterOptionalEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id";
    public static final String DATA_HASH = "hash";

    /**
     * Must be non-null when getData runs, since it is looped over there.
     */
    private List<Language> languages;

    public RegisterOptionalEndpoint(List<Language> languages) {
        this.languages = languages;
    }


    @Override
    public Bundle getData() {
        Bundle bundle = new Bundle();

        // Ids 3 and 7 give ";3;7;;": an opening ";", each id followed by ";", then one more ";".
        // An empty list gives ";;".
        StringBuilder builder = new StringBuilder(";");
        for (Language lang : languages) {
            builder.append(lang.getId()).append(";");
        }
        builder.append(";");

        // Sent under this literal key rather than one of the class constants.
        bundle.putString("reg_item_ids_language", builder.toString());

        return bundle;
    }

    @Override
    protected String getApiPath() {
        return "/register-optional.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String content, int code) {

                ExecuteResult result = new ExecuteResult();

                result.success = true;

                return result;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
