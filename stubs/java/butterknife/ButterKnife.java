package butterknife;

import android.app.Activity;

/**
 * Stand-in for ButterKnife (no registry here serves it): the screens declare no bindings, so
 * binding has nothing to do.
 */
public final class ButterKnife {

    public static void bind(Activity target) {
    }
}
