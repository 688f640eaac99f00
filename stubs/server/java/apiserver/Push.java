// Stand-in for the app's own API server: push registration of devices, with and without a user (no message is ever sent).
package apiserver;

/** Endpoints of api.md §2.12. Devices are kept by device_id. */
final class Push {

    private final Store s;

    Push(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.post("/register-device.php", req -> register(req, req.user().id));
        r.post("/unregister-device.php", req -> unregister(req, req.user().id));
        r.post("/register-device-not-registred.php", req -> register(req, 0));
        r.post("/unregister-device-not-registred.php", req -> unregister(req, 0));
    }

    private Object register(Req req, int userId) {
        String deviceId = req.str("device_id");
        if (deviceId.isEmpty()) {
            throw new ApiServer.Fail(400, "Missing device_id");
        }
        Store.Device device = new Store.Device();
        device.deviceId = deviceId;
        device.regId = req.str("reg_id");
        device.os = req.integer("id_os", 2);
        device.lang = req.str("lang");
        device.userId = userId;
        s.devices.put(deviceId, device);
        return new Obj().set("state", 1);
    }

    /** Removes the device only when it is registered for the same user (or for no user). */
    private Object unregister(Req req, int userId) {
        Store.Device device = s.devices.get(req.str("device_id"));
        if (device == null || device.userId != userId) {
            return new Obj().set("state", 0);
        }
        s.devices.remove(device.deviceId);
        return new Obj().set("state", 1);
    }
}
