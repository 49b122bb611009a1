/*
 * Holds one notification's id, title, data, date-time and status as strings set once by the
 * constructor.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One notification of the user, as listed by NotificationsFragment (five fields per record).
 */
public class NotificationItem {

    private String notificationId;
    private String title;
    private String data;
    private String dateTime;
    private String status;

    /**
     * Arguments must follow the order of the five fields. Only the title, the data and the
     * date-time have getters.
     */
    public NotificationItem(String notificationId, String title, String data, String dateTime, String status) {
        this.notificationId = notificationId;
        this.title = title;
        this.data = data;
        this.dateTime = dateTime;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getDateTime() {
        return dateTime;
    }
}
