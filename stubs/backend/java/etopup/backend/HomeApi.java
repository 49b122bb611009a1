/*
 * Backend stand-in (see Backend): the endpoints for the dashboard, fund transfer, purchase wallet
 * requests, adding members, and the wallet balance.
 */
package etopup.backend;

import app.com.distributor_sml_etopup.network.ApiUrls;

final class HomeApi {
    private HomeApi() {
    }

    static void register(Backend b) {
        b.on(ApiUrls.WALLET_BALANCE_URL, HomeApi::walletBalance);
    }

    /** Reply: the caller's balance (no status). */
    static String walletBalance(Call call) throws Exception {
        return Backend.xml(call.member().get("balance"));
    }
}
