/*
 * Actor style adding text and header text styles; fillBase copies them, after the base fields,
 * only when the source is also a banner style.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class BannerAssetActorStyle extends BaseActorStyle{
    public
    TextStyle textStyle;
    public
    TextStyle headerStyle;

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof BannerAssetActorStyle){
            BannerAssetActorStyle v = (BannerAssetActorStyle) skin;
            textStyle = v.textStyle;
            headerStyle = v.headerStyle;
        }
    }
}
