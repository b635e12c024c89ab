/*
 * Hosts a single pager fragment that shows the titled tab strip with plain colour pages. The
 * activity places FragmentPagerTest in fragment_container. That fragment supplies its pages and
 * tab titles to FragmentTitleStrip through its two overridden methods. Each page is a
 * ColorFragment that fills itself with the colour stored in its arguments.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltarel.blue.framework.BaseActivity;

public class ActivityPagerTest extends BaseActivity {
    FragmentPagerTest fragmentPagerTest;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_pager_test;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        fragmentPagerTest = new FragmentPagerTest();
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, at the risk of the change not being restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragmentPagerTest)
                .commitAllowingStateLoss();
    }

    @Override
    public Context getCls() {
        return this;
    }

    public static class FragmentPagerTest extends FragmentTitleStrip {

        @Override
        protected Fragment[] getPagerFragments() {
            return new Fragment[]{ColorFragment.newInstance(Color.BLUE),
                    ColorFragment.newInstance(Color.RED),
                    ColorFragment.newInstance(Color.GREEN),
                    ColorFragment.newInstance(Color.GRAY),
                    ColorFragment.newInstance(Color.LTGRAY),
                    ColorFragment.newInstance(Color.MAGENTA)};
        }

        @Override
        public String[] getFragmentTitles() {
            return new String[]{"Blue GE", "Blue D", "Blue JIE", "Blue XXX", "Blue OOO"};
        }
    }

    public static class ColorFragment extends Fragment {
        public static final String COLOR = "color";

        /**
         * Keeps the colour in the arguments bundle so it is still there when the framework
         * re-creates the fragment with its no-argument constructor.
         */
        public static ColorFragment newInstance(int color) {
            ColorFragment cf = new ColorFragment();
            Bundle args = new Bundle();
            args.putInt(COLOR, color);

            cf.setArguments(args);
            return cf;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The page is a bare View created in code rather than inflated; its background is the
            // ARGB int passed in, such as Color.BLUE.
            View view = new View(getActivity());
            int color = getArguments().getInt(COLOR);
            view.setBackgroundColor(color);
            return view;
        }
    }
}
