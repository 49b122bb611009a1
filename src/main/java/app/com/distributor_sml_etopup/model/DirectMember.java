/*
 * Holds a direct member's id, name, phone, email and user type, fixed at construction and exposed
 * through plain getters.
 */
package app.com.distributor_sml_etopup.model;

/**
 * A member directly under the user, as listed by AssignSlabFragment.
 */
public class DirectMember {

    private String userId;
    private String name;
    private String phoneNo;
    private String email;
    private String userType;

    /**
     * Five positional String parameters, so the argument order decides which value lands in which
     * field.
     */
    public DirectMember(String userId, String name, String phoneNo, String email, String userType) {
        this.userId = userId;
        this.name = name;
        this.phoneNo = phoneNo;
        this.email = email;
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getEmail() {
        return email;
    }

    public String getUserType() {
        return userType;
    }
}
