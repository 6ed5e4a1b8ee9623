/*
 * Shows a server-defined showcase, with an optional background showcase, in a ServerShowcaseGroup,
 * and routes navigation paths from that group to other screens. Subclasses choose the showcase by
 * calling setShowcaseLabel in their constructors; the label is resolved through the data manager,
 * and the group is built or reloaded on the render thread. As IUIController, the screen receives
 * paths in showScreen: "home" goes back a screen, mapped paths open their screen class through the
 * shared static mapper, and any other path is reported as unhandled.
 */
package com.ralmevel.cloud.gui.screen.services;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;
import com.ralmevel.cloud.gui.actor.command.ServerShowcaseGroup;
import com.ralmevel.cloud.gui.actor.command.translate.BannerTranslate;
import com.ralmevel.cloud.gui.actor.command.ui.IUIController;
import com.ralmevel.cloud.gui.actor.command.ui.SimpleMapperController;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.quadtree.Showcase;
import com.ralmevel.cloud.gui.screen.BaseScreen;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

import org.apache.commons.lang3.StringUtils;

public class ServerShowcaseScreen extends BaseScreen implements IUIController {

    /**
     * Static, so the translator and the path mappings are shared by every instance and subclass.
     */
    protected static BannerTranslate bannerTranslate = new BannerTranslate();
    protected static SimpleMapperController mapperController = new SimpleMapperController();
    private static final String LOG_TAG = ServerShowcaseScreen.class.getSimpleName();

    static {
        // Paths are matched exactly as passed to showScreen; for example,
        // "showcase/cloud.packages" opens CloudPackagesScreen.
        mapperController.addMapping( "showcase/cloud.packages", CloudPackagesScreen.class );
        mapperController.addMapping( "showcase/cloud.services", CloudServicesScreen.class );
        mapperController.addMapping( "showcase/cloud.channels",  CloudPackagesScreen.class );
        mapperController.addMapping( "personal", MyScreen.class );
    }

    private BaseActor backButton;

    private ServerShowcaseGroup recordGroup;
    private String showcaseLabel = "";
    private String backgroundLabel = "";

    /**
     * Called when the group swaps its back button. It wires the new actor to onBackButton through
     * whichever listener type the actor supports, and stores it in backButton even when it is
     * null.
     */
    private BaseGroup.BackButtonChanged backButtonChangedListener = new BaseGroup.BackButtonChanged() {
        public void onBackButtonChanged( BaseActor newBackButton ) {
            if(newBackButton != null) {
                if(newBackButton instanceof MenuActor){
                    ((MenuActor) newBackButton).setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
                        @Override
                        public void onMenuActorClicked(MenuActor actor) {
                            onBackButton();
                        }
                    });
                }
                else{
                    newBackButton.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                        @Override
                        public void onTriggered(BaseActor sender) {
                            onBackButton();
                        }
                    });
                }
            }

            backButton = newBackButton;
        }
    };
    private ITriggerable.TriggerListener<BaseActor> backListener = new ITriggerable.TriggerListener<BaseActor>() {
        @Override
        public void onTriggered(BaseActor sender) {
            onBackButton();
        }
    };

    /**
     * The work is posted to the render thread. The group is created and made stage root only on
     * the first call; later calls reuse it and just load the new showcase.
     */
    private void init(final Showcase showcase, final Showcase background ) {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {

                RalmevelApp app = RalmevelApp.getInstance();
                RalmevelStage stage = getRalmevelStage();

                if (recordGroup == null) {

                    recordGroup = new ServerShowcaseGroup(showcase, app.getAppSkin(),
                            app.getMinTileCount(), getMainScreenSize(), ServerShowcaseScreen.this, bannerTranslate);
                    stage.setMainRootGroup(recordGroup);
                    recordGroup.setBackButtonChangedListener(backButtonChangedListener);
                }

                    recordGroup.loadShowcase(showcase);

                    // Loading the background is skipped when its label did not resolve.
                    if (background != null) {
                        recordGroup.loadBackground(background);
                    }
            }
        });
    }

    public void setShowcaseLabel( String showcaseLabel ) {
        // The background label is made by appending ".background"; for example, "cloud.services"
        // gives "cloud.services.background".
        setShowcaseLabel(showcaseLabel, showcaseLabel + ".background");
    }

    public void setShowcaseLabel( String showcaseLabel, String backgroundLabel ) {
        this.showcaseLabel = showcaseLabel;
        this.backgroundLabel = backgroundLabel;

        Showcase showcase = RalmevelApp.getDataManager().getShowcasesList().getShowcase( showcaseLabel );
        Showcase showcaseBackground = null;
        // A null background label skips the lookup, so only the two-argument form can leave out
        // the background.
        if( backgroundLabel != null ) {
            showcaseBackground = RalmevelApp.getDataManager().getShowcasesList().getShowcase(backgroundLabel);
        }
        
        GdxUtils.log( LOG_TAG, "load showcase=" + showcaseLabel + " background=" + backgroundLabel );

        // An unknown showcase label is only logged, and the group is left unchanged.
        if( showcase != null )
            init( showcase, showcaseBackground );
        else
            GdxUtils.log( LOG_TAG, "unknown showcase label: " + showcaseLabel );
    }

    @Override
    public boolean showScreen(String path) {
        boolean result = true;
        // "home" returns to the previous screen and tells the status bar to step back.
        if( StringUtils.equals( path, "home" ) ){
            getKernel().previousScreen(true);
            RalmevelApp.getInstance().getStatusBar().onBack();
        }
        else if( mapperController.showScreen( path ) ){
            // On a mapped path the header gains the translated path text, and result stays true.
            RalmevelApp.getInstance().getStatusBar().addToHeader(tr(path));
        }
        else
            result = false;

        return result;
    }

}
