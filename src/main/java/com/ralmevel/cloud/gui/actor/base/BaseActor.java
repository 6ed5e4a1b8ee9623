/*
 * Base scene2d actor that keeps highlight, disabled and triggerable state and draws itself in
 * fixed layers from a style looked up in the Skin. A pointer click goes through BaseClickListener
 * to onClick, and an OK key goes through keyDown. Both paths end in onTriggered, which calls
 * trigger() and the triggered listener only when the actor is enabled and triggerable. Changes to
 * highlight, disabled state and size call postUpdate, inherited from Base. update() fetches the
 * style for the current highlight state and calls prepareFont, updateContent and updateBackground
 * in that order. Subclasses override these hooks, trigger() and the draw methods.
 */
package com.ralmevel.cloud.gui.actor.base;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralmevel.cloud.gui.actor.interfaces.IAnimateable;
import com.ralmevel.cloud.gui.actor.interfaces.IClickable;
import com.ralmevel.cloud.gui.actor.interfaces.IHighlightable;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.utils.Constants;

public class BaseActor extends Base implements IHighlightable, IClickable<BaseActor>, ITriggerable<BaseActor>, IAnimateable
{
    /**
     * Names of the two styles looked up in the Skin by getCurrentSkin, which picks the highlight
     * style only while isHighlight() is true.
     */
    public static final String STATE_DEFAULT   = "default";
    public static final String STATE_HIGHLIGHT = "highlight";
    
    protected boolean highlightState = false; // default false
    protected boolean disabledState = false; // default false
    protected boolean highlightableState = true; // default true
    /**
     * Only gates drawBackground; the black substrate and highlight layers ignore it.
     */
    protected boolean showBackground = true;
    /**
     * Multiplies parentAlpha for the background layer only, so 0.5 with a parent alpha of 0.8
     * draws the background at 0.4.
     */
    protected float backgroundAlpha = 1.0f;
    /**
     * Must be true for onTriggered to do anything; setOnTriggeredListener sets it to true whenever
     * a non-null listener is given.
     */
    protected boolean triggerableState = false; // default false
    /**
     * Chooses the highlight style: true draws a frame shape over the children, false draws
     * highlightImage under them. The constructor sets it to true.
     */
    protected boolean frameHighlight = false; // 画面框高亮
    /**
     * For the background it is combined with the style's useAlphaMask; for the highlight image it
     * is used alone.
     */
    protected boolean useAlpha = true;

    /**
     * Set when an OK key is released and cleared either by a typed CR/LF or once needIgnoreKey
     * reports it.
     */
    protected boolean ignoreEnter = false;
    
    private ITriggerable.TriggerListener<BaseActor> triggeredListener;
    private ClickListener clickListener;
    private IClickable.IClickListener<BaseActor> iclickListener;
    
    /**
     * Callback set for previous, next and done navigation; BaseActor only stores it through
     * setActorActions and returns it from getActorActions.
     */
    public static interface ActorActions
    {
        boolean onPrevAction(BaseActor actor);

        boolean onNextAction(BaseActor actor);

        boolean onDoneAction(BaseActor actor);

        boolean onNextDoneAction(BaseActor actor);
    }
    
    protected ActorActions actorActions;
    
    public ActorActions getActorActions() {
        return actorActions;
    }
    
    public void setActorActions(ActorActions actions) {
        this.actorActions = actions;
    }
    
    /**
     * @param skin LibGdx资源
     * @param skinClazz 皮肤类，继承自BaseActorStyle
     */
    protected BaseActor(Skin skin, Class<? extends BaseActorStyle> skinClazz) {
        super(skin, skinClazz);
        // Frame highlighting is the default; initialize runs after Base is constructed, so the
        // listener is attached to a built actor.
        setFrameHighlight(true);
        initialize();
    }

    protected void initialize() {
        // A subclass whose createClickListener returns null gets no click handling, and click() is
        // then reached only through direct calls.
        clickListener = createClickListener();
        if(clickListener != null) addListener(clickListener);
    }
    
    /**
     * click事件侦听器,由子类决定
     */
    protected ClickListener createClickListener() {
        return new BaseClickListener();
    }
    
    protected ClickListener getClickListener() {
        return clickListener;
    }
    
