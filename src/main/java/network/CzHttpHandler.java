package network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Handler receiving the download messages of a CzHttpHandlerRunnable.
 */

public abstract class CzHttpHandler extends Handler {
    /**
     * The Constant MESSAGE_SUCCESS.
     */
    public static final int MESSAGE_SUCCESS = 1;

    /**
     * The Constant MESSAGE_ERROR.
     */
    public static final int MESSAGE_ERROR = 2;

    /**
     * The Constant MESSAGE_CANCEL.
     */
    public static final int MESSAGE_CANCEL = 3;

    /**
     * The Constant MESSAGE_RETRY.
     */
    public static final int MESSAGE_RETRY = 4;

    /**
     * The Constant MESSAGE_START.
     */
    public static final int MESSAGE_START = 5;


    public static final int MESSAGE_NOSPACE = 6;
    public static final int MESSAGE_PROGRESS = 7;

    public Context context;

    /**
     * Instantiates a new http client handler.
     *
     * @param context the context
     */
    public CzHttpHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE_SUCCESS) {
            onSuccess((CzHttpResponse) msg.obj);
        } else if (msg.what == MESSAGE_ERROR) {
            onError((CzHttpResponse) msg.obj);
        } else if (msg.what == MESSAGE_CANCEL) {
            onCancel((CzHttpResponse) msg.obj);
        } else if (msg.what == MESSAGE_RETRY) {
            onRetry((CzHttpResponse) msg.obj);
        } else if (msg.what == MESSAGE_START) {
            onStart((CzHttpResponse) msg.obj);
        } else if (msg.what == MESSAGE_NOSPACE) {
            onError((CzHttpResponse) msg.obj);
        } else if (msg.what == MESSAGE_PROGRESS) {
            onProgress((CzHttpResponse) msg.obj);
        }
    }

    /**
     * On success.
     *
     * @param response the response
     */
    public abstract void onSuccess(CzHttpResponse response);

    /**
     * On failure.
     *
     * @param response the response
     */
    public abstract void onError(CzHttpResponse response);

    /**
     * On cancel.
     *
     * @param response the response
     */
    public abstract void onCancel(CzHttpResponse response);

    /**
     * On retry.
     *
     * @param response the response
     */
    public abstract void onRetry(CzHttpResponse response);

    /**
     * On start.
     *
     * @param response the response
     */
    public abstract void onStart(CzHttpResponse response);

    public abstract void onProgress(CzHttpResponse response);
}
