// Stand-in for the app's own API server: accounts (register, login, passwords, own and other profiles, languages, limits).
package apiserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Endpoints of api.md §2.1 (about.php and about-update.php belong to the profile domain). */
final class Accounts {

    private static final int MAX_SPOKEN_LANGUAGES = 10;
    /** The web page an activation link opens (the app's ActivateActivity shows the same one). */
    private static final String ACTIVATION_PAGE = "https://www.appsite.example/account-activation/";

    private final Store s;

    Accounts(Store store) {
        this.s = store;
    }

    void routes(ApiServer.Router r) {
        r.post("/register.php", req -> register(req, false));
        r.post("/register-google-id.php", req -> register(req, true));
        r.post("/register-optional.php", this::registerOptional);
        r.post("/activate-account-recaptcha.php", this::activate);
        r.post("/login.php", this::login);
        r.post("/login-google-id.php", this::loginGoogle);
        r.get("/lost-password.php", this::lostPassword);
        r.post("/change-password.php", this::changePassword);
        r.get("/user-info.php", this::userInfo);
        r.get("/user-info-other.php", this::userInfoOther);
        r.post("/user-info-update.php", this::userInfoUpdate);
        r.post("/user-image-update.php", this::userImageUpdate);
        r.post("/user-lang-update.php", this::langUpdate);
        r.get("/user-lang.php", this::lang);
        r.post("/user-langs-speak-update.php", this::spokenUpdate);
        r.get("/user-langs-speak.php", this::spoken);
        r.post("/user-last-activity.php", this::lastActivity);
        r.get("/user-limit.php", this::limits);
    }

    private static Obj state(int state) {
        return new Obj().set("state", state);
    }

    private static Obj session(Store.User u) {
        return state(1).set("id", u.id).set("hash", u.hash);
    }

    /**
     * register.php and register-google-id.php: state 1 with the new session, state 0 when the
     * e-mail is taken, and a plain-text message (which the app shows) for a form it can't take.
     * An e-mail account stays inactive until its mailed activation link is used; Google has
     * checked the address of a Google account already.
     */
    private Object register(Req req, boolean google) {
        String email = req.str("email").trim();
        String password = req.str("password");
        String googleId = req.str("google_id").trim();
        if (!email.contains("@")) {
            return new ApiServer.Reply(400, "Invalid e-mail address");
        }
        if (google ? googleId.isEmpty() : password.isEmpty()) {
            return new ApiServer.Reply(400, google ? "Missing Google account" : "Missing password");
        }
        if (s.userByEmail(email) != null || (!googleId.isEmpty() && s.userByGoogleId(googleId) != null)) {
            return state(0);
        }
        Store.User u = s.newUser();
        u.email = email;
        u.googleId = googleId;
        u.activated = google;
        if (!password.isEmpty()) {
            s.setPassword(u, password);
        }
        u.type = req.integer("type", 1) == 2 ? 2 : 1;
        u.firstName = req.str("first_name").trim();
        u.lastName = req.str("last_name").trim();
        u.companyName = req.str("c_name").trim();
        u.companyId = req.str("c_id").trim();
        u.street = req.str("street").trim();
        u.zipCode = req.str("zip_code").trim();
        u.city = req.str("city").trim();
        u.sex = req.integer("sex", 0);
        u.birthDate = Store.date(req.str("date_birth"));
        JSONObject country = s.country(req.num("id_country", 0));
        u.country = country == null ? "" : country.optString("iso");
        u.langId = s.languageId(req.str("lang"));
        byte[] photo = req.base64("image_data");
        if (photo != null) {
            u.photo = s.saveImage(photo);
            u.photoBig = u.photo;
        }
        if (!u.activated) {
            s.mail(email, ACTIVATION_PAGE + "?id=" + u.id + "&hash=" + u.hash + "&lang=" + req.str("lang"));
        }
        return session(u);
    }

    /** Spoken languages picked right after sign-up; the session's user id comes as "id". */
    private Object registerOptional(Req req) {
        Store.User u = req.userBy("id");
        u.spokenLangs = knownLanguages(req.ids("reg_item_ids_language"));
        return state(1);
    }

    private Object activate(Req req) {
        req.userBy("id").activated = true;
        return state(1);
    }

    /** State 1 with the session, 2 for an account not activated yet, 0 for bad credentials. */
    private Object login(Req req) {
        Store.User u = s.userByEmail(req.str("email"));
        if (u == null || !s.checkPassword(u, req.str("password"))) {
            return state(0);
        }
        if (!u.activated) {
            return state(2);
        }
        u.lastActivity = Store.now();
        return session(u);
    }

