/*
 * Holds a group's name, id and member count as strings set once in the constructor.
 */
package app.com.distributor_sml_etopup.model;

/**
 * One bulk-transfer group of the user, as listed by GroupsFragment.
 */
public class GroupItem {

    private String groupName;
    private String groupId;
    /**
     * Kept as text, so a caller needing a number must parse it.
     */
    private String memberCount;

    public GroupItem(String groupName, String groupId, String memberCount) {
        this.groupName = groupName;
        this.groupId = groupId;
        this.memberCount = memberCount;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMemberCount() {
        return memberCount;
    }
}
