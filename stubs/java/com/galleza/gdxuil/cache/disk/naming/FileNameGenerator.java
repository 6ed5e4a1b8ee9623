// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.cache.disk.naming;

/**
 * Names the disk-cache file of an image URL.
 */
public interface FileNameGenerator {
    String generate(String imageUri);
}
