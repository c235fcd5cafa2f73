/*
 * Runs in the background to award Stamp-Gadget stamps when the device is inside a stamp radius. A
 * Timer task checks whether any radius's waiting interval has passed. When one has, it connects
 * the Google API client or asks it for a single high-accuracy location fix, then cancels itself.
 * Each fix is checked against every eligible radius, and a create-stamp request goes to the server
 * for each radius within reach. A server reply of either kind, a no-network failure, or a fix that
 * sends no request restarts the timer at 30 seconds, so the cycle repeats until the service is
 * stopped.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.CreateAndClearStampByTokenRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.LauncherUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This service is responsible for geofencing support in a Stamp-Gadget.
 */
public class StampGeoService extends Service implements
        LocationListener, AppSpiceManager.ErrorRequestListener<Stamp.StampCreate>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "StampService";

    /**
     * Parcelable list of Stamp-Radiuses.
     */
    public static final String STAMP_RADIUS_LIST = "stamp_radius_list";
    /**
     * These three messages are matched exactly against the first error detail the server returns
     * in onRequestFailure; any other text falls to the default branch.
     */
    private static final String INCORRECT_TIME_PERIOD = "Next stamp issuance is available after some time later";
    private static final String INCORRECT_LIMIT = "Stamp issuances limit reached";
    private static final String INCORRECT_COORDINATES = "Coordinates are not in radius";

    /**
     * Drives the polling cycle; the task cancels it once a location is asked for, and restartTimer
     * replaces it with a new one.
     */
    private Timer mTimer;

    private GoogleApiClient mGoogleApiClient;
    /**
     * List of Stamp-Radiuses.
     */
    private ArrayList<StampRadius> stampRadiusList;
    /**
     * List of Stamp-Radiuses which are in range at present time
     */
    private static List<StampRadius> stampsInRadius;

    /**
     * Started in onCreate and stopped in onDestroy; it runs the create-stamp requests and reports
     * each result back to this service as listener.
     */
    private AppSpiceManager spiceManager;

    /**
     * When the login store has no token, onCreate fills sessionId from the device id instead, and
     * both values are passed to every create-stamp request.
     */
    private String token;
    private String sessionId;

    /**
     * Maps StampId to the index of StampRadiusList
     */
    private HashMap<Long, Integer> map;

    public StampGeoService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        spiceManager = new AppSpiceManager(ApiSpiceService.class);
        spiceManager.start(this);
        token = DataStore.LoginUser.getToken();
        if (token == null) {
            sessionId = AndroidIdDeviceParameter.generateAndroidId(this);
        }
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }

        // The service handles both connection callbacks itself; the client is only built here, and
        // connect() is first called by the timer task.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(StampGeoService.this)
                .addOnConnectionFailedListener(StampGeoService.this)
                .addApi(LocationServices.API)
                .build();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A restart under START_STICKY can deliver a null intent, in which case no list is
            // loaded and no timer is scheduled. On every start the list is reloaded from the extra
            // and the id map rebuilt from it.
            stampRadiusList = intent.getParcelableArrayListExtra(STAMP_RADIUS_LIST);
            copyListToMap();
            mTimer = new Timer();
            // The first check runs at once and then every 10 seconds until some radius becomes
            // eligible.
            mTimer.scheduleAtFixedRate(new StampGeoTimerTask(), 0, 10000);
        }
        return START_STICKY;
    }

    /**
     * This method copies List from @param stampRadiusList to Map.
     */
    private void copyListToMap() {
        // Maps each radius id to its position so a server reply carrying only the id can find its
        // radius; with duplicate ids the later position wins, e.g. ids [7, 9, 7] map 7 to 2. It
        // has to be rebuilt whenever the list changes, since removing an entry shifts later
        // positions.
        map = new HashMap<>(stampRadiusList.size());
        for (int i = 0; i < stampRadiusList.size(); i++) {
            map.put(stampRadiusList.get(i).getId(), i);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be started; other classes read its results
        // through the static isGadgetInRadius.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // Releases the request manager, cancels polling, and removes location updates before
        // disconnecting the client.
        super.onDestroy();
        if (spiceManager != null) {
            spiceManager.shouldStop();
        }
        stopTimer();
        disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        // Updates start as soon as the client connects, so the first connect made by the timer
        // task leads straight to a location fix.
        if (mGoogleApiClient != null) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * Starts the request for location updates.
     */
    private void startLocationUpdates() {
        LocationRequest locationRequest = generateLocationRequest();
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this,
                Looper.getMainLooper());
    }

    /**
     * Generates {@link LocationRequest} for {@link com.google.android.gms.location.FusedLocationProviderApi#requestLocationUpdates(GoogleApiClient, LocationRequest, LocationListener)}.
     * Used in this class or another class for making a test request to ensure that the request will process correctly.
     *
     * @return Generated {@link LocationRequest} object.
     */
    @NonNull
    public static LocationRequest generateLocationRequest() {
        // setNumUpdates(1) makes each request deliver one fix and then end, so every polling cycle
        // has to ask again.
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setInterval(10000L) // Update location every 10 seconds
                .setFastestInterval(1000L); // the fastest rate in milliseconds at which your app can handle location updates
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Disconnect all listeners and Google API client.
     */
    public void disconnect() {
        Log.i(TAG, "Google API Client disconnected");
        // Does nothing if the client is not connected at this point.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        sendLocationRequest(location);
    }

    /**
     * Runs on the Timer's thread; while no radius is eligible it does nothing and waits for the
     * next period.
     */
    class StampGeoTimerTask extends TimerTask {

        @Override
        public void run() {
            if (isStartLocation()) {
                // A client that is still connecting is left alone because onConnected will start
                // updates; an already connected client is asked directly.
                if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                } else if (mGoogleApiClient.isConnected()) {
                    startLocationUpdates();
                }
                // Cancelling halts further checks until a server reply, or a fix that sends no
                // request, calls restartTimer.
                mTimer.cancel();
            }
        }

        private boolean isStartLocation() {
            for (StampRadius stampRadius : stampRadiusList) {
                if (getCurrentTimeCondition(stampRadius)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Rebuilds stampsInRadius from scratch for each fix, so it lists only radii that are both
     * eligible by time and within reach now. Stored latitude and longitude strings are parsed
     * here; distanceTo gives metres, which are compared with getRadius as is. Example: a radius
     * point 150 m away with radius 200 is in reach.
     */
    private void sendLocationRequest(Location location) {
        boolean restartTimer = true;
        stampsInRadius = new ArrayList<>();
        for (StampRadius stampRadius : stampRadiusList) {
            Log.d(TAG, "going on stampRadiusList, item: " + stampRadius.toString());
            if (getCurrentTimeCondition(stampRadius)) {
                Log.d(TAG, "radius " + stampRadius.getId() + " inside time condition");
                Location targetLocation = new Location(String.valueOf(stampRadius.getId()));
                targetLocation.setLatitude(Double.parseDouble(stampRadius.getLatitude()));
                targetLocation.setLongitude(Double.parseDouble(stampRadius.getLongitude()));
                float distance = targetLocation.distanceTo(location);
                if (distance <= stampRadius.getRadius()) {
                    Log.d(TAG, "radius " + stampRadius.getId() + " inside distance " + distance);
                    stampsInRadius.add(stampRadius);
                    CreateAndClearStampByTokenRequest getStampGeoRequest;
                    getStampGeoRequest = new CreateAndClearStampByTokenRequest(this, token, sessionId,
                            stampRadius.getGadgetId(), stampRadius.getId(), String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()), false);
                    if (spiceManager != null) {
                        spiceManager.execute(getStampGeoRequest, this);
                        // Once a request is sent the timer stays off and the reply callback
                        // restarts it; if no request went out, polling is restarted below.
                        restartTimer = false;
                    }
                }
            }
        }
        if (restartTimer) {
            restartTimer();
        }
    }

    /**
     * True only if the last fix put a radius whose id equals the argument into stampsInRadius; an
     * argument of 0 never matches, and before any fix the list is null and the answer is false.
     */
    public static boolean isGadgetInRadius(long gadgetId) {
        if (stampsInRadius != null) {
            for (StampRadius stampRadius : stampsInRadius) {
                if (stampRadius.getId() == gadgetId && gadgetId != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * lastUpdate is in epoch seconds and -1 means never issued; the interval is in minutes.
     * Example: lastUpdate 1000 and interval 5 give 1000 + 300 = 1300, so the radius becomes
     * eligible once the clock reaches 1300 seconds.
     */
    private boolean getCurrentTimeCondition(StampRadius stampRadius) {
        long nowTimeStamp = System.currentTimeMillis() / 1000;
        int intervalSeconds = stampRadius.getInterval() * 60;
        return stampRadius.getLastUpdate() == -1
                || stampRadius.getLastUpdate() + intervalSeconds <= nowTimeStamp;
    }

    @Override
    public void onRequestFailure(int requestID, ErrorResponse errorResponse) {
        try {
            // A null anywhere along this chain, or an id missing from map when its index is
            // unboxed, throws NullPointerException, and the catch then stops the service.
            long stampId = errorResponse.stampDataId;
            String reason;
            reason = errorResponse.error.details.base.get(0);
            switch (reason) {
                case INCORRECT_TIME_PERIOD:
                    // A too-early reply backdates the radius by half its interval, so it becomes
                    // eligible again after the other half instead of a full interval.
                    setNewUpdateTime(stampId, false);
                    restartTimer();
                    break;
                case INCORRECT_LIMIT:
                    // Once the limit is reached the radius is dropped and the id map rebuilt,
                    // since later positions shift; when no radius is left, the service stops
                    // itself.
                    Integer index = map.get(stampId);
                    stampRadiusList.remove((int) index);
                    copyListToMap();
                    if (stampRadiusList.size() == 0) {
                        stopSelf();
                    }
                    break;
                case INCORRECT_COORDINATES:
                    restartTimer();
                    break;
                default:
                    // something going wrong
                    restartTimer();
                    break;
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
            stopSelf();
        }
    }

    /**
     * setFullTime true records now, so a full interval must pass; false records now minus
     * interval*30 seconds. Example: interval 10 minutes at now 5000 stores 4700, which is eligible
     * again at 4700 + 600 = 5300, 300 seconds later.
     */
    private void setNewUpdateTime(long stampId, boolean setFullTime) {
        Integer index = map.get(stampId);
        StampRadius stampRadius = stampRadiusList.get(index);
        if (setFullTime) {
            stampRadius.setLastUpdate(System.currentTimeMillis() / 1000);
        } else {
            stampRadius.setLastUpdate(System.currentTimeMillis() / 1000
                    - stampRadius.getInterval() * 30);
        }
        stampRadiusList.set(index, stampRadius);
    }

    /**
     * Restart timer for enabling location by timer.
     */
    private void restartTimer() {
        // The old timer is cancelled first so only the new polling task keeps running.
        stopTimer();
        mTimer = new Timer();
        // After any reply the next check waits 30 seconds, then repeats every 30 seconds.
        mTimer.scheduleAtFixedRate(new StampGeoTimerTask(), 30000, 30000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onRequestSuccess(Stamp.StampCreate stampCreate) {
        // The reply's stamp id finds the radius through map, giving the gadget id and title for
        // the notification; the stamp id is also passed as the notification's id.
        long stampId = stampCreate.getStampData().getId();
        int currentAmountStamp = stampCreate.getIssuance().getStampHistory().getCollectedAmount();
        int index = map.get(stampId);
        StampRadius stampRadius = stampRadiusList.get(index);
        long gadgetId = stampRadius.getGadgetId();
        String titleGadget = stampRadius.getTitleGadget();

        LauncherUtils.generateNotification(this,
                titleGadget != null ? titleGadget : "Stamp gadget",
                getString(R.string.stamp_you_have_new_stamp, currentAmountStamp), generateStartPoiIntent(gadgetId), false, (int) stampId);

        restartTimer();
    }

    private PendingIntent generateStartPoiIntent(long poiGadgetId) {
        // Adds GadgetActivity's parent stack beneath the stamp screen. The gadget id is used both
        // as gadget and parent id and, cast to int, as the request code. FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent with that code so the newest extras are used.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        GadgetParamBundle gadgetParam = new GadgetParamBundle();
        gadgetParam.setGadgetId(poiGadgetId);
        gadgetParam.setParentId(poiGadgetId);
        Intent resultIntent = GadgetActivity.getStartIntent(this, StampMainFragment.class.getCanonicalName(),
                gadgetParam.getBundle());
        stackBuilder.addParentStack(GadgetActivity.class).addNextIntent(resultIntent);
        return stackBuilder.getPendingIntent(
                (int) poiGadgetId,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    @Override
    public void onNoNetwork() {
        // Without a network the request is not retried at once; polling resumes after 30 seconds.
        restartTimer();
    }

}
