/*
 * Shows a detail card for one VOD asset, lays out its tiles, and plays the movie, a series episode
 * or the trailer when the matching tile is triggered. The constructor registers the card as an API
 * observer and asks for full movie info. Every API notification goes through update, which hands
 * it to handleResponse or handleError. Playing is a chain of requests: asset info, then a stream
 * resource URL, sometimes an external URL lookup, and finally setStreamUrl. That chain reads the
 * shared fields tempId, trailer and episode, so they must be set before each request starts.
 */
package com.ralmevel.cloud.gui.actor.vod;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.TextUtils;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.entity.Translate;
import com.galleza.ralmevel.api.entity.Url;
import com.galleza.ralmevel.api.entity.external.MegogoVODResponse;
import com.galleza.ralmevel.api.entity2.Url2;
import com.galleza.ralmevel.api.impl.errors.ErrorUtils;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.NumberActor;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.favorite.FavoriteControllerActor;
import com.ralmevel.cloud.gui.actor.interfaces.ICameraController;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.VODCardGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.AcquisitionUtil;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.actor.utils.LocalizeTranslation;
import com.ralmevel.cloud.gui.screen.BaseScreen;
import com.ralmevel.cloud.gui.screen.RelatedScreen;
import com.ralmevel.cloud.managers.checkers.BaseParentControlChecker;
import com.ralmevel.cloud.managers.checkers.ParentControlChecker;
import com.ralmevel.cloud.utils.LocalizationUtils;
import com.ralmevel.cloud.utils.VideoInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each child tile sits at a grid cell (column, row, optional width and height) and is placed with
 * addActor or moveActor; updateBox is called after placement changes.
 */
