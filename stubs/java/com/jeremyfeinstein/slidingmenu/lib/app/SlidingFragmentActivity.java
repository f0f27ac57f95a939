// Replacement for SlidingMenu's SlidingFragmentActivity: one FrameLayout holds the content view and the behind
// (menu) view; showMenu() shows the menu in place of the content, showContent() or back brings the content back.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingFragmentActivity extends Activity {
	private FrameLayout mRoot;
	private View mContent;
	private View mBehind;

	@Override
	public void setContentView(int layoutResID) {
		mContent = replace(mContent, layoutResID, 0);
	}

	public void setBehindContentView(int layoutResID) {
		mBehind = replace(mBehind, layoutResID, -1);
		mBehind.setVisibility(View.GONE);
	}

	// index 0 keeps the content below the menu, -1 puts the menu on top
	private View replace(View old, int layoutResID, int index) {
		if (mRoot == null) {
			mRoot = new FrameLayout(this);
			super.setContentView(mRoot);
		}
		mRoot.removeView(old);
		View view = getLayoutInflater().inflate(layoutResID, mRoot, false);
		mRoot.addView(view, index);
		return view;
	}

	public void showMenu() {
		show(true);
	}

	public void showContent() {
		show(false);
	}

	// back closes a showing menu, as SlidingMenu does
	@Override
	public void onBackPressed() {
		if (mBehind != null && mBehind.getVisibility() == View.VISIBLE) {
			showContent();
		} else {
			super.onBackPressed();
		}
	}

	private void show(boolean menu) {
		if (mBehind != null) {
			mBehind.setVisibility(menu ? View.VISIBLE : View.GONE);
		}
		if (mContent != null) {
			mContent.setVisibility(menu ? View.GONE : View.VISIBLE);
		}
	}
}
