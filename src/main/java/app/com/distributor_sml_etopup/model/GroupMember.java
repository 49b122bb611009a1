package app.com.distributor_sml_etopup.model;

/**
 * A member as listed on a group's page (GroupMembersFragment). The member flag tells whether the
 * member is in the group ("1") or not ("2"); getStatus and getMemberFlag both return it, the
 * adapter drawing the Add/Remove button from one and the fragment choosing the action from the
 * other. An active status of "0" marks an inactive account.
 */
public class GroupMember {

    private String memberFlag;
    private String userId;
    private String userName;
    private String email;
    private String activeStatus;
    private String phoneNo;

    public GroupMember(String memberFlag, String userId, String userName, String email,
                       String activeStatus, String phoneNo) {
        this.memberFlag = memberFlag;
        this.userId = userId;
        this.userName = userName;
        this.email = email;
        this.activeStatus = activeStatus;
        this.phoneNo = phoneNo;
    }

    public String getStatus() {
        return memberFlag;
    }

    public String getMemberFlag() {
        return memberFlag;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public String getPhoneNo() {
        return phoneNo;
    }
}
