/*
 * Main screen after login. A bottom bar of five tabs and a row of icons swap fragments in one
 * container, and the chosen tab is shaded. Every click first arrives at onClick. Plain icons
 * replace the fragment at once, while the five tabs and the commission icon subscribe an RxView
 * click stream that throttles repeated taps. The second tab opens only when SessionManager reports
 * that bulk transfer is allowed. notificationCountText is static, so it can be reached without an
 * instance of this activity.
 */
package app.com.distributor_sml_etopup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Entry i is the view with id "lay_bottom_" followed by i, looked up at runtime in initViews.
     */
    LinearLayout[] bottomLayouts = new LinearLayout[5];
    FragmentManager fragmentManager = getSupportFragmentManager();
    ImageView notificationIcon, requestIcon, supportIcon, commissionIcon, memberIcon, callIcon;
    boolean backPressedOnce = false;
    SessionManager sessionManager;
    /**
     * Points at the count view of the most recent activity to run initViews.
     */
    public static TextView notificationCountText;

    /**
     * Follows the same pattern as each show method below: disable the view, shade a tab, replace
     * the fragment, then re-enable. The Unit parameter is the stream item and is not read. This
     * one shades tab 0, since the commission icon has no tab of its own.
     */
    private void showCommissionTab(kotlin.Unit click) {
        commissionIcon.setEnabled(false);
        highlightTab(0);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, new CommissionFragment()).commit();
        commissionIcon.setEnabled(true);
    }

    private void showFifthTab(kotlin.Unit click) {
        bottomLayouts[4].setEnabled(false);
        highlightTab(4);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, new SettingsFragment()).commit();
        bottomLayouts[4].setEnabled(true);
    }

    private void showFourthTab(kotlin.Unit click) {
        bottomLayouts[3].setEnabled(false);
        highlightTab(3);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, new ProfileFragment()).commit();
        bottomLayouts[3].setEnabled(true);
    }

    private void showThirdTab(kotlin.Unit click) {
        bottomLayouts[2].setEnabled(false);
        highlightTab(2);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, new ReportsFragment()).commit();
        bottomLayouts[2].setEnabled(true);
    }

    /**
     * When bulk transfer is not allowed, only a toast appears, and the shaded tab and current
     * fragment stay as they were.
     */
    private void showSecondTab(kotlin.Unit click) {
        bottomLayouts[1].setEnabled(false);
        if (sessionManager.getBulkTransferStatus()) {
            highlightTab(1);
            fragmentManager.beginTransaction().replace(R.id.fragment_container, new GroupsFragment()).commit();
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_permission_available_msg, Toast.LENGTH_SHORT).show();
        }
        bottomLayouts[1].setEnabled(true);
    }

    private void showHomeTab(kotlin.Unit click) {
        bottomLayouts[0].setEnabled(false);
        highlightTab(0);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
        bottomLayouts[0].setEnabled(true);
    }


    private void initViews() {

        // The id is resolved by name. If "lay_bottom_0" to "lay_bottom_4" are missing from the
        // layout, getIdentifier yields 0, findViewById returns null and the setOnClickListener
        // call throws.
        for (int i = 0; i < 5; i++) {
            int resID = getResources().getIdentifier("lay_bottom_" + i, "id", getPackageName());
            bottomLayouts[i] = findViewById(resID);
            bottomLayouts[i].setOnClickListener(this);
        }

        notificationIcon = findViewById(R.id.img_notification);
        notificationIcon.setOnClickListener(this);

        requestIcon = findViewById(R.id.img_request);
        requestIcon.setOnClickListener(this);

        supportIcon = findViewById(R.id.img_support);
        supportIcon.setOnClickListener(this);

        commissionIcon = findViewById(R.id.img_commission);
        commissionIcon.setOnClickListener(this);

        memberIcon = findViewById(R.id.img_member);
        memberIcon.setOnClickListener(this);

        callIcon = findViewById(R.id.img_call);
        callIcon.setOnClickListener(this);

        // Must exist before the second tab is tapped, because showSecondTab reads bulk-transfer
        // status from it.
        sessionManager = new SessionManager(this);

        notificationCountText = findViewById(R.id.txtNotification);

        // The screen opens on the home tab with the home fragment.
        highlightTab(0);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
    }


    /**
     * Clears every other tab and then shades the given index, which must be 0 to 4 or the array
     * access throws. Icons without a tab pass 0, so the home tab is shaded for them.
     */
    void highlightTab(int indx) {
        for (int i = 0; i < 5; i++) {
            if (i != indx) {
                bottomLayouts[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
        bottomLayouts[indx].setBackgroundColor(getResources().getColor(R.color.semiTransparentWhite));
    }


    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * RxView.clicks installs its own click listener on the view, replacing this activity, so
     * onClick runs for a tab only on its first tap. startWith makes that first tap show the
     * fragment at once. Later taps go through throttleFirst, which drops any tap within 1000 ms of
     * the last one passed. For example, taps at 0, 400 and 1200 ms show the fragment at 0 and
     * 1200.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_bottom_0:
                com.jakewharton.rxbinding3.view.RxView.clicks(bottomLayouts[0])
                        .startWith(kotlin.Unit.INSTANCE)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(click -> showHomeTab(click));
                break;
            case R.id.lay_bottom_1:
                com.jakewharton.rxbinding3.view.RxView.clicks(bottomLayouts[1])
                        .startWith(kotlin.Unit.INSTANCE)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(click -> showSecondTab(click));
                break;
            case R.id.lay_bottom_2:
                com.jakewharton.rxbinding3.view.RxView.clicks(bottomLayouts[2])
                        .startWith(kotlin.Unit.INSTANCE)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(click -> showThirdTab(click));
                break;
            case R.id.lay_bottom_3:
                com.jakewharton.rxbinding3.view.RxView.clicks(bottomLayouts[3])
                        .startWith(kotlin.Unit.INSTANCE)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(click -> showFourthTab(click));
                break;
            case R.id.lay_bottom_4:
                com.jakewharton.rxbinding3.view.RxView.clicks(bottomLayouts[4])
                        .startWith(kotlin.Unit.INSTANCE)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(click -> showFifthTab(click));
                break;
            // Icons without a tab of their own shade tab 0 and replace the fragment with no
            // throttling.
            case R.id.img_notification:
                highlightTab(0);
                fragmentManager.beginTransaction().replace(R.id.fragment_container, new NotificationsFragment()).commit();
                break;
            case R.id.img_request:
                highlightTab(0);
                fragmentManager.beginTransaction().replace(R.id.fragment_container, new RequestsFragment()).commit();
                break;
            case R.id.img_support:
                highlightTab(0);
                fragmentManager.beginTransaction().replace(R.id.fragment_container, new SupportFragment()).commit();
                break;
            case R.id.img_commission:
                com.jakewharton.rxbinding3.view.RxView.clicks(commissionIcon)
                        .startWith(kotlin.Unit.INSTANCE)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(click -> showCommissionTab(click));
                break;
            case R.id.img_member:
                highlightTab(0);
                fragmentManager.beginTransaction().replace(R.id.fragment_container, new MemberManagerFragment()).commit();
                break;
            case R.id.img_call:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:0700 000 000"));
                startActivity(call);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView. The status-bar colour takes effect only
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        setContentView(R.layout.activity_main);
        initViews();
    }
}
