// Stand-in for com.longtailvideo.jwplayer.media.adaptive.QualityLevelFactory of the JW Player
// Android SDK (not served by any registry): makes the automatic level and levels from a format's
// size and bitrate, labelled by height unless a label is given.
package com.longtailvideo.jwplayer.media.adaptive;

public class QualityLevelFactory {
    public static QualityLevel constructAutoQualityLevel() {
        return new QualityLevel(true, 0, 0, 0, "Auto");
    }

    public static QualityLevel constructSimpleQualityLevel(int width, int height, int bitrate) {
        return new QualityLevel(false, width, height, bitrate, height + "p");
    }

    public static QualityLevel constructSimpleQualityLevelLabel(int width, int height, int bitrate, String label) {
        return new QualityLevel(false, width, height, bitrate, label);
    }
}
