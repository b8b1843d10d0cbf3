/*
 * Lazily created shared holder that lets one part of the app store a Toolbar and another part read
 * it back.
 */
package com.ralravel.bjfax.ui.listener;

import android.support.v7.widget.Toolbar;

public class OnMainActivityToolBarListener {
    private static OnMainActivityToolBarListener mInstance = null;

    private Toolbar mToolbar = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards; getToolbar
     * returns null until setToolbar has run.
     */
    public static OnMainActivityToolBarListener getInstance(){
        if(mInstance == null){
            mInstance = new OnMainActivityToolBarListener();
        }
        return mInstance;
    }

    private OnMainActivityToolBarListener() {
    }

    public void setToolbar(Toolbar toolbar) {
        this.mToolbar = toolbar;
    }

    public Toolbar getToolbar() {
        return this.mToolbar;
    }
}