public class VODCardGroup extends TileBaseGroup implements Observer,
		ITriggerable.TriggerListener<BaseActor>, NumberActor.ChangeValueListener {

	/**
	 * The three ids below are passed to query builders by this class and come back as
	 * msg.query.id, so handleResponse can route their replies.
	 */
	private final static int EPISODE_ID = 0x70003;
	private final static int MEGOGO_RESPONSE = 0x70002;
	private final static int MEGOGO_URL_REPONSE = 0x7004;
    private static final String TAG = VODCardGroup.class.getSimpleName();
    
	private MenuActor trailerActor;
	private MenuActor closeActor;
	private MenuActor playActor;
	private MenuActor similarActor;
	private InfoVODCard infoActor;
	private LabelImageActor posterActor;
	private NumberActor seasonActor;
	private NumberActor seriesActor;
	private FavoriteControllerActor favoriteActor;
	private Label megogoActor;

	private HashMap<Query, Long> mQueryMap = new HashMap<Query, Long>();
	/**
	 * Resolved stream URLs keyed by the id of the movie or episode they belong to. setStreamUrl
	 * fills it and playStreamUrls reads it with the id from getCurrentId.
	 */
	private HashMap<Long, String> streamUrls = new HashMap<Long, String>();
	private boolean useBlureBackgroud = false;

	private Movie movie;
	/** The series episode loaded last (EPISODE_ID); an episode plays, and keeps its position, as itself. */
	private Movie episode;
	/**
	 * Id of the asset the pending resource-URL request is for. setStreamUrl files the returned URL
	 * under this id, so it must be set before initMovie or initTrailer runs.
	 */
	private long tempId;
	/** Whether the URL asked for last is the trailer's. */
	private boolean trailer;
    private Vector2 AnimationOrigin;

    /**
     * Set by planPlayByPosition. When the movie info reply arrives, playback starts on its own,
     * and playAfterCheck passes positionForPlanningPlay to the player as the start position.
     */
    private boolean planningToPlay = false;
    private long positionForPlanningPlay = 0;
    
    private AcquisitionUtil acquisitionUtil;

	private final boolean animated;

	/**
	 * AnimationOrigin stays null here, so startAnimation scales around the group's current origin.
	 */
	public VODCardGroup(Skin skin, Movie movie, float ppu) {
		super(skin, VODCardGroupStyle.class, ppu);
        animated = true;
        setVisible(false);
		this.movie = movie;
		initializeVODGroup();
	}

    /**
     * animationOrigin is a screen point. startAnimation compares it with the screen centre to pick
     * the corner the card grows from.
     */
    public VODCardGroup(Skin skin, Movie movie, float ppu, Vector2 animationOrigin) {
        super(skin, VODCardGroupStyle.class, ppu);
        animated = true;
        AnimationOrigin = animationOrigin;
        setVisible(false);
        this.movie = movie;
        initializeVODGroup();
    }

    /**
     * Call this before the movie info reply arrives: the handler for that reply checks the flag
     * and then calls playCurrentMovie.
     */
    public void planPlayByPosition(long position) {
        planningToPlay = true;
        positionForPlanningPlay  = position;
    }

	@Override
	public float getDiffForMoving() {
		return 0;
	}

	public void setPpu(float ppu){
		this.ppu = ppu;
	}

    /**
     * Besides the base update, this keeps the optional label pinned near the top-left of the
     * screen, 90% of the screen wide. For an 800 px wide screen it sits at x = 40 and is 720 px
     * wide.
     */
    @Override
    protected void update() {
        super.update();
        if (megogoActor != null) {
            float width = Gdx.graphics.getWidth();
            float height = Gdx.graphics.getHeight();
            megogoActor.setPosition(width * 0.05f, height * 0.95f);
            megogoActor.setSize(width * 0.9f, 0.133f * getPpu());
        }
    }

    /**
     * These are the same cells initializeVODGroup uses: poster and info side by side, the buttons
     * in columns 4 to 6. For packages, close moves to column 6, the column initData also uses for
     * series.
     */
    public void setupForHorizontalLayout() {
        if (posterActor != null) {
            moveActor(posterActor, 0, 0, 2, 3);
        }
        if (infoActor != null) {
            moveActor(infoActor, 2, 0, 2, 3);
        }
        if (playActor != null) {
            moveActor(playActor, 4, 2, 1, 1);
        }
        if (favoriteActor != null) {
            moveActor(favoriteActor, 4, 1, 1, 1);
        }
        if (trailerActor != null) {
            moveActor(trailerActor, 5, 2);
        }
        if (similarActor != null) {
            moveActor(similarActor, 5, 1, 1, 1);
        }
        if (closeActor != null) {
            if (movie.isPackage()) {
                moveActor(closeActor, 6, 0);
            } else {
                moveActor(closeActor, 4, 0);
            }
        }
        if (seriesActor != null) {
            moveActor(seriesActor, 5, 0, 1, 1);
        }
        if (seasonActor != null) {
            moveActor(seasonActor, 4, 0, 1, 1);
        }
        updateBox();
    }

    /**
     * Stacks the tiles for a tall screen: poster on top at row 4, info below it, and the buttons
     * in rows 0 to 2, with close at the bottom-left cell.
     */
    public void setupForVerticalLayout() {
        if (posterActor != null) {
            moveActor(posterActor, 0, 4, 2, 3);
        }
        if (infoActor != null) {
            moveActor(infoActor, 0, 1, 4, 3);
        }
        if (playActor != null) {
            moveActor(playActor, 1, 0, 1, 1);
        }
        if (favoriteActor != null) {
            moveActor(favoriteActor, 2, 0, 1, 1);
        }
        if (trailerActor != null) {
            moveActor(trailerActor, 2, 5);
        }
        if (similarActor != null) {
            moveActor(similarActor, 3, 0, 1, 1);
        }
        if (closeActor != null) {
            moveActor(closeActor, 0, 0);
        }
        if (seriesActor != null) {
            moveActor(seriesActor, 2, 1, 1, 1);
        }
        if (seasonActor != null) {
            moveActor(seasonActor, 2, 2, 1, 1);
        }
        updateBox();
    }

    /**
     * Builds the tiles, sets the poster image, sends the movie info request, then starts the
     * opening animation.
     */
    private void initializeVODGroup() {

		// Registering before the request below is sent ensures the card is already listening when
		// the movie info reply is delivered through update.
		ApiFacade.api().register(this);

		posterActor = new LabelImageActor(skin, "", "", "");
		posterActor.setBlackDrawableVisible(false);
        addActor(posterActor, 0, 0, 2, 3);

        infoActor = new InfoVODCard(skin);
		infoActor.setEnableScrollHighlight(true);
        infoActor.setBlackDrawableVisible(false);
        addActor(infoActor, 2, 0, 2, 3);

		playActor = new MenuActor(tr("play"), getDrawableRegion("interface", "play"), skin);
		playActor.setOnTriggeredListener(this);
        playActor.setBlackDrawableVisible(false);
		addActor(playActor, 4, 2, 1, 1);

        favoriteActor = new FavoriteControllerActor(skin, movie.id);
        favoriteActor.setBlackDrawableVisible(false);
        addActor(favoriteActor, 4, 1, 1, 1);

		trailerActor = new MenuActor(tr("trailer"), getDrawableRegion("interface", "20"), skin);
		trailerActor.setOnTriggeredListener(this);
		trailerActor.setBlackDrawableVisible(false);
        if(movie.isPackage()) {
            addActor(trailerActor, 5, 2);
        } else {
            addActor(trailerActor, 5, 2);
        }

        similarActor = new MenuActor(tr("similar"), getDrawableRegion("interface", "50"), skin);
		similarActor.setOnTriggeredListener(this);
		similarActor.setBlackDrawableVisible(false);
		addActor(similarActor, 5, 1, 1, 1);

		closeActor = new MenuActor(tr("close"), getDrawableRegion("interface", "close"), skin);
		closeActor.setOnTriggeredListener(this);
		closeActor.setBlackDrawableVisible(false);
        if(movie.isPackage()) {
            addActor(closeActor, 6, 0);
        } else {
            addActor(closeActor, 4, 0);
        }

        // Series and season pickers both start at 1 with a maximum of 1. They stay hidden until
        // initData learns that the asset is a series package.
        seriesActor = new NumberActor(skin, tr("series"), 1, 1);
        seriesActor.setVisible(false);
        seriesActor.setBlackDrawableVisible(false);
        addActor(seriesActor, 5, 0, 1, 1);

        seasonActor = new NumberActor(skin, tr("season"), 1, 1);
        seasonActor.setVisible(false);
        // Only the season picker reports triggers; onTriggered uses that to fit the episode
        // picker's maximum to the chosen season.
        seasonActor.setOnTriggeredListener(this);
        seasonActor.setBlackDrawableVisible(false);
        addActor(seasonActor, 4, 0, 1, 1);

        Resource tileResource = movie.getTilePictureResource();
		if (tileResource != null) {
			String url = RalmevelApp.getDataManager().getResourceURL(tileResource);
			posterActor.setImageUrl(url, tileResource.last_update_time);
		}

		updateBox();
		
		// The reply is routed by handleResponse to loadMovies and initData, which fill in the info
		// text and reveal the series pickers when needed.
		Query.QueryBuilder query = ApiQuery.getMovieInfo(movie.id);
		ApiFacade.api().lighthouseRequest(query, Movie.Movies.class);

		// Play gets the first highlight, so focus starts on it.
		setHighlightActor(playActor);

		// The trailer tile shows only when the movie passed in already has a trailer resource;
		// initData does not recheck this.
		Resource streamTrailer = movie.getTrailerResource();
		trailerActor.setVisible(streamTrailer != null);
        startAnimation();
        setupMegogoLabel();
	}

    private void setupMegogoLabel() {
        if(movie.provider != null) {
            if ("megogo".equals(movie.provider.extid)) {
            }
        }
        if (megogoActor != null) {
            megogoActor.remove();
            megogoActor = null;
        }
    }

    /**
     * Pops the card from a tenth of its size to full size over 0.7 s, with continuous rendering on
     * only while the action runs.
     */
    private void startAnimation() {
        setVisible(true);
        setScale(0.1f);

        // If the origin point is in the lower half of the screen, the card grows from its top
        // edge. If it is in the right half, it grows from its right edge.
        if (AnimationOrigin != null) {
            if (AnimationOrigin.y < Gdx.graphics.getHeight() / 2) {
                setOriginY(getHeight());
            }

            if (AnimationOrigin.x > Gdx.graphics.getWidth() / 2) {
                setOriginX(getWidth());
            }
        }
        final VODCardGroup group = this;
        addAction(
            Actions.sequence(
                Actions.scaleTo(1,1, .7f, Interpolation.exp10),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        RalmevelApp.getInstance().stopContinuousRendering(group);
                    }
                })
            )
        );
        // Started here and stopped by the final Runnable in the sequence, so the scale action is
        // drawn every frame while it runs.
        RalmevelApp.getInstance().startContinuousRendering(this);
    }

    /**
     * Returns the id to play, or 0 when there is nothing playable. For a series, season 2 and
     * episode 3 give the indexes 1 and 2, so the result is tv_series_seasons.get(1).episodes[2].
     */
    private long getCurrentId() {
		long current_id = 0;
		if (movie == null || movie.type == null) return current_id;
		// Check Movie has enough info
		if (!movie.isPackage() || movie.package_type != null) {
			if (movie.isPackageOfSeries() && movie.tv_series_seasons != null) {
				int season = seasonActor.getNumber() - 1;
				int series = seriesActor.getNumber() - 1;
				// When either picker is past the data, the code falls through. A series that is
				// not also a movie then yields 0, and callers do nothing.
				if (season < movie.tv_series_seasons.size()) {
					Movie.Seasons seasonAsset = movie.tv_series_seasons.get(season);
					if (series < seasonAsset.episodes.length) {
						return seasonAsset.episodes[series];
					}
				}
			}
			if (movie.isMovie()) {
				current_id = movie.id;
			}
		}
		return current_id;
	}

	/**
	 * Runs through the Runnable posted in update. The numeric cases are reply ids set outside this
	 * class; the named constants are set by this class's own requests.
	 */
	private void handleResponse(NotificationMessage msg) {
		switch (msg.query.id) {
			case 4132:
				setStreamUrl(((Url)msg.response).url);
				break;
			case 4099:
				String url = ((Url)msg.response).url;
				// URLs containing .m3u8 or ending in .mpd go straight to setStreamUrl. Any other
				// URL is taken as an external provider address and resolved by getMegogo before it
				// can play.
				if(url.contains(".m3u8") || url.endsWith(".mpd")) {
					setStreamUrl(url);
				} else {
					getMegogo(url);
				}
				break;
			case 4120:
				loadMovies((Movie.Movies) msg.response);
				// Auto-play must wait for this reply, because getCurrentId needs the full series
				// and season data that initData has just stored.
				if(planningToPlay) {
					playCurrentMovie();
				}
				break;
			case EPISODE_ID:
				loadEpisode((Movie.Movies) msg.response);
				break;
			case MEGOGO_RESPONSE:
				handleMegogoResponse(msg.response);
				break;
			case MEGOGO_URL_REPONSE:
				handleMegegoUrlResponse(msg.response);
				break;
            case 4354:
                String urlStr = ((Url2)msg.response).data;
                if(urlStr.contains(".m3u8") || urlStr.endsWith(".mpd")) {
                    setStreamUrl(urlStr);
                } else {
                    getMegogo(urlStr);
                }
                break;
		}
	}

	/**
	 * Ends every URL path. Trailer URLs are played directly; other URLs are filed under tempId and
	 * then looked up by playStreamUrls.
	 */
	private void setStreamUrl(String url) {
		// The trailer's URL is not filed: the movie's id stands for the movie itself.
		if (!trailer) streamUrls.put(tempId, url);
		if (playActor != null) {
			playActor.setDisabled(false);
			playStreamUrls(trailer ? url : null);
		}
	}

	/**
	 * Reply to the getMegogo request. When data or src is missing, the reply is dropped and
	 * nothing plays.
	 */
	private void handleMegegoUrlResponse(Object reponse) {
		MegogoVODResponse.Response r = (MegogoVODResponse.Response) reponse;
		if (r.data != null && r.data.src != null) {
			setStreamUrl(r.data.src);
		}
	}

	/**
	 * Expects the response to be a JSON string. An "error" key or an empty src ends the chain
	 * quietly. If src is missing, getString throws JSONException, which is only printed.
	 */
	private void handleMegogoResponse(Object response) {
		try {
			JSONObject json = new JSONObject((String)response);
			if (!json.has("error")) {
				String src = json.getString("src");
				if (!StringUtils.isEmpty(src)) {
					setStreamUrl(src);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the first episode returned for the EPISODE_ID request and resolves its stream. An
	 * empty collection ends the play chain silently.
	 */
	private void loadEpisode(Movie.Movies response) {
		List<Movie> movies = response.collection;
		if (movies.size() > 0) {
			Movie movie = movies.get(0);
			episode = movie;
			initMovie(movie);
		}
	}

	private void loadMovies(Movie.Movies response) {
		List<Movie> movies = response.collection;
		if (movies.size() > 0) {
			Movie movie = movies.get(0);
			initData(movie);
		}
	}

	/**
	 * Replaces the card's movie with the full record and refreshes the series pickers, title,
	 * duration, description and people lists.
	 */
	private void initData(Movie movie) {
		this.movie = movie;

        setupMegogoLabel();
		if (movie.isPackageOfSeries()) {
			seriesActor.setVisible(true);
			seasonActor.setVisible(true);

            moveActor(closeActor, 6, 0, 1, 1);
            updateBox();

			// The season maximum is the number of seasons. The episode maximum comes from the
			// currently picked season; if that lookup throws, the previous maximum stays.
			int count_season = movie.tv_series_seasons.size();
            seasonActor.setMaxNumber(count_season);
			try {
                int count_episode = movie.tv_series_seasons.get(seasonActor.getNumber() - 1).episodes.length;
                seriesActor.setMaxNumber(count_episode);
			} catch (NullPointerException npe) {
			}
			catch (IndexOutOfBoundsException iab) {
			}
		}
		Translate translate = movie.getTranslate(LF.l());

		String description = "";
		if (movie.isPackageOfSeries())
			description = translate.description;
		// A movie's description gets its note info and a blank line in front of it. If the asset
		// is neither a movie nor a series package, the description stays empty.
		if (movie.isMovie()) {
			description = movie.getNoteInfo(LF.l(), LocalizeTranslation.DEFAULT) + "\n\n" + translate.description;
		}
		infoActor.setTitle(translate.title);
		// duration is in seconds. 5400 becomes 5,400,000 ms, which formats as "01:30".
		final String timeStr = DurationFormatUtils.formatDuration(movie.duration * 1000L, "HH:mm");
		infoActor.setTime(timeStr);
		infoActor.setText1(description);

		com.badlogic.gdx.utils.StringBuilder personsInfo = new com.badlogic.gdx.utils.StringBuilder();
		List<String> directors = movie.getPersons("director", LF.l());
		List<String> actors = movie.getPersons("actor", LF.l());
		String s, r;
        // Each list gets a singular or plural heading by count. For example, two directors give
        // the directors heading followed by "A, B".
        if (directors.size() > 0) {
            s = directors.size() == 1 ? tr("director") : tr("directors");
            r = TextUtils.join(", ", directors.toArray());
            personsInfo.append(s).append(":\n").append(r).append("\n");
        }
		if (actors.size() > 0) {
            s = actors.size() == 1 ? tr("actor") : tr("actors");
            r = TextUtils.join(", ", actors.toArray());
            personsInfo.append(s).append(":\n").append(r);
        }
		infoActor.setText2(personsInfo.toString());
		GdxUtils.requestRendering();
	}

	private void initMovie(Movie movie) {
		Resource stream = movie.getStreamResource(RalmevelApp.deviceSupportDASH());
		if (stream != null) initStream(stream);
	}

	private void initTrailer(Movie movie) {
		Resource stream = movie.getTrailerResource();
		if (stream != null) initStream(stream);
	}

	/**
	 * Every stream type except one asks for a resource URL by tempId and stream id; the reply
	 * comes back through handleResponse. The remaining type plays the resource's own url at once.
	 */
	private void initStream(final Resource stream) {
		if (stream.stream_type != null && stream.stream_type.equals("hls")) {
			Query.QueryBuilder query = ApiQuery.getResourceUrl2(tempId, stream.id);
			ApiFacade.api().lighthouseRequest2(query);
		} else if (stream.stream_type != null && stream.stream_type.equals("dash")) {
			Query.QueryBuilder query = ApiQuery.getResourceUrl2(tempId, stream.id);
			ApiFacade.api().lighthouseRequest2(query);
		} else if ("youtube+video".equals(stream.stream_type)) {
			// An episode that is not a trailer plays as itself, so its position is kept; otherwise
			// the parent movie is used.
			Movie target = !trailer && episode != null && episode.id == tempId ? episode : movie;
			playAfterCheck(target, stream.url, VideoInfo.StreamType.YOUTUBE);
		} else {
			Query.QueryBuilder query = ApiQuery.getResourceUrl2(tempId, stream.id);
			ApiFacade.api().lighthouseRequest2(query);
		}
	}

	/**
	 * The reply carries MEGOGO_URL_REPONSE as its id and is handled by handleMegegoUrlResponse.
	 */
	private void getMegogo(String url) {
		Query.QueryBuilder queryBuilder = new Query.QueryBuilder()
				.url(url)
				.id(MEGOGO_URL_REPONSE)
				.responseClass(MegogoVODResponse.Response.class);
		ApiFacade.instance().externalRequest(queryBuilder);
	}

	/**
	 * Unregistering stops further notifications from reaching a card that has already been torn
	 * down.
	 */
	@Override
	public void internalDispose() {
        if(acquisitionUtil != null) {
            acquisitionUtil.dispose();
            acquisitionUtil = null;
        }
        clearChildren();
        ApiFacade.api().unregister(this);
		super.internalDispose();
	}

	/**
	 * Trailers always belong to the top-level movie, so tempId is the movie id and trailer is set
	 * before the URL request goes out.
	 */
	private void playCurrentMovieTrailer() {
		tempId = movie.id;
		trailer = true;
		initTrailer(movie);
	}

	/**
	 * The id is recomputed from the pickers here. If the user changed season or episode after
	 * pressing play, the lookup can miss, and nothing plays.
	 */
	private void playStreamUrls(final String trailerUrl) {
		final long current_id = getCurrentId();
		if (current_id == 0) return;
		if (trailerUrl != null || streamUrls.containsKey(current_id)) {
			// An entry from the map is treated as an episode only when the stored episode's id
			// matches, so a series plays with the episode's own asset.
			boolean isEpisode = trailerUrl == null && episode != null && episode.id == current_id;
			playAfterCheck(isEpisode ? episode : movie, trailerUrl != null ? trailerUrl : streamUrls.get(current_id),
					trailerUrl != null ? VideoInfo.StreamType.TRAILER : VideoInfo.StreamType.VOD);
		}
	}

	/**
	 * Opens the player for the asset once its parental-control check succeeds. On failure nothing
	 * is shown.
	 */
	private void playAfterCheck(Asset target, final String url, final VideoInfo.StreamType type) {
		// The player opens only from success. On failure the play request ends with no message.
		ParentControlChecker checker = new ParentControlChecker(target);
		checker.setListener(new BaseParentControlChecker.Listener<Asset>() {
			@Override
			public void success(BaseParentControlChecker checker, final Asset asset) {
				// Opening the player is posted as a Runnable rather than done inside the checker
				// callback.
				GdxUtils.postRunnable(new Runnable() {
					@Override
					public void run() {
						RalmevelApp.VideoPlayer player = RalmevelApp.getInstance().getVideoPlayer();
						VideoInfo info = VideoInfo.createInfo();
						info.title = asset.getLocalizedTitle(LF.l());
						info.url = url;
						info.type = type;
						if(planningToPlay) {
							info.currentPosition = positionForPlanningPlay;
						}
						info.asset = asset;
						player.openVideoPlayer(info);
					}
				});
			}

			@Override
			public void failure(BaseParentControlChecker checker) {

			}
		});
		checker.startChecking();
	}
	
	/**
	 * Returns at once when getCurrentId yields 0. A movie resolves its stream directly; a series
	 * package first fetches the chosen episode under EPISODE_ID.
	 */
	private void playCurrentMovie() {
		long current_id = getCurrentId();
		if (current_id == 0) return;
		// Cleared first so the URL reply is filed under tempId and played as VOD, not as a
		// trailer.
		trailer = false;
		if (movie.isMovie()) {
			tempId = movie.id;
			initMovie(movie);
		}
		if (movie.isPackageOfSeries()) {
			tempId = current_id;
			Query.QueryBuilder query = ApiQuery.getMovieInfo(tempId).id(EPISODE_ID);
			ApiFacade.api().lighthouseRequest(query, Movie.Movies.class);
		}
	}

	@Override
	public void onTriggered(BaseActor sender) {
		if (sender != null) {
			if (sender == playActor) {
				playCurrentMovie();
			}
		}
		if (sender == trailerActor) {
			playCurrentMovieTrailer();
		}
		// Changing the season resets the episode picker's maximum to that season's episode count.
		// An index past the list leaves the maximum unchanged.
		if (sender == seasonActor && movie != null) {
			int newSeason = seasonActor.getNumber() - 1;
			if (movie.tv_series_seasons != null
					&& newSeason < movie.tv_series_seasons.size()) {
				Movie.Seasons season = movie.tv_series_seasons.get(newSeason);
				seriesActor.setMaxNumber(season.episodes.length);
			}
		}
		// Opens the related screen for this asset and adds the similar label to the status bar
		// header.
		if (sender == similarActor && movie != null) {
			RalmevelApp.getInstance().showScreen(RelatedScreen.class, true);
			RelatedScreen relatedScreen = RalmevelApp.getInstance().getScreen(RelatedScreen.class);
			relatedScreen.setAssetId(movie.id);
			RalmevelApp.getInstance().getStatusBar().addToHeader(tr("similar"));
		}
		// Close acts like the back button on the current screen, which must be a BaseScreen for
		// the cast to succeed.
		if(sender == closeActor) {
			BaseScreen stage = (BaseScreen) RalmevelApp.getInstance().getScreen();
			stage.onBackButton();
		}
	}

	@Override
	public void onChangeValue(NumberActor sender, int number) {
	}

	/**
	 * The poster and hidden tiles never take the highlight; moves that land on them go to
	 * onInvalidMoving, which does nothing.
	 */
	@Override
	protected void moveToActor(int newMinX, int newMinY, int newMaxX, int newMaxY, int cameraState, int keycode) {
    	BaseActor newHighlight = findActorByPos(newMinX, newMinY, newMaxX, newMaxY, true, true, keycode);
		if (newHighlight != null && newHighlight != posterActor && newHighlight.isVisible()) {
			changeHighlightActor(newHighlight, true);
			ICameraController cameraController = obtainCameraController();
			if (cameraController != null) {
				cameraController.moveCamera(newHighlight, 56);
			}
		} else {
			onInvalidMoving(newHighlight, newMinX, newMaxX, newMinY, newMaxY);
		}
	}

    @Override
    protected void onInvalidMoving(BaseActor newHighlight, int minX, int maxX, int minY, int maxY) {

    }

	/**
	 * Notifications arrive through the Observer interface and are handed to GdxUtils.postRunnable,
	 * so all reply handling and UI changes run in that posted Runnable.
	 */
	@Override
	public void update(Observable observable, Object data) {
		final NotificationMessage msg = (NotificationMessage)data;
		
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (msg.successful) {
					handleResponse(msg);
				} else {
					handleError(msg);
				}
			}
		});
	}

	/**
	 * Errors that need an entitlement show a popup with the subscribe URL and a title based on the
	 * movie. Any other error shows its localized message under the generic error header.
	 */
	private void handleError(NotificationMessage msg){
        if(msg.error != null) {
            GdxUtils.error(TAG, "msg.error", msg.error);
            if (ErrorUtils.isRequireAcqurition(msg.error)) {
				RalmevelApp app = RalmevelApp.getInstance();
				String subscribeURL = RalmevelApp.getDataManager().getSubscribeURL();
				String title = LocalizationUtils.noEntitlementTitle(movie);
				String text = String.format(LF.tre("no_entitlement", "text"), subscribeURL);
				app.showPopup(title, text, 10);
			} else if(msg.error != null) {
				RalmevelApp.getInstance().showPopup(LF.trg("error_header"), msg.error.getLocalizedMessage(), 5);
			}
        }
    }
}
