/*
 * Icon command actor that adds a left-aligned, ellipsized header label at its bottom-left indent.
 * setHeaderText stores the text and schedules an update, and updateContent then builds a label
 * style sized from the current height. The label is created on first use and updated on later
 * calls.
 */
package com.ralmevel.cloud.gui.actor.command;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.gui.actor.command.cmd.ICommand;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.InfoActorStyle;

import org.apache.commons.lang3.StringUtils;

public class UiActor extends IconCommandActor {
    private static final String TAG = UiActor.class.getSimpleName();
    protected String headerText;
    protected Label header;

    public UiActor(Skin skin, ICommand command) {
        super(skin, command);
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
        postUpdate();
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        InfoActorStyle style = (InfoActorStyle) skin;
        if (style != null) {
            float textSize = style.headerStyle.getTextSize(getHeight());
            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = style.headerStyle.getFont(textSize);
            labelStyle.fontColor = style.headerStyle.fontColor;

            // label position
            float indent = style.getIndent(getWidth(), getHeight());
            if (!StringUtils.isEmpty(headerText)) {
                if (header == null) {
                    header = new Label(headerText, labelStyle);
                    header.setEllipsis(true);
                    addActor(header);
                } else {
                    header.setText(headerText);
                    header.setStyle(labelStyle);
                    // pack resizes the reused label to fit the new text and font.
                    header.pack();
                }
                header.setAlignment(Align.left);
                header.setPosition(indent, indent);
            }
        }
    }
}
