/*
 * Handles geofence transition intents from Play services on the IntentService worker thread. It
 * first restores the app status and the login token from the content provider. It then decodes the
 * event only when protection is off or a token is present, and logs any error. For enter
 * transitions it looks up each triggering geofence's POI item by request id and posts a
 * notification per item found. The tap target depends on the item's push page: an external URI for
 * contact channels, or else a back stack of the POI list and the detail screen.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.LauncherUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.lang.ref.WeakReference;
import java.util.List;

public class PoiGeofenceTransitionsIntentService extends IntentService {

    private static final String TAG = "PoiGeofenceService";

    public PoiGeofenceTransitionsIntentService() {
        // The name labels the worker thread that IntentService creates.
        super("PoiGeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A process woken by a geofence has not loaded the app status and the token yet
        final Cursor status = getContentResolver().query(AppProvider.contentUri("app_status"), null, null, null, null);
        AppStatusSettings.getInstance().fromCursor(status);
        // The status is read into the shared AppStatusSettings singleton before the cursor is
        // closed.
        status.close();
        final Cursor login = getContentResolver().query(AppProvider.contentUri("login_user"), null, null, null, null);
        // The token is set only when a login row exists; otherwise whatever token is already held
        // in memory stays.
        if (login.moveToFirst()) DataStore.LoginUser.setToken(login.getString(login.getColumnIndex("token")));
        login.close();
        // Events are processed when the app is unprotected or a user is logged in; a protected app
        // with no token logs and drops the event.
        if (!AppStatusSettings.getInstance().isProtection() || !TextUtils.isEmpty(DataStore.LoginUser.getToken())) {

            final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            if (geofencingEvent.hasError()) {
                String errorMessage = GeofenceErrorMessages.getErrorString(this,
                        geofencingEvent.getErrorCode());
                Log.e(TAG, errorMessage);
                // Processing stops once the error is logged, and no notification is sent.
                return;
            }
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Test that the reported transition was of interest.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {

                // Only enter transitions lead here; exit and dwell events are dropped without
                // logging.
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                sendNotifications(triggeringGeofences);
                Log.i(TAG, triggeringGeofences.toString());
            }
        }else{
            Log.e(TAG, "Not authorized");
        }
    }

    private void sendNotifications(List<Geofence> triggeringGeofences) {

        // The service is held weakly, so the task does not keep it reachable; onPostExecute does
        // nothing if it has been collected.
        final WeakReference<Context> reference = new WeakReference<Context>(this);
        // Run on this worker thread so the service stays alive until the notifications are posted
        final ListPoiGadgetItemAsyncTask task = new ListPoiGadgetItemAsyncTask(reference);
        // Calling doInBackground and onPostExecute directly runs both in order on the current
        // thread; the task is never executed through AsyncTask, so there is no thread pool or
        // main-thread handoff.
        task.onPostExecute(task.doInBackground(triggeringGeofences));
    }

    /**
     * Serves only as a holder for the lookup and notification steps, which sendNotifications calls
     * directly.
     */
    private class ListPoiGadgetItemAsyncTask extends AsyncTask<List<Geofence>, Void, DataStore.PoiGadgetItem[]> {

        private final WeakReference<Context> reference;

        public ListPoiGadgetItemAsyncTask(WeakReference<Context> reference) {
            this.reference = reference;
        }

        @SafeVarargs
        @Override
        protected final DataStore.PoiGadgetItem[] doInBackground(List<Geofence>... params) {
            List<Geofence> geofences = params[0];
            // The array has one slot per geofence but is filled from the front with j, so trailing
            // slots stay null when items are missing: three geofences with one unknown id give two
            // items and one null.
            DataStore.PoiGadgetItem[] poiGadgetItems = new DataStore.PoiGadgetItem[geofences.size()];
            int j = 0;
            for (int i = 0; i < geofences.size(); i++) {
                // The geofence request id is used as the poi_item id in the content URI.
                final Uri itemUri = AppProvider.contentUri("poi_item", geofences.get(i).getRequestId());
                final Cursor c = getContentResolver().query(itemUri, null, null, null, null);
                if (c.moveToFirst()) {
                    DataStore.PoiGadgetItem item = new DataStore.PoiGadgetItem();
                    item.fromValues(c);
                    poiGadgetItems[j] = item;
                    j++;
                }
                c.close();
            }
            return poiGadgetItems;
        }

        @Override
        protected void onPostExecute(DataStore.PoiGadgetItem[] poiGadgetItems) {
            super.onPostExecute(poiGadgetItems);
            final Context c = reference.get();
            if(c != null){
                for (DataStore.PoiGadgetItem item : poiGadgetItems) {
                    // Slots stay empty for geofences whose item was not found
                    if (item == null) {
                        continue;
                    }
                    String notification = item.getNotification();
                    // An empty notification text falls back to the item's address as the
                    // notification body.
                    String description = TextUtils.isEmpty(notification) ? item.getAddress() : notification;
                    final DataStore.PoiGadgetItem.Pages pageByText = DataStore.PoiGadgetItem.Pages.getPageByText(item.getPushPage());
                    switch (pageByText){
                        case CALL_PHONE:
                        case SMS_PHONE:
                        case YOUTUBE_URL:
                        case FACEBOOK_URL:
                        case EMAIL:
                            // Contact-channel pages open the item's push page URI directly;
                            // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent
                            // instead of creating a new one.
                            PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, LauncherUtils.getLaunchIntent(item.getPushPageUri()), PendingIntent.FLAG_UPDATE_CURRENT);
                            LauncherUtils.generateNotification(c, description, item.getName(), pendingIntent, false, (int) item.getId());
                            break;
                        case QR_IMAGE:
                            // QR pages open the detail screen with the QR dialog requested; every
                            // other page opens it without the dialog.
                            PendingIntent intent = generateStartPoiIntent(item.getGadgetId(), item.getId(), true);
                            LauncherUtils.generateNotification(c, description, item.getName(), intent, false, (int) item.getId());
                            break;
                        default:
                            intent = generateStartPoiIntent(item.getGadgetId(), item.getId(), false);
                            LauncherUtils.generateNotification(c, description, item.getName(), intent, false, (int) item.getId());
                    }
                    Log.d(TAG, item.toString());
                }
            }
        }

        /**
         * Builds a back stack of the POI list and the item's detail screen, both sharing one
         * argument bundle in which the gadget is also its own parent. Returns null when the
         * context has been collected.
         */
        private PendingIntent generateStartPoiIntent(long gadgetId, long id, boolean showQrCode) {
            final Context c = reference.get();
            final PendingIntent pendingIntent;
            if (c != null) {
                final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(c);
                final GadgetParamBundle gadgetParamBundle = new GadgetParamBundle();
                gadgetParamBundle.setGadgetId(gadgetId);
                gadgetParamBundle.setParentId(gadgetId);
                gadgetParamBundle.setCurrentItemId(id);
                Bundle bundle = gadgetParamBundle.getBundle();
                bundle.putBoolean(PoiDetailFragment.ARG_SHOW_QR_CODE, showQrCode);
                Intent nextPoiMainIntent = GadgetActivity.getStartIntent(c,
                        PoiMainFragment.class.getCanonicalName(),
                        bundle);
                Intent nextPoiDetailIntent = GadgetActivityNoActionBar.getStartIntent(c, PoiDetailFragment.class.getCanonicalName(),
                        bundle);
                taskStackBuilder.addNextIntentWithParentStack(nextPoiMainIntent).
                        addNextIntent(nextPoiDetailIntent);
                // The request code is the gadget id plus the item id, cast to int, so gadget 3 and
                // item 7 give 10; FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent so
                // the newest arguments are used.
                pendingIntent = taskStackBuilder.getPendingIntent((int) (gadgetId + id),
                        PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                pendingIntent = null;
            }
            return pendingIntent;
        }
    }
}
