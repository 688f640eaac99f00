package cz.pritanex.pritanex.model;

/**
 * The logged-in user: the login data PritaNexApp keeps (id, hash, e-mail, Google id) and, once
 * downloaded, the user's profile (userInfo).
 */
public class User {

    private long id;
    private String hash;
    private String email;
    private String googleId;
    private UserInfo userInfo;

    public User() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
