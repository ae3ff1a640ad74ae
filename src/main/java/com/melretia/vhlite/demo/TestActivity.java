/*
 * Sets up a two-page tabbed screen. onCreate binds the home layout, puts the logo into the
 * toolbar, registers two fragments with a pager adapter, attaches the pager to the tab layout, and
 * then gives the first two tabs custom views that show a text label with an icon above it.
 */
package com.melretia.vhlite.demo;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;

import com.melretia.vhlite.R;
import com.melretia.vhlite.adapter.ViewPagerAdapter;
import com.melretia.vhlite.base.BaseActivity;
import com.melretia.vhlite.databinding.ActivityHomeBinding;
import com.melretia.vhlite.ui.fragment.HomeFragment;

public class TestActivity extends BaseActivity {

    public ActivityHomeBinding mBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before the toolbar, pager and tab layout fields below are read;
        // this call also makes the inflated layout the activity's content.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_home);

        setLogoInActionBar(mBinding.toolbar.toolbar);

        ViewPagerAdapter viewPagerAdapter;
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Pages keep the order in which they are added, so tab 0 holds the HomeFragment page and
        // tab 1 the TwoFragment page; the custom views set below show their own text rather than
        // these titles.
        viewPagerAdapter.addFragment(new HomeFragment(), "ONE");
        viewPagerAdapter.addFragment(new TwoFragment(), "TWO");

        mBinding.viewPager.setAdapter(viewPagerAdapter);

        // setupWithViewPager creates one tab per adapter page, so the custom tab views can only be
        // attached after this call.
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
        // getTabAt returns null for an index that has no tab, so each custom view is applied only
        // when its tab exists.
        if (mBinding.tabLayout.getTabAt(0) != null) {
            // The view is inflated with no parent, and the cast only holds if the root of
            // custom_tab is an AppCompatTextView.
            AppCompatTextView tabOne = (AppCompatTextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tabOne.setText(R.string.home);
            // The icon goes in the top drawable slot, above the text, and each 0 leaves the other
            // slots empty; the first tab gets the active icon and the second the inactive one.
            tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_active, 0, 0);
            mBinding.tabLayout.getTabAt(0).setCustomView(tabOne);
        }

        if (mBinding.tabLayout.getTabAt(1) != null) {
            //set second tab
            AppCompatTextView tabTwo = (AppCompatTextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tabTwo.setText(R.string.title_activity_settings);
            tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_setting_inactive, 0, 0);
            mBinding.tabLayout.getTabAt(1).setCustomView(tabTwo);
        }


    }

}
