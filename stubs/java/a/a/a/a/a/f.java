/* Stand-in for Crouton's styles under their short names: both fields the app uses carry
   no-network and error messages, so both are Crouton's ALERT style. */
package a.a.a.a.a;

import de.keyboardsurfer.android.widget.crouton.Style;

public final class f {
    public static final Style c = Style.ALERT;
    public static final Style a_5 = Style.ALERT;

    private f() {
    }
}
