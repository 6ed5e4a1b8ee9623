/*
 * Builds the video, audio and caption track lists for one player and reports them to script code
 * as triggerEvent calls. The static a, b and c copy the formats of track types 0, 1 and 2 out of a
 * provider. The instance methods a(MediaFormat[]), b and c turn those formats into quality levels,
 * audio tracks and captions, store the selected index per type in i, and send the list plus the
 * selection through the bridge. a(int, int) later switches a track and reports the change. The
 * constants a, b and c (0, 1, 2) index both the provider's track types and i.
 */
package com.longtailvideo.jwplayer.c;

import com.google.android.exoplayer.MediaFormat;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevelFactory;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.captions.CaptionType;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class m {
    public static int d = -1;
    public static int a = 0;
    public static int b = 1;
    public static int c = 2;

    public boolean f;
    public LinkedList<QualityLevel> g;
    private LinkedList<AudioTrack> audioTracks;
    public LinkedList<Caption> h;
    /**
     * Selected track index per type, indexed by a, b and c; each entry starts as d (-1) until a
     * build method reads it from the provider.
     */
    public int[] i;
    /**
     * Set to true once a subtitle list has been sent.
     */
    public boolean j;
    public g e;
    private com.longtailvideo.jwplayer.core.g scriptBridge;
    private String playerId;

    public m(g formatProvider, com.longtailvideo.jwplayer.core.g scriptBridge, String playerId) {
        this.f = false;
        this.g = new LinkedList<>();
        this.audioTracks = new LinkedList<>();
        this.h = new LinkedList<>();
        this.i = new int[] {d, d, d};
        this.j = false;
        this.e = formatProvider;
        this.scriptBridge = scriptBridge;
        this.playerId = playerId;
    }

    /**
     * The provider's a(0) result sizes the array and each slot is filled with a(0, i); a count of
     * zero yields an empty array. b and c below do the same for types 1 and 2.
     */
    public static MediaFormat[] a(g formatProvider) {
        int count = formatProvider.a(0);
        MediaFormat[] formats = new MediaFormat[count];

        for (int i = 0; i < count; i++) {
            formats[i] = formatProvider.a(0, i);
        }

        return formats;
    }

    public static MediaFormat[] b(g formatProvider) {
        int count = formatProvider.a(1);
        MediaFormat[] formats = new MediaFormat[count];

        for (int i = 0; i < count; i++) {
            formats[i] = formatProvider.a(1, i);
        }

        return formats;
    }

    public static MediaFormat[] c(g formatProvider) {
        int count = formatProvider.a(2);
        MediaFormat[] formats = new MediaFormat[count];

        for (int i = 0; i < formats.length; i++) {
            formats[i] = formatProvider.a(2, i);
        }

        return formats;
    }

    /**
     * For video, level is a position in the sorted list g and is mapped to that entry's track
     * index; a level at or past the end is ignored. For audio, level is passed on as the track
     * index unchanged.
     */
    public final void a(int trackType, int level) {
        if (trackType == a && this.g.size() > level) {
            int index = this.g.get(level).getTrackIndex();
            this.e.b(0, index);
            this.i[a] = index;
            StringBuilder sb = new StringBuilder();
            // The event reports the list position, not the track index it maps to.
            sb.append("triggerEvent('qualityChanged', '").append(this.playerId).append("', ").append(a(this.g)).append(", ").append(level).append(");");
            this.scriptBridge.a(sb.toString());
        } else if (trackType == b) {
            this.e.b(1, level);
            this.i[b] = level;
            StringBuilder sb = new StringBuilder();
            sb.append("triggerEvent('audioTrackChange', '").append(this.playerId).append("', ").append(a(this.audioTracks)).append(", ").append(level).append(");");
            this.scriptBridge.a(sb.toString());
        } else if (trackType == c) {
            // Caption levels are one-based on the script side
            int index = level - 1;
            this.e.c(index);
            this.i[c] = index;
            StringBuilder sb = new StringBuilder();
            sb.append("triggerEvent('subtitlesTrackChanged', '").append(this.playerId).append("', ").append(a(this.h)).append(", ").append(index + 1).append(");");
            this.scriptBridge.a(sb.toString());
        }
    }

    /**
     * Builds quality levels. An adaptive format becomes the auto level with track index 0.
     * Otherwise a numeric trackId gets a plain level when it equals the format's position (before
     * any adaptive format) or is at most formats.length (after one); other ids keep the id as a
     * label. Example: with no adaptive format, trackId "2" at position 2 is plain, but "5" there
     * is labelled "5".
     */
    public final void a(MediaFormat[] formats) {
        QualityLevel qualityLevel;
        boolean hasAdaptive = false;
        this.i[a] = this.e.b(a);
        for (int i = 0; i < formats.length; i++) {
            MediaFormat format = formats[i];
            if (format.adaptive) {
                qualityLevel = QualityLevelFactory.constructAutoQualityLevel();
                qualityLevel.setTrackIndex(0);
                this.g.add(qualityLevel);
                hasAdaptive = true;
            } else {
                try {
                    int id = Integer.parseInt(format.trackId);
                    if ((!hasAdaptive && id == i) || (hasAdaptive && id <= formats.length)) {
                        qualityLevel = QualityLevelFactory.constructSimpleQualityLevel(format.width, format.height, format.bitrate);
                    } else {
                        qualityLevel = QualityLevelFactory.constructSimpleQualityLevelLabel(format.width, format.height, format.bitrate, format.trackId);
                    }
                } catch (NumberFormatException e) {
                    // Non-numeric ids beginning with "video/" get a plain level; any other id
                    // becomes the label.
                    if (format.trackId.startsWith("video/")) {
                        qualityLevel = QualityLevelFactory.constructSimpleQualityLevel(format.width, format.height, format.bitrate);
                    } else {
                        qualityLevel = QualityLevelFactory.constructSimpleQualityLevelLabel(format.width, format.height, format.bitrate, format.trackId);
                    }
                }
                qualityLevel.setTrackIndex(i);
                this.g.add(qualityLevel);
            }
        }
        // Sorting then reversing puts the entries in the reverse of QualityLevel's natural order.
        Collections.sort(this.g);
        Collections.reverse(this.g);
        // Sorting moves the entries, so the selection is found by track index and its new position
        // is reported. If no entry matches, no event is sent.
        for (int i = 0; i < this.g.size(); i++) {
            if (this.g.get(i).getTrackIndex() == this.i[a]) {
                StringBuilder sb = new StringBuilder();
                sb.append("triggerEvent('qualityLevels', '").append(this.playerId).append("', ").append(a(this.g)).append(", ").append(i).append(");");
                this.scriptBridge.a(sb.toString());
                return;
            }
        }
    }

    /**
     * Only the format at the selected position is marked as default. The group ID drops "audio/"
     * from the MIME type, so "audio/mp4a-latm" becomes "mp4a-latm". The event sends the zero-based
     * selected index.
     */
    public final void b(MediaFormat[] formats) {
        this.i[b] = this.e.b(1);
        for (int i = 0; i < formats.length; i++) {
            AudioTrack track = new AudioTrack();
            MediaFormat format = formats[i];
            track.setDefaultTrack(i == this.i[b]);
            track.setLanguage(format.language);
            track.setGroupId(format.mimeType.replace("audio/", ""));
            track.setName(format.trackId);
            track.setAutoSelect(true);
            this.audioTracks.add(track);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("triggerEvent('audioTracks', '").append(this.playerId).append("', ").append(a(this.audioTracks)).append(", ").append(this.i[b]).append(");");
        this.scriptBridge.a(sb.toString());
    }

    public final void c(MediaFormat[] formats) {
        this.i[c] = this.e.b(2);
        int i = 0;
        while (i < formats.length) {
            Caption track = new Caption();
            MediaFormat format = formats[i];
            track.setDefault(i == this.i[c]);
            track.setKind(CaptionType.CAPTIONS);
            track.setLabel(format.trackId);
            this.h.add(track);
            i++;
        }
        // A list of two or more captions is announced with its selection. Otherwise the provider's
        // b is called with (2, 0) and no event is sent, so j stays false.
        if (this.h.size() > 1) {
            a(this.h, this.i[c]);
        } else {
            this.e.b(c, 0);
        }
    }

    /**
     * Each JSON entry gets an _id of "track" plus its position, and an entry that is not a JSON
     * object is skipped silently. The selection is sent one-based, so -1 becomes 0.
     */
    public final void a(List<Caption> list, int selectedIndex) {
        this.j = true;
        JSONArray jsonArray = a(list);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonArray.getJSONObject(i).put("_id", "track" + i);
            } catch (JSONException ignored) {
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("triggerEvent('subtitlesTracks', '").append(this.playerId).append("', ").append(jsonArray).append(", ").append(selectedIndex + 1).append(");");
        this.scriptBridge.a(sb.toString());
    }

    /**
     * Collects each element's toJson result in list order.
     */
    private static JSONArray a(List<? extends com.longtailvideo.jwplayer.e.i> list) {
        JSONArray jsonArray = new JSONArray();
        for (com.longtailvideo.jwplayer.e.i item : list) {
            jsonArray.put(item.toJson());
        }
        return jsonArray;
    }
}
