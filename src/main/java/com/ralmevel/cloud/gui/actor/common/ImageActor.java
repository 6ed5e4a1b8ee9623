/*
 * Actor that draws an image held by GdxImageAware into a rectangle inset from its bounds,
 * optionally with a substrate drawable over it and the base class's highlight frame. setImageUrl
 * records url, time and effect and starts loading at once; updateContent recomputes the image
 * rectangle from padding and the extra insets; drawContent paints whatever drawable is available
 * at that moment, so no image appears until a load or forceSetRegionDrawalbe supplies one.
 * internalDispose releases the image resource before the base class disposes.
 */
package com.ralmevel.cloud.gui.actor.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.GdxImageAware;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class ImageActor extends BaseActor {

    private static final String TAG = ImageActor.class.getSimpleName();

    /**
     * Image rectangle in local coordinates, written by updateContent and read by drawContent.
     */
    private float imageX, imageY, imageW, imageH;

    private boolean showSubstrate = true;

    private String url;
    private long resTime;

    protected Drawable substrate;

    private final GdxImageAware gdxImageAware = new GdxImageAware();

    /**
     * Extra insets added on the start (0) and end (1) side of each axis, on top of any padding.
     */
    private float extraX0 = 0, extraY0 = 0;
    private float extraX1 = 0, extraY1 = 0;
    private boolean useMargin = true;
    private boolean useFrameHighlight = true;
    private GdxImageAware.ImageEffectType effectType = GdxImageAware.ImageEffectType.IMAGE_ORIGINAL;
    private boolean showImageWithAlphaMask = false;

    public ImageActor(Skin skin) {
        super(skin, BaseActorStyle.class);
    }

    public ImageActor(Skin skin, Class<? extends BaseActorStyle> styleType) {
        super(skin, styleType);
    }

    @Override
    public void internalDispose() {
        gdxImageAware.clearResource();
        super.internalDispose();
    }

    @Override
    protected void updateContent(BaseActorStyle style) {
        super.updateContent(style);
        float Xindent = 0;
        // With margins off, the image fills the bounds minus only the extra insets.
        if (useMargin)
            Xindent = style.getPadding(getWidth(), getHeight());
        float iW = getWidth();
        float iH = getHeight();
        float extraX = extraX0 + extraX1;
        float extraY = extraY0 + extraY1;
        // Example: a 100x80 actor, padding 5, extraX0 2, extraX1 3 and zero extra Y give imageX 7,
        // imageW 100-5-10 = 85, imageY 5, imageH 70.
        imageX = 0 + extraX0 + Xindent;
        imageY = 0 + extraY0 + Xindent;
        imageW = iW - extraX - 2 * Xindent;
        imageH = iH - extraY - 2 * Xindent;
    }

    private void loadImage() {
        gdxImageAware.setUrl(url, resTime, effectType);
    }

    public void setImageUrl(final String url, long resTime, GdxImageAware.ImageEffectType effectType) {
        this.effectType = effectType;
        this.url = url;
        this.resTime = resTime;
        loadImage();
    }
    
    /**
     * Resets the effect to IMAGE_ORIGINAL rather than keeping the previous one.
     */
    public void setImageUrl(final String url, long resTime) {
        this.effectType = GdxImageAware.ImageEffectType.IMAGE_ORIGINAL;
        this.url = url;
        this.resTime = resTime;
        loadImage();
    }

    @Override
    protected void drawHighlightFrame(BaseActorStyle style, Batch batch, float parentAlpha) {
        // Turning highlight off skips only the frame; content drawing is unaffected.
        if( useFrameHighlight ) {
            super.drawHighlightFrame(style, batch, parentAlpha);
        }
    }

    public void forceSetRegionDrawalbe(Drawable imageDrawableRegion) {
        gdxImageAware.forceSetImageDrawableRegion(imageDrawableRegion);
    }

    public void setImageAwareLoadListener(GdxImageAware.ImageLoaderListener listener){
        gdxImageAware.setImageLoaderListener(listener);
    }
    
    public void setShowImageWithAlphaMask(boolean showImageAsSubstrate){
        this.showImageWithAlphaMask = showImageAsSubstrate;
        GdxUtils.requestRendering();
    }

    @Override
    protected void drawContent(BaseActorStyle style, Batch batch, float parentAlpha) {
        final Drawable contentImage = gdxImageAware.getDrawable();
        if (contentImage != null) {
            // Alpha-mask mode draws the image plainly; otherwise the base class's drawWithAlpha
            // applies the style and the inherited useAlpha flag.
            if (showImageWithAlphaMask) {
                contentImage.draw(batch, imageX, imageY, imageW, imageH);
            } else {
                drawWithAlpha(style, contentImage, imageX, imageY, imageW, imageH, batch, parentAlpha, useAlpha);
            }
        }
        // Drawn after the image in the same rectangle, so the substrate covers it.
        if (substrate != null && showSubstrate) {
            substrate.draw(batch, imageX, imageY, imageW, imageH);
        }
        super.drawContent(style, batch, parentAlpha);
    }

    public void setSubstrate(Drawable substrate) {
        this.substrate = substrate;
        postUpdate();
    }

    public void setExtra(float x0, float y0, float x1, float y1) {
        extraX0 = x0;
        extraX1 = x1;
        extraY0 = y0;
        extraY1 = y1;
        postUpdate();
    }

    /**
     * Unlike setExtra, this does not call postUpdate; the value is read on the next updateContent.
     */
    public void setUseMargin(boolean useMargin) {
        this.useMargin = useMargin;
    }

    public void setUseFrameHighlight(boolean useFrameHighlight) {
        this.useFrameHighlight = useFrameHighlight;
    }

    public boolean isShowSubstrate() {
        return showSubstrate;
    }

    public void setShowSubstrate(boolean showSubstrate) {
        this.showSubstrate = showSubstrate;
        GdxUtils.requestRendering();
    }
}
