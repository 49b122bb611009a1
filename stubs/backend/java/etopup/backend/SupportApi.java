/*
 * Backend stand-in (see Backend): the endpoints for notifications, wallet requests, support tickets and chat.
 */
package etopup.backend;

final class SupportApi {
    private SupportApi() {
    }

    static void register(Backend b) {
    }
}
