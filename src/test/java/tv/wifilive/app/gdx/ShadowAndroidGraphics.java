package tv.wifilive.app.gdx;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The GL device stand-in's one shadow: no EGL under Robolectric (EGLImpl's natives are missing), so report "GLES 2.0 available". */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() { return true; }
}