    /**
     * Inner (non-static) listener so that clicked can call the enclosing actor's private onClick;
     * the touch overrides only delegate to ClickListener.
     */
    public class BaseClickListener extends ClickListener {
        protected BaseClickListener() {
            super();
        }
        @Override
        public void clicked(InputEvent event, float x, float y) {
            onClick();
        }
        
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return super.touchDown(event, x, y, pointer, button);
        }
        
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
        }
        
        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            super.touchDragged(event, x, y, pointer);
        }
    }
    
    /**
     * 【用于覆盖】
     */
    public void resetActor() {
        // do nothing
    }

    /**
     * 设置高亮状态
     * @param state
     * @see IHighlightable#setHighlight(boolean)
     */
    @Override
    public void setHighlight(boolean state)
    {
        // The flag is stored before postUpdate so that any refresh reads the new state through
        // isHighlight and getCurrentSkin.
        highlightState = state;
        postUpdate();
        
        if(highlightState) {
            startHighlightAnimate();
        } else {
            stopHighlightAnimate();
        }
    }

    @Override
    public boolean getHighlight() {
        return highlightState;
    }

    /**表示当前是否获得高亮(具备可被高亮的能力并且得到了高亮状态)
     * @return
     * @see IHighlightable#isHighlight()
     */
    @Override
    public boolean isHighlight() {
        // Both flags are required: with highlightState true but highlightableState false this
        // returns false, so the default style is used.
        return highlightState && highlightableState;
    }

    /**表示当前能否被高亮
     * @return
     * @see IHighlightable#isHighlightable()
     */
    @Override
    public boolean isHighlightable() {
        return highlightableState;
    }

    /**设置为可否被高亮（可以接收/不接收高亮状态）
     * @param state
     */
    public void setHighlightable(boolean state) {
        highlightableState = state;
    }

    /**
     * 开始高亮动画
     * @see IHighlightable#startHighlightAnimate()
     */
    @Override
    public void startHighlightAnimate()
    {
    }

    /**
     * 停止高亮动画
     * @see IHighlightable#stopHighlightAnimate()
     */
    @Override
    public void stopHighlightAnimate()
    {
    }

    /**
     * @return 是否禁用状态
     */
    @Override
    public boolean isDisabled() {
        return disabledState;
    }
    
    /**
     * 设置是否禁用
     * @param disabled
     */
    @Override
    public void setDisabled(boolean disabled) {
        disabledState = disabled;
        postUpdate();
    }

    /**
     * 调用 trigger()，并触发事件
     */
    public boolean onTriggered() {
        // Returns true only when the actor is enabled and triggerable; trigger() runs before the
        // listener is notified. A disabled actor returns false and calls neither.
        boolean r = false;
        if(!disabledState) {
            if(triggerableState) {
                trigger();
                if(triggeredListener != null) triggeredListener.onTriggered(this); // 分发事件
                r = true;
            }
        }
        return r;
    }
    
    /**最佳执行单元（实现者自实现)<br/>
     * 被{@link #onTriggered()}调用，无需{@link BaseActor#isDisabled()}|{@link BaseActor#getTriggerable()}验证直接实现功能
     */
    @Override
    public void trigger() {
        // do nothing
    }

    @Override
    public void setOnTriggeredListener(ITriggerable.TriggerListener<BaseActor> triggeredListener) {
        // A null listener only clears the stored listener and leaves triggerableState as it was.
        if(triggeredListener != null) setTriggerable(true); // 添加Listener时默认使Actor可被激活
        this.triggeredListener = triggeredListener;
    }

    /**
     * 设置是否可触发
     * @param state
     */
    @Override 
    public void setTriggerable(boolean state) {
        triggerableState = state;
    }
    
    @Override
    public boolean getTriggerable() {
        return triggerableState;
    }

    /**
     * 内容更新，由{@link #update()}在{@link #prepareFont(BaseActorStyle)}之后调用
     * @param skin 当前皮肤
     */
    protected void updateContent(BaseActorStyle skin) {
        // do nothing
    }
    
    /**
     * 背景更新，由{@link #update()}在{@link #updateContent(BaseActorStyle)}之后调用
     * @param skin
     * 
     * @see #updateContent(BaseActorStyle)
     */
    protected void updateBackground(BaseActorStyle skin) {
        // do nothing
    }
    
    /**
     * 保证字体加载在content更新之前
     * {@link #updateContent(BaseActorStyle)}
     * @param skin
     */
    protected void prepareFont(BaseActorStyle skin) {
        // do nothing
    }
    
    public void forcePrepareFont() {
        // Skipped once disposed, so no style is looked up for a released actor.
        if(!hasDisposed()) {
            BaseActorStyle skin = getCurrentSkin();
            prepareFont(skin);
        }
    }
    
    /**
     * 按当前皮肤依次调用 {@link #prepareFont(BaseActorStyle)}、{@link #updateContent(BaseActorStyle)}、
     * {@link #updateBackground(BaseActorStyle)}，然后请求重绘
     */
    @Override
    protected void update() {
        // Fonts are prepared before content so content layout sees loaded fonts, and the
        // background comes last; a render request follows so the change shows without waiting for
        // other input.
        super.update();
        
        BaseActorStyle skin = getCurrentSkin();
        prepareFont(skin);
        updateContent(skin);
        updateBackground(skin);
        
        GdxUtils.requestRendering();
    }
    
    public <T extends BaseActorStyle> T getCurrentSkin() {
        // Unchecked cast to the caller's type; skin and skinClass come from Base, and a wrong T
        // fails only where the result is used.
        return this.isHighlight() ? (T) skin.get(STATE_HIGHLIGHT, skinClass) : (T) skin.get(STATE_DEFAULT, skinClass);  
    }
    
    /**
     * 绘制黑色衬底
     * 
     * @param skin
     * @param batch
     * @param parentAlpha
     */
    protected void drawBlackSubstrate(BaseActorStyle skin, Batch batch, float parentAlpha) {
        // blackDrawableVisible is inherited from Base; the substrate fills the full bounds without
        // padding.
        if(blackDrawableVisible) {
            if(skin.blackBackground != null) {
                skin.blackBackground.draw(batch, 0, 0, this.getWidth(), this.getHeight());
            }
        }
    }
    
    /**
     * 绘制背景
     * 
     * @param skin
     * @param batch
     * @param parentAlpha
     */
    protected void drawBackground(BaseActorStyle skin, Batch batch, float parentAlpha) {
        if(showBackground) {
            if(skin.background != null)
            {
                // Padding insets every side: with width 100, height 40 and padding 5, the
                // background is drawn at (5,5) with size 90 by 30.
                float padding = skin.getPadding(this.getWidth(), this.getHeight());
                drawWithAlpha(skin, skin.background, 0 + padding, 0 + padding, this.getWidth() - 2 * padding, this.getHeight() - 2 * padding, batch, parentAlpha * backgroundAlpha, useAlpha && skin.useAlphaMask);
            }
        }
    }
    
    /**
     * 绘制内层元素
     * 
     * @param skin
     * @param batch
     * @param parentAlpha
     */
    protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
        super.drawChildren(batch, parentAlpha);
    }
    
    /**
     * Scratch vector reused on each frame draw to avoid allocating during rendering; it is set to
     * the actor's stage-space origin.
     */
    private Vector2 __drawHighlightFramePos = new Vector2();
    
    /**
     * 绘制高亮框
     * 
     * @param skin
     * @param batch
     * @param parentAlpha
     */
    protected void drawHighlightFrame(BaseActorStyle skin, Batch batch, float parentAlpha)
    {
        // The frame is drawn only when the actor is highlightable and highlighted, the style has a
        // highlightStyle, and frameHighlight is true. It is drawn after the children, so it
        // overlays them.
        if(highlightableState)
        {
            if(highlightState)
            {
                if(skin.highlightStyle != null)
                {
                    float padding = skin.getPadding(this.getWidth(), this.getHeight());

                    if(frameHighlight)
                    {
                        __drawHighlightFramePos.set(0, 0);
                        this.localToStageCoordinates(__drawHighlightFramePos);
                        this.drawShape(skin.highlightStyle, 0 + padding, 0 + padding, this.getWidth() - padding * 2, this.getHeight() - padding * 2,
                                batch);
                    }
                }
            }
        }
    }

    /**
     * Mirror of the frame path for frameHighlight false. The image goes under the children, with
     * plain parentAlpha (no backgroundAlpha) and useAlpha without the style mask.
     */
    protected void drawHighlightImage(BaseActorStyle skin, Batch batch, float parentAlpha)
    {
        if(highlightableState)
        {
            if(highlightState)
            {
                if(skin.highlightStyle != null)
                {
                    float padding = skin.getPadding(this.getWidth(), this.getHeight());

                    if(!frameHighlight)
                    {
                        if(skin.highlightStyle.highlightImage != null)
                        {
                            drawWithAlpha(skin, skin.highlightStyle.highlightImage, 0 + padding, 0 + padding, this.getWidth() - padding * 2,
                                    this.getHeight() - padding * 2, batch, parentAlpha, useAlpha);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * render
     */
    @Override
    protected void drawChildren (Batch batch, float parentAlpha) {
        // One style lookup is shared by all five layers so every layer matches the same highlight
        // state for this frame.
        BaseActorStyle skin = getCurrentSkin();
        
        /* Layer.T1:   draw black substrate */
        drawBlackSubstrate(skin, batch, parentAlpha);
        
        /* Layer.T2:  draw Background */
        drawBackground(skin, batch, parentAlpha);
        
        /* Layer.T3:  draw Highlight Image */
        drawHighlightImage(skin, batch, parentAlpha);
        
        /* Layer.T4: draw children */
        drawContent(skin, batch, parentAlpha);
        
        /* Layer.T5:  draw Highlight Frame */
        drawHighlightFrame(skin, batch, parentAlpha);
    }
    
    public void setFrameHighlight(boolean draw) {
        this.frameHighlight = draw;
    }
    
    public boolean getFrameHighlight() {
        return this.frameHighlight;
    }
    
    /**
     * Click事件触发
     */
    private void onClick() {
        // The click listener is told before click(), and the default click() then calls
        // onTriggered.
        if(iclickListener != null) {
            iclickListener.onClick(this);
        }
        click();
    }
    
    /**
     * 默认实现为：激活()
     * @see IClickable#click()
     */
    @Override
    public void click() {
        onTriggered();
    }

    /**
     * @see IClickable#setIClickListener(com.ralmevel.cloud.gui.actor.interfaces.IClickable.IClickListener)
     */
    @Override
    public void setIClickListener(IClickable.IClickListener<BaseActor> listener) {
        this.iclickListener = listener;
    }

    @Override
    public IClickable.IClickListener<BaseActor> getIClickListener() {
        return this.iclickListener;
    }
    
    @Override
    public boolean keyUp (int keycode) {
        // Constants.isOK decides which keys count; releasing one arms ignoreEnter so the matching
        // typed Enter can be dropped by subclasses.
        if(Constants.isOK(keycode)) {
            this.ignoreEnter = true;
        }
        return super.keyUp(keycode);
    }
    
    @Override
    public boolean keyDown (int keycode) {
        // When onTriggered succeeds, super.keyDown is skipped by the short-circuit and the key is
        // reported as handled.
        boolean r = false;
        if(Constants.isOK(keycode)) {           
            r = onTriggered();
        }
        return r || super.keyDown(keycode);
    }
    
    protected boolean needIgnoreKey(char keycode) {
        // The flag is consumed once: the first CR or LF after arming returns true and clears it,
        // and later ones return false.
        boolean retval = ignoreEnter && (keycode == '\r' || keycode == '\n');
        if(retval) ignoreEnter = false;
        return retval;
    }
    
    @Override
    public boolean keyTyped (char key) {
        // A typed CR/LF always clears the flag here, so needIgnoreKey must be called before this
        // runs to see it set.
        if(key == '\r' || key == '\n') {
            ignoreEnter = false;
        }
        return super.keyTyped(key);
    }

    @Override
    public boolean onBackButton() {
        // Back is never handled by this actor.
        return false;
    }
    
    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();
        // Size feeds the padding and bounds used by update and drawing, so a resize forces a
        // refresh.
        postUpdate();
    }
    
    /**
     * 指定渲染是否使用Alpha通道(默认使用)
     * @param useAlpha
     */
    public void setUseAlpha(boolean useAlpha) {
        this.useAlpha = useAlpha;
    }
    
    public boolean isUseAlpha() {
        return this.useAlpha;
    }

    public void setShowBackground(boolean showBackground)
    {
        this.showBackground = showBackground;
    }
    
    public boolean isShowBackground()
    {
        return this.showBackground;
    }

    @Deprecated
    public float getCenterX() {
       // Centre from position plus half the size: x 10 with width 50 gives 35.
       return this.getX() + this.getWidth()/2;
    }
    
    @Deprecated
    public float getCenterY() {
        return this.getY() + this.getHeight()/2;
     }
}
