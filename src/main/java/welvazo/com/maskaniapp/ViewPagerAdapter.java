/*
 * Pager adapter with two pages: getItem builds each page through InitHome.getInstance by position,
 * while the page count and the tab titles both come from the title array, so the number of titles
 * sets the number of pages.
 */
package welvazo.com.maskaniapp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private String[] title = {"\u0627\u0644\u0647\u0640\u0640\u0640\u0640\u0640\u0648\u064a\u0629 \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a\u0629",
            "\u0627\u0644\u0647\u0640\u0640\u0640\u0640\u0640\u0648\u064a\u0629 \u0627\u0644\u0631\u0642\u0645\u064a\u0629"};

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return InitHome.getInstance(position);
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }

}
