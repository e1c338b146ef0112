package org.androidannotations.api.view;

import android.view.View;

/**
 * Replaces the androidannotations-api 3.3.2 interface of the same name, whose plain
 * {@code View findViewById(int)} can't be implemented by a View on SDK 26 and later, where
 * View.findViewById is final and generic. Declared generically, the SDK's method implements it.
 */
public interface HasViews {
    <T extends View> T findViewById(int id);
}
