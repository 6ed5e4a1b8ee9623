/*
 * Carries a single source string, with a nested Response that pairs an integer code with that
 * payload.
 */
package com.galleza.ralmevel.api.entity.external;

public class MegogoVODResponse {

    public String src;

    public static class Response {
        public int code;
        public MegogoVODResponse data;
    }
}
