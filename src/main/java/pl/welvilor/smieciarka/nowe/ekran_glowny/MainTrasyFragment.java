/*
 * Shows three tabs over a ViewPager, one page each for PobierzZRUOM_fragment,
 * WyslijDoRUOM_fragment and Archiwum_fragment, with labels taken from the adapter. The layout is
 * inflated under R.style.TabAppTheme, and the pages belong to this fragment's child fragment
 * manager. After the activity is created, the fragment sets the platform action bar title, if
 * there is an action bar.
 */
package pl.welvilor.smieciarka.nowe.ekran_glowny;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.transmisja_danych.archiwum.Archiwum_fragment;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_fragment;
import pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie.WyslijDoRUOM_fragment;

public class MainTrasyFragment extends Fragment {

    static final String TITLE = "Trasy";
    ViewPager viewPager;
    MyAdapter mAdapter;

    ActionBar actionBar;

    TabLayout tabLayout;


    /**
     * getCount reports this number. getItem and getPageTitle handle only positions 0 to 2 and
     * return null for any other position.
     */
    static final int NUM_ITEMS = 3;

    String tabsNames[] = {"Odebrane", "Do wysłania", "Archiwum"};


    public MainTrasyFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating through a clone of the inflater wrapped in R.style.TabAppTheme themes the tabs
        // and pager without changing the activity's theme.
        final ContextThemeWrapper newContext = new ContextThemeWrapper(getActivity(), R.style.TabAppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(newContext);
        View root = localInflater.inflate(R.layout.fragment_main_trasy, container, false);
        tabLayout = (TabLayout) root.findViewById(R.id.tabs);
        viewPager = (ViewPager) root.findViewById(R.id.pager);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        mAdapter = new MyAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Tab labels come from the adapter's getPageTitle, not from tabsNames.
        tabLayout.setupWithViewPager(viewPager);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the platform action bar, which is null when the activity's theme provides none,
        // so the title is set only when it exists.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TITLE);
        }
    }

    /**
     * FragmentPagerAdapter keeps each created page in the fragment manager and calls getItem only
     * for a position that has no fragment yet. Each position's page is therefore built once, not
     * on every swipe.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
            Log.i("pospos", "MyAdapter constructor");
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            Log.i("pospos", "[psition:" + Integer.toString(position));
            switch (position) {
                case 0:
                    result = new PobierzZRUOM_fragment();
                    break;
                case 1:
                    result = new WyslijDoRUOM_fragment();
                    break;
                case 2:
                    result = new Archiwum_fragment();
                    break;
            }
            return result;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Odebrane";
                case 1:
                    return "Do Wysłania";
                case 2:
                    return "Archiwum";
            }
            return null;
        }
    }
}
