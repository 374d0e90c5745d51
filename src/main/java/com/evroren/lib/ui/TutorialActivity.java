/*
 * Shows a swipeable tutorial whose pages pair each text from R.array.tutorial_texts with an image
 * chosen by page position, with a circle indicator tied to the pager. The texts live in a static
 * list filled in onCreate and read by both the adapter and each page, so pages rely on onCreate
 * having filled it first.
 */
package com.evroren.lib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TutorialActivity extends BaseActivity {
    
    /**
     * Static so the static adapter and page classes can read it; the pager shows one page per
     * entry.
     */
    private static List<String> tutorialList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        
        ImageView buttonBack = (ImageView) findViewById(R.id.button_lovers_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // The resource array is copied into a new ArrayList.
        tutorialList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.tutorial_texts)));

        ViewPager viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        viewPager.setAdapter(new TutorialAdapter(getSupportFragmentManager()));

        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.tutorial_circle_pager_indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setSnap(true);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations turns off the transition when leaving this screen.
        overridePendingTransition(0, 0);
    }
    
    private static class TutorialAdapter extends FragmentPagerAdapter {
        TutorialAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment is given only its position; its text and image are looked up from
            // it.
            return TutorialFragmentPage.newInstance(position);
        }

        @Override
        public int getCount() {
            return tutorialList.size();
        }
    }
    
    public static class TutorialFragmentPage extends Fragment {
        /**
         * The position is stored in the arguments Bundle so it is still there if the fragment
         * manager recreates the page.
         */
        private static final String	POSITION_TAG	= "tutorial_position";
        int position;

        public static TutorialFragmentPage newInstance(int position) {
            TutorialFragmentPage t = new TutorialFragmentPage();

            Bundle args = new Bundle(1);
            args.putInt(POSITION_TAG, position);

            t.setArguments(args);

            return t;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Falls back to page 0 if the argument is missing.
            position = getArguments().getInt(POSITION_TAG, 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_tutorial, container, false);

            JTextView txtHint = (JTextView) v.findViewById(R.id.txt_tutorial_hint);
            // Newlines become <br /> because Html.fromHtml treats raw newlines as plain
            // whitespace; other HTML in the text is rendered too.
            String source = tutorialList.get(position).replace("\n", "<br />");
            txtHint.setText(Html.fromHtml(source));

            ImageView img = (ImageView) v.findViewById(R.id.img_tutorial_image);
            img.setImageDrawable(getResources().getDrawable(getDrawableResource(position)));

            return v;
        }
        
        /**
         * Positions 0 to 4 map to tutorial1 to tutorial5; any other position falls to default and
         * gets tutorial1, so a sixth text at position 5 would show the first image.
         */
        private static int getDrawableResource(int position) {
            switch (position) {
                case 0:
                default:
                    return R.raw.tutorial1;
    
                case 1:
                    return R.raw.tutorial2;
    
                case 2:
                    return R.raw.tutorial3;
    
                case 3:
                    return R.raw.tutorial4;
    
                case 4:
                    return R.raw.tutorial5;
            }
        }
    }
}
