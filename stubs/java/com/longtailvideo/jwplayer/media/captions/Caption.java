// Stand-in for com.longtailvideo.jwplayer.media.captions.Caption of the JW Player Android SDK (not
// served by any registry): one caption track of the media.
package com.longtailvideo.jwplayer.media.captions;

import org.json.JSONException;
import org.json.JSONObject;

public class Caption implements com.longtailvideo.jwplayer.e.i {
    private String label;
    private CaptionType kind;
    private boolean isDefault;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKind(CaptionType kind) {
        this.kind = kind;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("label", label);
            json.put("kind", kind == null ? null : kind.name().toLowerCase());
            json.put("default", isDefault);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
