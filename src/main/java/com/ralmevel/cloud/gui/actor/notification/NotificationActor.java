/*
 * Shows one notification as a tile: an icon, the formatted date, the title and the body text,
 * stacked in a vertical group inset from the tile edges. On its first call, updateContent creates
 * the child widgets. Later calls only restyle, resize and re-text the widgets, so repeated updates
 * never add duplicates. Fonts are picked from the actor's current height, so the size should be
 * set before an update.
 */
package com.ralmevel.cloud.gui.actor.notification;

import com.galleza.ralmevel.api.entity.Notification;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.BoundVerticalGroup;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.NotificationActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.TimeUtils;

public class NotificationActor extends BaseActor {
    private static final String TAG = NotificationActor.class.getSimpleName();
    private BoundVerticalGroup root;
    private Label textLabel;
    private Label dateLabel;
    private Label titleLabel;
    private Image imageLabel;
    private Notification mNotification;
    /**
     * Both styles belong to this actor and are changed in place on every update; dateLabel and
     * textLabel share labelStyle, so one font change reaches both.
     */
    private Label.LabelStyle labelStyle = new Label.LabelStyle();
    private Label.LabelStyle headerStyle = new Label.LabelStyle();
    private Drawable icon;

    public NotificationActor(Skin skin, Drawable icon, Notification notification) {
        super(skin, NotificationActorStyle.class);
        mNotification = notification;
        this.icon = icon;
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);

        // The cast relies on NotificationActorStyle being the style class passed to super in the
        // constructor.
        NotificationActorStyle style = (NotificationActorStyle)skin;
        try {
            this.labelStyle.font = style.textStyle.getFontForHeight(this.getHeight());
            this.labelStyle.fontColor = style.textStyle.fontColor;

            this.headerStyle.font = style.headerStyle.getFontForHeight(this.getHeight());
            this.headerStyle.fontColor = style.headerStyle.fontColor;

            // The indent is used as a margin on every side: a 200x100 tile with indent 10 puts
            // root at (10,10) with size 180x80.
            final float indent = style.getIndent(this.getWidth(), this.getHeight());
            // Only the first call creates root and sets left alignment; later calls just move and
            // resize it to the new indent.
            if (root == null) {
                root = new BoundVerticalGroup();
                addActor(root);
                root.setPosition(indent, indent);
                root.setSize(this.getWidth() - indent * 2, this.getHeight() - indent * 2);
                root.left();
            } else {
                root.setPosition(indent, indent);
                root.setSize(this.getWidth() - indent * 2, this.getHeight() - indent * 2);
            }

            final float size = style.getIconSize(this.getWidth(), this.getHeight());
            // Image takes its preferred size from the drawable's min size, so this makes the icon
            // a square of the given size; the drawable may be shared with other tiles.
            this.icon.setMinWidth(size);
            this.icon.setMinHeight(size);
            if (imageLabel == null) {
                imageLabel = new Image();
                root.addActor(imageLabel);
                this.imageLabel.setDrawable(icon);
            } else {
                this.imageLabel.setDrawable(icon);
                // The hierarchy is invalidated so the parent group measures the icon again after
                // its size changed.
                this.imageLabel.invalidateHierarchy();
            }

            if (dateLabel == null) {
                // Children are added to the vertical group in the order icon, date, title, text,
                // which sets their order on screen.
                dateLabel = new Label(TimeUtils.timeToString(mNotification.date, TimeUtils.getCommonDateFormat()), labelStyle);
                root.addActor(dateLabel);
            } else {
                dateLabel.setStyle(labelStyle);
                dateLabel.setText(TimeUtils.timeToString(mNotification.date, TimeUtils.getCommonDateFormat()));
            }

            if (titleLabel == null) {
                titleLabel = new Label(mNotification.title, headerStyle);
                titleLabel.setEllipsis(true);
                root.addActor(titleLabel);
            } else {
                titleLabel.setStyle(headerStyle);
                titleLabel.setText(mNotification.title);
            }
            // Width is the inner width, so with ellipsis on, a title longer than 180 units in a
            // 200-wide tile with indent 10 is cut with an ellipsis.
            titleLabel.setSize(this.getWidth() - indent * 2, this.getHeight() - indent);

            if (textLabel == null) {
                textLabel = new Label(mNotification.text, labelStyle);
                textLabel.setEllipsis(true);
                root.addActor(textLabel);
            } else {
                textLabel.setStyle(labelStyle);
                textLabel.setText(mNotification.text);
            }
            textLabel.setSize(this.getWidth() - indent * 2, this.getHeight() - indent);
            // The layout is marked stale so that layout() places the children again with their new
            // sizes and styles.
            root.invalidate();
            root.getPrefHeight();
            root.layout();
        } catch (Exception e) {
            // Any failure is logged, not rethrown, so the widgets can be left partly updated.
            GdxUtils.error(TAG, "updateContent", e);
        }
    }

    /**
     * NotificationGroup reads this to build the detail card for a triggered tile.
     */
    public Notification getNotification() {
        return mNotification;
    }
}
