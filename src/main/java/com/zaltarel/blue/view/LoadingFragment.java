package com.zaltarel.blue.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltarel.blue.R;

/**
 * A modal spinner shown while a request runs, with an optional text under it.
 */
public class LoadingFragment extends DialogFragment {

    private String mText;

    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    /** The text under the spinner for the next showing only; null shows the default. */
    public void setText(String text) {
        mText = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_loading, container, false);
        ((TextView) view.findViewById(R.id.tv_load_text)).setText(mText == null ? getString(R.string.loading) : mText);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mText = null;
    }
}
