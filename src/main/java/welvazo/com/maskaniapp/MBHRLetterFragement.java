package welvazo.com.maskaniapp;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.welvazo.R;

/**
 * A dialog, opened by HomeFragment's information button, that shows the letter carrying the
 * request number, with a header set in a font loaded from assets.
 */
public class MBHRLetterFragement extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbhr_letter, container, false);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "font/Dubai-Regular.ttf");
        TextView mbhrLetterHeader = view.findViewById(R.id.mbhrLetterHeader);
        mbhrLetterHeader.setTypeface(type);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press dismisses this dialog directly.
        return new Dialog(getActivity(), R.style.CustomDialogTheme) {
            @Override
            public void onBackPressed() {
                getDialog().dismiss();
            }
        };
    }
}
