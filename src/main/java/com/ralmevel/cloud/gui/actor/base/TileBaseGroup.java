/*
 * Lays actors out on a square tile grid and moves a highlight between them with the arrow keys.
 * moveActor turns tile coordinates into pixel position and size, using ppu as the side of one tile
 * plus the style's tile interval, and stores the tile rectangle on the actor. findActorByPos
 * searches only those stored tile rectangles, so an actor must be placed through moveActor (or
 * updateTileCoords) before navigation can find it. keyDown hands arrow keys to handleMoving, which
 * builds a search strip beside the highlighted actor. moveToActor highlights the best match there
 * and asks the camera controller to follow it.
 */
package com.ralmevel.cloud.gui.actor.base;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.interfaces.ICameraController;
import com.ralmevel.cloud.gui.actor.interfaces.ITileGroup;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.utils.FloatBox;
import com.ralmevel.cloud.gui.utils.PpuCalc;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.utils.MathUtils;

public class TileBaseGroup extends BaseGroup implements ITileGroup<BaseActor> {
    /**
     * Accepts every actor; it is the filter used by the findActorByPos overload that takes none.
     */
    private static final IBaseActorFilter acceptAllFilter = new IBaseActorFilter()
    {
        @Override
        public boolean accept(BaseActor actor)
        {
            return true;
        }
    };
    /**
     * Scratch boxes reused by findActorByPos for the search area and for each candidate's tile
     * area, so a search allocates nothing but a call must finish before another one reuses them.
     */
    private FloatBox __findArea = new FloatBox();

    private FloatBox __actorArea = new FloatBox();
    /**
     * Gates the deferred camera move in moveCameraForBackButtonInLeftBottom.
     */
    private boolean moveCameraToBackButton = false;
    
    /**
     * Side of one tile in pixels; every grid-to-pixel conversion here multiplies tile counts by
     * it.
     */
    protected float ppu;
    /**
     * Style captured at construction; the five-argument moveActor takes its interval from here,
     * while getInterval reads the current style, so the two differ if the current style changes.
     */
    private TileBaseGroupStyle defaultStyle;
    
    public TileBaseGroup(Skin skin, Class<? extends TileBaseGroupStyle> skinClazz, float ppu)
    {
        super(skin, skinClazz);
        this.ppu = ppu;
        defaultStyle = (TileBaseGroupStyle) getCurrentStyle();
    }
    
    /**
     * Derives ppu through PpuCalc from tileCount and the smaller side of size, reading the skin's
     * TileBaseGroupStyle rather than the style named by skinClazz.
     */
    public TileBaseGroup(Skin skin, Class<? extends TileBaseGroupStyle> skinClazz, int tileCount, Size size)
    {
        super(skin, skinClazz);
        ppu = PpuCalc.calculatePpuWithExternalMargin(tileCount, size.min(), skin.get(TileBaseGroupStyle.class));
        defaultStyle = (TileBaseGroupStyle) getCurrentStyle();
    }
    
    @Override
    public float getPpu()
    {
        return ppu;
    }
    
    @Override
    public float getTileInterval()
    {
        return getInterval();
    }
    
    @Override
    public float getInterval()
    {
        TileBaseGroupStyle style = (TileBaseGroupStyle) getCurrentStyle();
        return style.getTileInterval(ppu);
    }
    
    /**
     * Each tile slot is ppu plus one interval, and a tile starts one interval into its slot. With
     * ppu 100, interval 10 and nullX 0, tileXPos 2 gives x = 2 * 110 + 0 + 10 = 230, and tileWidth
     * 3 gives width = 300 + 2 * 10 = 320, so a multi-tile actor covers the inner gaps but not the
     * outer ones.
     */
    @Override
    public void moveActor(BaseActor actor, int tileXPos, int tileYPos, int tileWidth, int tileHeight)
    {
        float tileInterval = defaultStyle.getTileInterval(ppu);
        float x = tileXPos * (ppu + tileInterval) + nullX + tileInterval;
        float y = tileYPos * (ppu + tileInterval) + nullY + tileInterval;
        float width = tileWidth * ppu + (tileWidth - 1) * tileInterval;
        float height = tileHeight * ppu + (tileHeight - 1) * tileInterval;
        actor.setPosition(x, y);
        actor.setSize(width, height);
        // These tile fields, not the pixel bounds, are what handleMoving and findActorByPos read.
        actor._tileX = tileXPos;
        actor._tileY = tileYPos;
        actor._tileHeight = tileHeight;
        actor._tileWidth = tileWidth;
    }
    
