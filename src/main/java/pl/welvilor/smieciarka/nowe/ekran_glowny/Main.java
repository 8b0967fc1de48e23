package pl.welvilor.smieciarka.nowe.ekran_glowny;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.DrawerItemCustomAdapter;
import pl.welvilor.smieciarka.nowe.ObjectDrawerItem;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiFragment;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_intefrace;

/**
 * Main screen after the start of work: a drawer (as in Realisation) switching today's routes, the route tabs,
 * the dictionaries and the update check.
 */
public class Main extends ExtendedActivity implements MainTrackListInterface, TransmisjaDanych_intefrace {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        ObjectDrawerItem[] drawerItemMenu = {
                new ObjectDrawerItem(R.drawable.icon_track, "Trasy na dziś"),
                new ObjectDrawerItem(R.drawable.icon_ok, "Trasy"),
                new ObjectDrawerItem(R.drawable.icon_search, "Słowniki"),
                new ObjectDrawerItem(R.drawable.icon_add, "Aktualizacja")};
        mDrawerList.setAdapter(new DrawerItemCustomAdapter(this, R.layout.listview_item_row2, drawerItemMenu));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
                mDrawerLayout.closeDrawers();
            }
        });
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer_icon, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The fragments other than today's routes set their own titles. */
    private void selectItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new MainTrackListFrag();
                getActionBar().setTitle("Trasy na dziś");
                break;
            case 1: fragment = new MainTrasyFragment(); break;
            case 2: fragment = new SlownikiFragment(); break;
            default: fragment = new MainUpdateFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        mDrawerList.setItemChecked(position, true);
    }

    @Override
    public void showDialogPlain(String title, String text) {
        View view = getLayoutInflater().inflate(R.layout.dialog_plain, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(text);
        new AlertDialog.Builder(this).setView(view).show();
    }
}
