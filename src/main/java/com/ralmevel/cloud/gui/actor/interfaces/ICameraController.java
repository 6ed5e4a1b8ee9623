package com.ralmevel.cloud.gui.actor.interfaces;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralmevel.cloud.gui.actor.base.Base;
import com.ralmevel.cloud.gui.utils.FloatBox;

/**
 * Movement flags are single bits and combine with "|": EDGE 2, CENTER 4, BY_Y 8, BY_X 16,
 * ALIGN_BOTTOM_LEFT 32, FORCE 64. No two flags share a bit.
 */
public interface ICameraController {

    /**
     * Сдвинуть камеру к краю
     */
    public final static int CAMERA_MOVE_TO_EDGE = 2;

    /**
     * Сдвинуть камеру к центру
     */
    public final static int CAMERA_MOVE_TO_CENTER = 4;

    /**
     * Выравнивать по левой и нижней границе
     */
    public final static int CAMERA_MOVE_ALIGN_BOTTOM_LEFT = 32;

    /**
     * Двигать камеру по оси X
     */
    public final static int CAMERA_MOVE_BY_X = 0x10;

    /**
     * Двигать камеру по оси Y
     */
    public final static int CAMERA_MOVE_BY_Y = 0x08;

    /**
     * Принудительное перемещение камеры
     */
    public final static int CAMERA_MOVE_FORCE = 0x40;

    public final static int CAMERA_MOVE_DEFAULT_X = CAMERA_MOVE_TO_EDGE | CAMERA_MOVE_BY_X;
    public final static int CAMERA_MOVE_DEFAULT_Y = CAMERA_MOVE_TO_EDGE | CAMERA_MOVE_BY_Y;
    /**
     * The value is 32 | 16 | 8 = 0x38: align bottom-left and move on both axes, without TO_EDGE.
     */
    public final static int CAMERA_MOVE_DEFAULT = CAMERA_MOVE_ALIGN_BOTTOM_LEFT | CAMERA_MOVE_BY_X | CAMERA_MOVE_BY_Y;

    // Флаги перемещения камеры для EPG
    public final static int CAMERA_MOVE_EPG_DEFAULT = 0x0000000A;


    /**
     * Сдвигает камеру на заданное расстояние
     *
     * @param xAmount - расстояние по оси X
     * @param yAmount - расстояние по оси Y
     * @param animate - анимировать ли перемещение
     */
    void moveCameraBy(float xAmount, float yAmount, boolean animate);


    boolean moveCamera(Base base, final float xPos, final float yPos, float zPos);
    /**
     * Заполняет прямоугольник камеры для актера
     *
     * @param baseActor
     * @param rect
     */
    void fillCameraRectangle(Base baseActor, FloatBox rect);

    /**
     * Возвращает камеру
     *
     * @return
     */
    Camera getCamera();

    void moveCameraToPos(float x, float y);

    /**
     * Двигает камеру по оси X
     */
    void moveCameraToPosX(float x);

    /**
     * Двигает камеру в зависимости от {@code flags}.
     *
     * @param forActor Актер, для которого перемещается камера
     * @param flags Набор флагов
     */
    void moveCamera(Actor forActor, int flags);

    void updateCullingArea();

    float getScreenWidth();

    float getScreenHeight();
}