    @Override
    public void addActor(BaseActor actor, int tileXPos, int tileYPos, int tileWidth, int tileHeight) 
    {
        // The actor is placed before addBaseActor, so it joins the group with its tile fields
        // already set.
        moveActor(actor, tileXPos, tileYPos, tileWidth, tileHeight);
        addBaseActor(actor);
        // The first actor added becomes highlighted, so arrow navigation has a starting point;
        // handleMoving does nothing while highlightActor is null.
        // It is lit as a move lights it, so it also takes the remote's keys.
        if (highlightActor == null)
        {
            changeHighlightActor(actor, true);
        }
    }
    
    public void addActor(BaseActor actor, int tileXPos, int tileYPos) 
    {
        addActor(actor, tileXPos, tileYPos, 1, 1);
    }
    
    /**
     * A group keeps its own size; only its position and tile origin are set, and its tile width
     * and height stay as they were.
     */
    public void addGroup(BaseGroup actor, int tileXPos, int tileYPos)
    {
        moveActor(actor, tileXPos, tileYPos);
        addActor(actor);
    }
    
    /**
     * Unlike the five-argument overload, this reads the interval from the current style through
     * getTileInterval.
     */
    protected void moveActor(Base actor, int tileXPos, int tileYPos)
    {
        float tileInterval = getTileInterval();
        float x = tileXPos * (ppu + tileInterval) + nullX + tileInterval;
        float y = tileYPos * (ppu + tileInterval) + nullY + tileInterval;
        actor.setPosition(x, y);
        actor._tileX = tileXPos;
        actor._tileY = tileYPos;
    }
    
    protected void moveToActor(int newMinX, int newMinY, int newMaxX, int newMaxY, int cameraState, int keycode)
    {
        // Searches visible, highlightable actors only, using the key to choose the point distances
        // are measured from.
        BaseActor newHighlight = findActorByPos(newMinX, newMinY, newMaxX, newMaxY, true, true, keycode);
        if (newHighlight != null && newHighlight.isVisible())
        {
            changeHighlightActor(newHighlight, true);
        	ICameraController cameraController = obtainCameraController();
            if (cameraController != null)
            {
            	cameraController.moveCamera(newHighlight, 56);
            }
        }
        else
        {
            // newHighlight is null unless the found actor is hidden; the base onInvalidMoving does
            // nothing, so by default the highlight stays where it was.
            onInvalidMoving(newHighlight, newMinX, newMaxX, newMinY, newMaxY);
        }
    }
    
