// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.cache.disk.naming;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File name = lower-case hex MD5 of the URL.
 */
public class Md5FileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(imageUri.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