    /**
     * Known Google account: state 1. An e-mail account without a Google id is linked to it. Else
     * state 0, which makes the app offer registration.
     */
    private Object loginGoogle(Req req) {
        String googleId = req.str("google_id").trim();
        if (googleId.isEmpty()) {
            return state(0);
        }
        Store.User u = s.userByGoogleId(googleId);
        if (u == null) {
            u = s.userByEmail(req.str("email"));
            if (u == null || !u.googleId.isEmpty()) {
                return state(0);
            }
            u.googleId = googleId;
        }
        if (!u.activated) {
            return state(2);
        }
        u.lastActivity = Store.now();
        return session(u);
    }

    /** A known address gets a new password by mail (the outbox); an unknown one state 0. */
    private Object lostPassword(Req req) {
        Store.User u = s.userByEmail(req.str("email"));
        if (u == null) {
            return state(0);
        }
        String password = s.newPassword();
        s.setPassword(u, password);
        s.mail(u.email, password);
        return state(1);
    }

    private Object changePassword(Req req) {
        Store.User u = req.userBy("id");
        String password = req.str("password");
        if (!s.checkPassword(u, req.str("password_old")) || password.isEmpty()) {
            return state(0);
        }
        s.setPassword(u, password);
        return state(1);
    }

    private Object userInfo(Req req) {
        Store.User u = req.user();
        return Shapes.user(s, u, u);
    }

    private Object userInfoOther(Req req) {
        Store.User me = req.user();
        Store.User other = s.users.get(req.integer("id_user_other", -1));
        if (other == null) {
            throw new ApiServer.Fail(404, "No such user");
        }
        return Shapes.user(s, other, me);
    }

    /** Only the fields sent change; the country comes as ";5;" or as a bare id. */
    private Object userInfoUpdate(Req req) {
        Store.User u = req.user();
        u.firstName = req.str("first_name", u.firstName).trim();
        u.lastName = req.str("last_name", u.lastName).trim();
        u.city = req.str("city", u.city).trim();
        u.street = req.str("street", u.street).trim();
        u.zipCode = req.str("zip_code", u.zipCode).trim();
        u.companyName = req.str("c_name", u.companyName).trim();
        u.companyId = req.str("c_id", u.companyId).trim();
        u.sex = req.integer("sex", u.sex);
        if (req.has("date_birth")) {
            String date = Store.date(req.str("date_birth"));
            if (!date.isEmpty()) {
                u.birthDate = date;
            }
        }
        for (int id : req.ids("ids_country")) {
            JSONObject country = s.country(id);
            if (country != null) {
                u.country = country.optString("iso");
                break;
            }
        }
        return state(1);
    }

    private Object userImageUpdate(Req req) {
        Store.User u = req.user();
        byte[] image = req.base64("image_data");
        if (image == null) {
            return state(0);
        }
        u.photo = s.saveImage(image);
        u.photoBig = u.photo;
        return state(1);
    }

    /** The new UI language comes as its code ("de"). */
    private Object langUpdate(Req req) {
        Store.User u = req.user();
        JSONObject language = s.languageByCode(req.str("lang"));
        if (language == null) {
            throw new ApiServer.Fail(400, "Unknown language");
        }
        u.langId = language.optInt("id");
        return state(1);
    }

    private Object lang(Req req) {
        return new Obj().set("id_lang", req.user().langId);
    }

    private Object spokenUpdate(Req req) {
        Store.User u = req.user();
        u.spokenLangs = knownLanguages(req.ids("ids_language"));
        return state(1);
    }

    private Object spoken(Req req) {
        return new Obj().set("id_langs", Store.idList(req.user().spokenLangs));
    }

    private Object lastActivity(Req req) {
        req.user().lastActivity = Store.now();
        return state(1);
    }

    /** Daily quotas of the seed, less what the user added today. */
    private Object limits(Req req) {
        Store.User u = req.user();
        JSONObject limits = s.seed.optJSONObject("limits");
        int gallery = limits == null ? 0 : limits.optInt("gallery_limit_day");
        int stories = limits == null ? 0 : limits.optInt("stories_max_day");
        return new Obj()
                .set("gallery_limit_day", gallery)
                .set("gallery_available_day", Math.max(0, gallery - s.countToday("gallery", u.id)))
                .set("stories_max_day", stories)
                .set("stories_available_day", Math.max(0, stories - s.countToday("story", u.id)));
    }

    /** The ids that name a seeded language, each once, at most ten. */
    private List<Integer> knownLanguages(List<Integer> ids) {
        List<Integer> known = new ArrayList<>();
        for (int id : ids) {
            if (s.language(id) != null && !known.contains(id) && known.size() < MAX_SPOKEN_LANGUAGES) {
                known.add(id);
            }
        }
        return known;
    }
}
