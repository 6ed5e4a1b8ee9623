/*
 * Holds shared Scene2D styles, built once in a static initializer. Font sizes are fractions of the
 * screen height at class-load time, and fonts, cursor and checkbox images come from the
 * RalmevelApp instance and the UI skin. First use must come after all of these exist; a failure
 * surfaces as ExceptionInInitializerError.
 */
package com.ralmevel.cloud.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.utils.SkinUtils;

public class UIUtils {
    
    /**
     * These are fractions of screen height. For example, a 1080-pixel screen gives 1080 × 0.05 =
     * 54 for headers, and 1080 × 0.03 = 32.4, truncated to 32, for labels and fields.
     */
    public static final float loginFontSize = 0.05f;
    public static final float labelFontSize = 0.03f;
    public static final float textFieldFontSize = 0.03f;
    public static final Color redColor = new Color(0.6784313725490196f, 0.03137254901960784f, 0.2431372549019608f, 1f);
    public static final Color placeholderColor = Color.LIGHT_GRAY;

    public static final LabelStyle headerLabelStyle;
    public static final TextFieldStyle textFieldStyle;
    public static final LabelStyle labelStyle;
    public static final LabelStyle redLabelStyle;
    public static final CheckBoxStyle checkBoxStyle;

    static {
        float h = Gdx.graphics.getHeight();
        
        headerLabelStyle = new LabelStyle();
        headerLabelStyle.font = RalmevelApp.getInstance().getFont("arial", (int) (h * loginFontSize));
        // Several styles point at the shared Color.BLACK constant, so changing a fontColor in
        // place, rather than reassigning it, would alter that constant everywhere.
        headerLabelStyle.fontColor = Color.BLACK;
        
        textFieldStyle = new TextFieldStyle();
        textFieldStyle.font = RalmevelApp.getInstance().getFont("arial", (int)(h * textFieldFontSize));
        textFieldStyle.fontColor = Color.BLACK;
        textFieldStyle.cursor = SkinUtils.uiSkin().getDrawable("cursor");
        textFieldStyle.messageFont = RalmevelApp.getInstance().getFont("arial", (int)(h * textFieldFontSize));
        textFieldStyle.messageFontColor = UIUtils.placeholderColor;
        
        labelStyle = new LabelStyle();
        labelStyle.font = RalmevelApp.getInstance().getFont("arial", (int)(h * labelFontSize));
        labelStyle.fontColor = Color.BLACK;
        
        // Starts from labelStyle's font; reassigning fontColor below leaves labelStyle's own
        // colour untouched.
        redLabelStyle = new LabelStyle(labelStyle);
        redLabelStyle.fontColor = UIUtils.redColor;
        
        checkBoxStyle = new CheckBoxStyle();
        checkBoxStyle.font = RalmevelApp.getInstance().getFont("arial", (int)(h * labelFontSize));
        checkBoxStyle.fontColor = Color.BLACK;
        checkBoxStyle.checkboxOn = RalmevelApp.getInstance().getDrawableRegion("interface", "CheckOn");
        checkBoxStyle.checkboxOff = RalmevelApp.getInstance().getDrawableRegion("interface", "CheckOff");
    }
}
