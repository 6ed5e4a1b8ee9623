package tv.wifilive.app.gdx;

import com.badlogic.gdx.utils.SharedLibraryLoader;

/** gdx 1.9.10's SharedLibraryLoader only knows os.arch "arm*" and "amd64"/"x86_64": on linux aarch64 it would
 * pick libgdx.so (x86, 32 bit). Point it at libgdxarm64.so / libgdx-freetypearm64.so (gdx-platform >= 1.9.12). */
public final class GdxNatives {
    private GdxNatives() {}

    public static void fixArch() {
        String arch = System.getProperty("os.arch");
        if ("aarch64".equals(arch) || "arm64".equals(arch)) {
            SharedLibraryLoader.isARM = true;
            SharedLibraryLoader.is64Bit = true;
        }
    }
}
