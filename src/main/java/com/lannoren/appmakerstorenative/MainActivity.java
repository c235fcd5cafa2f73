/*
 * Hosts the entry screen. On API 23 and above, onCreate first requests any ungranted platform
 * permission, and the layout and data setup resume only after every such permission is granted.
 * Setup then either shows a lock fragment or reads app content from the local provider. If no
 * content exists yet, an observer waits for the network request to fill it, then applies theme and
 * background and restarts the app status loader. That loader's result picks the login fragment or
 * the gadget list, based on protection and a stored token. Gadget selections go to
 * GadgetTransactionImpl, and activity results go to the subscription fragment and the location
 * resolver.
 */
package com.lannoren.appmakerstorenative;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppContent;
import com.lannoren.appmakerstorenative.data.entity.AppCredentials;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.AppContentRequest;
import com.lannoren.appmakerstorenative.data.network.request.AppCredentialsRequest;
import com.lannoren.appmakerstorenative.data.network.request.AppStatusRequest;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.SubscriptionFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment;
import com.lannoren.appmakerstorenative.gcm.DeviceRegister;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.AppLocker;
import com.lannoren.appmakerstorenative.utils.ImageAndroidSize;
import com.lannoren.appmakerstorenative.utils.LocationSettingsApiResolver;
import com.lannoren.appmakerstorenative.utils.TagLog;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.utils.ViewCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MainActivity extends BaseAppActivity implements
        OnGadgetFragmentInteractionListener,
        OnGadgetChildFragmentInteractionListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        LoginSignUpFragment.StateFragment {

    /**
     * Bundle key under which the name given to setFragment survives recreation.
     */
    public static final String CURRENT_FRAGMENT = "current_fragment";
    /**
     * Loader id for the app status cursor; onCreateLoader and onLoadFinished switch on it.
     */
    private static final int LOADER_APP_STATUS = 2;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String TAG = "MainActivity";

    /**
     * Headless fragment added without a container; kept so onActivityResult can forward results to
     * it.
     */
    private Fragment mSubscriptionFragment;
    private GadgetTransactionImpl mGadgetTransactionImpl;
    /**
     * Set by fragments through onLocationSettingsResolverSet; it receives activity results only
     * while non-null.
     */
    private LocationSettingsApiResolver mLocationSettingsResolver;
    /**
     * The value "registration" makes openLoginFragment open the sign-up part directly.
     */
    private String currentFragment;
    /**
     * Kept in a field because Picasso holds targets only weakly, so a local target could be
     * collected before the bitmap arrives.
     */
    private BackgroundPicassoTarget target = new BackgroundPicassoTarget();
    private View mRootView;
    /**
     * True while a lock fragment fills the container; the content request's success listener reads
     * it to build the normal views once the app is unlocked.
     */
    private boolean mIsAppLocked;


    /**
     * gadgetList and loginFragment start true and turn false after their fragment is first placed,
     * so later loader deliveries do not replace the container again.
     */
    private boolean savedInstanceStateIsNull, gadgetList = true, loginFragment = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept because setup may resume later, from onRequestPermissionsResult, when this Bundle
        // is no longer available.
        savedInstanceStateIsNull = savedInstanceState == null;

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        if (savedInstanceState != null) {
            currentFragment = savedInstanceState.getString(CURRENT_FRAGMENT);
        }
        // The rest of creation happens inside checkPermissions, either right away or after the
        // permission dialog returns.
        checkPermissions();
    }

    /**
     * Continues creation once permissions are settled. On an unlocked first launch it sets up the
     * views, the subscription fragment and three network requests. On an unlocked recreation it
     * only looks up the restored subscription fragment. When locked, only the content request
     * runs, and GadgetTransactionImpl is created in every case.
     */
    private void resumeActivityCreating() {
        // The layout must exist before isAppLocked, which may put a lock fragment into
        // R.id.container.
        setContentView(R.layout.activity_main);

        // The assignment inside the condition stores the lock state for AppContentRequestListener
        // while also branching on it.
        if (!(mIsAppLocked = isAppLocked())) {
            initViews();
            if (savedInstanceStateIsNull) {
                mSubscriptionFragment = new SubscriptionFragment();
                // commitAllowingStateLoss avoids the exception a plain commit throws once state is
                // saved, which matters because this can run from the permission callback.
                getSupportFragmentManager().beginTransaction().add(mSubscriptionFragment, "SubscriptionFragment").commitAllowingStateLoss();


                getSpiceManager().execute(new AppCredentialsRequest(this), new RequestListener<AppCredentials>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(AppCredentials appCredentials) {
                    }
                });
                getSpiceManager().execute(new AppContentRequest(this), AppContentRequest.CACHE_KEY, -1L, new AppContentRequestListener(this));
                getSpiceManager().execute(new AppStatusRequest(this), new RequestListener<AppStatusSettings>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }

                    @Override
                    public void onRequestSuccess(AppStatusSettings appStatusSettings) {
                    }
                });
            } else {
                // After recreation the fragment manager has restored the subscription fragment, so
                // it is found by the tag used when adding it.
                mSubscriptionFragment = getSupportFragmentManager().findFragmentByTag("SubscriptionFragment");
            }
        } else {
            // While locked, this request is the only way back: its success unlocks the app and
            // builds the views.
            getSpiceManager().execute(new AppContentRequest(this), AppContentRequest.CACHE_KEY, -1L, new AppContentRequestListener(this));
        }
        mGadgetTransactionImpl = new GadgetTransactionImpl(this);
    }

    /**
     * Below API 23 permissions are granted at install, so creation resumes at once. Otherwise the
     * manifest's requested permissions are scanned, and the first ungranted one is requested alone
     * and false is returned. onRequestPermissionsResult then calls this again. Example: with three
     * permissions where only the second is missing, one request goes out for the second, and the
     * next call checks all three again.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            resumeActivityCreating();
            //Do not need to check the permission
        } else {
            // Perms list for SDK 23+
            final PackageManager pm = getPackageManager();

            String[] perms = null;
            try {
                perms = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // If the package lookup failed, perms is null and creation resumes without any
            // request.
            if (perms != null) {
                for (final String perm : perms) {
                    // Only platform permissions are requested; any other ungranted entry is
                    // skipped.
                    if (ContextCompat.checkSelfPermission(this, perm) !=
                            PackageManager.PERMISSION_GRANTED && perm.startsWith("android.permission")) {
                        ActivityCompat.requestPermissions(this, new String[]{perm}, 0);
                        return false;
                    }
                }
            }
            resumeActivityCreating();
        }

        return true;
    }

    /**
     * Only the first result is inspected, since each request carries a single permission. A denial
     * shows a dialog that cannot be dismissed and offers exit or retry. A grant, or an empty
     * result, runs checkPermissions again to find the next missing permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(R.string.permissions_request_msg)
                    .setTitle(R.string.permissions_request_title)
                    .setNegativeButton(R.string.subscription_exit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .setPositiveButton(R.string.permissions_request_retry, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.checkPermissions();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            checkPermissions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved for a null or empty name, so recreation leaves currentFragment null.
        if (currentFragment != null && !TextUtils.isEmpty(currentFragment)) {
            outState.putString(CURRENT_FRAGMENT, currentFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads at most one app_content row. If a row exists, it goes to the settings singleton and
     * the theme, layout and background are applied at once. If not, a one-time observer on the
     * same URI does this after the network fills the table, then unregisters itself.
     */
    private void initViews() {
        final Uri appContentUri = AppProvider.contentUriWithLimit("app_content", 1);
        Cursor c = getContentResolver().query(appContentUri, null, null, null, null);
        if (c.moveToFirst()) {
            AppContentSettings.getInstance().setCursor(c);
            c.close();
            setViews();
            calcColorAndSetBackground();
        } else {
            //First start. Loader will execute after we receive content from network
            getContentResolver().registerContentObserver(appContentUri, false, new ContentObserver(new Handler(getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // The activity may be destroyed before content arrives; the observer then only
                    // removes itself.
                    if (getSupportFragmentManager().isDestroyed()) {
                        getContentResolver().unregisterContentObserver(this);
                        return;
                    }
                    Cursor c = getContentResolver().query(appContentUri, null, null, null, null);
                    AppContentSettings.getInstance().setCursor(c);
                    c.close();
                    setViews();
                    calcColorAndSetBackground();
                    getContentResolver().unregisterContentObserver(this);
                }
            });
        }
    }

    /**
     * A non-null lock fragment from AppLocker replaces the container and makes this return true.
     */
    private boolean isAppLocked() {
        Fragment lockFragment = AppLocker.checkIfAppLockedAndGetLockFragment(this);
        if (lockFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, lockFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when Play Services report SUCCESS. A recoverable error shows the library's
     * resolution dialog; any other error is only logged.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                TagLog.i(this, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so device registration is tried again each time the activity
        // returns to the foreground.
        if (checkPlayServices()) {
            DeviceRegister.registerInBackground(this);
        } else {
            TagLog.i(this, "No valid Google Play Services APK found.");
        }
    }

    @Override
    public void onNewGadgetSelected(String key, long id) {
        mGadgetTransactionImpl.onNewGadgetSelected(key, id);
    }

    @Override
    public void onLocationSettingsResolverSet(LocationSettingsApiResolver resolver) {
        mLocationSettingsResolver = resolver;
    }

    /**
     * Results go to the subscription fragment first, then to normal dispatch, then to the location
     * resolver. Each receives every request code and must ignore codes that are not its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSubscriptionFragment != null) {
            mSubscriptionFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (mLocationSettingsResolver != null) {
            mLocationSettingsResolver.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGadgetChildSelected(Class<? extends Fragment> fragmentClass, Bundle params, boolean addToBackStack) {
        mGadgetTransactionImpl.onGadgetChildSelected(fragmentClass, params, addToBackStack);
    }

    /**
     * Needs mRootView from setViews, and both callers run setViews first. The color is applied at
     * once; a configured image later replaces it through the Picasso target.
     */
    private void calcColorAndSetBackground() {

        final AppContentSettings settings = AppContentSettings.getInstance();

        final int backgroundColor = settings.getBackgroundColor();
        mRootView.setBackgroundColor(backgroundColor);

        Image backgroundImage = settings.getBackgroundImage(this);
        TagLog.d(this, "backgroundImage: " + backgroundImage);
        picassoLoadBackground(backgroundImage);
    }

    /**
     * setTheme must run before setContentView to affect the inflated views, which is why the
     * layout is inflated again here. restartLoader, not initLoader, forces a fresh status query
     * even if the loader already exists.
     */
    private void setViews() {
        AppContentSettings settings = AppContentSettings.getInstance();
        setTheme(settings.getCurrentTheme());
        setContentView(R.layout.activity_main);
        mRootView = findViewById(android.R.id.background);
        getSupportLoaderManager().restartLoader(LOADER_APP_STATUS, Bundle.EMPTY, MainActivity.this);
    }

    private void picassoLoadBackground(final Image image) {
        if (image != null) {
            TagLog.d(this, "picassoLoadBackground");
            // Chooses the image variant keyed by "android_" plus the device size class reported by
            // ImageAndroidSize.
            final String correctImage = image.getSize("android_" + ImageAndroidSize.getImageAndroidSize(MainActivity.this));

            // Wait for layout so the image can be resized to the root view's measured size
            ViewTreeObserver vto = mRootView.getViewTreeObserver();
            // Measured sizes are zero before layout, so the load waits for the first global
            // layout. The listener removes itself so the load runs only once.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // removeOnGlobalLayoutListener exists from API 16; older devices use the
                        // older name, and a missing method is caught rather than crashing.
                        if (Build.VERSION.SDK_INT >= 16) {
                            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    }
                    TagLog.d(MainActivity.this, "OnGlobalLayoutListener, image " + correctImage);
                    // The image is center-cropped to the root view's exact measured size and
                    // handed to the shared target.
                    Picasso.with(MainActivity.this).load(correctImage).centerCrop().resize(mRootView.getMeasuredWidth(), mRootView.getMeasuredHeight()).into(target);
                }
            });
        }
    }


    /**
     * Called by the login flow to record the screen shown; the value is saved in
     * onSaveInstanceState.
     */
    @Override
    public void setFragment(String name) {
        currentFragment = name;
    }

    /**
     * Only LOADER_APP_STATUS is handled; any other id gives null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cl = null;
        switch (id) {
            case LOADER_APP_STATUS:
                Uri uri = AppProvider.contentUri("app_status");
                cl = new CursorLoader(this, uri, null, null, null, null);
                break;
        }
        return cl;
    }

    /**
     * First copies any non-empty stored token into DataStore. If the status row parses and
     * protection is on, the login fragment opens when there is no login row or its token is empty;
     * otherwise the gadget list opens. Without protection, or if the status fails to parse, the
     * gadget list opens. Example: protection on and a login row with token "" leads to login with
     * the server's canRegister flag.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_APP_STATUS:
                Cursor cursorToken = getContentResolver().query(AppProvider.contentUri("login_user"), new String[]{"token"}, null, null, null);
                // Column 0 is "token", the only column requested.
                if (cursorToken.moveToFirst() && !TextUtils.isEmpty(cursorToken.getString(0))) {
                    DataStore.LoginUser.setToken(cursorToken.getString(0));
                }
                cursorToken.close();
                AppStatusSettings response = AppStatusSettings.getInstance();
                if (response.fromCursor(cursor)) {
                    if (response.isProtection()) {
                        final boolean canRegister = response.getCanRegister();
                        Cursor cursorLogin = getContentResolver().query(AppProvider.contentUri("login_user"), null, null, null, null);
                        if (cursorLogin.moveToFirst()) {
                            final String token = cursorLogin.getString(cursorLogin.getColumnIndex("token"));
                            if (TextUtils.isEmpty(token)) {
                                openLoginFragment(canRegister);
                            } else {
                                DataStore.LoginUser.setToken(token);
                                openGadgetListFragment();
                            }
                        } else {
                            openLoginFragment(canRegister);
                        }
                        cursorLogin.close();
                    } else {
                        openGadgetListFragment();
                    }
                } else {
                    openGadgetListFragment();
                }
                break;
        }
    }


    /**
     * Runs only on a fresh start, only once, and not during a configuration change, so a restored
     * activity keeps its restored fragment.
     */
    private void openLoginFragment(boolean canRegistration) {
        if (savedInstanceStateIsNull && loginFragment && !isChangingConfigurations()) {
            loginFragment = false;
            boolean openSignUpImmediately = currentFragment != null && "registration".equals(currentFragment);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, LoginFragment.newInstance(GadgetListFragment.class.getCanonicalName(), null, canRegistration, openSignUpImmediately)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * The gadgetList guard places the list at most once per activity instance, however often the
     * loader delivers.
     */
    private void openGadgetListFragment() {
        if (gadgetList) {
            gadgetList = false;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, GadgetListFragment.newInstance()).commitAllowingStateLoss();
        }
    }

    /**
     * Static, so it holds no implicit reference to MainActivity. The activity comes from
     * getActivity() and is checked for null before any use.
     */
    private static final class AppContentRequestListener extends BaseErrorRequestListener<AppContent> {
        public AppContentRequestListener(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onRequestFailure(int code, ErrorResponse errorResponse) {
            MainActivity activity = (MainActivity) getActivity();
            // The error code "app_blocked" stores the lock and shows the lock fragment; any other
            // error appears as a long toast with the server message.
            if ("app_blocked".equals(errorResponse.error.code)) {
                AppLocker.lockApp(activity);
                if (activity != null) {
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, AppLocker.getLockFragment()).commitAllowingStateLoss();
                }
            } else {
                if (activity != null) {
                    Toaster.showLong(activity, errorResponse.error.message);
                }
            }
        }

        @Override
        public void onRequestSuccess(AppContent result) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                // Success clears the lock. If this activity started locked, the normal views are
                // built now and the flag is reset so this happens only once.
                AppLocker.unlockApp(activity);
                if (activity.mIsAppLocked) {
                    activity.initViews();
                    activity.mIsAppLocked = false;
                }
            }
        }
    }

    /**
     * Turns the loaded bitmap into a drawable whose tiling follows the alignment settings, and
     * sets it as the root view's background.
     */
    private class BackgroundPicassoTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (mRootView != null) {
                TagLog.d(MainActivity.this, "Image load finished. " + bitmap.toString());
                BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                final AppContentSettings settings = AppContentSettings.getInstance();
                // Horizontal alignment controls X tiling and vertical alignment controls Y tiling.
                d.setTileModeXY(getShaderTileMode(settings.getHorizontalAlign()), getShaderTileMode(settings.getVerticalAlign()));
                d.setGravity(getGravity(settings.getVerticalAlign(), settings.getHorizontalAlign()));

                ViewCompat.setBackground(mRootView, d);
            }
        }

        @Override
        public int hashCode() {
            return mRootView.hashCode();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            TagLog.d(MainActivity.this, "Image load failed. ");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        private int getGravity(int vertical, int horizontal) {
            return 0;
        }


        /**
         * Alignment values 1 and 3 repeat the bitmap; every other value stretches its edge pixels.
         * Example: horizontal 3 and vertical 0 give REPEAT across and CLAMP down.
         */
        private Shader.TileMode getShaderTileMode(int settingInt) {
            Shader.TileMode mode;
            switch (settingInt) {
                case 1:
                case 3:
                    mode = Shader.TileMode.REPEAT;
                    break;
                default:
                    mode = Shader.TileMode.CLAMP;
            }
            return mode;
        }
    }

}