    /**
     * Each arrow builds a strip two tiles deep on the side of the move that spans the actor's full
     * extent across it. For an actor at (3, 1) of size 2 x 1, right gives x 5 to 7 and y 1 to 2,
     * and left gives x 1 to 3. Cases 268, 269 and 271 build two-by-two corner areas, and 270
     * searches the actor's own area; keyDown here forwards only the four arrow keys, so these are
     * reached only through direct calls. Any other key returns without moving.
     */
    protected void handleMoving(int keycode)
    {
        if (highlightActor == null)
        {
            return;
        }
        int cameraState;
        int newMinX, newMinY, newMaxX, newMaxY;
        switch (keycode)
        {
            case Keys.DPAD_LEFT:
                cameraState = 16;
                newMinX = highlightActor._tileX - 2;
                newMaxX = highlightActor._tileX;
                newMinY = highlightActor._tileY;
                newMaxY = highlightActor._tileY + highlightActor._tileHeight;
                break;
            case Keys.DPAD_RIGHT:
                cameraState = 16;
                newMinX = highlightActor._tileX + highlightActor._tileWidth;
                newMaxX = highlightActor._tileX + highlightActor._tileWidth + 2;
                newMinY = highlightActor._tileY;
                newMaxY = highlightActor._tileY + highlightActor._tileHeight;
                break;
            case Keys.DPAD_UP:
                cameraState = 8;
                newMinX = highlightActor._tileX;
                newMaxX = highlightActor._tileX + highlightActor._tileWidth;
                newMinY = highlightActor._tileY + highlightActor._tileHeight;
                newMaxY = highlightActor._tileY + highlightActor._tileHeight + 2;
                break;
            case Keys.DPAD_DOWN:
                cameraState = 8;
                newMinX = highlightActor._tileX;
                newMaxX = highlightActor._tileX + highlightActor._tileWidth;
                newMinY = highlightActor._tileY - 2;
                newMaxY = highlightActor._tileY;
                break;
            case 268:
                cameraState = 24;
                newMinX = highlightActor._tileX - 2;
                newMaxX = highlightActor._tileX;
                newMinY = highlightActor._tileY + highlightActor._tileHeight;
                newMaxY = highlightActor._tileY + highlightActor._tileHeight + 2;
                break;
            case 269:
                cameraState = 24;
                newMinX = highlightActor._tileX - 2;
                newMaxX = highlightActor._tileX;
                newMinY = highlightActor._tileY - 2;
                newMaxY = highlightActor._tileY;
                break;
            case 270:
                cameraState = 24;
                newMinX = highlightActor._tileX;
                newMaxX = highlightActor._tileX + highlightActor._tileWidth;
                newMinY = highlightActor._tileY;
                newMaxY = highlightActor._tileY + highlightActor._tileHeight;
                break;
            case 271:
                cameraState = 24;
                newMinX = highlightActor._tileX + highlightActor._tileWidth;
                newMaxX = highlightActor._tileX + highlightActor._tileWidth + 2;
                newMinY = highlightActor._tileY - 2;
                newMaxY = highlightActor._tileY;
                break;
            default:
                return;
        }
        moveToActor(newMinX, newMinY, newMaxX, newMaxY, cameraState, keycode);
    }
    
    /**
     * Same camera step as in moveToActor; it does nothing when no controller is available.
     */
    protected void moveCameraForActor(BaseActor newHighlight)
    {
    	ICameraController cameraController = obtainCameraController();
        if (cameraController != null)
        {
        	cameraController.moveCamera(newHighlight, 56);
        }
    }
    
    protected void onInvalidMoving(BaseActor newHighlight, int minX, int maxX, int minY, int maxY)
    {
        // do nothing
    }

    /**
     * Key-up and typed keys are reported as unhandled so they pass on to other input handlers.
     */
    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    /**
     * The four arrow keys are always reported as handled, even when nothing is highlighted or no
     * target is found; any other key goes to BaseGroup.
     */
    @Override
    public boolean keyDown(int keycode)
    {
        boolean result = false;
        switch (keycode) 
        {
            case Keys.DPAD_LEFT:
            case Keys.DPAD_RIGHT:
            case Keys.DPAD_DOWN:
            case Keys.DPAD_UP:
                handleMoving(keycode);
                result = true;
                return true;
            default:
                result = super.keyDown(keycode);
        }
        return result;
    }

    @Override
    public boolean keyTyped(char key)
    {
        return false;
    }
    
    public BaseActor findActorByPos(int minX, int minY, int maxX, int maxY, boolean findOnlyVisible, boolean findOnlyHighlightable, int keycode)
    {
        return findActorByPos(minX, minY, maxX, maxY, findOnlyVisible, findOnlyHighlightable, acceptAllFilter, keycode);
    }
    
