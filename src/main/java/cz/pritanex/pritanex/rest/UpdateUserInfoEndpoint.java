/*
 * Describes a POST call to the profile update path, with key strings for the user id, hash, name,
 * address, sex, birth date, language, country ids and company fields. The executor never looks at
 * the response body. Each call returns a new result with success set to true and no result object,
 * so a rejection sent by the server is not reflected in what callers get back.
 */
package cz.pritanex.pritanex.rest;

public class UpdateUserInfoEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_FIRST_NAME = "first_name";
    public static final String DATA_LAST_NAME = "last_name";
    public static final String DATA_CITY = "city";
    public static final String DATA_STREET = "street";
    public static final String DATA_ZIP_CODE = "zip_code";
    public static final String DATA_SEX = "sex";
    public static final String DATA_BIRTH_DATE = "date_birth";
    public static final String DATA_LANGUAGE = "lang";
    public static final String DATA_COUNTRY_ID = "ids_country";
    public static final String DATA_COMPANY_NAME = "c_name";
    public static final String DATA_COMPANY_ID = "c_id";


    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override ExecuteResult execute(String json, int usedUserId) {
                ExecuteResult ret = new ExecuteResult();
                ret.success = true;
                return ret;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    protected String getApiPath() {
        return "/user-info-update.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
