package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import etopup.backend.Backend;

/** Shared steps of the app's tests: a freshly seeded backend stand-in, log in through the screens, wait for replies. */
public abstract class AppTestCase {
    public static final String USER = "dist01";
    public static final String PASSWORD = "dist@123";

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.shared();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Replies still on their way reach this test's screens now, not the next test's. */
    @After
    public void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 5_000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 200) {
            shadowOf(Looper.getMainLooper()).idle();
            if (backend.busy()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (Volley delivers its replies there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the dialog shown last, a progress dialog, is dismissed. */
    public static void dismissed() {
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("progress dialog dismissed", () -> !progress.isShowing());
    }

    /** Waits until a toast with this text shows. */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The activity that this one started last, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Logs in through LoginActivity and returns MainActivity showing Home. */
    public static MainActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.edt_id, user);
        type(root, R.id.edt_password, password);
        click(root, R.id.card_log_in);
        waitFor("login", login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static MainActivity login() {
        return login(USER, PASSWORD);
    }

    /** The fragment now shown in MainActivity's container. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull("nothing shown", f);
        assertEquals(type, f.getClass());
        return (T) f;
    }
}
