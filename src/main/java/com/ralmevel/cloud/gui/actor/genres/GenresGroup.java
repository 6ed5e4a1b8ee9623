/*
 * Shows the genres of one category as a grid of FilterItemActor tiles and opens the movie screen
 * filtered by the chosen genre. Tiles are built after construction through a posted runnable,
 * which finds the category by id in the data manager's category list. An empty genre list yields a
 * nothing-found label instead. The overrides disable adding cards and return fixed values for
 * moving, card removal and back-button handling.
 */
package com.ralmevel.cloud.gui.actor.genres;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Category;
import com.galleza.ralmevel.api.entity.Genre;
import com.galleza.ralmevel.api.query.SearchParameters;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.MovieScreen;
import com.ralmevel.cloud.gui.utils.GenresDrawableMapper;
import com.ralmevel.cloud.gui.utils.Size;

import ua.com.integer.dde.kernel.DDKernel;

public class GenresGroup extends AbstractCommandTileGroup<BaseActor> {

    private LabelImageActor nothingFoundLabel;

    private int x, y;
	private long categoryId;
    private final String view;

    /**
     * Reads kernel, categoryId and view only when tapped, so it relies on the constructor having
     * set them. The cast holds because this listener is attached only to FilterItemActor tiles in
     * showGenres. The movie screen is shown and initialised before its parameters are set, and the
     * genre name is then added to the status bar header.
     */
    private ITriggerable.TriggerListener< BaseActor > cardActorTriggeredAction = new ITriggerable.TriggerListener< BaseActor >()
    {
        @Override
        public void onTriggered(
                BaseActor actor)
        {
            kernel.showScreen( MovieScreen.class, true );
            MovieScreen movieScreen = kernel.getScreen( MovieScreen.class );
            movieScreen.init();

            final SearchParameters parameters = new SearchParameters();

            parameters.setGenres( ((FilterItemActor) actor).getFilteredEntityKindID() );
            parameters.setShowGenresSwitcher(false);
            parameters.setCategory(categoryId);
            parameters.setShowOnlyVOD( false );
            parameters.setView( view );
            movieScreen.setParameters( parameters );

            GdxUtils.requestRendering();

            RalmevelApp.getInstance().getStatusBar().addToHeader(((FilterItemActor) actor).getGenreName());
        }
    };

    private DDKernel kernel;

	public GenresGroup(DDKernel kernel, long categoryId, String view, Skin skin, int minTileCount, Size mainScreenSize) {
        super( skin, TileBaseGroupStyle.class, minTileCount, mainScreenSize );
        this.kernel = kernel;
		this.categoryId = categoryId;
        this.view = view;

		// init only posts the work, so the group has no tiles yet when the constructor returns.
		init();
    }
	
	@Override
	public float getDiffForMoving() {
		return 0;
	}
    
	@Override
	public boolean getFixedYInMoveCameraBy() {
		return true;
	}

	@Override
	protected boolean removeCardActor() {
		return false;
	}

	@Override
	protected void addCard(BaseActor tileActor) {
		// don't add card panels to this screen
		
	}
	
	
	private void init() {
		GdxUtils.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				showGenres();
			}
		});
    }

	private void showGenres()
	{
		final Category.CategoriesList categoriesList = RalmevelApp.getDataManager().getCategories();
		final Category.CategoryFullInfo category = categoriesList.get( categoriesList.getIndexById( categoryId ) );

        y = 0;
        x = 1;
		// Row width depends on genre count. With 6 genres FIELD_WIDTH is 3 and x starts at 1, so
		// tiles land at (1,0), (2,0) and (3,0), then (0,1), (1,1) and (2,1). Later rows hold
		// FIELD_WIDTH+1 tiles.
		final int FIELD_WIDTH = category.genres.size() / 2;

        for ( final Genre genre : category.genres )
        {
            final String localizedTitle = LF.trgenres(genre.title, genre.title);
            final FilterItemActor genreActor = new FilterItemActor( localizedTitle,
                                                                    GenresDrawableMapper.instance.iconForGenre( genre ), skin, genre.id );
            genreActor.setOnTriggeredListener(cardActorTriggeredAction);

            addCommandTile( genreActor, x, y, 1, 1 );
            if ( ++x > FIELD_WIDTH )
            {
                y++;
                x = 0;
            }
        }

		// An empty list leaves FIELD_WIDTH at 0 and the loop adds nothing, so this label is the
		// only content.
		if(category.genres.size() == 0){
			setupDefaultNothingFoundLabel();
		}

		updateBox();

		GdxUtils.requestRendering();
	}


	@Override
	public boolean onBackButton() {
		return false;
	}



	public void setupDefaultNothingFoundLabel(){
		LabelImageActor nothingFoundLabel=new LabelImageActor(skin, tr("nothing_found_title"), tr("nothing_found_text"), null);
		// The label spans three columns and one row, starting at column 0, row 1.
		addActor(nothingFoundLabel, 0, 1, 3, 1);
		nothingFoundLabel.setVisible(true);
		this.nothingFoundLabel = nothingFoundLabel;
	}
}
