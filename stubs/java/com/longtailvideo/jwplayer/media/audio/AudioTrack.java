// Stand-in for com.longtailvideo.jwplayer.media.audio.AudioTrack of the JW Player Android SDK (not
// served by any registry): one audio track of the media.
package com.longtailvideo.jwplayer.media.audio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This stub offers only setters and toJson, with no getters for these fields, unlike the SDK's
 * AudioTrack.
 */
public class AudioTrack implements com.longtailvideo.jwplayer.e.i {
    private String name;
    private String language;
    private String groupId;
    private boolean defaultTrack;
    private boolean autoSelect;

    public void setName(String name) {
        this.name = name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setDefaultTrack(boolean defaultTrack) {
        this.defaultTrack = defaultTrack;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("language", language);
            json.put("groupid", groupId);
            json.put("defaulttrack", defaultTrack);
            json.put("autoselect", autoSelect);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
