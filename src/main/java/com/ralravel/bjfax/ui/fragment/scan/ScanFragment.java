/*
 * Shows a scan screen with two buttons that both launch PreviewImageActivity, passing an int extra
 * that selects the camera or the gallery as the image source. findView fetches the buttons from
 * the fragment's layout, and setListener registers the fragment as their click listener, so
 * setListener relies on findView having run first. The remaining hooks are left empty or return
 * fixed values.
 */
package com.ralravel.bjfax.ui.fragment.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ralravel.bjfax.R;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.ui.BaseFragment;
import com.ralravel.bjfax.ui.activity.preview.PreviewImageActivity;

/**
 * 掃描文件的fragment
 */
public class ScanFragment extends BaseFragment implements View.OnClickListener {

    private Button mBtnCamera = null;
    private Button mBtnGallery = null;

    @Override
    public void onClick(View view) {
        // Both buttons open PreviewImageActivity and differ only in the BUNDLE_TYPE_KEY extra.
        Intent intent = new Intent(LibConfig.get().getActivity(), PreviewImageActivity.class);
        Bundle bundle = new Bundle();
        // Click ids other than the two buttons fall through the switch without starting anything.
        switch (view.getId()){
            case R.id.btn_tack_photo:
                bundle.putInt(PreviewImageActivity.BUNDLE_TYPE_KEY, PreviewImageActivity.BUNDLE_TYPE_OPEN_CAMERA);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.btn_choose_photo:
                bundle.putInt(PreviewImageActivity.BUNDLE_TYPE_KEY, PreviewImageActivity.BUNDLE_TYPE_OPEN_GALLERY);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public String getFragmentTitle() {
        return null;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_scan;
    }

    @Override
    protected void findView(View fragmentView) {
        // The ids btn_tack_photo and btn_choose_photo must exist in fragment_scan, or these fields
        // stay null and setListener fails when it registers the listener.
        this.mBtnCamera = (Button)fragmentView.findViewById(R.id.btn_tack_photo);
        this.mBtnGallery = (Button)fragmentView.findViewById(R.id.btn_choose_photo);
    }

    @Override
    protected void initVars() {

    }

    @Override
    protected void setListener() {
        this.mBtnCamera.setOnClickListener(this);
        this.mBtnGallery.setOnClickListener(this);
    }

    @Override
    protected void setData() {

    }

    @Override
    protected boolean addHandlerMsg(Message msg) {
        // Returns false for every message, so this fragment handles no messages itself.
        return false;
    }

    @Override
    protected void removeHandlerMsg(Handler m_baseHandler) {

    }
}
