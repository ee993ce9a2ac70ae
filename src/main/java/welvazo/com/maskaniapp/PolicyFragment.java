package welvazo.com.maskaniapp;

import com.welvazo.R;

/**
 * A dialog that shows the privacy policy page at MainActivity.privacyURL (HomeFragment's menu), like DisclaimerFragment.
 */
public class PolicyFragment extends DisclaimerFragment {

    @Override
    String url() {
        return MainActivity.privacyURL;
    }

    @Override
    int header() {
        return R.string.policyHeader;
    }
}
