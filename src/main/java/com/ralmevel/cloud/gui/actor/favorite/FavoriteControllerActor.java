/*
 * Shows whether one asset is a favorite and toggles it, drawing a square icon and a header label
 * that follow the shared favorites manager. A tap asks the manager to add or remove the asset and
 * shows the waiting icon with blank text. When the manager notifies its observers, update re-reads
 * the status through invalidate and picks the add or remove icon and caption. Setters only record
 * state and request an update or redraw, updateContent lays out label and icon, and drawContent
 * paints the icon. internalDispose detaches the actor from the manager.
 */
package com.ralmevel.cloud.gui.actor.favorite;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.FavoriteControllerActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.FavoriteManager;

import java.util.Observable;
import java.util.Observer;

public class FavoriteControllerActor extends BaseActor implements  Observer{
	private static final String TAG=FavoriteControllerActorStyle.class.getSimpleName();
	private long mAssetId;
	private FavoriteManager mManager=RalmevelApp.favorites();
	
	private Label.LabelStyle headerStyle;
	private Drawable icon;
	private float iconSize;
	private float iconX;
	private float iconY;
	private Label header;
	private String headerText;

	/**
	 * asset_id is stored before invalidate runs because isFavorite queries the manager with it, so
	 * the first icon and caption match the manager's state at construction.
	 */
	public FavoriteControllerActor(Skin skin, long asset_id){
		super(skin, FavoriteControllerActorStyle.class);
		mAssetId=asset_id;
		initializeController();
		invalidate();
	}
	
	private void initializeController(){
		mManager.addObserver(this);
		this.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {

			@Override
			public void onTriggered(BaseActor sender) {
				if(isFavorite()){
					requestRemoveFavorite();
				}else{
					requestAddFavorite();
				}
			}
		});
	}
	
	private void requestAddFavorite(){
		mManager.requestAddFavorite(mAssetId);
		setTemporatyStateImage();
	}
	private void requestRemoveFavorite(){
		mManager.requestRemoveFavorite(mAssetId);
		setTemporatyStateImage();
	}


	@Override
	public void update(Observable observable, Object data) {
		// Only the favorites manager triggers a refresh; the data argument is ignored and the
		// status is read again from the manager.
		if(observable==mManager){
			invalidate();
		}
	}
	



	@Override
	protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
		super.drawContent(skin, batch, parentAlpha);
		if(icon!=null){
			// Icon geometry comes from updateContent: a square as tall as the actor at its
			// lower-left corner, e.g. height 60 gives a 60×60 icon at (0,0).
			icon.draw(batch, iconX, iconY, iconSize, iconSize);
		}
	}

	
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
		GdxUtils.requestRendering();
	}

	public Drawable getIcon() {
		return icon;
	}
	
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
		postUpdate();
	}

	@Override
	protected void updateContent(BaseActorStyle skin) {
		super.updateContent(skin);
		FavoriteControllerActorStyle style=(FavoriteControllerActorStyle) skin;
		// The label style is created once and has its font and colour replaced on every pass. The
		// label is created and added as a child only on the first pass, and later passes restyle
		// and retext the same label.
		if (headerStyle == null) {
			headerStyle = new Label.LabelStyle();
		}
		try {
			headerStyle.font = style.textStyle.getFontForHeight(getHeight());
			headerStyle.fontColor=style.textStyle.fontColor;
			if(header==null){
				header=new Label(headerText,headerStyle);
				header.setEllipsis(true);
				this.addActor(header);
			}else{
				header.setStyle(headerStyle);
				header.setText(headerText);
			}
			header.layout();
			// For width 200 and indent 10 the header is placed at (10,10) and is 180 wide, with
			// its height taken from the text style for the actor's height.
			float indent=style.getIndent(getWidth(), getHeight());
			header.setPosition(indent, indent);
			header.setSize(getWidth()-indent*2,style.textStyle.getTextSize(getHeight()));
		}catch (Exception e) {
			GdxUtils.error(TAG, "updateContent", e);
		}
		// Set after the try block so the icon geometry is updated even when label layout throws
		// and is only logged.
		iconY=0;
		iconSize=getHeight();
		iconX=0;
	}
	
	private void invalidate(){
		setFavoriteImage(isFavorite());
		
	}
	private boolean isFavorite(){
		return mManager.isFavorite(mAssetId);
	}

	private void setFavoriteImage(boolean hasReminder){
		FavoriteControllerActorStyle style=(FavoriteControllerActorStyle) getCurrentSkin();
		if(hasReminder){
			setIcon(style.from_favorite);
			setHeaderText(tr("remove"));
		}else{
			setIcon(style.to_favorite);
			setHeaderText(tr("add"));
		}
		postUpdate();
	}
	
	void setTemporatyStateImage(){
		FavoriteControllerActorStyle style=(FavoriteControllerActorStyle) getCurrentSkin();
		// With no current style the waiting state is skipped, and the previous icon and text stay
		// in place.
		if(style!=null){
			setIcon(style.wait);
			setHeaderText("");
		}
	}



	@Override
	public void internalDispose() {
		mManager.deleteObserver(this);
		super.internalDispose();
	}


}
