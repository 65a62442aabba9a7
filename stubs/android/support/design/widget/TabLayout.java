/*
 * Stand-in for android.support.design.widget.TabLayout (design library, not served here).
 * A HorizontalScrollView holding one tab view per page of a ViewPager's adapter: a tap on a
 * tab shows its page, and the tab of the shown page is selected. r7's ViewPager has a single
 * public page change listener, which the app keeps; the tabs listen through the pager's
 * internal listener slot instead.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    private static final String TAG = "TabLayout";

    private final LinearLayout tabStrip;
    private final List<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        tabs.clear();
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Tab tab = new Tab(getContext(), i);
                tab.setText(adapter.getPageTitle(i));
                tabs.add(tab);
                tabStrip.addView(tab.view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        listenToPager(viewPager, new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /**
     * Selection shows only through each tab view's selected state; the library also draws an
     * indicator under the selected tab.
     */
    private void selectTab(int position) {
        for (Tab tab : tabs) {
            tab.view.setSelected(tab.position == position);
        }
    }

    private static void listenToPager(ViewPager viewPager, ViewPager.OnPageChangeListener listener) {
        try {
            Method method = ViewPager.class.getDeclaredMethod("setInternalPageChangeListener", ViewPager.OnPageChangeListener.class);
            method.setAccessible(true);
            method.invoke(viewPager, listener);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "Tabs do not follow page changes", e);
        }
    }

    public final class Tab {

        private final int position;
        private final LinearLayout view;
        private final ImageView iconView;
        private final TextView textView;

        Tab(Context context, final int position) {
            this.position = position;
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            iconView = new ImageView(context);
            iconView.setVisibility(View.GONE);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            view.addView(iconView);
            view.addView(textView);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
        }

        public Tab setText(CharSequence text) {
            textView.setText(text);
            textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
            return this;
        }

        public Tab setIcon(int resId) {
            iconView.setImageResource(resId);
            iconView.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
            return this;
        }

        /**
         * The default icon and text views are removed, so later setText and setIcon calls change
         * views no longer shown; the library keeps updating a text1 child of the custom view.
         */
        public Tab setCustomView(View customView) {
            view.removeAllViews();
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            view.addView(customView);
            return this;
        }
    }
}
