/*
 * Supplies a tab pager's pages and titles according to the session's commission rights. With
 * rights there are five pages: create slab, assign slab, my commission, slab manager and default
 * slab. Without them there is only the My Commission page. getItem, getCount and getPageTitle each
 * read the rights again through a new SessionManager. A rights change is only consistent if the
 * pager re-reads all three together.
 */
package app.com.distributor_sml_etopup.adapter;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.com.distributor_sml_etopup.AssignSlabFragment;
import app.com.distributor_sml_etopup.CreateSlabFragment;
import app.com.distributor_sml_etopup.DefaultSlabFragment;
import app.com.distributor_sml_etopup.MyCommissionFragment;
import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.SessionManager;
import app.com.distributor_sml_etopup.SlabManagerFragment;

public class SlabPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public SlabPagerAdapter(Context context,FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("position", "" + position);
        // Rights are read again on each call instead of being cached.
        if (new SessionManager(context).getCommissionRights()) {
            switch (position) {
                case 0:
                    return new CreateSlabFragment();
                case 1:
                    return new AssignSlabFragment();
                case 2:
                    return new MyCommissionFragment();
                case 3:
                    return new SlabManagerFragment();
                case 4:
                    return new DefaultSlabFragment();
            }
        } else if (position == 0) {
            return new MyCommissionFragment();
        }
        // Reached for any position outside the current page set, for example position 5 with
        // rights or 1 without.
        return null;
    }

    @Override
    public int getCount() {
        if (new SessionManager(context).getCommissionRights()) {
            return 5;
        } else {
            return 1;
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        if (new SessionManager(context).getCommissionRights()) {
            switch (position) {
                case 0:
                    return context.getString(R.string.create_slab);
                case 1:
                    return context.getString(R.string.assign_slab);
                case 2:
                    return context.getString(R.string.my_commission);
                case 3:
                    return context.getString(R.string.slab_manager);
                case 4:
                    return context.getString(R.string.default_slab);
            }
        } else {
            return context.getString(R.string.my_commission);
        }

        return null;
    }
}
