/*
 * Administration screen with three swipeable pages (user management, access management and
 * fingerscan) under a title indicator. The page to open first comes in as an intent extra. The
 * pager and indicator are built only once the views are bound. Paging is switched off and on
 * through the IsInEditSearchMode callbacks, and this activity registers itself with UserFragment
 * for them. SecurityGuard is told about each resume and stop.
 */
package at.calnoren.ekey.gui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import at.calnoren.ekey.R;
import at.calnoren.ekey.gui.base.BaseViewPagerActivity;
import at.calnoren.ekey.gui.common.SecurityGuard;
import at.calnoren.ekey.gui.screens.homeviewpager.CustomTitlePageIndicator;
import at.calnoren.ekey.gui.screens.homeviewpager.CustomViewPager;
import at.calnoren.ekey.gui.screens.homeviewpager.FingerscanFragment_;
import at.calnoren.ekey.gui.screens.homeviewpager.RelaysFragment_;
import at.calnoren.ekey.gui.screens.homeviewpager.UserFragment;
import at.calnoren.ekey.gui.screens.homeviewpager.UserFragment_;
import at.calnoren.ekey.gui.screens.homeviewpager.ViewPagerAdapter;
import at.calnoren.ekey.gui.screens.homeviewpager.ViewPagerFragment;
import at.calnoren.ekey.interfaces.delegate.IsInEditSearchMode;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;
import java.util.Vector;

@EActivity(R.layout.activity_home_viewpager)
public class HomeViewPagerActivity extends BaseViewPagerActivity implements IsInEditSearchMode {

	/**
	 * Index of the page to show first, where 0 is the user page. It is filled from the intent
	 * before this class's onCreate runs, and it is applied only if it names one of the three
	 * pages.
	 */
	@Extra("at.calnoren.ekey.viewpager_page_index")
	int mPageIndex = 0;

	@ViewById(R.id.activity_home_viewpager_indicator)
	public CustomTitlePageIndicator mIndicator;
	@ViewById(R.id.activity_home_viewpager_pager)
	public CustomViewPager mPager;

	/**
	 * Holds the three page fragments with their titles. It is created in initViewpager, so it
	 * stays null until the views are bound.
	 */
	public ViewPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.EKeyWithoutDividerTheme);

		this.useViewPagerActionBar();
		// Registers this activity so UserFragment can lock and unlock paging. mPager and
		// mIndicator are not bound yet at this point; that happens after setContentView.
		UserFragment.setDelegate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to SecurityGuard, paired with the call in onStop; MainTabActivity
		// makes the same pair of calls.
		SecurityGuard.onResume(this.getBaseContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
		SecurityGuard.onStop(this.getBaseContext());
	}

	@AfterViews
	protected void afterViews() {
		initViewpager();
	}

	/**
	 * Builds the page list in display order, so position 0 is users, 1 relays and 2 fingerscan.
	 * The adapter must be set before setCurrentItem can select a page, and the indicator is
	 * attached last so it gets a pager whose adapter and current page are already in place.
	 */
	private void initViewpager() {
		// Prepare data set for fragments
		List<ViewPagerFragment> fragmentArray = new Vector<ViewPagerFragment>();
		fragmentArray.add(new ViewPagerFragment(Fragment.instantiate(this, UserFragment_.class.getName()), getResources()
                .getString(R.string.title_usermgmt)));
		fragmentArray.add(new ViewPagerFragment(Fragment.instantiate(this, RelaysFragment_.class.getName()), getResources()
                .getString(R.string.title_accessmgmt)));
		fragmentArray.add(new ViewPagerFragment(Fragment.instantiate(this, FingerscanFragment_.class.getName()), getResources()
                .getString(R.string.title_fingerscan)));

		// Initialize adapter
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentArray);

		// Initialize ViewPager and add adapter
		mPager.setAdapter(mAdapter);

		// Out-of-range indices are ignored. An extra of 5 fails 5 < 3 and the pager stays on its
		// first page, while 2 passes and opens fingerscan.
		if (mPageIndex < fragmentArray.size() )
			mPager.setCurrentItem(mPageIndex);

		mIndicator.setViewPager(mPager);
	}

	/**
	 * Uses an custom action bar for view pager navigation
	 */
	protected void useViewPagerActionBar() {
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.administration);
	}

	/**
	 * Stops page changes in edit or search mode by turning off paging on both the pager and its
	 * indicator. isNotInEditSearchMode turns both back on.
	 */
	@Override
	public void isInEditSearchMode() {
		mPager.setPagingEnabled(false);
		mIndicator.setPagingEnabled(false);
	}

	@Override
	public void isNotInEditSearchMode() {
		mPager.setPagingEnabled(true);
		mIndicator.setPagingEnabled(true);
	}
}
