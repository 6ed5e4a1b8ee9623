// Stand-in for the DDE kernel library's AbstractScreen (ua.com.integer.dde), written from the project's callers.
package ua.com.integer.dde.res.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import ua.com.integer.dde.kernel.DDKernel;

/**
 * A screen with its own stage (pixel units, own batch) and an optional full-screen background.
 * During a background change the current image slides out to the left and the new one comes in
 * from the right, by the offset 0..1.
 */
public class AbstractScreen implements Screen {
    private static DDKernel kernel;

    private final ScreenConfig config = new ScreenConfig();
    private final Batch batch;
    private final Stage stage;
    private TextureRegion background;
    private TextureRegion backgroundNew;
    private float backgroundOffset;

    public static class ScreenConfig {
        public boolean needDrawBackgroundImage = true;
    }

    public AbstractScreen() {
        batch = new SpriteBatch();
        stage = createStage(new ScreenViewport(), batch);
    }

    public static void setKernel(DDKernel ddKernel) {
        kernel = ddKernel;
    }

    public static DDKernel getKernel() {
        return kernel;
    }

    public static TextureRegion getRegion(String pack, String region) {
        return kernel.getRegion(pack, region);
    }

    protected Stage createStage(Viewport viewport, Batch batch) {
        return new Stage(viewport, batch);
    }

    public Stage getStage() {
        return stage;
    }

    public ScreenConfig getConfig() {
        return config;
    }

    public void addActor(Actor actor) {
        stage.addActor(actor);
    }

    public void setBackground(TextureRegion region) {
        background = region;
    }

    public void setBackgroundNew(TextureRegion region) {
        backgroundNew = region;
    }

    public void setBackgroundOffset(float offset) {
        backgroundOffset = offset;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (config.needDrawBackgroundImage && background != null) {
            float width = Gdx.graphics.getWidth();
            float height = Gdx.graphics.getHeight();
            batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
            batch.setColor(1, 1, 1, 1);
            batch.begin();
            // Without a loaded incoming image the current one stays in place.
            if (backgroundNew != null) {
                batch.draw(background, -backgroundOffset * width, 0, width, height);
                batch.draw(backgroundNew, (1 - backgroundOffset) * width, 0, width, height);
            } else {
                batch.draw(background, 0, 0, width, height);
            }
            batch.end();
        }
        stage.act(delta);
        stage.draw();
    }

    /**
     * Takes the input only when this is the kernel's current screen: show() is also called on
     * screens that are not shown (hide/show refreshes).
     */
    @Override
    public void show() {
        if (kernel != null && kernel.getScreen() == this) {
            Gdx.input.setInputProcessor(stage);
        }
    }

    @Override
    public void hide() {
    }

    /**
     * The camera is not re-centred; the stage may keep its own camera position.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, false);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        stage.dispose();
        batch.dispose();
    }
}
