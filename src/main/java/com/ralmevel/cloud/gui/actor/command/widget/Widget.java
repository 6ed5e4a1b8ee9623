/*
 * Actor that adds a single-line, left-aligned text label to the UiActor base, styled from an
 * InfoActorStyle's header style on each content update. setText stores the text and updates a
 * label that already exists; only updateContent creates, positions and sizes the label.
 */
package com.ralmevel.cloud.gui.actor.command.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.gui.actor.command.UiActor;
import com.ralmevel.cloud.gui.actor.command.cmd.ICommand;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.InfoActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import org.apache.commons.lang3.StringUtils;

public class Widget extends UiActor {

    private Label textLabel;

    private String text = "";
    private Label.LabelStyle textLabelStyle = new Label.LabelStyle();

    public Widget(Skin skin, ICommand command) {
        super(skin, command);
    }

    @Override
    protected void updateContent(BaseActorStyle style) {
        super.updateContent(style);
        // A style of any other type throws ClassCastException; only null skips the layout.
        InfoActorStyle istyle = (InfoActorStyle)style;
        if(istyle!=null) {
            float textHeight = istyle.headerStyle.getTextSize(getHeight());
            float xIndent = istyle.getIndent(getWidth(), getHeight());
            textLabelStyle.font = istyle.headerStyle.getFont(textHeight);
            textLabelStyle.fontColor = istyle.headerStyle.fontColor;
            // text
            float textY = xIndent;
            // With a header, the text starts one indent past the header's top edge instead of at
            // the indent.
            if(header!=null) {
                textY = header.getY() + header.getHeight() + xIndent;
            }
            // The label is created on the first update with non-empty text; while text is empty,
            // an existing label is left as it was.
            if(!StringUtils.isEmpty(text) ) {
                if( textLabel==null ) {
                    textLabel = new Label(text, textLabelStyle);
                    textLabel.setEllipsis(true);
                    addActor(textLabel);
                }
                else {
                    textLabel.setText(text);
                    textLabel.setStyle(textLabelStyle);
                }
                textLabel.setAlignment(Align.left);
                textLabel.setPosition(xIndent, textY);
                // Width leaves one indent on each side; ellipsis cuts longer text.
                textLabel.setSize(getWidth()-2*xIndent, textHeight);
            }
        }
    }

    public void setText(String _text) {
        text = _text;
        // Before the label exists, the text is applied at the next updateContent.
        if(textLabel!=null) {
            textLabel.setText(_text);
            GdxUtils.requestRendering();
        }
    }

    public String getText() {
        return text;
    }
}
