/*
 * Shows one channel as a tile with a poster and a title and starts that channel's playback when
 * asked. The constructor takes the title, channel number and a 256×256 poster URL from the
 * Channel. updateContent builds and lays out the labels and poster. On first build it hooks the
 * poster's load event to a pop-in animation. loadChannel either plays a stream URL it already
 * holds or registers with the API as an Observer and requests one. The reply comes back through
 * update on the render thread and leads to live playback behind a parental-control check, or to
 * one of the YouTube player modes.
 */
package com.ralmevel.cloud.gui.actor.channels;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.entity2.Url2;
import com.galleza.ralmevel.api.impl.errors.ErrorUtils;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.GdxImageAware;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.ChannelActorStyle;
import com.ralmevel.cloud.gui.actor.utils.AcquisitionUtil;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.checkers.BaseParentControlChecker;
import com.ralmevel.cloud.managers.checkers.ParentControlChecker;
import com.ralmevel.cloud.utils.LocalizationUtils;
import com.ralmevel.cloud.utils.VideoInfo;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class ChannelActor extends BaseActor implements Observer {
	private static final String TAG = ChannelActor.class.getSimpleName();
	private Label label;
	private Label labelLcn;
	private AcquisitionUtil acquisitionUtil;
	private ImageActor poster;
	private Label.LabelStyle labelStyle = new Label.LabelStyle();
	/**
	 * Stream URL cached from the first successful reply, so later triggers skip the request and go
	 * straight to playback.
	 */
	private String mStreamUrl;
	private String url;
	/**
	 * Last-update time of the poster resource, passed to the ImageActor with the URL.
	 */
	private long urlTime;
	private boolean animated = true;
	/**
	 * Delay in seconds before the pop-in animation starts; the group staggers it per tile.
	 */
	private float timeOffsetForAnimationStart = 0;
	private boolean showLabel = false;

	private final String text;
	private final String textLcn;

	private Channel channel;

	/**
	 * Defaults to animated, so the tile starts hidden and appears only once its poster has loaded
	 * or is found to be missing.
	 */
	public ChannelActor(final Skin skin, final Channel channel) {
		super(skin, ChannelActorStyle.class);
		setFrameHighlight(true);

		text = channel.getLocalizedTitle(LF.l());
		textLcn = channel.er_lcn + "";
		this.channel = channel;

		Resource poster = channel.getTilePictureResource();
		if(poster != null) {
			url = RalmevelApp.getDataManager().getImageURL(poster, 256, 256,
					Resource.Scale.NONE);
			urlTime = poster.last_update_time;
		}

		if (animated) {
			setVisible(false);
		}
	}

	public ChannelActor(final Skin skin, final Channel item, boolean animated) {
		super(skin, ChannelActorStyle.class);
		this.animated = animated;
		setFrameHighlight(true);

		text = item.getLocalizedTitle(LF.l());
		textLcn = item.er_lcn + "";
		channel = item;

		Resource poster = item.getTilePictureResource();
		if(poster != null) {
			url = RalmevelApp.getDataManager().getImageURL(poster, 256, 256,
					Resource.Scale.NONE);
			urlTime = poster.last_update_time;
		}

		if (animated) {
			setVisible(false);
		}
	}

	@Override
	protected void updateContent(BaseActorStyle skin) {
		super.updateContent(skin);
		ChannelActorStyle style = (ChannelActorStyle) skin;
		try {
			// Text size is derived from the tile height, so both labels rescale when the tile is
			// resized.
			float textSize = style.textStyle.getTextSize(getHeight());
			labelStyle.font = style.textStyle.getFont(textSize);
			labelStyle.fontColor = style.textStyle.fontColor;

			if (label == null) {
				label = new Label(text, labelStyle);
				label.setEllipsis(true);
				label.setAlignment(Align.left);
				addActor(label);
			} else {
				label.setStyle(labelStyle);
				label.setText(text);
			}

			if (labelLcn == null) {
				labelLcn = new Label(textLcn, labelStyle);
				labelLcn.setEllipsis(true);
				labelLcn.setAlignment(Align.left);
				addActor(labelLcn);
			} else {
				labelLcn.setStyle(labelStyle);
				labelLcn.setText(textLcn);
			}
			label.layout();
			labelLcn.layout();

			float indentX = style.getIndent(getWidth(), getHeight());
			float indentY = indentX;

			// The number label is positioned but always kept hidden here; only the title follows
			// showLabel.
			boolean isVisibleLabel = showLabel;
			boolean isVisibleLabelLcn = false;
			// Coordinates are bottom-left based, so the title sits one indent above the bottom
			// edge and the number label near the top.
			label.setPosition(indentX, indentY);
			label.setSize(getWidth() - 2 * indentX, textSize);

			labelLcn.setPosition(indentX, getHeight() - 2 * indentY);
			labelLcn.setSize(getWidth() - 2 * indentX, textSize);
			labelLcn.setAlignment(Align.left);

			// The poster is created only on the first pass; initAnimation must run before the
			// image request so the load listener is in place when loading completes.
			if (poster == null) {
				poster = new ImageActor(this.skin);
				initAnimation();
				poster.setUseAlpha(false);
				addActor(poster);
				// With no URL no image is requested, so the tile is shown at once.
				if(!StringUtils.isEmpty(url)) {
					poster.setImageUrl(url, urlTime);
				} else {
					setVisible(true);
				}
			}
			if (isVisibleLabel) {
				// With the title shown, the poster is pushed up by textSize + indent and shrunk by
				// the same amount. For example, a 200×200 tile with text size 20 and indent 10
				// gives offset 30, a poster at (15, 30) sized 170×170, centred horizontally above
				// the title.
				float posterOffset = textSize + indentY;
				float posterHeight = getHeight() - posterOffset;
				poster.setPosition(posterOffset / 2, posterOffset);
				poster.setSize(getWidth() - posterOffset, posterHeight);
			} else {
				poster.setPosition(0, 0);
				poster.setSize(getWidth(), getHeight());
			}
			// Labels are raised above the poster, which was added after them and would otherwise
			// be drawn on top.
			label.toFront();
			labelLcn.toFront();

			if (label != null) {
				label.setVisible(isVisibleLabel);
			}
			if (labelLcn != null) {
				labelLcn.setVisible(isVisibleLabelLcn);
			}
		} catch (Exception e) {
			GdxUtils.error(TAG, "update:", e);
		}
	}

	/**
	 * Registers as an observer before sending the request so the reply cannot be missed; the
	 * request is tagged with this actor so update can pick out its own reply. Stream selection
	 * depends on whether the device supports DASH.
	 */
	private void load() {
		ApiFacade.api().register(this);
		Resource streamResource = channel.getStreamResource(RalmevelApp.deviceSupportDASH());
		if(streamResource != null) {
			Query.QueryBuilder query = ApiQuery.getResourceUrl2(channel.id, streamResource.id);
			query.tag(this);
			ApiFacade.api().lighthouseRequest2(query);
		} else {
			RalmevelApp.getInstance().showPopup(LF.tre("error", "no_stream", "title"),
					LF.tre("error", "no_stream", "msg"),
					5);
		}
	}

	/**
	 * Does nothing without a stream URL. The parental-control checker decides asynchronously, and
	 * only its success path opens the player, posted to the render thread.
	 */
	private void playChannel() {
		if(!StringUtils.isEmpty(mStreamUrl)) {
			ParentControlChecker parentChecker = new ParentControlChecker(channel);
			parentChecker.setListener(new BaseParentControlChecker.Listener<Asset>() {
				@Override
				public void success(BaseParentControlChecker checker, final Asset asset) {
					GdxUtils.postRunnable(new Runnable() {
						@Override
						public void run() {
							RalmevelApp.VideoPlayer player = RalmevelApp.getInstance().getVideoPlayer();
							VideoInfo playInfo = VideoInfo.createInfo();
							playInfo.title = channel.getLocalizedTitle(LF.l());
							playInfo.url = mStreamUrl;
							playInfo.asset = channel;
							playInfo.epg = null;
							// Start time is in epoch seconds, not milliseconds.
							playInfo.timeStart = System.currentTimeMillis() / 1000L;
							playInfo.type = VideoInfo.StreamType.LIVE_TV;

							player.openVideoPlayer(playInfo);
						}
					});
				}
				@Override
				public void failure(BaseParentControlChecker checker) {

				}
			});
			parentChecker.startChecking();
		}
	}

	/**
	 * Entry point used when the tile is triggered: the first call fetches the URL, and
	 * setStreamUrl then plays it.
	 */
	public  void  loadChannel() {
		if(!StringUtils.isEmpty(mStreamUrl)) {
			playChannel();
		} else {
			load();
		}
	}

	/**
	 * The three YouTube openers differ only in the URL scheme prefix and the stream type they hand
	 * to the player.
	 */
	private void openYoutubeUser(final String constURL) {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp.VideoPlayer player = RalmevelApp.getInstance().getVideoPlayer();

				VideoInfo playInfo = VideoInfo.createInfo();
				playInfo.title = channel.getLocalizedTitle(LF.l());
				playInfo.url = "youtube+user://" + constURL;
				playInfo.epg = null;
				playInfo.type = VideoInfo.StreamType.YOUTUBE_USER;

				player.openVideoPlayer(playInfo);
			}
		});
	}

	private void openYoutubeChannel(final String constUrl) {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp.VideoPlayer player = RalmevelApp.getInstance().getVideoPlayer();

				VideoInfo playInfo = VideoInfo.createInfo();
				playInfo.title = channel.getLocalizedTitle(LF.l());
				playInfo.url = "youtube+channel://" + constUrl;
				playInfo.epg = null;
				playInfo.type = VideoInfo.StreamType.YOUTUBE_CHANNEL;

				player.openVideoPlayer(playInfo);
			}
		});
	}

	private void openYoutubeVideo(final String url) {
		GdxUtils.postRunnable(new Runnable() {
			@Override
			public void run() {
				RalmevelApp.VideoPlayer player = RalmevelApp.getInstance().getVideoPlayer();

				VideoInfo playInfo = VideoInfo.createInfo();
				playInfo.title = channel.getLocalizedTitle(LF.l());
				playInfo.url = "youtube+video://" + url;
				playInfo.epg = null;
				playInfo.type = VideoInfo.StreamType.YOUTUBE;

				player.openVideoPlayer(playInfo);
			}
		});
	}

	private void handleResponse(NotificationMessage msg) {
		switch (msg.query.id) {
			// resource URL (v2) request
			case 4354: {
				// YouTube channels hand the returned data to the matching YouTube player mode and
				// never cache a stream URL; other channels cache it and play.
				if (channel.isYoutube()) {
					Url2 uri = (Url2) msg.response;
					if (uri.data != null) {
						if (channel.isYoutubeChannel()) {
							openYoutubeChannel(uri.data);
						} else if (channel.isYoutubeUser()) {
							openYoutubeUser(uri.data);
						} else {
							openYoutubeVideo(uri.data);
						}
					}
				} else {
					setStreamUrl(((Url2) msg.response).data);
				}
				break;
			}
		}
	}

	/**
	 * An entitlement error shows a subscribe popup with the subscribe URL formatted into the
	 * localized text. Any other error shows its localized message under a generic header.
	 */
	private void handleError(NotificationMessage msg) {
		if (msg.error != null) {
			GdxUtils.error(TAG, "msg.error: " + msg.error, msg.error);

			if (ErrorUtils.isRequireAcqurition(msg.error)) {
				GdxUtils.postRunnable(new Runnable() {
					@Override
					public void run() {
						RalmevelApp app = RalmevelApp.getInstance();
						String subscribeURL = RalmevelApp.getDataManager().getSubscribeURL();
						String header = LocalizationUtils.noEntitlementTitle(channel);
						String bodyFormat = LF.tre("no_entitlement", "text");
						String body = String.format(bodyFormat, subscribeURL);

						app.showPopup(header, body, 10);
					}
				});
			} else {
				if (msg.error != null) {
					RalmevelApp.getInstance().showPopup(LF.trg("error_header"), msg.error.getLocalizedMessage(),
							5);
				}
			}
		}
	}

	/**
	 * Unregistering after playback starts stops this actor from reacting to later API broadcasts
	 * until the next load.
	 */
	private void setStreamUrl(String url) {
		mStreamUrl = url;
		playChannel();
		ApiFacade.api().unregister(this);
	}

	@Override
	public void internalDispose() {
		if (acquisitionUtil != null) {
			acquisitionUtil.dispose();
			acquisitionUtil = null;
		}
		ApiFacade.api().unregister(this);

		super.internalDispose();
	}

	public Channel getChannel() {
		return channel;
	}

	@Override
	public void update(Observable observable, final Object data) {
		final NotificationMessage msg = (NotificationMessage) data;
		if (msg.query == null || msg.query.tag == this) {
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (msg.successful) {
						handleResponse(msg);
					} else {
						ChannelActor.this.handleError(msg);
					}
				}
			});
		}
	}

	/**
	 * Set offset for delay action.
	 * Used for make delay between actions.
	 * @param offset in seconds
     */
	public void setTimeOffsetForAnimationStart(final float offset) {
		this.timeOffsetForAnimationStart = offset;
	}

	/**
	 * Hides the tile until the poster reports it has loaded. When animated, it scales from 1% to
	 * full size around the centre over 0.3 s after the configured delay. Continuous rendering runs
	 * only while the animation plays, so the frame loop can go idle again afterwards.
	 */
	private void initAnimation() {
		setVisible(false);
		final ChannelActor actor = this;
		poster.setImageAwareLoadListener(new GdxImageAware.ImageLoaderListener() {
			@Override
			public void onLoadComplete() {

				if (animated) {
					actor.setScale(0.01f);
					actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
					actor.addAction(
							Actions.sequence(
									Actions.delay(timeOffsetForAnimationStart),
									Actions.scaleTo(1, 1, 0.3f, Interpolation.exp10),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											RalmevelApp.getInstance().stopContinuousRendering(actor);
										}
									})
							));
					RalmevelApp.getInstance().startContinuousRendering(actor);
				}

				actor.setVisible(true);
				// Reapplies the title visibility once the image is in, since the tile was hidden
				// while loading.
				if (label != null) {
					label.setVisible(showLabel);
				}
			}
		});
	}

	/**
	 * Stores the flag and calls postUpdate so the title and the poster layout change on a later
	 * content update.
	 */
	public void setShowLabel(boolean show) {
		showLabel = show;
		postUpdate();
	}
}
