/*
 * Describes a POST call to the device unregister path, with key strings for its request fields and
 * two integer OS codes. Its executor only writes the raw response text to the debug log and then
 * returns null, so callers receive no parsed result.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

public class UnRegisterPushEndpoint extends BaseEndpoint {
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";
    public static final String DATA_DEVICE_ID = "device_id";
    public static final String DATA_OS_ID = "id_os";
    public static final String DATA_LANGUAGE = "lang";

    public static final int OS_IOS = 1;
    public static final int OS_ANDROID = 2;

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override ExecuteResult execute(String json, int usedUserId) {
                Log.d("UnRegister device", json);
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
        return "/unregister-device.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
