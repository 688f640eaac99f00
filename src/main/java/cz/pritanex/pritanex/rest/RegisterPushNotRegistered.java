/*
 * Describes a device registration POST whose keys carry the token, device, OS and language but no
 * user id or hash. Only the path, method and keys are given here; getExecutor returns null.
 */
package cz.pritanex.pritanex.rest;

public class RegisterPushNotRegistered extends BaseEndpoint {

    public static final String REG_ID = "reg_id";
    public static final String DEVICE_ID = "device_id";
    public static final String KEY_OS = "id_os";
    public static final String KEY_LANG = "lang";

    @Override
    protected String getApiPath() {
        return "/register-device-not-registred.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    public BaseExecutor getExecutor() {
        return null;
    }
}
