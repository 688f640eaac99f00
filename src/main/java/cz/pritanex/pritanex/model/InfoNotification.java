/*
 * Plain mutable holder filled field by field through its no-argument constructor and setters. It
 * does no checking or conversion, so the date and time stay raw text exactly as set.
 */
package cz.pritanex.pritanex.model;

/**
 * A news entry of the notifications screen (rest/InfoNotificationsEndpoint): a title, a picture
 * and the app link it opens.
 */
public class InfoNotification {

    private long id;
    private String name;
    private String image;
    private String link;
    private String dateTime;
    /**
     * Stays 0 when never set. Nothing in this class sorts or compares by it, so any ordering
     * happens in the code that reads it.
     */
    private int order;

    public InfoNotification() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
