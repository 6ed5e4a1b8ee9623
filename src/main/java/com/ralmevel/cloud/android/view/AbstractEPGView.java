/*
 * Shows one program guide entry. It puts a state title, a start time, a title and a description
 * into up to four text views, and can show the channel logo in an image view. setSchedule fills
 * the text at once. When the image view exists and is flagged visible, it also asks the channel
 * store for the channel list, and updateChannelLogo then finds the schedule's channel, builds an
 * image URL through the data manager and loads it with the Volley image loader. The view fields
 * stay null unless set elsewhere, so every use checks them first.
 */
package com.ralmevel.cloud.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.entity.Schedule;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.android.App;
import com.ralmevel.cloud.android.Initializer;
import com.ralmevel.cloud.android.impl.ChannelStoreProvider;
import com.ralmevel.cloud.datamanager.DataManager;
import com.ralmevel.cloud.utils.TimeUtils;

public class AbstractEPGView extends FrameLayout {

    private ChannelStoreProvider channelStoreProvider;

    protected ImageView imageView;
    protected TextView textView1;
    protected TextView textView2;
    protected TextView textView3;
    protected TextView textView4;

    @Nullable
    private String programStateTitle;
    @Nullable
    private Schedule schedule;

    private final ImageLoader imageLoader;
    private final DataManager dataManager;
    /**
     * Changed only through setImageViewVisible. It is false by default, so no logo is fetched
     * until a caller turns it on.
     */
    private boolean imageViewVisible;

    /**
     * Resource of the most recently requested logo. The image callback compares it by identity to
     * drop replies for an earlier schedule, and a null schedule clears it.
     */
    @Nullable
    private Resource imageResource;

    /**
     * All four constructors take the same three shared services from application-wide accessors,
     * so the view works both when built in code and when inflated from XML.
     */
    public AbstractEPGView(@NonNull Context context) {
        super(context);
        channelStoreProvider = Initializer.shared.getChannelStoreProvider();
        imageLoader = App.getImageLoader();
        dataManager = RalmevelApp.getDataManager();
    }

    public AbstractEPGView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        channelStoreProvider = Initializer.shared.getChannelStoreProvider();
        imageLoader = App.getImageLoader();
        dataManager = RalmevelApp.getDataManager();
    }

    public AbstractEPGView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        channelStoreProvider = Initializer.shared.getChannelStoreProvider();
        imageLoader = App.getImageLoader();
        dataManager = RalmevelApp.getDataManager();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbstractEPGView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        channelStoreProvider = Initializer.shared.getChannelStoreProvider();
        imageLoader = App.getImageLoader();
        dataManager = RalmevelApp.getDataManager();
    }

    /**
     * Only stored here. It reaches textView1 on the next non-null setSchedule call, so set it
     * before the schedule.
     */
    public void setProgramStateTitle(@Nullable String programStateTitle) {
        this.programStateTitle = programStateTitle;
    }

    @Nullable
    public String getProgramStateTitle() {
        return programStateTitle;
    }

    public boolean isImageViewVisible() {
        return imageViewVisible;
    }

    /**
     * Applies the flag right away when the image view exists. GONE rather than INVISIBLE means the
     * hidden view takes no layout space.
     */
    public void setImageViewVisible(boolean imageViewVisible) {
        this.imageViewVisible = imageViewVisible;
        if (imageView != null) {
            imageView.setVisibility(imageViewVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Runs from the channel store callback, possibly after the schedule or flag changed. So it
     * checks again and returns quietly if the image view, flag, schedule, matching channel or tile
     * resource is missing.
     */
    private void updateChannelLogo(Channel.ChannelsList channelsList) {
        if (imageView == null || !imageViewVisible || schedule == null) {
            return;
        }

        final Channel channel = channelsList.getChannelByEpgChannelId(schedule.getChannelID());
        if (channel == null) {
            return;
        }
        // Stored before the request so that a newer call can replace it. The local copy below is
        // what the callback compares against.
        imageResource = channel.getTilePictureResource();
        final Resource resource = imageResource;
        if (resource == null) {
            return;
        }

        String url = dataManager.getImageURL(resource, 180, 180, Resource.Scale.NONE);
        // Failed loads are ignored, so whatever bitmap the image view already shows stays in
        // place.
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // The result is posted to the view's handler so the bitmap is set on the UI
                // thread. When the view is detached, getHandler returns null and the result is
                // dropped.
                Handler handler = getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            // Volley may first answer with an empty container before the download
                            // ends, hence the null-bitmap check. The identity check skips
                            // superseded requests: schedule A asks for logo R1, schedule B then
                            // sets R2, and R1's late reply is ignored.
                            if (response.getBitmap() != null && imageResource == resource && imageView != null) {
                                imageView.setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                }
            }

            @Override public void onErrorResponse(VolleyError error) {
                // Do nothing for image loader errors
            }
        });

    }

    /**
     * A non-null schedule fills the text views and starts an asynchronous logo fetch. A null
     * schedule clears the image, the time, title and description, and forgets the pending logo
     * resource.
     */
    public void setSchedule(@Nullable Schedule schedule) {
        this.schedule = schedule;

        if (schedule != null) {
            if (textView1 != null) {
                textView1.setText(programStateTitle);
            }
            if (textView2 != null) {
                textView2.setText(TimeUtils.timeToString(schedule.start, TimeUtils.getCommonTimeFormatHoursMinutes()));
            }
            if (textView3 != null) {
                textView3.setText(schedule.title);
            }
            if (textView4 != null) {
                textView4.setText(schedule.description);
            }
            // The logo is fetched only if the image view exists and is flagged visible at this
            // moment. updateChannelLogo checks again once the list arrives.
            if (imageView != null && imageViewVisible) {
                channelStoreProvider.fetch(new ChannelStoreProvider.Completion() {
                    // A null list leaves the current image unchanged; the exception argument is
                    // not read.
                    @Override public void onSuccess(Channel.ChannelsList data, Exception exception) {
                        if (data != null) {
                            updateChannelLogo(data);
                        }
                    }
                });
            }
        } else {
            // Clearing this first makes any logo reply still in flight fail the identity check, so
            // it cannot repaint the cleared image.
            imageResource = null;
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            if (textView2 != null) {
                textView2.setText("");
            }
            if (textView3 != null) {
                textView3.setText("");
            }
            if (textView4 != null) {
                textView4.setText("");
            }

        }
    }

    @Nullable
    public Schedule getSchedule() {
        return schedule;
    }
}