    /**
     * Distance is measured from a point on the strip's edge next to the start actor: the bottom
     * centre for up, top centre for down, right centre for left, left centre for right, and the
     * centre for other keys. In the right example above, the area x 5 to 7 and y 1 to 2 gives the
     * point (5, 1.5). Among actors whose tile area intersects the strip, the nearest wins; on an
     * exact tie the higher z-index wins, and among equal z-indexes the first one kept stays. The
     * result is null when nothing qualifies.
     */
    public BaseActor findActorByPos(int minX, int minY, int maxX, int maxY, boolean findOnlyVisible, boolean findOnlyHighlightable, IBaseActorFilter filter, int keykode)
    {
        __findArea.set(minX, minY, maxX, maxY);
        float fcX = __findArea.centreX;
        float fcY = __findArea.centreY;
        switch (keykode)
        {
            case Keys.DPAD_UP:
                fcX = __findArea.centreX;
                fcY = __findArea.minY;
                break;
            case Keys.DPAD_DOWN:
                fcX = __findArea.centreX;
                fcY = __findArea.maxY;
                break;
            case Keys.DPAD_LEFT:
                fcX = __findArea.maxX;
                fcY = __findArea.centreY;
                break;
            case Keys.DPAD_RIGHT:
                fcX = __findArea.minX;
                fcY = __findArea.centreY;
                break;
        }
        float fcDist = Float.POSITIVE_INFINITY;
        int zIndex = -1;
        BaseActor current = null;
        SnapshotArray<BaseActor> snapshot = getBaseActors();
        // begin and end bracket the loop so the children array may change during iteration; end
        // must be reached, which is why the loop has no early return.
        BaseActor[] actors = snapshot.begin();
        for (int i = 0; i < snapshot.size; i++)
        {
            BaseActor actor = actors[i];
            boolean visible = true;
            if (findOnlyVisible)
            {
                visible = actor.isVisible();
            }
            boolean highligh = true;
            if (findOnlyHighlightable)
            {
                highligh = actor.isHighlightable();
            }
            if (visible && highligh)
            {
                __actorArea.set(actor._tileX, actor._tileY, actor._tileX + actor._tileWidth, actor._tileY + actor._tileHeight);
                if (__findArea.intersects(__actorArea))
                {
                    float currentDist = (float) __actorArea.calcDist(fcX, fcY);
                    // The filter is consulted only after a candidate beats or ties the best
                    // distance, so it runs on fewer actors.
                    if (currentDist < fcDist && filter.accept(actor))
                    {
                        fcDist = currentDist;
                        zIndex = actor.getZIndex();
                        current = actor;
                    }
                    else if (Float.compare(currentDist, fcDist) == 0 && actor.getZIndex() > zIndex && filter.accept(actor))
                    {
                        fcDist = currentDist;
                        zIndex = actor.getZIndex();
                        current = actor;
                    }
                }
            }
        }
        snapshot.end();
        return current;
    }

    /**
     * Обертка над changeHighlightActor(highlightActor)
     * */
    public void setHighlightActor(BaseActor highlightActor)
    {
    	this.changeHighlightActor(highlightActor, true);
        GdxUtils.requestRendering();
    }

    @Override
    public BaseActor getHighlightActor()
    {
        return highlightActor;
    }

    public void invalidateHighlight()
    {
        if (highlightActor != null)
        {
        }
    }
    
    /**
     * Extra test that findActorByPos applies after its visibility and highlightability checks.
     */
    public interface IBaseActorFilter
    {
        boolean accept(BaseActor actor);
    }
    
    /**
     * Going through addActor means the button becomes the highlight if the group has no actors
     * yet, and toFront draws it above the tiles.
     */
    @Override
    public void setBackButton(BaseActor backButton)
    {
        super.setBackButton(backButton);
        addActor(backButton, 0, 0);//coordinates will correct down
        backButton.toFront();
    }
    
