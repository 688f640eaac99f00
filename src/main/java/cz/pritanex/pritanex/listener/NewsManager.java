/*
 * Counters are set as int but read as Integer, so a read may return null.
 */
package cz.pritanex.pritanex.listener;

public interface NewsManager {
    Integer getMessagesCount();

    void setMessagesCount(int count);

    void setNotificationsCount(int count);

    Integer getNotificationsCount();
}
