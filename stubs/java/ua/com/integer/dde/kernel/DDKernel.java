// Stand-in for the DDE kernel library's DDKernel (ua.com.integer.dde), written from the project's callers.
package ua.com.integer.dde.kernel;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ua.com.integer.dde.res.font.TTFFontManager;
import ua.com.integer.dde.res.screen.AbstractScreen;
import ua.com.integer.dde.util.DUtils;

/**
 * A libGDX Game that keeps one screen instance per class, a back history of screen classes,
 * texture atlases (DDKernelConfig.packDirectorySource + pack + ".pack") and fonts.
 * <p>
 * History: showScreen(c, true) shows c and records it (unless it is already on top);
 * showScreen(c, false) shows c without recording; previousScreen drops the current screen from
 * the top and shows the one below. clearBackStack empties the history and drops every cached
 * screen except the current one, so the next show builds them anew.
 * Screen switches asked for off the render thread are posted to it.
 */
public class DDKernel extends Game {
    private static final String TAG = DDKernel.class.getSimpleName();

    private final DDKernelConfig config = new DDKernelConfig();
    private final Map<Class<? extends AbstractScreen>, AbstractScreen> screens = new HashMap<Class<? extends AbstractScreen>, AbstractScreen>();
    private final List<Class<? extends AbstractScreen>> backStack = new ArrayList<Class<? extends AbstractScreen>>();
    private final Map<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();
    private TTFFontManager fontManager;
    private Thread renderThread;

    public DDKernel() {
        AbstractScreen.setKernel(this);
    }

    public DDKernelConfig getConfig() {
        return config;
    }

    protected TTFFontManager createFontManager() {
        return new TTFFontManager(FreeTypeFontGenerator.DEFAULT_CHARS);
    }

    @Override
    public void create() {
        renderThread = Thread.currentThread();
        fontManager = createFontManager();
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    public synchronized <T extends AbstractScreen> T getScreen(Class<T> screenClass) {
        AbstractScreen result = screens.get(screenClass);
        if (result == null) {
            try {
                result = screenClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new GdxRuntimeException("Cannot create screen " + screenClass.getName(), e);
            }
            screens.put(screenClass, result);
        }
        return screenClass.cast(result);
    }

    public void showScreen(Class<? extends AbstractScreen> screenClass) {
        showScreen(screenClass, true);
    }

    public void showScreen(final Class<? extends AbstractScreen> screenClass, final boolean remember) {
        if (!onRenderThread()) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    showScreen(screenClass, remember);
                }
            });
            return;
        }
        AbstractScreen next = getScreen(screenClass);
        if (remember && (backStack.isEmpty() || backStack.get(backStack.size() - 1) != screenClass)) {
            backStack.add(screenClass);
        }
        setScreen(next);
    }

    /**
     * Does nothing when no other screen is recorded below the current one.
     */
    public void previousScreen(final boolean force) {
        if (!onRenderThread()) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    previousScreen(force);
                }
            });
            return;
        }
        if (backStack.isEmpty()) {
            return;
        }
        Class<?> current = screen == null ? null : screen.getClass();
        if (backStack.get(backStack.size() - 1) == current) {
            if (backStack.size() == 1) {
                return;
            }
            backStack.remove(backStack.size() - 1);
        }
        setScreen(getScreen(backStack.get(backStack.size() - 1)));
    }

    public void clearBackStack() {
        backStack.clear();
        List<AbstractScreen> dropped = new ArrayList<AbstractScreen>();
        synchronized (this) {
            Iterator<AbstractScreen> it = screens.values().iterator();
            while (it.hasNext()) {
                AbstractScreen cached = it.next();
                if (cached != screen) {
                    dropped.add(cached);
                    it.remove();
                }
            }
        }
        disposeLater(dropped);
    }

    public TextureRegion getRegion(String pack, String region) {
        TextureRegion result = getAtlas(pack).findRegion(region);
        if (result == null) {
            DUtils.error(TAG, "No region " + region + " in pack " + pack, null);
        }
        return result;
    }

    public NinePatch getNinePath(String pack, String region) {
        return getAtlas(pack).createPatch(region);
    }

    public BitmapFont getFont(String name, int size) {
        return fontManager.getFont(name, Math.max(1, size));
    }

    private synchronized TextureAtlas getAtlas(String pack) {
        TextureAtlas atlas = atlases.get(pack);
        if (atlas == null) {
            atlas = new TextureAtlas(Gdx.files.internal(DDKernelConfig.packDirectorySource + pack + ".pack"));
            atlases.put(pack, atlas);
        }
        return atlas;
    }

    /**
     * Hides the current screen and forgets every screen, atlas and font, so create() can run
     * again. Screens are disposed on the next frame, as this may run inside one of their handlers.
     */
    @Override
    public void dispose() {
        super.dispose();
        screen = null;
        List<AbstractScreen> dropped;
        synchronized (this) {
            dropped = new ArrayList<AbstractScreen>(screens.values());
            screens.clear();
            for (TextureAtlas atlas : atlases.values()) {
                atlas.dispose();
            }
            atlases.clear();
        }
        backStack.clear();
        disposeLater(dropped);
        if (fontManager != null) {
            fontManager.dispose();
            fontManager = null;
        }
    }

    private boolean onRenderThread() {
        return renderThread == null || Gdx.app == null || Thread.currentThread() == renderThread;
    }

    private void postToRenderThread(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
        if (Gdx.graphics != null) {
            Gdx.graphics.requestRendering();
        }
    }

    private void disposeLater(final List<AbstractScreen> dropped) {
        if (dropped.isEmpty()) {
            return;
        }
        Runnable disposal = new Runnable() {
            @Override
            public void run() {
                for (AbstractScreen s : dropped) {
                    try {
                        s.dispose();
                    } catch (Exception e) {
                        DUtils.error(TAG, "dispose " + s, e);
                    }
                }
            }
        };
        if (Gdx.app != null) {
            postToRenderThread(disposal);
        } else {
            disposal.run();
        }
    }
}
