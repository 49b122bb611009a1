/*
 * Backend stand-in (see Backend): the endpoints for the reports and disputes.
 */
package etopup.backend;

final class ReportsApi {
    private ReportsApi() {
    }

    static void register(Backend b) {
    }
}
