/*
 * Full-screen light dialog that shows the alert layout with one confirm button, which closes it.
 * getInstance hands out one shared instance, and dismiss clears it, so the next getInstance after
 * a dismissal builds a fresh fragment.
 */
package com.ralravel.bjfax.ui.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralravel.bjfax.R;

/**
 * 客製化 Alert 的對話框元件
 */
public class SAlertDialogFragment extends DialogFragment {
    private static SAlertDialogFragment mInstance = null;
    private Button mBtnConfirm = null;

    public static SAlertDialogFragment getInstance() {
        if (mInstance == null) {
            mInstance = new SAlertDialogFragment();
        }
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL combined with a no-title light theme removes the default dialog title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View myView = inflater.inflate(R.layout.ui_dialog_fragment_alert_post, container, false);

        //抓 ui
        mBtnConfirm = (Button) myView.findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only while this fragment is showing, so a second tap after dismiss
                // does nothing.
                if(isVisible()){
                    dismiss();
                }
            }
        });

        return myView;
    }

    @Override
    public void dismiss() {
        // Clearing the static reference before the framework dismissal releases the old fragment
        // and forces a new one on the next getInstance call.
        mBtnConfirm = null;
        mInstance = null;
        super.dismiss();

    }

}
