/*
 * Describes a POST call to the not-registered device unregister path, along with its field keys.
 * getExecutor returns null, so this endpoint supplies no response parser.
 */
package cz.pritanex.pritanex.rest;

public class UnRegisterPushNotRegistered extends BaseEndpoint {
    public static final String REG_ID = "reg_id";
    public static final String KEY_OS = "id_os";
    public static final String DEVICE_ID = "device_id";
    public static final String KEY_LANG = "lang";

    @Override
    public boolean doOutput() {
        return true;
    }

    @Override
    protected String getApiPath() {
        return "/unregister-device-not-registred.php";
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
