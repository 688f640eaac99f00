/*
 * Registers a device for push messages with a POST. The executor only logs the reply at debug
 * level and returns null instead of an ExecuteResult, so nothing from the reply is parsed.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

public class RegisterPushEndpoint extends BaseEndpoint {

    public static final String DATA_DEVICE_ID = "device_id";
    /**
     * Values for the id_os parameter.
     */
    public static final int OS_IOS = 1;
    public static final int OS_ANDROID = 2;
    /**
     * The push token is sent under "reg_id".
     */
    public static final String DATA_FCM_TOKEN = "reg_id";
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_OS_ID = "id_os";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";

    public RegisterPushEndpoint() {
    }

    @Override
    protected String getApiPath() {
        return "/register-device.php";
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
                Log.d("Register device", content);
                return null;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
