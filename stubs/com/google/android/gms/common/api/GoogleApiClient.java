// Stand-in for Google Play services' GoogleApiClient: connects at once (on the main thread) and calls its callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile int mState = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        Context app = builder.mContext.getApplicationContext();
        mContext = app != null ? app : builder.mContext;
        mCallbacks = builder.mCallbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mState != DISCONNECTED) return;
        mState = CONNECTING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != CONNECTING) return;
                mState = CONNECTED;
                for (ConnectionCallbacks c : new ArrayList<>(mCallbacks)) {
                    // In this stub the connection never fails and the hint is always null, whereas
                    // the library connects to Google Play services and may instead report a
                    // ConnectionResult to the failed listener.
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mState = DISCONNECTED;
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    public boolean isConnecting() {
        return mState == CONNECTING;
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /** The stand-in's connection never fails, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            if (mApis.isEmpty()) throw new IllegalArgumentException("must call addApi() to add at least one API");
            return new GoogleApiClient(this);
        }
    }
}
