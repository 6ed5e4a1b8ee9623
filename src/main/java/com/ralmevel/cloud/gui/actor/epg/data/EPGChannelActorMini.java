/*
 * Draws a compact EPG channel tile: a hidden title label, a channel-number label centred
 * vertically, a category icon box in the top-left corner and a square poster. The constructor
 * resolves the poster URL once. updateContent, run through the base class, restyles and lays
 * everything out from the current size; it creates the child actors on its first call and reuses
 * them afterwards.
 */
package com.ralmevel.cloud.gui.actor.epg.data;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Resource;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.epg.EPGChannelActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.EPGChannelActorStyle;

import org.apache.commons.lang3.StringUtils;

public class EPGChannelActorMini extends EPGChannelActor {

    private ImageActor poster;
    private String url;
    private long urlTime;

    public EPGChannelActorMini(Skin skin, Channel channel) {
        super(skin, channel);
        // Without a tile picture resource, url stays null and the poster is created with no image.
        Resource resource = channel.getTilePictureResource();
        if (resource != null) {
            url = RalmevelApp.getDataManager().getImageURL(resource, 180, 180, Resource.Scale.NONE);
            urlTime = resource.last_update_time;
        }
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);

        // The cast assumes the actor is skinned with an EPGChannelActorStyle; any other style
        // throws ClassCastException.
        EPGChannelActorStyle style = (EPGChannelActorStyle) skin;

        fav = style.fav;

        // Both labels share one font size, derived from the actor height.
        float titleSize = style.headerStyle.getTextSize(getHeight());

        labelStyle.font = style.headerStyle.getFont(titleSize);
        labelStyle.fontColor = style.headerStyle.fontColor;
        labelChanelNumStyle.font = style.headerStyle.getFont(titleSize);
        labelChanelNumStyle.fontColor = style.headerStyle.fontColor;



        if (labelTitle == null) {
            labelTitle = new Label(channel.getLocalizedTitle(LF.l()), labelStyle);
            addActor(labelTitle);
        }else {
            labelTitle.setStyle(labelStyle);
            labelTitle.setText(channel.getLocalizedTitle(LF.l()));
        }
        // The title is still styled and laid out but is never shown in this compact tile.
        labelTitle.setVisible(false);

        String chanelNumStr = String.format("%d", channel.er_lcn);

        if (labelChanelNum == null) {
            labelChanelNum = new Label(chanelNumStr, labelChanelNumStyle);
            addActor(labelChanelNum);
        } else {
            labelChanelNum.setStyle(labelChanelNumStyle);
            labelChanelNum.setText(chanelNumStr);
        }

        float indent = style.getIndent(getWidth(), getHeight());

        catX = indent;
        catW = catH = style.getIconSize(getWidth(), getHeight());
        // The icon box is square and sits half an indent below the top edge.
        catY = getHeight() - indent / 2 - catH;

        labelTitle.setPosition(indent, indent);
        labelTitle.setSize(getWidth() - indent * 2, titleSize);

        // Centred vertically using the title's height, which is set just above to the title text
        // size.
        labelChanelNum.setPosition(indent, -labelTitle.getHeight() / 2 +  getHeight() / 2);
        labelChanelNum.setSize(getWidth() - indent * 2, titleSize);

        // poster
        float posterHeigh = getHeight() - indent;
        if (poster == null) {
            poster = new ImageActor(this.skin);
            addActor(poster);

            // The image URL is set only when the poster is first created; later calls only move
            // and resize it.
            if (!StringUtils.isEmpty(url)) {
                poster.setImageUrl(url, urlTime);
                poster.setShowImageWithAlphaMask(true);
            }
        }
        // The square poster is centred horizontally and then shifted right by one indent: width
        // 200, height 100 and indent 10 give side 90, x 65 and y 5.
        float posterBeginX = getWidth() / 2 - posterHeigh / 2 + indent;
        poster.setPosition(posterBeginX, indent / 2);
        poster.setSize(posterHeigh, posterHeigh);


    }
}
