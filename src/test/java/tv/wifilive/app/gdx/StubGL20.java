/*
 * Builds a GL20 from a dynamic proxy whose handler answers by method name, then by return type. GL
 * state queries get fixed values and draw calls do nothing.
 */
package tv.wifilive.app.gdx;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/** A do-nothing GL20 (the 1.9.10 headless backend leaves Gdx.gl null) that reports shaders as compiled/linked. */
public final class StubGL20 {
    private StubGL20() {}

    public static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, m, args) -> {
                String n = m.getName();
                // Shader and program queries write 1 for compile or link status and 0 for any
                // other pname, so status checks pass.
                if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                    int pname = (Integer) args[1];
                    boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                    ((IntBuffer) args[2]).put(0, ok ? 1 : 0);
                    return null;
                }
                // Every glGetIntegerv query reads back 4096 in slot 0.
                if (n.equals("glGetIntegerv") && args[1] instanceof IntBuffer) {
                    ((IntBuffer) args[1]).put(0, 4096);
                    return null;
                }
                Class<?> r = m.getReturnType();
                if (r == String.class) return "";
                if (r == boolean.class) return false;
                // Calls returning an int get 1, so handles created through the proxy are not 0.
                if (r == int.class) return 1;
                if (r == float.class) return 0f;
                if (r == void.class) return null;
                return null;
            });
    }
}
