/*
 * Holds a member's account fields as ten strings set by the constructor, with plain getters. It
 * implements Serializable so that the whole object can travel in a fragment's argument bundle.
 */
package app.com.distributor_sml_etopup.model;

import java.io.Serializable;

/**
 * A downline member as listed by MemberManagerFragment. Serializable because MemberManagerAdapter hands
 * it to ManageOperatorFragment in the arguments under "model". Status "1" is active and "2"
 * inactive; gender "0" others, "1" male, "2" female.
 */
public class Member implements Serializable {

    /**
     * Every field is a String, which is itself serializable, so the object serializes without
     * custom code.
     */
    private String userId;
    private String userName;
    private String createdOn;
    private String contact;
    private String name;
    private String status;
    private String email;
    private String userType;
    private String address;
    /**
     * Kept as the raw code string. Display text has to be mapped from it by the caller.
     */
    private String gender;

    /**
     * Ten positional String parameters. The argument order alone decides which value becomes the
     * status, the gender or the user type.
     */
    public Member(String userId, String userName, String createdOn, String contact, String name,
                  String status, String email, String userType, String address, String gender) {
        this.userId = userId;
        this.userName = userName;
        this.createdOn = createdOn;
        this.contact = contact;
        this.name = name;
        this.status = status;
        this.email = email;
        this.userType = userType;
        this.address = address;
        this.gender = gender;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getContact() {
        return contact;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getEmail() {
        return email;
    }

    public String getUserType() {
        return userType;
    }

    public String getAddress() {
        return address;
    }

    public String getGender() {
        return gender;
    }
}
