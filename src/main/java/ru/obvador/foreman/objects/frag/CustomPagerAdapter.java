/*
 * Feeds a ViewPager with one page per ModelEnum constant, in declaration order: each position
 * indexes ModelEnum.values(), and that entry supplies both the layout inflated for the page and
 * the string resource used as its title. The page's root view is itself the key object handed back
 * to the pager, which is why isViewFromObject compares by identity and destroyItem can remove it
 * directly.
 */
package ru.obvador.foreman.objects.frag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;

    public CustomPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ModelEnum modelObject = ModelEnum.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false, so the explicit addView below attaches the page
        // exactly once.
        ViewGroup layout = (ViewGroup) inflater.inflate(modelObject.getLayoutResId(), collection, false);
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return ModelEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        ModelEnum customPagerEnum = ModelEnum.values()[position];
        return mContext.getString(customPagerEnum.getTitleResId());
    }

}
