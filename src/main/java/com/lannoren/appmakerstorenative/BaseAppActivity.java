package com.lannoren.appmakerstorenative;

import android.support.v7.app.AppCompatActivity;

import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

public class BaseAppActivity extends AppCompatActivity {

    private final AppSpiceManager mSpiceManager = new AppSpiceManager(ApiSpiceService.class);

    @Override
    protected void onStart() {
        mSpiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        mSpiceManager.shouldStop();
        super.onStop();
    }

    public AppSpiceManager getSpiceManager() {
        return mSpiceManager;
    }
}
