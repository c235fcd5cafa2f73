// Stand-in for the Facebook SDK's CallbackManager: hands activity results on to the SDK parts waiting for their
// request code (the LoginManager for sign-in).
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** What an SDK part does with the result of the activity it started. */
    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        private static final SparseArray<Callback> sStaticCallbacks = new SparseArray<>();

        public static CallbackManager create() {
            // Sees only static callbacks; the SDK's manager also keeps callbacks registered on the
            // instance.
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Callback callback;
                    synchronized (sStaticCallbacks) {
                        callback = sStaticCallbacks.get(requestCode);
                    }
                    return callback != null && callback.onActivityResult(resultCode, data);
                }
            };
        }

        public static void registerStaticCallback(int requestCode, Callback callback) {
            synchronized (sStaticCallbacks) {
                sStaticCallbacks.put(requestCode, callback);
            }
        }
    }
}
