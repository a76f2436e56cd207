/*
 * Shows a two-page ViewPager and keeps it in step with two action bar tabs: choosing a tab moves
 * the pager, and swiping the pager selects the matching tab. The action bar is set up to show the
 * logo in place of a title. Storage permission results are sent by request code to the
 * checkPermission object of either the alarms tab or the songs tab.
 */
package com.torlebex.alarmshuffle;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.torlebex.alarmshuffle.essentials.Constants;

public class Main extends ActionBarActivity implements ActionBar.TabListener{

	private FragmentManager fragmentMan;
	private ActionBar actionBar;
	private ActionBar.Tab tab, tab2;
	public static Activity app;
	private ViewPager mainPager;
	private FragAdapter fragmentPagerAdapter;
	public static SQLHelper database;
	public static AlarmCreater alarmCreater;
	static final int RQS_1 = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Stored in a static field so code outside the activity can reach it; each onCreate
		// reassigns it, so it refers to the newest instance.
		app = this;
		

		
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(Constants.action_color)));
		actionBar.setTitle(null);
		actionBar.setLogo(R.drawable.logo);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		
		mainPager = (ViewPager)findViewById(R.id.mainPager);
		fragmentMan = getSupportFragmentManager();
		ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Keeps the tab bar in step when the user swipes; the tab listener then sets the
				// pager to the page it already shows.
				actionBar.setSelectedNavigationItem(position);
			}
		};
		mainPager.setOnPageChangeListener(pageChangeListener);
		fragmentPagerAdapter = new FragAdapter(fragmentMan);
		mainPager.setAdapter(fragmentPagerAdapter);
		
		
		
		
		// Tabs are added in page order, alarms then songs, because onTabSelected uses each tab's
		// position directly as the pager's page index.
		tab = actionBar.newTab().setText(getResources().getString(R.string.alarms_plural)).setTabListener(this);
		actionBar.addTab(tab);
		tab2 = actionBar.newTab().setText(getResources().getString(R.string.songs)).setTabListener(this);
		actionBar.addTab(tab2);
		

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, 
	        String permissions[], int[] grantResults) {
	  // The request codes must match the codes used when asking for storage permission from the
	  // alarms and songs tabs. Any other code is ignored.
	  switch (requestCode) {
	  case Constants.requestCodeStorage: {
		  // An empty grantResults, which comes from an interrupted request, counts as a denial,
		  // just like a refusal.
		  if (grantResults.length > 0 
			        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			   
			   AlarmsTab.checkPermission.storageGranted();
			   
			  } else {
			   
				  AlarmsTab.checkPermission.storageFail();
			   
			  }
		  break;
		  }
	  case Constants.requestCodeStorageSongs: {
		  if (grantResults.length > 0 
			        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			   
			   SongsTab.checkPermission.storageGranted();
			   
			  } else {
			   
				  SongsTab.checkPermission.storageFail();
			   
			  }
		  break;
		  }
	  }
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// The tab's position is the page index, so this depends on the tab order set in onCreate.
		mainPager.setCurrentItem(tab.getPosition());
		
	}


	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		
		
	}


	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		
	}
	
	
	
	
  
}
