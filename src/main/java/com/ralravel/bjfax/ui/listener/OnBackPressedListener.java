package com.ralravel.bjfax.ui.listener;

/**
 * 提供 Activity 的 onBackPressed 攔截 back button
 *
 *
 */
public interface OnBackPressedListener {
    /**
     * Return true to mark the back press as intercepted.
     */
    public boolean onBackPressed();
}
