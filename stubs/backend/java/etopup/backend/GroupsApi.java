/*
 * Backend stand-in (see Backend): the endpoints for groups, bulk transfer, group members, member manager, operator rights.
 */
package etopup.backend;

final class GroupsApi {
    private GroupsApi() {
    }

    static void register(Backend b) {
    }
}
