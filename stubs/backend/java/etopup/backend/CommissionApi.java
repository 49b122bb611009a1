/*
 * Backend stand-in (see Backend): the endpoints for commission and slabs.
 */
package etopup.backend;

final class CommissionApi {
    private CommissionApi() {
    }

    static void register(Backend b) {
    }
}
