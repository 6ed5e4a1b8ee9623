// Stand-in for com.longtailvideo.jwplayer.media.adaptive.QualityLevel of the JW Player Android SDK
// (not served by any registry): one selectable video quality. Levels order by bitrate, the
// automatic level above all others.
package com.longtailvideo.jwplayer.media.adaptive;

import org.json.JSONException;
import org.json.JSONObject;

public class QualityLevel implements Comparable<QualityLevel>, com.longtailvideo.jwplayer.e.i {
    final boolean auto;
    final int width;
    final int height;
    final int bitrate;
    final String label;
    private int trackIndex;

    QualityLevel(boolean auto, int width, int height, int bitrate, String label) {
        this.auto = auto;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.label = label;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public int compareTo(QualityLevel other) {
        if (auto != other.auto) {
            return auto ? 1 : -1;
        }
        return Integer.compare(bitrate, other.bitrate);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("label", label);
            json.put("width", width);
            json.put("height", height);
            json.put("bitrate", bitrate);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
