package com.ralmevel.cloud.gui.utils;

import com.badlogic.gdx.math.Rectangle;

/**
 * Box given by x, y, width and height (unlike FloatBox and IntBox, which keep min/max).
 */
public class RectBox extends Rectangle {
}
