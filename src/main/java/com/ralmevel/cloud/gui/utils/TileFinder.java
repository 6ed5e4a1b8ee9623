/*
 * Directional focus search among sibling actors, plus a bounding box over tile coordinates. Each
 * find method builds a strip ppu thick beside the current actor in its parent's coordinates.
 * findActorsInRect collects the siblings linked to that strip, and findPrefferedActors chooses
 * among them. ppu comes from the constructor or setPpu and sets how far each search reaches.
 */
package com.ralmevel.cloud.gui.utils;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ralmevel.cloud.gui.actor.base.BaseActor;

import java.util.ArrayList;
import java.util.List;

public class TileFinder {

    private float ppu;
    /**
     * Strict inequalities, so a point lying exactly on r1's border is not inside.
     */
    static boolean contains(Rectangle r1, float x, float y) {
        return r1.x < x && r1.x + r1.width > x &&  r1.y < y && r1.y + r1.height > y;
    }
    static boolean isEqual(Rectangle r1, Rectangle r2) {
        return Float.compare(r1.x, r2.x) == 0 && Float.compare(r1.y, r2.y) == 0 && Float.compare(r1.width, r2.width) == 0 && Float.compare(r1.height, r2.height) == 0;
    }

    /**
     * Linked means equal rectangles, overlap per libGDX Rectangle.overlaps, or any of userRect's
     * four corners strictly inside r1.
     */
    static boolean isLinked(Rectangle r1, Rectangle userRect) {
        return isEqual(r1, userRect) || userRect.overlaps(r1) || contains(r1, userRect.getX(), userRect.getY()) || contains(r1, userRect.getX(), userRect.getY() + userRect.getHeight()) ||
                contains(r1, userRect.getX() + userRect.getWidth(), userRect.getY()) || contains(r1, userRect.getX() + userRect.getWidth(), userRect.getY() + userRect.getHeight());
    }

    /**
     * Builds each child's rectangle from its position and size in the parent's coordinates. The
     * current actor itself is included when it is linked, and results keep the child order.
     */
    public static List<Actor> findActorsInRect(Group parentActor, Rectangle rect) {
        List<Actor> actors = new ArrayList<Actor>();


        for (Actor currentActor : parentActor.getChildren()) {
            Rectangle currentActorRect = new Rectangle();
            currentActorRect.x = currentActor.getX();
            currentActorRect.y = currentActor.getY();
            currentActorRect.width = currentActor.getWidth();
            currentActorRect.height = currentActor.getHeight();

            if (TileFinder.isLinked(currentActorRect, rect)) {
                actors.add(currentActor);
            }
        }
        return actors;
    }

    /**
     * Returns null when nothing matches. A lone match is returned as is, without the self check
     * that applies to longer lists. Otherwise it picks the non-self actor whose position point is
     * nearest the strip centre; the strict less-than means ties go to the earlier child, and if
     * every match is self the result is null.
     */
    public static Actor findPrefferedActors(Group group, Rectangle rect, Actor self) {
        List<Actor> actors = TileFinder.findActorsInRect(group, rect);
        Actor prefered = null;
        if (actors.size() == 0) {
        } else if (actors.size() == 1) {
            prefered = actors.get(0);
        } else {
            // pick the actor whose position is closest to the centre of the searched area
            float preferedLength = Float.POSITIVE_INFINITY;
            Vector2 center = new Vector2();
            rect.getCenter(center);
            for (Actor actor : actors) {
                if (actor != self) {
                    float length = center.dst(actor.getX(), actor.getY());
                    if (length < preferedLength) {
                        prefered = actor;
                        preferedLength = length;
                    }
                }

            }
        }
        return prefered;
    }

    public TileFinder(float ppu) {
        this.ppu = ppu;
    }

    public void setPpu(float ppu) {
        this.ppu = ppu;
    }

    public float getPpu() {
        return ppu;
    }

    /**
     * The actor must have a parent. The strip lies just left of the actor with the same y and
     * height; for example, x=200 and ppu=100 search from x 100 to 200.
     */
    public Actor findLeft(Actor currentActor) {
        Group group = currentActor.getParent();

        Actor result = findPrefferedActors(group, new Rectangle(currentActor.getX() - ppu, currentActor.getY(), ppu, currentActor.getHeight()), currentActor);
        return result;

    }

    public Actor findRight(Actor currentActor) {
        Group group = currentActor.getParent();

        Actor result = findPrefferedActors(group, new Rectangle(currentActor.getX() + currentActor.getWidth(), currentActor.getY(), ppu, currentActor.getHeight()), currentActor);
        return result;
    }

    public Actor findDown(Actor currentActor) {
        Group group = currentActor.getParent();


        // Below means a lower y here; the strip ends at the actor's bottom edge.
        Actor result = findPrefferedActors(group, new Rectangle(currentActor.getX(), currentActor.getY() - ppu, currentActor.getWidth(), ppu), currentActor);
        return result;
    }

    public Actor findUp(Actor currentActor) {
        Group group = currentActor.getParent();

        // The strip starts at the actor's top edge and extends ppu upward.
        Actor result = findPrefferedActors(group, new Rectangle(currentActor.getX(), currentActor.getY() + currentActor.getHeight(), currentActor.getWidth(), ppu), currentActor);
        return result;
    }


    /**
     * Bounding box of the visible actors' tile fields, written into intBox or a new box when it is
     * null. For example, tiles (0,0, size 2x1) and (3,1, size 1x1) give (0,0)-(4,2). An empty
     * array yields all zeros. If no actor is visible, the sentinels remain, with minX =
     * Integer.MAX_VALUE and maxX = Integer.MIN_VALUE.
     */
    public static IntBox findRectForTileActors(BaseActor[] actors,  IntBox intBox) {
        if(intBox == null) {
            intBox = new IntBox();
        }
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;

        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        if (actors.length > 0) {
            for (BaseActor actor : actors) {
                // Array elements must be non-null; hidden actors do not widen the box.
                if ( actor.isVisible() ) {
                	int aMinX = actor._tileX;
                	int aMinY = actor._tileY;
                	int aMaxX = actor._tileX + actor._tileWidth;
                	int aMaxY = actor._tileY + actor._tileHeight;
                	
                    minX = Math.min(minX, aMinX);
                    maxX = Math.max(maxX, aMaxX);

                    minY = Math.min(minY, aMinY);
                    maxY = Math.max(maxY, aMaxY);
                }
            }
            
        } else {
            minX = 0;
            maxX = 0;

            minY = 0;
            maxY = 0;
        }
        

        // Direct writes skip IntBox.set, so posUpdated is needed afterwards to keep the centre
        // fields in step.
        intBox.minX = minX;
        intBox.maxX = maxX;

        intBox.minY = minY;
        intBox.maxY = maxY;
        intBox.posUpdated();

        return intBox;
    }
}
