/*
 * Builds the app's main activity from three stored preferences: the theme id and the forceEnglish
 * flag are applied before super.onCreate, and tweaks_viewpager picks the layout. In drawer mode a
 * list of the titles from R.array.screens calls showScreen, which swaps the chosen fragment into
 * R.id.container; in pager mode ScreensAdapter gives each screen its own frame and fragment.
 * SCREENS and the titles array are read with the same index, so their orders must match. The
 * options menu adds a settings entry that leaves this activity for SettingsActivity.
 */
package com.ice.tweaks;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ice.tweaks.Fragments.About;
import com.ice.tweaks.Fragments.Advanced;
import com.ice.tweaks.Fragments.Buttons;
import com.ice.tweaks.Fragments.Information;
import com.ice.tweaks.Fragments.Kernel;
import com.ice.tweaks.Fragments.Network;
import com.ice.tweaks.Fragments.Power;
import com.ice.tweaks.Fragments.StatusBar;
import com.ice.tweaks.Fragments.UI;

/**
 * Main window: the nine screens in a navigation drawer, or as swipeable pages when
 * "tweaks_viewpager" is 1. The shown screen always sits in R.id.container.
 */
public class TweaksMain extends AppCompatActivity {

	/**
	 * Each class is created by name through Fragment.instantiate, so each needs a public
	 * no-argument constructor.
	 */
	private static final Class<?>[] SCREENS = { StatusBar.class, Network.class, UI.class,
			Buttons.class, Power.class, Kernel.class, Advanced.class, Information.class,
			About.class };
	private static final int SETTINGS_ID = 1;
	/**
	 * The dark theme is used unless THEMEID is stored.
	 */
	private int mThemeId = R.style.ThemeDark;
	private String[] titles;
	private ActionBarDrawerToggle drawerToggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences sp = getSharedPreferences("TweaksSettings",
				Context.MODE_PRIVATE);
		mThemeId = sp.getInt("THEMEID", mThemeId);
		// Applied before super.onCreate and setContentView so the views are built with the chosen
		// theme.
		onApplyThemeResource(getTheme(), mThemeId, false);
		if (sp.getBoolean("forceEnglish", false)) {
			TweaksSplash.forceEnglish(this);
		}
		super.onCreate(savedInstanceState);
		titles = getResources().getStringArray(R.array.screens);

		if (sp.getInt("tweaks_viewpager", 0) == 1) {
			setContentView(R.layout.tweaks_pager);
			ViewPager pager = (ViewPager) findViewById(R.id.pager);
			// Every page stays alive, so the UI page's R.id.container is always there.
			pager.setOffscreenPageLimit(SCREENS.length - 1);
			pager.setAdapter(new ScreensAdapter());
		} else {
			setContentView(R.layout.tweaks_main);
			final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
			ListView list = (ListView) findViewById(R.id.drawer_list);
			// The activated list item style shows which screen is checked.
			list.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_activated_1, titles));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showScreen(position);
					drawer.closeDrawers();
				}
			});
			drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open,
					R.string.drawer_close);
			drawer.addDrawerListener(drawerToggle);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// syncState puts the action bar icon in step with the drawer's current open or closed
			// state.
			drawerToggle.syncState();
			// Only on a fresh start; on recreation the fragment manager restores the fragment
			// already in R.id.container.
			if (savedInstanceState == null) {
				list.setItemChecked(0, true);
				showScreen(0);
			}
		}
	}

	/**
	 * Shows the screen at the given drawer position in R.id.container.
	 */
	void showScreen(int position) {
		// replace removes whatever fragment the container holds, so only one screen is attached at
		// a time in drawer mode.
		getFragmentManager().beginTransaction()
				.replace(R.id.container, Fragment.instantiate(this, SCREENS[position].getName()))
				.commit();
		setTitle(titles[position]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, SETTINGS_ID, Menu.NONE, R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// drawerToggle is null in pager mode; in drawer mode it consumes the home button to open
		// or close the drawer.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == SETTINGS_ID) {
			// SettingsActivity opens a new TweaksMain when it goes back.
			startActivity(new Intent(this, SettingsActivity.class));
			// Finishing removes this activity from the back stack.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each page is a frame holding its screen; the UI page's frame is R.id.container.
	 */
	private class ScreensAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return SCREENS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = new FrameLayout(TweaksMain.this);
			// Every other page gets a fresh generated id so each fragment is added to its own
			// frame.
			page.setId(SCREENS[position] == UI.class ? R.id.container : View.generateViewId());
			// The frame joins the pager before the transaction is committed, so the container view
			// exists when the fragment is attached.
			container.addView(page);
			getFragmentManager().beginTransaction()
					.add(page.getId(), Fragment.instantiate(TweaksMain.this, SCREENS[position].getName()))
					.commit();
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the frame is removed; the fragment added for it is not removed from the
			// fragment manager here.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the frame itself as the page key.
			return view == object;
		}
	}
}
