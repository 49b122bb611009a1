package app.com.distributor_sml_etopup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.com.distributor_sml_etopup.adapter.SlabPagerAdapter;

/**
 * The commission screen: the tabs of SlabPagerAdapter over a ViewPager.
 */
public class CommissionFragment extends Fragment {

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.commission_fragment, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        // The pages are fragments inside this one, so they go through the child fragment manager.
        viewPager.setAdapter(new SlabPagerAdapter(getContext(), getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
