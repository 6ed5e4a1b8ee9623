/*
 * Shows one YouTube playlist entry as a poolable tile: a full-size poster image with the title
 * along the bottom edge and an item count along the top. Text, thumbnail URL and stream id are
 * taken from the PlayListItem in the constructor or in setData. The child actors are built lazily
 * on the first updateContent and dropped again in reset, so a pooled instance rebuilds them on its
 * next layout. loadChannel hands the stream id to the app's video player on the render thread, as
 * a playlist or single video depending on the item kind.
 */
package com.ralmevel.cloud.gui.actor;

import com.galleza.ralmevel.api.entity.Url;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.GdxImageAware;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.ChannelActorStyle;
import com.ralmevel.cloud.gui.actor.tile.YouTubeTileGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.VideoInfo;

public class YouTubeItemActor extends BaseActor implements Pool.Poolable {
	
	private static final String TAG = YouTubeItemActor.class.getSimpleName();

	private ImageActor poster;
	private Label label;
	private Label countLabel;

	private Label.LabelStyle labelStyle = new Label.LabelStyle();
	
	private YouTubeTileGroup.PlayListItem data;
	
	private final boolean animated = false;

	float timeOffsetForAnimationStart= 0;
	
	private String text;
	private String countText;
	private String url;
	private long urlUpdateTime;
	
	/**
	 * Video id from resourceId, or the item's own id when resourceId is absent; it is played as a
	 * video or a playlist depending on data.kind.
	 */
	private String mStreamUrl;

	public YouTubeItemActor(Skin skin, YouTubeTileGroup.PlayListItem data) {
		super(skin, ChannelActorStyle.class);

		this.setFrameHighlight(true);
		
		// A null data leaves all text, url and stream fields null. A missing resourceId falls back
		// to data.id for the stream id.
		if (data != null) {
			this.data = data;
			this.text = getTitleFromData();
			this.countText = getCountFromData();
			try {
				this.url = getImageURLfromData();
				this.urlUpdateTime = 0;
				this.mStreamUrl = data.snippet.resourceId != null?data.snippet.resourceId.videoId:data.id;

			} catch (NullPointerException npe) {
			}
		}
	}
	
	/**
	 * Picks the first present thumbnail in the order medium, standard, high, maxres, and falls
	 * back to a fixed placeholder URL when none exists or the snippet or thumbnails are missing.
	 */
	private String getImageURLfromData() {
		return (this.data != null && this.data.snippet != null  && this.data.snippet.thumbnails != null
				? (
							this.data.snippet.thumbnails.medium != null ? this.data.snippet.thumbnails.medium.url :
							this.data.snippet.thumbnails.standard != null ? this.data.snippet.thumbnails.standard.url :
							this.data.snippet.thumbnails.high != null ? this.data.snippet.thumbnails.high.url :
							this.data.snippet.thumbnails.maxres != null ? this.data.snippet.thumbnails.maxres.url :
							"http://images.example/cloud/ios/placeholder.png" )
								 : "http://images.example/cloud/ios/placeholder.png");
	}
	
	private String getTitleFromData() {
		return this.data.snippet.title;
	}

	private String getCountFromData() {
		// A count of 12 gives "12 items"; a missing contentDetails or a count of 0 gives "", so
		// the top label stays empty.
		return (this.data.contentDetails != null && this.data.contentDetails.itemCount != 0
				? this.data.contentDetails.itemCount + " items"
				: "");
	}
	
	/**
	 * Like the constructor, this falls back to data.id when resourceId is null. urlUpdateTime is
	 * left unchanged.
	 */
	public void setData(YouTubeTileGroup.PlayListItem data) {
		this.data = data;
		if (data != null) {
			this.text = getTitleFromData();
			this.countText = getCountFromData();
			try {
				this.url = getImageURLfromData();
				this.mStreamUrl = data.snippet.resourceId != null?data.snippet.resourceId.videoId:data.id;

			} catch (NullPointerException npe) {
			}
		}
	}
	
	public YouTubeTileGroup.PlayListItem getData() {
		return this.data;
	}
	
