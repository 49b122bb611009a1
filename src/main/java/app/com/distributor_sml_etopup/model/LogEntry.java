/*
 * Holds one log record as fourteen strings. All are set through a single positional constructor
 * and never changed afterwards. The getters return the stored values as they are, and a field the
 * report does not send reads back as whatever empty value the caller passed in.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One entry of the log report: who was logged in, from which device, and what was done. Fields the
 * log report does not send arrive as "".
 */
public class LogEntry {

    private String userName;
    private String fullName;
    private String lastLoginIp;
    private String lastLoginDateTime;
    private String osDetails;
    private String gcmId;
    private String imei;
    private String activityType;
    private String oldValue;
    private String modifiedValue;
    private String macAddress;
    private String appVersion;
    private String userType;
    private String description;

    /**
     * Fourteen String parameters in a row. A shifted argument compiles without error and only
     * shows as a value in the wrong field, so callers must match this order exactly.
     */
    public LogEntry(String userName, String fullName, String lastLoginIp, String lastLoginDateTime,
                    String osDetails, String gcmId, String imei, String activityType,
                    String oldValue, String modifiedValue, String macAddress, String appVersion,
                    String userType, String description) {
        this.userName = userName;
        this.fullName = fullName;
        this.lastLoginIp = lastLoginIp;
        // The login time is stored as received text and not parsed into a date.
        this.lastLoginDateTime = lastLoginDateTime;
        this.osDetails = osDetails;
        this.gcmId = gcmId;
        this.imei = imei;
        this.activityType = activityType;
        // oldValue and modifiedValue are stored and returned independently; nothing here compares
        // them.
        this.oldValue = oldValue;
        this.modifiedValue = modifiedValue;
        this.macAddress = macAddress;
        this.appVersion = appVersion;
        this.userType = userType;
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public String getLastLoginDateTime() {
        return lastLoginDateTime;
    }

    public String getOsDetails() {
        return osDetails;
    }

    public String getGcmId() {
        return gcmId;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getModifiedValue() {
        return modifiedValue;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDescription() {
        return description;
    }
}
