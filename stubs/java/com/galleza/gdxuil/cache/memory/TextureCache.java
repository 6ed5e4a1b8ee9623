// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.cache.memory;

import com.badlogic.gdx.graphics.Texture;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Textures by key, least recently used dropped first once their estimated size (4 bytes a
 * pixel) passes the budget. A dropped texture is not disposed: actors may still draw it.
 */
public class TextureCache {
    private final LinkedHashMap<String, Texture> map = new LinkedHashMap<String, Texture>(16, 0.75f, true);
    private long limitBytes;
    private long sizeBytes;

    public synchronized void setLimit(long bytes) {
        limitBytes = bytes;
        trim();
    }

    public synchronized Texture get(String key) {
        return map.get(key);
    }

    public synchronized void put(String key, Texture texture) {
        Texture previous = map.put(key, texture);
        if (previous != null) {
            sizeBytes -= sizeOf(previous);
        }
        sizeBytes += sizeOf(texture);
        trim();
    }

    private void trim() {
        Iterator<Map.Entry<String, Texture>> it = map.entrySet().iterator();
        while (limitBytes > 0 && sizeBytes > limitBytes && map.size() > 1 && it.hasNext()) {
            sizeBytes -= sizeOf(it.next().getValue());
            it.remove();
        }
    }

    private static long sizeOf(Texture texture) {
        return (long) texture.getWidth() * texture.getHeight() * 4;
    }
}
