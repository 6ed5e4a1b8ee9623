/*
 * Turns server-provided Banner records into scene actors. createActor picks one of three builders
 * from the banner's type, and each builder chooses an actor class from the banner's view or path
 * string, then fills in the image URL and translated header text. The skin, controllers,
 * translator and ppu passed to the constructor are shared by every actor it builds. Asset actors
 * get a new AssetCommand bound to the asset controller, and UI actors get a UICommand bound to the
 * UI controller.
 */
package com.ralmevel.cloud.gui.actor.command;

import com.galleza.ralmevel.api.entity.Banner;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.command.asset.AssetActor;
import com.ralmevel.cloud.gui.actor.command.asset.BannerAssetActor;
import com.ralmevel.cloud.gui.actor.command.asset.IAssetController;
import com.ralmevel.cloud.gui.actor.command.asset.IconAssetActor;
import com.ralmevel.cloud.gui.actor.command.asset.TextAssetActor;
import com.ralmevel.cloud.gui.actor.command.cmd.AssetCommand;
import com.ralmevel.cloud.gui.actor.command.translate.IBannerTranslate;
import com.ralmevel.cloud.gui.actor.command.ui.IUIController;
import com.ralmevel.cloud.gui.actor.command.widget.Widget;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import org.apache.commons.lang3.StringUtils;

/** make actor from banner object */
public class BannerFactory {
    private static final String TAG = BannerFactory.class.getSimpleName();
    private IUIController uiController;
    private IAssetController assetController;
    private IBannerTranslate translate;
    private Skin skin;
    private float ppu;

    public BannerFactory(Skin skin, IUIController uiController, IAssetController assetController, IBannerTranslate translate, float ppu) {
        this.uiController = uiController;
        this.assetController = assetController;
        this.translate = translate;
        this.skin = skin;
        this.ppu = ppu;
    }

    /**
     * Returns null for a type with no case, or when the chosen builder returns null, for example a
     * widget path other than the two handled or an asset view outside ICON, WIDE and TEXT. Every
     * null is logged, and callers must check for it.
     */
    public BaseActor createActor(Banner banner) {
        BaseActor actor = null;
        switch (banner.type()) {
            case ASSET:
                actor = createAsset(banner);
                break;
            case UI:
                actor = createUI(banner);
                break;
            case WIDGET:
                actor = createWidget(banner);
                break;
        }
        if (actor == null) {
            GdxUtils.error(TAG, "unknown banner: " + banner.type);
        }
        return actor;
    }

    /**
     * Only two exact path values produce an actor. StringUtils.equals tolerates a null
     * banner_type, and in that case the method returns null.
     */
    private BaseActor createWidget(Banner banner) {
        BaseActor result = null;
        String path = banner.banner_type;
        if (StringUtils.equals(path, "personal/transactions")) {
            Widget widget = new Widget(skin, null);
            widget.setImageUrl(banner.getImageBannerUrl());
            widget.setHeaderText(translate.getHeaderText(path));
            result = widget;
        } else if (StringUtils.equals(path, "back")) {
            result = MenuFactory.createBackButton(skin);
        }
        return result;
    }

    /**
     * The view decides the actor class. ICON and WIDE load the banner image as a resource, WIDE
     * also enables a highlight frame and receives ppu, and TEXT gets no image.
     */
    private BaseActor createAsset(Banner banner) {
        AssetActor actor;
        switch (banner.view()) {
            case ICON: {
                IconAssetActor iconActor = new IconAssetActor(skin, new AssetCommand(assetController), banner.assetId());
                actor = iconActor;
                iconActor.setResource(banner.getImageBannerUrl());
                break;
            }
            case WIDE: {
                BannerAssetActor bannerAssetActor = new BannerAssetActor(skin, new AssetCommand(assetController), banner.assetId(), ppu);
                bannerAssetActor.setFrameHighlight(true);
                bannerAssetActor.setResource(banner.getImageBannerUrl());
                actor = bannerAssetActor;
                break;
            }
            case TEXT:
                actor = new TextAssetActor(skin, new AssetCommand(assetController), banner.assetId());
                break;
            default:
                actor = null;
                break;
        }
        return actor;
    }

    /**
     * Builds a UiActor whose command opens the screen named by path, and uses the same path as the
     * key for the translated header.
     */
    private BaseActor createUI(Banner banner) {
        String path = banner.type;
        UiActor uiActor = new UiActor(skin, new UICommand(path, uiController));
        uiActor.setImageUrl(banner.getImageBannerUrl());
        uiActor.setHeaderText(translate.getHeaderText(path));
        return uiActor;
    }
}