    @Override
    public void setHomeButton(BaseActor homeButton)
    {
        super.setHomeButton(homeButton);
        addActor(homeButton, 0, 0);//coordinates will correct down
        homeButton.toFront();
    }
    
    /**
     * Only iOS repositions the button: the visible rectangle's bottom-left is turned into a tile
     * index, and if that tile starts outside the view the next one is taken. With ppu 100,
     * interval 10, nullX 0 and xpos 250, floor(260 / 110) = 2 places it at 230, which is left of
     * 250, so x becomes 3 and the button lands at 340. At tile (0, 0) it goes behind the other
     * actors, elsewhere in front.
     */
    @Override
    protected void updateBackButtonPosition(Rectangle visibleRect, BaseActor backButton)
    {
    	// если бэкбатон отсутствует
    	if(backButton == null || !backButton.isVisible())
        {
            return;
        }
    	
        if (RalmevelApp.isIos())
        {
        	float xpos = visibleRect.getX();
            float ypos = visibleRect.getY();
            
            float tileInterval = getInterval();
            
            int x = (int) Math.floor((xpos + tileInterval) / (ppu + tileInterval) - nullX);
            int y = (int) Math.floor((ypos + tileInterval) / (ppu + tileInterval) - nullY);
            
            moveActor(backButton, x, y);
            if (backButton.getX() < visibleRect.getX())
            {
                x++;
            }
            if (backButton.getY() < visibleRect.getY())
            {
                y++;
            }
            moveActor(backButton, x, y);
            
            if (x == 0 && y == 0)
            {
                backButton.toBack();
            }
            else
            {
                backButton.toFront();
            }
            
            moveCameraForBackButtonInLeftBottom(backButton);
        }
    }
    
