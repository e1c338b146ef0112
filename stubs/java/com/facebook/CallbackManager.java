package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook sign-in service (see README): the stand-in login answers at once, so
 * no activity result is ever pending here.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
