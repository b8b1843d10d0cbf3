/*
 * Hosts a ViewPager under a sliding tab strip, with one page per entry in the tab title string
 * array. The base fragment's hooks wire it up: findView looks up both views, initVars attaches the
 * adapter, setData configures the pager and binds the strip, and setListener registers this
 * fragment for page changes. The adapter creates each child fragment the first time its position
 * is requested and then caches it. Whenever a page is selected, and again on every resume, the
 * shared main toolbar title is set from that page fragment's getFragmentTitle, falling back to the
 * app name.
 */
package com.ralravel.bjfax.ui.fragment.main;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.ralravel.bjfax.R;
import com.ralravel.bjfax.object.AppInfo;
import com.ralravel.bjfax.tools.ToolsManager;
import com.ralravel.bjfax.ui.BaseFragment;
import com.ralravel.bjfax.ui.fragment.record.RecordFragment;
import com.ralravel.bjfax.ui.fragment.scan.ScanFragment;
import com.ralravel.bjfax.ui.listener.OnMainActivityToolBarListener;

public class SlidingTabsBasicFragment extends BaseFragment implements SlidingTabLayout.OnInternalViewPagerListener
{

	private static final int DEF_SCAN_MENU_ITEM = 0;
	private static final int DEF_RECORD_MENU_ITEM = 1;

	private SlidingTabLayout mSlidingTabsLayout = null;
	private ViewPager mViewpager = null;
	private SFragmentAdapter mViewpagerAdapter = null;

	/**
	 * This is a field initializer, so it runs during construction, after BaseFragment's
	 * constructor, and mBaseContext must already be usable then. The array's length fixes both the
	 * page count and the offscreen limit.
	 */
	private final String[] mStrTabTitleArray = mBaseContext.getResources().getStringArray(R.array.string_array_slide_tab_title);

	@Override
	public String getFragmentTitle()
	{
		return AppInfo.DEF_APP_NAME;
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_ssliding_tabs_bisic_fragment;
	}

	@Override
	protected void findView(View rootView)
	{
		mSlidingTabsLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
		mViewpager = (ViewPager) rootView.findViewById(R.id.viewpager);
	}

	@Override
	protected void initVars()
	{
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		mViewpagerAdapter = new SFragmentAdapter(getChildFragmentManager());
		mViewpager.setAdapter(mViewpagerAdapter);
	}

	@Override
	protected void setData()
	{
		// The offscreen limit equals the tab count, so with two tabs both pages stay alive
		// whichever one is showing.
		mViewpager.setOffscreenPageLimit(mStrTabTitleArray.length);
		mViewpager.setCurrentItem(0);
		mSlidingTabsLayout.setBackgroundColor(ToolsManager.getDefaultThemeColorLight());
		mSlidingTabsLayout.setViewPager(mViewpager);
	}

	@Override
	protected void setListener()
	{
		mSlidingTabsLayout.setOnInternalViewPagerListener(this);
	}

	@Override
	protected boolean addHandlerMsg(Message msg)
	{
		return false;
	}

	@Override
	protected void removeHandlerMsg(Handler m_baseHandler)
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The toolbar is shared, so the title is re-applied on resume. For example, returning
		// while the record page is selected restores its points title.
		onPageSelected(mViewpager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// The cast needs every page fragment to extend BaseFragment. getItem returns the cached
		// instance, so the title comes from the same object on repeated calls.
		String title = ((BaseFragment) mViewpagerAdapter.getItem(position)).getFragmentTitle();
		// A null or empty title falls back to the app name.
		if (title != null && title.length() > 0)
		{
			OnMainActivityToolBarListener.getInstance().getToolbar().setTitle(title);
		}
		else
		{
			OnMainActivityToolBarListener.getInstance().getToolbar().setTitle(AppInfo.DEF_APP_NAME);
		}
	}

	public class SFragmentAdapter extends FragmentPagerAdapter
	{
		/**
		 * Created page fragments are cached here by position.
		 */
		private SparseArray<Fragment> m_saFragment = new SparseArray<Fragment>();

		public SFragmentAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return mStrTabTitleArray[position];
		}

		@Override
		public int getCount()
		{
			return mStrTabTitleArray.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment;

			// The first request for a position creates and stores its fragment, and later requests
			// return that same instance.
			if (m_saFragment.get(position) == null)
			{
				fragment = getNewFragment(position);
				m_saFragment.put(position, fragment);
			}
			else
			{
				fragment = m_saFragment.get(position);
			}
			return fragment;
		}

		private Fragment getNewFragment(int position)
		{

			Fragment fragment = null;

			// Position 0 gives the scan page and position 1 the record page. Any other position
			// returns null.
			switch (position)
			{
			case DEF_SCAN_MENU_ITEM:
				fragment = new ScanFragment();
				break;

			case DEF_RECORD_MENU_ITEM:
				fragment = new RecordFragment();
				break;

			default:
				break;
			}

			return fragment;
		}

	}
}
