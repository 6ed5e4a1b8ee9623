/*
 * Loads images for scene2d drawing and turns them into a Drawable, with optional downscaling and
 * blur effects. setUrl marks the resource as needed and calls loadResource. loadResource looks in
 * the ImageLoader texture cache under a key built from the url and the effect name. On a hit the
 * cached texture goes to setImageTexture; on a miss the loader's displayImage is called with this
 * object as the target, and pixmaps it receives go through setImagePixmap. Both paths rebuild the
 * shared texture, region and drawableImage inside a runnable posted with GdxUtils.postRunnable,
 * then notify the listener and request rendering.
 */
package com.ralmevel.cloud.gui.actor.base;

import com.galleza.gdxuil.core.ImageLoader;
import com.galleza.gdxuil.core.assist.ViewScaleType;
import com.galleza.gdxuil.core.imageaware.ImageAware;
import com.galleza.gdxuil.utils.PixmapUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.effects.BlurUtils;
import com.ralmevel.cloud.gui.actor.interfaces.IResource;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import org.apache.commons.lang3.StringUtils;

public class GdxImageAware implements ImageAware, IResource {
    private static final String TAG = GdxImageAware.class.getSimpleName();


    /**
     * Reported through getWidth and getHeight and stay 0 until setSize is called.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private ImageLoaderListener mImageLoaderListener;
    private Drawable drawableImage;
    private TextureRegion region;
    private Texture texture;
    /**
     * When false, applyEffect hands back its input pixmap untouched and does not dispose it.
     */
    private static boolean enableEffects = true;

    public Texture getTexture() {
        return texture;
    }

    private String url;
    private boolean needLoadResource;
    /**
     * Chooses the pixmap processing and also the cache key suffix, so setEffect should be called
     * before setUrl or loadResource for the lookup to match.
     */
    private ImageEffectType Effect = ImageEffectType.IMAGE_ORIGINAL;
    private long resourceTime;

    public enum ImageEffectType {
        IMAGE_ORIGINAL,
        IMAGE_BLURE_SIMPLE,
        IMAGE_BLURE_9_16,
        IMAGE_BLURE_4_4,
        IMAGE_BLURE_CENTER_TO_RIGTH,
        IMAGE_RESISED_TO_PPU;
    }

    public void setEffect(ImageEffectType effect) {
        this.Effect = effect;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }


