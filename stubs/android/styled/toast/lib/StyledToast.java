// Stand-in for the styled toast library, which the package registry does not serve. Written
// from the app's calls: success and error toasts, each a plain android.widget.Toast that the
// caller shows.
package styled.toast.lib;

import android.content.Context;
import android.widget.Toast;

public class StyledToast {

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
