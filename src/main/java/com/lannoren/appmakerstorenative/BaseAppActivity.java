/*
 * Binds the AppSpiceManager to the visible lifecycle, started in onStart and asked to stop in
 * onStop, and hands it to fragments through getSpiceManager. getScopedObjectMap gives RoboGuice
 * the map of objects scoped to this activity.
 */
package com.lannoren.appmakerstorenative;

import android.support.v7.app.AppCompatActivity;

import com.google.inject.Key;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.RoboContext;

/** Also a RoboContext: the RoboAsyncTasks (utils.task.BaseTask) it starts are injected in its scope. */
public class BaseAppActivity extends AppCompatActivity implements RoboContext {

    private final AppSpiceManager mSpiceManager = new AppSpiceManager(ApiSpiceService.class);
    private final HashMap<Key<?>, Object> mScopedObjects = new HashMap<>();

    @Override
    protected void onStart() {
        // Started before super.onStart, so the fragments' onStart callbacks dispatched from there
        // find it already running.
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

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return mScopedObjects;
    }
}
