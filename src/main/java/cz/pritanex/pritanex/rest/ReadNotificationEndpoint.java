/*
 * Marks one notification as read with a POST. The notification given to the constructor is held
 * until getData, which sends its id under the "id" key; the reply is ignored and result.result is
 * always true.
 */
package cz.pritanex.pritanex.rest;

import android.os.Bundle;

import cz.pritanex.pritanex.model.Notification;

public class ReadNotificationEndpoint extends BaseEndpoint {

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_ITEM_ID = "id";
    public static final String DATA_HASH = "hash";

    /**
     * Read only in getData, so it must be non-null by the time the request data is built.
     */
    private Notification notification;

    public ReadNotificationEndpoint(Notification notification) {
        this.notification = notification;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String content, int code) {
                ExecuteResult result = new ExecuteResult();

                result.result = true;

                return result;
            }
        };
    }

    @Override
    protected String getApiPath() {
        return "/notifications-read.php";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public Bundle getData() {
        // A new bundle is built on each call, holding only the notification id as a long.
        Bundle bundle = new Bundle();
        bundle.putLong(DATA_ITEM_ID, notification.getId());

        return bundle;
    }

    @Override
    public boolean doOutput() {
        return true;
    }
}
