/*
 * Drives the guide pager. When page index 1 is selected it attaches the tap handler, and it tracks
 * dragSettled on the activity to leave the guide after an unsettled drag on the last page. Leaving
 * follows the same rule as GuideLoginClickListener: finish if no login is needed, otherwise clear
 * needLogin and open LoginActivity with the guide's extras.
 */
package com.prinero.auvilink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final GuideActivity activity;

    GuidePageChangeListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            // A new listener is created each time page 1 is selected, but setOnClickListener
            // replaces the previous one, so only one is active.
            this.activity.pageViews.get(position).setOnClickListener(new GuideLoginClickListener(this));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging clears dragSettled and settling sets it. Only a drag that returns to idle
        // without settling, as when pushing past the end, leaves the guide.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Idle on the last page after a drag: leave the guide
                if (this.activity.viewPager.getCurrentItem() == this.activity.pagerAdapter.getCount() - 1 && !this.activity.dragSettled) {
                    if (!this.activity.userManager.needLogin()) {
                        this.activity.finish();
                        return;
                    }
                    Intent loginIntent = new Intent(this.activity, LoginActivity.class);
                    this.activity.userManager.setNeedLogin(false);
                    Bundle bundle = this.activity.getIntent().getExtras();
                    if (bundle != null) {
                        loginIntent.putExtras(bundle);
                    }
                    this.activity.startActivity(loginIntent);
                    this.activity.finish();
                    return;
                }
                return;
            case ViewPager.SCROLL_STATE_DRAGGING:
                this.activity.dragSettled = false;
                return;
            case ViewPager.SCROLL_STATE_SETTLING:
                this.activity.dragSettled = true;
                return;
            default:
                return;
        }
    }
}
