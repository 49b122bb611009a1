/*
 * Backend stand-in (see Backend): the endpoints for dashboard, fund transfer, purchase wallet request, add member.
 */
package etopup.backend;

final class HomeApi {
    private HomeApi() {
    }

    static void register(Backend b) {
    }
}
