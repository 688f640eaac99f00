package apiserver;

/** Test helper: one replacement API server for the test JVM, and a look at its state. */
public final class TestServer {

    private static ApiServer server;

    private TestServer() {
    }

    /** Starts the server once and points the app's API address at it. */
    public static synchronized void start() {
        if (server == null) {
            // The JDK's TLS classes are set up now, before Robolectric puts Conscrypt first among
            // the security providers: Conscrypt can't build some of the JDK's curve parameters.
            try {
                javax.net.ssl.SSLContext.getDefault().createSSLEngine();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            server = ApiServer.start(0);
            System.setProperty("pritanex.api.url", server.apiUrl());
        }
    }

    /** An account that can log in with the password; returns its id and session hash. */
    public static Object[] newUser(String email, String password) {
        Store store = server.store();
        synchronized (store) {
            Store.User user = store.newUser();
            user.email = email;
            user.firstName = "Test";
            user.lastName = "Angler";
            store.setPassword(user, password);
            return new Object[] {user.id, user.hash};
        }
    }

    /** The id of the user a device is registered for push with (0: no user), or null. */
    public static Integer deviceUser(String deviceId) {
        Store store = server.store();
        synchronized (store) {
            Store.Device device = store.devices.get(deviceId);
            return device == null ? null : device.userId;
        }
    }
}
