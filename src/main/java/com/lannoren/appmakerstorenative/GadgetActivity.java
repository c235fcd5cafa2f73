/*
 * Opens one gadget screen. The static helpers put a fragment class name and an argument bundle
 * into an Intent. onCreate loads the app settings row and applies the theme. It then shows either
 * the lock fragment, or the named fragment beside a SubGadgetFragment that gets the same
 * arguments. A gadget class that cannot be found or built ends the activity with a toast instead
 * of a crash. Selections made in the hosted fragments go to a GadgetTransactionImpl built in
 * onCreate, and Up pops the fragment back stack before it leaves the screen.
 */
package com.lannoren.appmakerstorenative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.Toast;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.SubGadgetFragment;
import com.lannoren.appmakerstorenative.gadgets.search.SearchMainFragment;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.AppLocker;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.LocationSettingsApiResolver;

/**
 * Hosts a gadget fragment (by class name) in R.id.container and its sub-gadgets in R.id.subgadgets.
 */
public class GadgetActivity extends BaseAppActivity implements
        OnGadgetFragmentInteractionListener,
        OnGadgetChildFragmentInteractionListener {

    public static final String TAG = "GadgetActivity";
    /**
     * Intent extra keys: getStartIntent writes both, and onCreate and onSupportNavigateUp read
     * them back from getIntent().
     */
    public static final String ARG_FRAGMENT_NAME = "fragment_name";
    public static final String ARG_FRAGMENT_ARGS = "fragment_args";

    /**
     * Null until onCreate runs; the three listener callbacks at the end delegate to it.
     */
    private GadgetTransactionImpl mGadgetTransactionImpl;

    /**
     * The class lookup runs first, so a gadget class that does not exist throws here in the caller
     * instead of after the new activity has started.
     */
    public static void start(Activity activity, String fragmentClassName, Bundle args) {
        checkFragmentClass(activity, fragmentClassName);
        activity.startActivity(getStartIntent(activity, fragmentClassName, args));
    }

    /**
     * Static, so a subclass cannot override it; GadgetActivityNoActionBar declares its own copy
     * that targets itself.
     */
    public static Intent getStartIntent(Context context, String fragmentClassName, Bundle args) {
        return getStartIntent(context, GadgetActivity.class, fragmentClassName, args);
    }

    /**
     * args may be null. onCreate then instantiates the fragment with null arguments, and
     * onSupportNavigateUp treats null arguments as a root call and finishes.
     */
    protected static Intent getStartIntent(Context context, Class<? extends GadgetActivity> activityClass, String fragmentClassName, Bundle args) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(ARG_FRAGMENT_NAME, fragmentClassName);
        intent.putExtra(ARG_FRAGMENT_ARGS, args);
        return intent;
    }

    /**
     * @throws Fragment.InstantiationException if there is no such fragment class (gadget not implemented)
     */
    protected static void checkFragmentClass(Context context, String fragmentClassName) {
        try {
            // initialize is false, so the class is only looked up and its static initialisers do
            // not run.
            Class.forName(fragmentClassName, false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Uses the same exception type that onCreate catches around Fragment.instantiate.
            throw new Fragment.InstantiationException("No fragment class " + fragmentClassName, e);
        }
    }

    /** Light or dark, as MainActivity's: texts stay readable on the app's background colour. */
    protected int getGadgetTheme(AppContentSettings settings) {
        return settings.getCurrentTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads one row of app_content into the shared AppContentSettings before the theme is
        // chosen, because getGadgetTheme and the background colour both read from it. A null
        // cursor leaves the settings as they were.
        Cursor c = getContentResolver().query(AppProvider.contentUriWithLimit("app_content", 1), null, null, null, null);
        if (c != null) {
            AppContentSettings.getInstance().setCursor(c);
            // Closed right after setCursor, so setCursor must take what it needs from the cursor
            // at once.
            c.close();
        }
        // setTheme has to come before setContentView, or the inflated views would not get the
        // chosen theme.
        setTheme(getGadgetTheme(AppContentSettings.getInstance()));
        setContentView(R.layout.activity_gadget);
        findViewById(android.R.id.background).setBackgroundColor(AppContentSettings.getInstance().getBackgroundColor());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mGadgetTransactionImpl = new GadgetTransactionImpl(this);

        // Only on a first start. After recreation the fragment manager restores the fragments
        // itself, so adding them again would stack duplicates.
        if (savedInstanceState == null) {
            // A locked app shows only the lock fragment; neither the gadget nor its sub-gadgets
            // are added.
            Fragment lockFragment = AppLocker.checkIfAppLockedAndGetLockFragment(this);
            if (lockFragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, lockFragment).commit();
                return;
            }
            String fragmentClassName = getIntent().getStringExtra(ARG_FRAGMENT_NAME);
            // A search intent carries no fragment name, so it opens the search screen instead.
            if (fragmentClassName == null && Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                fragmentClassName = SearchMainFragment.class.getName();
            }
            Bundle args = getIntent().getBundleExtra(ARG_FRAGMENT_ARGS);
            try {
                Fragment fragment = Fragment.instantiate(this, fragmentClassName, args);
                SubGadgetFragment subGadgetFragment = new SubGadgetFragment();
                subGadgetFragment.setArguments(args);
                // One transaction, not added to the back stack, so Back leaves the activity
                // instead of removing these fragments.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .replace(R.id.subgadgets, subGadgetFragment)
                        .commit();
            } catch (Fragment.InstantiationException e) {
                Log.e(TAG, "Can not open " + fragmentClassName, e);
                Toast.makeText(this, "This gadget is not implemented yet", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Child screens pushed with addToBackStack are undone one at a time before Up leaves the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        Bundle args = getIntent().getBundleExtra(ARG_FRAGMENT_ARGS);
        // With no arguments, or when the gadget was opened from the root, Up just finishes and
        // returns to the caller. Otherwise the base class's default Up navigation runs.
        if (args == null || new GadgetParamBundle(args).isCallingFromRoot()) {
            finish();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onNewGadgetSelected(String key, long gadgetId) {
        // All three listener callbacks pass straight through to mGadgetTransactionImpl, which
        // carries out the fragment changes.
        mGadgetTransactionImpl.onNewGadgetSelected(key, gadgetId);
    }

    @Override
    public void onLocationSettingsResolverSet(LocationSettingsApiResolver locationSettingsApiResolver) {
        mGadgetTransactionImpl.onLocationSettingsResolverSet(locationSettingsApiResolver);
    }

    @Override
    public void onGadgetChildSelected(Class<? extends Fragment> fragmentClass, Bundle params, boolean addToBackStack) {
        mGadgetTransactionImpl.onGadgetChildSelected(fragmentClass, params, addToBackStack);
    }
}