    public void setSize(int mWidth, int mHeight) {
        this.mWidth = mWidth;
        this.mHeight = mHeight;
    }

    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.FIT_INSIDE;
    }

    @Override
    public boolean isCollected() {
        // This is true from setUrl or clearResource until loadResource starts a lookup.
        return needLoadResource;
    }

    @Override
    public int getId() {
        // The id is the identity hash, so each instance is distinct to the loader.
        return hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return false;
    }

    private boolean drawableRegionForceSettend = false;

    /**
     * The flag lets getDrawable return this drawable even while no texture has been set.
     */
    public void forceSetImageDrawableRegion(Drawable drawableRegion) {
        drawableImage = drawableRegion;
        drawableRegionForceSettend = true;

    }


    public void setUrl(String url) {
        this.url = url;
        needLoadResource = true;
        loadResource();
    }

    /**
     * The effect is assigned before loadResource, so the cache key uses the new effect.
     */
    public void setUrl(String url, long resTime, ImageEffectType effect) {
        this.Effect = effect;
        this.url = url;
        resourceTime = resTime;
        needLoadResource = true;
        loadResource();
    }

    public void setResourceTime(long time) {
        resourceTime = time;
    }

    public long getResourceTime() {
        return resourceTime;
    }

    public void setImageLoaderListener(ImageLoaderListener listener) {
        mImageLoaderListener = listener;
    }

    /**
     * All state changes happen inside the posted runnable, so getTexture and getDrawable reflect
     * the new texture only after it runs. The existing region is reused when present.
     */
    public void setImageTexture(Texture _texture) {
        final Texture _t = _texture;
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                GdxImageAware.this.texture = _t;
                if (RalmevelApp.getInstance().isEnableImageFilter()) {
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                }
                if (region == null) {
                    region = new TextureRegion(texture);
                } else {
                    region.setRegion(texture);
                }
                drawableImage = new TextureRegionDrawable(region);
                if (mImageLoaderListener != null) {
                    mImageLoaderListener.onLoadComplete();
                }
                GdxUtils.requestRendering();
            }
        });

    }




    /**
     * Except when effects are disabled, the input pixmap is disposed here and a new one is
     * returned, so callers must use only the result. Every branch other than IMAGE_RESISED_TO_PPU
     * first shrinks the image to a quarter in each dimension, for example 1920x1080 to 480x270.
     */
    public static Pixmap applyEffect(Pixmap orig_before_rezise, ImageEffectType effectType) {
        int dividerOrig = 4;
        int divider = 1;
        int origPixelsX;
        int origPixelsY;
        int resPixelsX;
        int resPixelsY;
        int oneUnit;
        Pixmap orig;
        Pixmap resized;
        if (!enableEffects) {
            resized = orig_before_rezise;
        } else {
            // The whole image is stretched into a square of ppu by ppu pixels, with the float ppu
            // truncated to int.
            if (effectType == ImageEffectType.IMAGE_RESISED_TO_PPU) {
                origPixelsX = orig_before_rezise.getWidth();
                origPixelsY = orig_before_rezise.getHeight();

                float ppu = RalmevelApp.getInstance().getPpu();
                resPixelsX = (int) ppu;
                resPixelsY = (int) ppu;


                resized = new Pixmap(resPixelsX, resPixelsY,
                        orig_before_rezise.getFormat());
                resized.drawPixmap(orig_before_rezise, 0, 0, origPixelsX, origPixelsY, 0, 0, resPixelsX, resPixelsY);
                orig_before_rezise.dispose();
            } else {
                // Integer division is used here, so a 1082-pixel-wide input becomes 270 pixels
                // wide.
                orig = new Pixmap(orig_before_rezise.getWidth() / dividerOrig,
                        orig_before_rezise.getHeight() / dividerOrig,
                        orig_before_rezise.getFormat());
                orig.drawPixmap(orig_before_rezise, 0, 0, orig_before_rezise.getWidth(), orig_before_rezise.getHeight(), 0, 0,
                        orig_before_rezise.getWidth() / dividerOrig, orig_before_rezise.getHeight() / dividerOrig);
                orig_before_rezise.dispose();

                if (effectType == ImageEffectType.IMAGE_BLURE_SIMPLE) {
                    Pixmap resized_prev = new Pixmap(orig.getWidth() / divider,
                            orig.getHeight() / divider,
                            orig.getFormat());

                    resized_prev.drawPixmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), 0, 0,
                            orig.getWidth() / divider, orig.getHeight() / divider);
                    orig.dispose();

                    // divider is 1, so resized_prev is a same-size copy of orig.
                    resized = BlurUtils.blur(resized_prev, 4, 2, true);
                } else if (effectType == ImageEffectType.IMAGE_BLURE_9_16) {
                    // A 16:9 band is cut from the vertical middle. For a 270x480 orig, oneUnit is
                    // 16, so the band is 256x144 with source y 240-72=168. For a 480x270 orig,
                    // oneUnit is 30, giving 480x270 with source y 0.
                    oneUnit = orig.getWidth() / 16;

                    origPixelsX = oneUnit * 16;
                    origPixelsY = oneUnit * 9;

                    resPixelsX = oneUnit * 16 / divider;
                    resPixelsY = oneUnit * 9 / divider;


                    Pixmap resized_prev = new Pixmap(resPixelsX, resPixelsY,
                            orig.getFormat());
                    resized_prev.drawPixmap(orig, 0, orig.getHeight() / 2 - origPixelsY / 2, origPixelsX, origPixelsY,
                            0, 0, resPixelsX, resPixelsY);
                    orig.dispose();

                    resized = BlurUtils.blur(resized_prev, 4, 2, true);
                } else if (effectType == ImageEffectType.IMAGE_BLURE_4_4) {
                    // A square of width oneUnit*16 is cut around the vertical middle. For a
                    // 270x480 orig this is 256x256 with source y 240-128=112.
                    oneUnit = orig.getWidth() / 16;

                    origPixelsX = oneUnit * 16;
                    origPixelsY = oneUnit * 16;

                    resPixelsX = oneUnit * 16 / divider;
                    resPixelsY = oneUnit * 16 / divider;


                    Pixmap resized_prev = new Pixmap(resPixelsX, resPixelsY,
                            orig.getFormat());
                    resized_prev.drawPixmap(orig, 0, orig.getHeight() / 2 - origPixelsY / 2, origPixelsX, origPixelsY,
                            0, 0, resPixelsX, resPixelsY);
                    orig.dispose();

                    resized = BlurUtils.blur(resized_prev, 4, 2, true);
                } else if (effectType == ImageEffectType.IMAGE_BLURE_CENTER_TO_RIGTH) {
                    // Units come from the height here. For a 480x270 orig, oneUnit is 16, so a
                    // 128x256 strip is read from x 240-64=176 and drawn at x 256-128=128 of a
                    // 256x256 pixmap.
                    oneUnit = orig.getHeight() / 16;

                    origPixelsX = oneUnit * 8;
                    origPixelsY = oneUnit * 16;

                    resPixelsX = oneUnit * 8 / divider;
                    int resPixelsX_wide = oneUnit * 16 / divider;
                    resPixelsY = oneUnit * 16 / divider;


                    // the centre strip is placed on the right half of a wider pixmap
                    Pixmap resized_prev = new Pixmap(resPixelsX_wide, resPixelsY,
                            orig.getFormat());
                    resized_prev.drawPixmap(orig, orig.getWidth() / 2 - origPixelsX / 2, 0, origPixelsX, origPixelsY,
                            resPixelsX_wide - resPixelsX, 0, resPixelsX, resPixelsY);
                    orig.dispose();

                    resized = BlurUtils.blur(resized_prev, 4, 2, true);
                } else {
                    // Any other effect, including IMAGE_ORIGINAL, keeps only the quarter-size
                    // copy.
                    resized = orig;
                }
            }

        }
        return resized;
    }

    @Override
    public boolean setImagePixmap(final Pixmap _bitmap) {

        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {

                // A pixmap that was disposed before the runnable ran cannot be uploaded. Setting
                // needLoadResource again and calling loadResource starts a fresh cache lookup or
                // load.
                if (PixmapUtils.isDisposed(_bitmap)) {
                    GdxImageAware.this.clearResource();
                    loadResource();
                    return;
                }
                Pixmap bitmap;
                if (Effect == ImageEffectType.IMAGE_ORIGINAL) {
                    bitmap = _bitmap;
                } else {
                    bitmap = applyEffect(_bitmap, Effect);
                }


                tryDisposeTexture();
                try {
                    // The second argument asks libGDX to build mipmaps. If construction throws,
                    // the runnable returns before the cache, drawable or listener are touched.
                    texture = new Texture(bitmap, true);
                } catch (Exception e) {
                    GdxUtils.error(TAG, "Some error during create texture " + e.getMessage(), e);
                    return;
                }
                // The pixel data has already been uploaded to the texture, so the pixmap is
                // released here.
                bitmap.dispose();

                // The key must match the one in loadResource. For example, a blurred image is
                // stored as the url followed by "_EffectIMAGE_BLURE_SIMPLE", and an original is
                // stored under the bare url.
                ImageLoader.getInstance().getTextureCache().put(url + (Effect != ImageEffectType.IMAGE_ORIGINAL ? "_Effect" + Effect : ""), texture);


                if (RalmevelApp.getInstance().isEnableImageFilter()) {
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                }
                if (region == null) {
                    region = new TextureRegion(texture);
                } else {
                    region.setRegion(texture);
                }
                drawableImage = new TextureRegionDrawable(region);
                if (mImageLoaderListener != null) {
                    mImageLoaderListener.onLoadComplete();
                }
                GdxUtils.requestRendering();
            }
        });


        return false;
    }

    @Override
    public Image getWrappedView() {
        return null;
    }


    public Drawable getDrawable() {
        // Returns null until a texture has arrived, unless a drawable was forced.
        if (texture == null && !drawableRegionForceSettend) return null;
        return drawableImage;
    }

    public interface ImageLoaderListener {
        public void onLoadComplete();
    }

    public void clearResource() {
        needLoadResource = true;
        tryDisposeTexture();
    }

    private void tryDisposeTexture() {
    }


    public void loadResource() {
        // Null or empty urls are ignored and leave the flag set. Clearing the flag before the
        // lookup means repeated calls do not start a second load until setUrl or clearResource
        // sets it again.
        if (needLoadResource && !StringUtils.isEmpty(url)) {
            needLoadResource = false;
            Texture previousTexture = ImageLoader.getInstance().getTextureCache().get(
                    url + (Effect != ImageEffectType.IMAGE_ORIGINAL ? "_Effect" + Effect : ""));
            if (previousTexture != null) {
                setImageTexture(previousTexture);

            } else {
                // resourceTime is passed along with the url and this object as the target for the
                // loaded image.
                ImageLoader.getInstance().displayImage(url, resourceTime, this);
            }
        }
    }


}
