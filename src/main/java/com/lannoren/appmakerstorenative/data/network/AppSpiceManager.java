/*
 * Wraps RoboSpice's request execution so that callers receive failures as an HTTP status plus a
 * parsed ErrorResponse, or as a separate no-network callback, instead of a raw SpiceException.
 * Each execute overload hands the request to SpiceManager unchanged and wraps the caller's
 * ErrorRequestListener in a ProxyRequestListener. On failure, the proxy first checks for a missing
 * network, then for a Retrofit error whose body is read as an ErrorResponse. Any other failure is
 * reported with status 0.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.RetrofitError;

public class AppSpiceManager extends SpiceManager {

    public AppSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }

    public <T> void execute(SpiceRequest<T> request, ErrorRequestListener<T> requestListener){
        super.execute(request, new ProxyRequestListener<>(requestListener));
    }

    public <T> void execute(SpiceRequest<T> request,
                            Object requestCacheKey, long cacheExpiryDuration,
                            ErrorRequestListener<T> requestListener) {
        super.execute(request, requestCacheKey, cacheExpiryDuration, new ProxyRequestListener<>(requestListener));
    }

    public <T> void execute(CachedSpiceRequest<T> cachedSpiceRequest,
                            ErrorRequestListener<T> requestListener){
        super.execute(cachedSpiceRequest, new ProxyRequestListener<>(requestListener));
    }

    /**
     * Status is the HTTP status when a response was received, and 0 for non-HTTP failures.
     */
    public interface ErrorRequestListener<T> {
        void onRequestFailure(int status, ErrorResponse errorResponse);
        void onNoNetwork();
        void onRequestSuccess(T t);
    }

    private static class ProxyRequestListener<T> implements RequestListener<T> {

        private ErrorRequestListener<T> mListener;

        private ProxyRequestListener(ErrorRequestListener<T> listener){
            mListener = listener;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorRequestListener<T> l = mListener;

            try {
                if (l != null) {
                    // A missing network is reported through onNoNetwork and never through
                    // onRequestFailure.
                    if (spiceException instanceof NoNetworkException) {
                        mListener.onNoNetwork();
                    } else if (spiceException.getCause() instanceof RetrofitError) {
                        RetrofitError realError = (RetrofitError) spiceException.getCause();
                        ErrorResponse errorResponse = null;
                        try {
                            // If the body cannot be read as an ErrorResponse, the exception is
                            // printed and errorResponse stays null, so the fallbacks below build
                            // one.
                            errorResponse = (ErrorResponse) realError.getBodyAs(ErrorResponse.class);
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        // Falls back to the HTTP reason phrase and status when a response exists,
                        // otherwise to the exception message with no status set.
                        if (errorResponse == null && realError.getResponse() != null) {
                            errorResponse = new ErrorResponse(realError.getResponse().getReason());
                            errorResponse.status = realError.getResponse().getStatus();
                        } else if (errorResponse == null){
                            errorResponse = new ErrorResponse(realError.getLocalizedMessage());
                        }

                        //Hack for null
                        if (errorResponse.error == null){
                            errorResponse.error = new ErrorResponse.Error();
                            errorResponse.error.message = realError.getLocalizedMessage();
                        }
                        // When no HTTP response was received, getResponse() returns null here, and
                        // the resulting NullPointerException is handled by the catch below, which
                        // reports status 0.
                        mListener.onRequestFailure(realError.getResponse().getStatus(), errorResponse);
                    } else {
                        mListener.onRequestFailure(0, new ErrorResponse(spiceException.getLocalizedMessage()));
                    }
                }
            } catch (NullPointerException e) {
                mListener.onRequestFailure(0, new ErrorResponse(spiceException.getLocalizedMessage()));
            }
        }

        @Override
        public void onRequestSuccess(T t) {
            // Success is forwarded only when a listener was supplied; a null listener makes the
            // result silently dropped.
            if (mListener != null)
                mListener.onRequestSuccess(t);
        }
    }
}
