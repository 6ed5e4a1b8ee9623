/*
 * Shows a YouTube tile grid with a back button and passes a channel ID and kind into that grid.
 * init must run before setYouTubeParams and dispose, since both use the group it creates. hide
 * cancels every pending API request through the app.
 */
package com.ralmevel.cloud.gui.screen;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.tile.YouTubeTileGroup;
import com.ralmevel.cloud.gui.stage.RalmevelStage;

/**
 * Screen representing showcases YouTube channel screen.
 *
 */
public class YouTubeChannelScreen extends BaseScreen {
    private static final String LOG_TAG = YouTubeChannelScreen.class.getSimpleName();
    private YouTubeTileGroup rootGroup;
    private MenuActor backActor;
    private String YoutubeID = null;
    private String YoutubeKind = null;

    public void setYouTubeParams( final String _YoutubeID, final String _YoutubeKind) {
        YoutubeID = _YoutubeID;
        YoutubeKind = _YoutubeKind;
        // Requires init to have run, because rootGroup is null before that.
        rootGroup.setYouTubeParams( YoutubeID, YoutubeKind );
    }

    public void init() {

        RalmevelApp app = RalmevelApp.getInstance();

        final RalmevelStage stage = getRalmevelStage();

                // The anonymous subclass returns 0 from getDiffForMoving, replacing whatever
                // movement offset YouTubeTileGroup would compute.
                rootGroup = new YouTubeTileGroup( app.getAppSkin(),  app.getMinTileCount(), getMainScreenSize() ) {
                    @Override
                    public float getDiffForMoving() {
                        return 0;
                    }
                };
                rootGroup.setStartPos( 1, 0);
                stage.setMainRootGroup( rootGroup );

                //  Back Actor in first tile
                backActor = MenuFactory.createBackButton(app.getAppSkin());
            	// Back presses go to BaseScreen's performBackButton.
            	backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
                    
            		@Override
        			public void onTriggered(BaseActor sender) {
        				performBackButton();				
        			}
        		});
                rootGroup.setBackButton(backActor);
                rootGroup.setStartHighlightActor(backActor);
                
                rootGroup.updateZIndex();
    }

    public void show() {
        super.show();
    }

    public void dispose() {
        rootGroup.dispose();
        super.dispose();
    }

    public void hide() {
        super.hide();
        // Cancels all pending API requests, including ones not made by this screen.
        RalmevelApp.api().cancelAllRequest();
    }

    public boolean onBackButton() {
        return super.onBackButton();
    }
}
