/*
 * Wraps a Retrofit callback so that failed calls are re-sent and outcomes reach overridable hooks.
 * On a transport failure, a clone of the call is re-enqueued with this same callback, so
 * retryCount carries across attempts until totalRetries is used up and onFinalFailure runs. A 2xx
 * response goes to onFinalResponse. Any other status has its error body parsed as JSON and is
 * routed to onAKFailure, an access-denied popup or onFinalFailure. The optional progress dialog is
 * shown on the UI thread and dismissed in onLoadComplete or onFinalFailure.
 */
package com.dorvaren.asked.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.popup.AccessDeniedPopupActivity;
import com.dorvaren.asked.common.util.AKLog;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 네트워크 오류시 재시도 처리 콜백
 *
 * @param <T> the type parameter
 */
public abstract class RetryableCallback<T> implements Callback<T> {

    /**
     * The call is kept so retry can clone it, because a Retrofit Call can run only once.
     */
    private final Call<T> call;
    private static final String TAG = RetryableCallback.class.getSimpleName();

    private static final String ACCESS_DENIED = "AccessDenied";

    /**
     * Set asynchronously from the UI-thread runnable, so it stays null until that runnable has
     * run.
     */
    private ProgressDialog dialog;

    //재시도 카운트
    private int totalRetries = 3;
    //현재 카운트
    private int retryCount = 0;
    /**
     * May be null; each use of it below checks for null first.
     */
    private Context context;

    /**
     * Instantiates a new Retryable callback.
     *
     * @param call  the call
     * @param retry the retry
     */
    public RetryableCallback(Call<T> call, int retry, Context context, boolean isShowProgressDialog) {
        this.call = call;
        this.totalRetries = retry;
        this.context = context;

        // Posted to the UI thread because a dialog must be created there, whatever thread builds
        // the callback.
        if (context != null && isShowProgressDialog) {
            UIHandler.postUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), false);
                }
            });
        }
    }

    /**
     * These convenience constructors default to 3 retries or to no dialog.
     */
    public RetryableCallback(Call<T> call, Context context) {
        this(call, 3, context, false);
    }

    public RetryableCallback(Call<T> call, Context context, int retry) {
        this(call, retry, context, false);
    }

    public RetryableCallback(Call<T> call, Context context, boolean isShowProgressDialog) {
        this(call, 3, context, isShowProgressDialog);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        // isSuccessful is true only for codes 200–299.
        if (response.isSuccessful()) {
            if (!isCallSuccess(response)) {
                if (retryCount++ < totalRetries) {
                    AKLog.v(TAG, "Retrying API Call onResponse -  (" + retryCount + " / " + totalRetries + ")");
                    retry();
                } else {
                    onFinalResponse(call, response);
                    onLoadComplete();
                }
            } else {
                onFinalResponse(call, response);
                onLoadComplete();
            }
        } else {
            try {
                AKLog.e(TAG, "Retrying API Call onResponseFail -  (" + retryCount + " / " + totalRetries + ")");
                // Expects an object whose "exception" field holds a JSON string with "message" and
                // "statusCode", e.g.
                // {"exception":"{\"message\":\"AccessDenied\",\"statusCode\":1}"}.
                JSONObject obj = new JSONObject(response.errorBody().string());

                if (!obj.isNull("exception")) {
                    String exceptionString = obj.getString("exception");
                    JSONObject exceptionObj = new JSONObject(exceptionString);

                    // Combines the server's message and statusCode with the HTTP status code.
                    AKException exception = new AKException(exceptionObj.getString("message"), exceptionObj.getInt("statusCode"), response.code());

                    // 엑세스 거부의 경우 팝업창 생성
                    if (context != null && exception.getMessage().equals(ACCESS_DENIED)) {
                        Intent intent = new Intent(context, AccessDeniedPopupActivity.class);
                        context.startActivity(intent);
                    } else {
                        onAKFailure(exception);
                    }

                    onLoadComplete();

                } else {
                    // With no "exception" field, only the dialog is dismissed and no hook runs.
                    onLoadComplete();
                }
            } catch (JSONException e) {
                // Raised for a non-JSON error body or when "message" or "statusCode" is missing.
                AKLog.e(TAG, "Retrying API Call JSONException");
                // The parse or read exception itself is passed on as the failure.
                onFinalFailure(call, e);
                onLoadComplete();
                e.printStackTrace();
            } catch (IOException e) {
                // Raised while reading the error body stream.
                AKLog.e(TAG, "Retrying API Call IOException");
                onFinalFailure(call, e);
                onLoadComplete();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

        AKLog.e(TAG, t.getMessage());

        // The post-increment compares the old count. With totalRetries 3, the checks pass at 0, 1
        // and 2, so there are three retries and the fourth failure is final.
        if (retryCount++ < totalRetries) {
            AKLog.v(TAG, "Retrying API Call onFailure -  (" + retryCount + " / " + totalRetries + ")");

            // A canceled call is not re-sent, and no final hook runs on this pass.
            if (!call.isCanceled()) {
                retry();
            }
        } else {
            onFinalFailure(call, t);
            onLoadComplete();
        }
    }

    /**
     * On final response.
     *
     * @param call     the call
     * @param response the response
     */
    public void onFinalResponse(Call<T> call, Response<T> response) {

    }

    /**
     * On final failure.
     *
     * @param call the call
     * @param t    the t
     */
    public void onFinalFailure(Call<T> call, Throwable t) {

        // The dialog is dismissed here as well, so it also closes when a subclass calls this
        // without onLoadComplete.
        if (dialog != null) {
            dialog.hide();
            dialog.dismiss();
            dialog = null;
        }

        if (context != null) {
            AKToast.showToast(context, context.getString(R.string.error_network_many_user), 1, 1);
        }
    }

    public void onAKFailure(AKException exception) {

        // The message is shown only when it is non-empty and a context exists.
        if (exception != null && StringUtil.notEmpty(exception.getMessage()) && context != null) {
            AKToast.show(exception.getMessage());
        }
    }

    public void onLoadComplete() {
        AKLog.v(TAG, "loadComplete");

        // Setting dialog to null makes a second call a no-op, so onFinalFailure followed by
        // onLoadComplete closes the dialog only once.
        if (dialog != null) {
            AKLog.v(TAG, "dialog dismiss.....");
            dialog.hide();
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Retry.
     */
//Retrofit2 call.clone() method
    private void retry() {
        // The clone repeats the same request. Passing this keeps retryCount across attempts.
        call.clone().enqueue(this);
    }

    /**
     * Is call success boolean.
     *
     * @param response the response
     * @return the boolean
     */
//Check if it is success
    private static boolean isCallSuccess(Response response) {
        // Treats 200–399 as success.
        int code = response.code();
        return code >= 200 && code < 400;
    }

}
