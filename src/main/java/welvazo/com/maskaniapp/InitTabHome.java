package welvazo.com.maskaniapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welvazo.R;

/**
 * The login screen: one page per login way (InitHome), with their titles shown, opening on
 * MainActivity.defaultTab.
 */
public class InitTabHome extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.init_tab_home, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(MainActivity.defaultTab);
        return view;
    }
}
