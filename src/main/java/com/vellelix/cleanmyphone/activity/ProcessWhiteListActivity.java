/*
 * A two-page whitelist screen: page 0 holds WhiteListUserFragment and page 1 holds
 * WhiteListSystemFragment, under two tab labels and an underline indicator. Tab clicks move the
 * pager. Page changes reported through the indicator call selectTab to mark the matching tab, so
 * clicks and swipes keep the labels and the pager in step.
 */
package com.vellelix.cleanmyphone.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.base.BaseFragmentActivity;
import com.vellelix.cleanmyphone.fragment.WhiteListSystemFragment;
import com.vellelix.cleanmyphone.fragment.WhiteListUserFragment;
import com.vellelix.cleanmyphone.utils.BannerUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

public class ProcessWhiteListActivity extends BaseFragmentActivity
		implements View.OnClickListener {
	
private ViewPager viewPager;

	private UnderlinePageIndicator indicator;
	private ArrayList<Fragment> fragments;
	private TextView tabOne;
	private TextView tabTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_whitelist);
		
        BannerUtils.showBannerWithBack(activity,R.string.activity_process_whitelist);
    }	
       /**
        * Only positions 0 and 1 change the tab state; any other value leaves both tabs as they
        * are.
        */
       private void selectTab(int position) {

		switch (position) {
		case 0:
			tabOne.setSelected(true);
			tabTwo.setSelected(false);
			break;
		case 1:
			tabOne.setSelected(false);
			tabTwo.setSelected(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void initViews() {
		viewPager = findViewById(R.id.viewpager);
		tabOne = findViewById(R.id.tv_tab_1);
		tabTwo = findViewById(R.id.tv_tab_2);
		
		tabOne.setOnClickListener(this);
		tabTwo.setOnClickListener(this);
		
		indicator = findViewById(R.id.underline_indicator);

		fragments = new ArrayList<Fragment>();
		fragments.add(new WhiteListUserFragment());
		fragments.add(new WhiteListSystemFragment());

		// context is cast to FragmentActivity, so it must refer to this activity for the pages to
		// use its support fragment manager.
		FragmentAdapter fragmentAdapter = new FragmentAdapter(
				((FragmentActivity) context).getSupportFragmentManager(), fragments);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setCurrentItem(0);

		// Sets the first tab highlight directly instead of waiting for a page-selected callback.
		selectTab(0);
	
		
		indicator.setViewPager(viewPager);
		indicator.setFades(false);
		indicator.setBackgroundColor(getResources().getColor(R.color.transparent));
		indicator.setSelectedColor(0xffffd54f);
		// The listener is set on the indicator, which takes over the pager's page-change callbacks
		// and forwards them.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_tab_2:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves pages from the list it was given, in list order. FragmentPagerAdapter keeps created
	 * pages in the FragmentManager, so getItem is only asked for a page that has not been added
	 * yet.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {

			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {

			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int index) {

			return this.fragments.get(index);
		}
	}

}
