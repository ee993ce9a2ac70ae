package welvazo.com.maskaniapp;

import com.welvazo.R;

/**
 * A dialog that shows the happiness meter page at MainActivity.happinessMeterURL (ParcelDetailsFragment's
 * happiness button), like DisclaimerFragment.
 */
public class HappyMeterFragment extends DisclaimerFragment {

    @Override
    String url() {
        return MainActivity.happinessMeterURL;
    }

    @Override
    int header() {
        return R.string.happyMeterHeader;
    }
}
