package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

    @Test
    public void goodLoginStoresSessionAndOpensHome() {
        MainActivity main = login();
        shown(main, HomeFragment.class);
        SessionManager session = new SessionManager(main);
        assertTrue(session.isLoggedIn());
        assertEquals("3", session.getSessionToken());
        assertEquals("2", session.getUserId());
        assertEquals(USER, session.getUsername());
    }
}
