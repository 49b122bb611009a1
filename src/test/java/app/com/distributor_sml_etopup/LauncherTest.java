/*
 * Starts the app as the launcher would and expects the login form as its first screen. The
 * activity is looked up from the package's launch intent, so the test follows the manifest's
 * launcher entry and does not hard-code a class.
 */
package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.cardview.widget.CardView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its launcher and shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherShowsLoginForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is loaded by name and built with the same intent. setup() takes it
        // through create, start and resume, so its views are laid out and isShown() can be true.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.edt_id).isShown());
        assertTrue(activity.findViewById(R.id.edt_id) instanceof EditText);
        assertTrue(activity.findViewById(R.id.edt_password) instanceof EditText);
        View login = activity.findViewById(R.id.card_log_in);
        assertTrue(login instanceof CardView);
        assertEquals(View.VISIBLE, login.getVisibility());
    }
}
