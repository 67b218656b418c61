/* Stand-in for Crouton under its short name: hands on to de.keyboardsurfer Crouton. */
package a.a.a.a.a;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public final class b {
    private final Crouton crouton;

    private b(Crouton crouton) {
        this.crouton = crouton;
    }

    /** makeText */
    public static b a(Activity activity, CharSequence text, Style style) {
        return new b(Crouton.makeText(activity, text, style));
    }

    /** show */
    public void b() {
        crouton.show();
    }

    /** cancelAllCroutons */
    public static void a() {
        Crouton.cancelAllCroutons();
    }
}
