/*
 * Callback through which an implementer receives an Activity's onActivityResult arguments.
 */
package com.ralravel.bjfax.ui.listener;

import android.content.Intent;

/**
 * 提供 Activity 的 onActivityResult
 *
 *
 */
public interface OnActivityResultListener {
    public void uiOnActivityResult(int requestCode, int resultCode, Intent data);
}