    private void moveCameraForBackButtonInLeftBottom(final BaseActor backButton)
    {
        if (moveCameraToBackButton)
        {
            // The camera move is posted to run later, and the controller is looked up when it
            // runs, not when it is posted.
            GdxUtils.postRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    ICameraController cameraController = obtainCameraController();
                    cameraController.moveCamera(backButton, 120);    
                }
            });
        }
    }

    @Override
    public void setCullingArea(Rectangle cullingArea)
    {
        super.setCullingArea(cullingArea);
    }
    
    /**
     * Recomputes tile fields from pixel bounds: the start is floored, the end rounded with a small
     * tolerance. With ppu 100 and interval 10, an actor at x 230 and width 320 gives floor(230 /
     * 110) = 2 and 550 / 110 = 5, so a width of 3 tiles, matching what moveActor produced.
     */
    protected void updateTileCoords(BaseActor backgroundTile, boolean boundScreen)
    {
    	float ppu = getPpu();
    	float interval = getInterval();
    	float tileSize = ppu + interval;
    	
        float x0 = backgroundTile.getX();
        float y0 = backgroundTile.getY();
        
        float x1 = backgroundTile.getX() + backgroundTile.getWidth();
        float y1 = backgroundTile.getY() + backgroundTile.getHeight();
        
        int tileX0 = (int) Math.floor(x0 / tileSize);
        int tileY0 = (int) Math.floor(y0 / tileSize);
        
        int tileX1 = (int) MathUtils.roundEps(x1 / tileSize, 0.09f);
        int tileY1 = (int) MathUtils.roundEps(y1 / tileSize, 0.09f);
        
        backgroundTile._tileX = tileX0;
        backgroundTile._tileY = tileY0;
        backgroundTile._tileWidth = tileX1 - tileX0;
        backgroundTile._tileHeight = tileY1 - tileY0;
        
        // With boundScreen set, a camera controller must be available here to read the screen
        // size.
        if (boundScreen)
        {
        	ICameraController cameraController = obtainCameraController();
            float screenWidth = cameraController.getScreenWidth();
            float screenHeight = cameraController.getScreenHeight();
            
            // Counts whole tiles that fit on screen. For example, screen 1000, interval 10, ppu
            // 100 gives floor(990 / 110) = 9, and the span is capped at that.
            int screenWFullTileCount = (int) Math.floor((screenWidth - interval) / (ppu + interval));
            int screenHFullTileCount = (int) Math.floor((screenHeight - interval) / (ppu + interval));
            
            backgroundTile._tileWidth = Math.min(tileX1 - tileX0, screenWFullTileCount);
            backgroundTile._tileHeight = Math.min(tileY1 - tileY0, screenHFullTileCount);
        }
    }
    
    /**
     * Compares the card's bounds, held in the inherited group rectangle, with the screen rectangle
     * centred on the camera, and does nothing while the card fits inside. A card wider than the
     * screen gets its left edge aligned, with its top edge aligned when its centre lies above the
     * screen's centre and its bottom edge otherwise. A narrower card aligns the nearer pair of
     * edges on each axis, and a right-side move also adds wScreenDiff.
     */
    @Override
    public void moveCameraToGroup(BaseGroup card)
    {
    	ICameraController cameraController = obtainCameraController();
    	
        float rectangleWidth = cameraController.getScreenWidth() / 2;
        float rectangleHeight = cameraController.getScreenHeight() / 2;
        
        Camera camera = cameraController.getCamera();
        float cam_x = camera.position.x;
        float cam_y = camera.position.y;
        
        group.set(card.getX(),
                  card.getY(),
                  card.getWidth(),
                  card.getHeight());
        
        screen.set(cam_x - rectangleWidth,
                   cam_y - rectangleHeight,
                   cameraController.getScreenWidth(),
                   cameraController.getScreenHeight());

        if (!screen.contains(group))
        {
            float x_diff = 0;
            float y_diff = 0;
            
            float cam_x_diff = 0;
            float cam_y_diff = 0;
            
            screen.getCenter(centerScreen);
            group.getCenter(centerCard);
            
            x_diff = centerCard.x - centerScreen.x;
            y_diff = centerCard.y - centerScreen.y;
            
            float wFullTileSize = PpuCalc.calculateFullTileSizeWithExternalMargin(cameraController.getScreenWidth(), getPpu(), getInterval());
            // Screen width left over beyond the full-tile width that PpuCalc computes for this ppu
            // and interval.
            float wScreenDiff = cameraController.getScreenWidth() - wFullTileSize;
            
            if (group.getWidth() > screen.getWidth())
            {
                if (y_diff >= 0)
                {
                    cam_x_diff = group.getX() - screen.getX();
                    cam_y_diff = group.getY() + group.getHeight() - screen.getY() - screen.getHeight();
                }
                else
                {
                    cam_x_diff = group.getX() - screen.getX();
                    cam_y_diff = group.getY() - screen.getY();
                }
            }
            else
            {
                if (x_diff >= 0 && y_diff >= 0)
                {
                    // For example, with the screen spanning x 0 to 1000 and the card 950 to 1150,
                    // the camera moves right by 150 plus wScreenDiff.
                    cam_x_diff = group.getX() + group.getWidth() - screen.getX() - screen.getWidth() + wScreenDiff;
                    cam_y_diff = group.getY() + group.getHeight() - screen.getY() - screen.getHeight();
                }
                else if (x_diff >= 0 && y_diff < 0)
                {
                    cam_x_diff = group.getX() + group.getWidth() - screen.getX() - screen.getWidth() + wScreenDiff;
                    cam_y_diff = group.getY() - screen.getY();
                }
                else if (x_diff <= 0 && y_diff >= 0)
                {
                    cam_x_diff = group.getX() - screen.getX();
                    cam_y_diff = group.getY() + group.getHeight() - screen.getY() - screen.getHeight();
                }
                else
                {
                    cam_x_diff = group.getX() - screen.getX();
                    cam_y_diff = group.getY() - screen.getY();
                }
            }
            cameraController.moveCameraBy(cam_x_diff, cam_y_diff, false);
        }
    }

	@Override
	public float getDiffForMoving() 
	{
		return 0;
	}
}