	@Override
    protected void updateContent(BaseActorStyle baseStyle) {
		super.updateContent(baseStyle);

		ChannelActorStyle style = (ChannelActorStyle) baseStyle;
		
		try {
			
			// Both labels share one style whose font height comes from the actor height, and that
			// height is also used as each label's box height.
			float height = style.textStyle.getTextSize(this.getHeight());
			this.labelStyle.font = style.textStyle.getFont(height);
			this.labelStyle.fontColor = style.textStyle.fontColor;			
			
			if (this.label == null) {
				this.label = new Label(this.text, this.labelStyle);
				this.label.setEllipsis(true);
				this.label.setAlignment(Align.left);				
				this.addActor(this.label);
			} else {
				this.label.setText(this.text);
			}
			this.label.layout();
			
			if (this.countLabel == null) {
				this.countLabel = new Label(this.countText, this.labelStyle);
				this.countLabel.setEllipsis(true);
				this.countLabel.setAlignment(Align.right);
				this.addActor(this.countLabel);
			} else {
				this.countLabel.setText(this.countText);
			}
			this.countLabel.layout();

			float indent = style.getIndent(this.getWidth(), this.getHeight());;
			
			// With y growing upward, the title is one indent above the bottom edge and the count
			// is one indent below the top edge; both span the width minus an indent on each side.
			this.label.setPosition(indent, indent);
			this.label.setSize(this.getWidth() - (indent * 2), height);

			this.countLabel.setPosition(indent, this.getHeight() - height - indent);
			this.countLabel.setSize(this.getWidth() - (indent * 2), height);
			
			// The poster is created only once per pooled use. The image request is made at
			// creation time, so a later setData does not load a new image until reset clears the
			// poster.
			if (this.poster == null) {
				this.poster = new ImageActor(this.skin);

				// Must come after the poster exists, because initAnimation attaches its listener
				// to the poster.
				this.initAnimation();
				
				this.poster.setUseAlpha(false);
				this.addActor(this.poster);
				if (!org.apache.commons.lang3.StringUtils.isEmpty(this.url))
					this.poster.setImageUrl(this.url, this.urlUpdateTime, GdxImageAware.ImageEffectType.IMAGE_RESISED_TO_PPU);
			}
			
			this.poster.setPosition(0, 0);
			this.poster.setSize(this.getWidth(), this.getHeight());

			// The poster is added after the labels, so the labels are brought to the front to draw
			// over it.
			this.label.toFront();
			this.countLabel.toFront();
			
		} catch (Exception e) {
		    GdxUtils.error(TAG,"update: ", e);
		}
	}
	
	@Override
	public void reset() {
		// Removing and nulling the children makes the next updateContent create fresh labels and a
		// new poster for whatever data the pooled actor gets next.
		if (this.label != null) this.label.remove();
		if (this.poster != null) this.poster.remove();
		if (this.countLabel != null) this.countLabel.remove();
		this.label = null;
		this.poster = null;
		this.countLabel = null;

		if (this.isHighlight()) {
			this.setHighlight(false);
		}
	}
	
	private void load() {}
	
	private void playChannel() {
		if (!org.apache.commons.lang3.StringUtils.isEmpty(this.mStreamUrl)) {
			// Runs on the render thread. data.kind decides both the URL prefix and the stream
			// type, so data must be non-null here.
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					RalmevelApp.VideoPlayer videoPlayer = RalmevelApp.getInstance().getVideoPlayer();
					VideoInfo playerInfo = VideoInfo.createInfo();
					playerInfo.title = getTitleFromData();
					// The player reads a YouTube URL (youtube+video://<video>[&list=<playlist>]), as ChannelActor
					// gives it, not a bare id.
					playerInfo.url = (data.kind.equals("youtube#playlist") ? "youtube+video://&list=" : "youtube+video://") + mStreamUrl;
					playerInfo.epg = null;
					playerInfo.timeStart = System.currentTimeMillis()/1000;
                    playerInfo.type = data.kind.equals("youtube#playlist")?VideoInfo.StreamType.YOUTUBE_PLAYLIST:VideoInfo.StreamType.YOUTUBE;
					videoPlayer.openVideoPlayer(playerInfo);
				}
			});
		}
	}

	public void loadChannel() {
		// Plays only when a stream id is known.
		if ( !org.apache.commons.lang3.StringUtils.isEmpty(this.mStreamUrl) ) {
			this.playChannel();
		} else {
			this.load();
		}
	}
	
	private void setStreamUrl(Url streamUrlItem) {
		this.mStreamUrl = streamUrlItem.url;
		this.playChannel();
	}
	
	public void setTimeOffsetForAnimationStart(float timeOffsetForAnimationStart) {
		this.timeOffsetForAnimationStart = timeOffsetForAnimationStart;
	}
		
	/**
	 * Hides this actor until the poster reports its image loaded. The poster must already exist
	 * when this is called.
	 */
	public void initAnimation() {
		this.setVisible(false);
		
		final YouTubeItemActor actor = this;
		this.poster.setImageAwareLoadListener(new GdxImageAware.ImageLoaderListener() {
			@Override
			public void onLoadComplete() {
				actor.setVisible(true);
			}
		});
	}	
}
