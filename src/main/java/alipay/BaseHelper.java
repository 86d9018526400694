/*
 * Wraps ProgressDialog.show, so callers get a progress dialog that is already shown in one call,
 * with every argument passed straight through.
 */
package alipay;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseHelper {
    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
                                              boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }
}
