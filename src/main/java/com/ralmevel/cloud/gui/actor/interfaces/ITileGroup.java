package com.ralmevel.cloud.gui.actor.interfaces;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Группа, размещающая актеров по ячейкам ("тайлам"); актер может занимать несколько тайлов.
 */
public interface ITileGroup<T extends Actor> extends ITileHolder {
    /**
     * Добавляет актер {@code actor}, размещая его в ячейке (x, y) и
     * растягивая на {@code xSize * ySize} ячеек
     * @param actor - актер
     * @param xPos - координата ячейки, в которой расположится актер, по оси X
     * @param yPos - координата ячейки, в которой расположится актер, по оси Y
     * @param xSize - на сколько ячеек должен растянуться актер по оси X
     * @param ySize - на сколько ячеек должен растянуться актер по оси Y
     */
    void addActor(T actor, int xPos, int yPos, int xSize, int ySize);

    /**
     * Переместить актер {@code actor} с текущей позиции в позицию x, y
     */
    public void moveActor(T actor, final int xPos, final int yPos, final int zIndex, int duration);
}
