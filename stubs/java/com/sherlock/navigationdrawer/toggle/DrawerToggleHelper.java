/* Stand-in for the navigation drawer toggle library: the home item opens or closes the start drawer;
   no drawer indicator is drawn. */
package com.sherlock.navigationdrawer.toggle;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;

public class DrawerToggleHelper implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawerLayout;

    public DrawerToggleHelper(Activity activity, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        return true;
    }

    public void syncState() {
    }

    public void onConfigurationChanged() {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
