/*
 * Backend stand-in (see Backend): the endpoints for profile and settings.
 */
package etopup.backend;

final class ProfileApi {
    private ProfileApi() {
    }

    static void register(Backend b) {
    }
}
