/*
 * Streams one network audio URL at a time through a single MediaPlayer owned by the service. It is
 * driven by command intents handled in onStartCommand, or through the binder. Three flags,
 * mIsStopped, mIsPaused and isContentLoaded, track the player's state. Each transition updates the
 * notification via generatePlayNotification and posts a local broadcast carrying the command code
 * and the current station id. Playback starts asynchronously in onPrepared after
 * loadNewUrlAndPLay, and player errors end the service. A phone-state listener pauses playback
 * during a call and resumes it afterwards only if it was the one that paused it.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.IOException;

import static com.lannoren.appmakerstorenative.gadgets.radio.RadioLauncherUtils.generatePlayNotification;

/**
 * Run and bind service for radio station/media streaming.
 * Use methods {@link #getStartServiceAndPlayIntent}, {@link #getStopPlayingIntent}, {@link #getPausePlayingIntent} to
 * generate intents which can be used to run/stop/pause service.
 * Also service provide binder for activity which needs more close synchronization with the service.
 * Note. Service started on activity intent. Service notify (even when unbound) for start/stop/pause through {@link com.lannoren.appmakerstorenative.gadgets.radio.MediaStreamingService.MediaStreamingReceiver}.
 * */
@SuppressWarnings("JavaDoc")
public final class MediaStreamingService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = MediaStreamingService.class.getSimpleName();
    /**
     * Starts as stopped. Stopped means no prepared stream is playing; it stays true while a new
     * stream is still preparing. Paused is meaningful only when stopped is false.
     */
    private boolean mIsStopped = true;
    private boolean mIsPaused;
    private LocalBroadcastManager mLocalBroadcast;
    /**
     * These extra keys are shared by the command intents and the broadcast events.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_COMMAND = "command";
    private static final String EXTRA_ID = "id";
    /**
     * The same codes serve both as incoming commands and as event codes in the broadcasts.
     */
    public static final int COMMAND_PLAY = 1;
    public static final int COMMAND_STOP = 2;
    public static final int COMMAND_PAUSE = 3;
    public static final int COMMAND_PAUSE_NO_RESUME = 4;
    public static final int COMMAND_PLAY_NO_PAUSE = 5;
    public static final int COMMAND_GET_STATUS = 6;
    public static final int COMMAND_REPORT_ERROR = 7;
    private MediaPlayer mMediaPlayer;
    /**
     * Set in onPrepared and cleared by stopPlaying. continuePlaying checks it so that a resume
     * never starts a player that is not prepared.
     */
    private boolean isContentLoaded;
    /**
     * Static, and captured from the context whenever a play intent is built. The call listener is
     * registered only when this has been set in the current process.
     */
    private static TelephonyManager manager;

    /**
     * Carries no command extra, so onStartCommand treats it as the default COMMAND_PLAY.
     */
    public static Intent getStartServiceAndPlayIntent(Context context, String urlToPlay, long id) {
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Intent i = new Intent(context, MediaStreamingService.class);
        i.putExtra(EXTRA_URL, urlToPlay);
        i.putExtra(EXTRA_ID, id);

        return i;
    }

    public static Intent getStopPlayingIntent(Context context) {
        Log.i(TAG, "::getStopPlayingIntent:");
        Intent i = new Intent(context, MediaStreamingService.class);
        i.putExtra(EXTRA_COMMAND, COMMAND_STOP);
        return i;
    }

    public static Intent getPausePlayingIntent(Context context) {
        Log.i(TAG, "::getPausePlayingIntent:");
        Intent i = new Intent(context, MediaStreamingService.class);
        i.putExtra(EXTRA_COMMAND, COMMAND_PAUSE);
        return i;
    }

    public static void stopService(Context context) {
        Intent i = new Intent(context, MediaStreamingService.class);
        context.stopService(i);
    }

    /**
     * Changed only when an intent carries an id. Stop and pause intents carry none, so their
     * events keep reporting the last started id.
     */
    private long mCurrentPlayingId;

    public MediaStreamingService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, and every binder resolves to this same service instance.
        return new MediaStreamingBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The player and the broadcast manager live for the whole life of the service; onDestroy
        // releases the player.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mLocalBroadcast = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a command without a case, returns START_NOT_STICKY.
        int result = START_NOT_STICKY;
        if (intent != null) {
            String url = intent.getStringExtra(EXTRA_URL);
            int command = intent.getIntExtra(EXTRA_COMMAND, COMMAND_PLAY);
            if (intent.hasExtra(EXTRA_ID)) mCurrentPlayingId = intent.getLongExtra(EXTRA_ID, -1);


            switch (command) {

                case COMMAND_PAUSE: { // Toggles pause/resume; the service keeps running.
                    // Resumes when paused, and pauses only when something is playing. When
                    // stopped, nothing changes and only START_STICKY is returned.
                    if (mIsPaused) continuePlaying();
                    else if (!mIsStopped) pausePlaying();
                    return START_STICKY;
                }
                case COMMAND_PLAY: {
                    // Fails for a URL that is not a network URL, or when the player rejects the
                    // source.
                    if (loadNewUrlAndPLay(url)) {

                        // Listens for call state so that a ringing or active call pauses the
                        // stream.
                        if(manager != null) manager.listen(phoneStateListener,
                                                    PhoneStateListener.LISTEN_CALL_STATE);

                        result = START_STICKY;
                    } else {
                        Log.e(TAG, "::onStartCommand: No data url provided. Stopping");
                        // The loading notification is already showing, so a STOP broadcast plus
                        // cancelling the notification lets the UI leave its loading state.
                        sendBroadcastEvent(COMMAND_STOP);
                        generatePlayNotification(this, RadioLauncherUtils.STATE_STOP);
                        // stopSelf with the startId stops the service only if no newer start
                        // request has arrived since.
                        stopSelf(startId);
                    }
                    break;
                }
                case COMMAND_STOP: {

                    // Stops and resets the player but keeps the service alive. stopPlaying itself
                    // broadcasts STOP.
                    stopPlaying(true);
                    result = START_STICKY;
                    break;
                }

                case COMMAND_GET_STATUS: {
                    // Paused is checked first. A stream that is still preparing has mIsStopped
                    // true, so it reports STOP rather than PLAY.
                    if (mIsPaused) {
                        sendBroadcastEvent(COMMAND_PAUSE);
                    } else if (mIsStopped) {
                        sendBroadcastEvent(COMMAND_STOP);
                    } else {
                        sendBroadcastEvent(COMMAND_PLAY);
                    }
                    result = START_STICKY;
                    break;
                }
            }


        }
        return result;
    }

    /**
     * Generate event which will inform app(if any activity with receiver exists) about actual media streaming state.
     *
     * @param command action code for send event
     */
    private void sendBroadcastEvent(int command) {
        Intent i = new Intent(MediaStreamingReceiver.ACTION_MEDIA_STREAMING_EVENT);
        i.putExtra(EXTRA_COMMAND, command);
        i.putExtra(EXTRA_ID, mCurrentPlayingId);

        mLocalBroadcast.sendBroadcast(i);
    }

    private boolean loadNewUrlAndPLay(String addr) {
        boolean res = true;
        // The loading notification is shown before validation, so every failure path must replace
        // it.
        generatePlayNotification(this, RadioLauncherUtils.STATE_LOADING);
        try {
            Uri uri = Uri.parse(addr);
            if (URLUtil.isNetworkUrl(addr)) {
                // Resets the player to idle so setDataSource is legal on it. Receivers therefore
                // get a STOP event before the PLAY event sent from onPrepared.
                stopPlaying(false);

                mMediaPlayer.setDataSource(getApplicationContext(), uri);
                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // A negative buffering percentage is treated as a stream failure, and the
                        // service ends itself.
                        if (percent < 0) {
                            generatePlayNotification(
                                    MediaStreamingService.this.getApplicationContext(),
                                    RadioLauncherUtils.STATE_STOP
                            );
                            sendBroadcastEvent(COMMAND_REPORT_ERROR);
                            stopSelf();
                        }
                    }
                });
                // Returns at once; playback begins in onPrepared once the stream is ready.
                mMediaPlayer.prepareAsync();
            } else {
                res = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            res = false;
        } catch (SecurityException e) {
            e.printStackTrace();
            res = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            res = false;
        } catch (IOException e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }


    private void continuePlaying() {
        // Resumes only a prepared player that is not already running; otherwise the call does
        // nothing, including the broadcast.
        if (!mMediaPlayer.isPlaying() && isContentLoaded) {
            mMediaPlayer.start();
            mIsStopped = false;
            mIsPaused = false;
            generatePlayNotification(this, RadioLauncherUtils.STATE_PLAY);
            sendBroadcastEvent(COMMAND_PLAY);
        }
    }

    private void pausePlaying() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mIsPaused = true;
            generatePlayNotification(this, RadioLauncherUtils.STATE_PAUSE);
            sendBroadcastEvent(COMMAND_PAUSE);
        }
    }


    private void stopPlaying(boolean withNotification) {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        // reset runs even when the player was not playing, so a half-prepared or failed player
        // also returns to idle.
        mMediaPlayer.reset();
        mIsStopped = true;
        mIsPaused = false;
        isContentLoaded =false;
        sendBroadcastEvent(COMMAND_STOP);
        if (withNotification) generatePlayNotification(this, RadioLauncherUtils.STATE_STOP);
    }


    @Override
    public void onDestroy() {
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        isContentLoaded = true;
        generatePlayNotification(this, RadioLauncherUtils.STATE_PLAY);
        mIsStopped = false;
        mIsPaused = false;
        sendBroadcastEvent(COMMAND_PLAY);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        sendBroadcastEvent(COMMAND_STOP);
        generatePlayNotification(this, RadioLauncherUtils.STATE_STOP);
        stopSelf();
        // Returning false tells MediaPlayer the error was not handled, which under its contract
        // leads to the completion listener being called. No completion listener is set here.
        return false;
    }


    /**
     * Binder for playing service and service activity
     */
    public class MediaStreamingBinder extends Binder {
        public MediaStreamingService getService() {
            return MediaStreamingService.this;
        }
    }

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Remembers whether this listener did the pausing. If the user paused before the call, the
        // flag stays false and the return to idle leaves playback paused.
        private boolean pausedForPhoneCall = false;

        private void resumeInAndroid() {
            if (pausedForPhoneCall) {
                pausedForPhoneCall = false;
                if (MediaStreamingService.this.mIsPaused) {
                    continuePlaying();
                }
            }
        }

        private void pauseInAndroid() {
            if (!pausedForPhoneCall) {
                // Ringing followed by off-hook calls this twice; the outer guard makes the second
                // call a no-op.
                pausedForPhoneCall = !MediaStreamingService.this.mIsStopped
                        && !MediaStreamingService.this.mIsPaused;
                if (pausedForPhoneCall) {
                    pausePlaying();
                }
            }
        }

    @Override
            public void onCallStateChanged(int state, String incomingNumber)  {
                try {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            resumeInAndroid();
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            pauseInAndroid();
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            pauseInAndroid();
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){}
            }
        };

    public static abstract class MediaStreamingReceiver extends BroadcastReceiver {
        /**
         * Built from the service's package name, so the action is specific to this app's
         * broadcasts.
         */
        public static final String ACTION_MEDIA_STREAMING_EVENT = MediaStreamingService.class.getPackage().getName() + ".action_media_streaming_event";

        private final LocalBroadcastManager mLocalBroadcast;
        private Context mContext;

        public MediaStreamingReceiver(Context context) {
            mLocalBroadcast = LocalBroadcastManager.getInstance(context);
            mContext = context;

        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Refreshed on each delivery, and used later by getStatusAsync to start the service.
            mContext = context;
            // Missing or unhandled codes, such as COMMAND_GET_STATUS, fall through the switch and
            // are ignored.
            int command = intent.getIntExtra(EXTRA_COMMAND, 0);
            long id = intent.getLongExtra(EXTRA_ID, -1);
            switch (command) {
                case COMMAND_PLAY: {
                    onPlay(id);
                    break;
                }
                case COMMAND_STOP: {
                    onStop(id);
                    break;
                }
                case COMMAND_PAUSE: {
                    onPause(id);
                    break;
                }
                case COMMAND_REPORT_ERROR: {
                    onError(id);
                    break;
                }
            }

        }

        public abstract void onPlay(long id);

        public abstract void onStop(long id);

        public abstract void onPause(long id);

        public abstract void onError(long id);

        /**
         * Register receiver to listen streaming service changes
         */
        public void register() {
            IntentFilter filter = new IntentFilter(ACTION_MEDIA_STREAMING_EVENT);
            mLocalBroadcast.registerReceiver(this, filter);
        }

        /**
         * Unregister receiver to not listen streaming service changes. Should be called after activity pause or stops.
         */
        public void unregister() {
            mLocalBroadcast.unregisterReceiver(this);
        }

        /**
         * Ask for status update about actual playing state. Will generate event for receiver fired in actual activity
         * (if any).
         * It's not possible to ask status with receiver directly. Should register receiver, and after that ask for status.
         */
        public void getStatusAsync() {
            // Starts the service if it is not running. Its reply arrives only as a broadcast,
            // which is why the receiver must be registered first.
            Intent intent = new Intent(mContext, MediaStreamingService.class);
            intent.putExtra(EXTRA_COMMAND, COMMAND_GET_STATUS);
            mContext.startService(intent);
        }

    }

}
