/*
 * Describes one network request and builds it. QueryBuilder gathers the url, path segments,
 * headers, body parameters and URL parameters through chained setters. build() then joins the
 * segments, appends the encoded query string, copies the headers and converts the body parameters
 * into a fresh Query. Query carries these as public fields for whatever sends it, and toString
 * gives a short form for logs.
 */
package com.galleza.ralmevel.api.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A built request. equals stays identity (callers key maps by the instance), while hashCode is
 * computed from id, method, url and params, so two builds of one builder hash alike.
 */
public class Query {

    /**
     * method stays 0 when it is never set; only POST is special-cased in toString.
     */
    public static final int GET = 1;
    public static final int POST = 2;

    public int id;
    public Object tag;
    public String url;
    public int method;
    public Map<String, String> headers;
    public Map<String, Object> params;
    public int bodyParams;
    public Class<?> responseClass;
    public boolean isSilent;
    public boolean allowRetry;
    public int timeout;
    public int ttl;

    /**
     * Uses the 31-multiplier scheme over id, method, url and params; tag, headers, timeout and the
     * other fields are left out, so queries that differ only in them hash alike.
     */
    @Override
    public int hashCode() {
        int h = id;
        h = 31 * h + method;
        h = 31 * h + (url == null ? 0 : url.hashCode());
        h = 31 * h + (params == null ? 0 : params.hashCode());
        return h;
    }

    @Override
    public String toString() {
        // Any method other than POST, including an unset 0, prints as GET.
        return "Query{id=" + id + ", method=" + (method == POST ? "POST" : "GET") + ", url=" + url
                + ", params=" + params + "}";
    }

    public static class QueryBuilder {
        private int id;
        private Object tag;
        private String url;
        private final List<String> paths = new ArrayList<String>();
        private int method;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private final Map<String, Object> params = new LinkedHashMap<String, Object>();
        private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
        private String rawUrlParams;
        private int bodyParams;
        private Class<?> responseClass;
        private boolean silent;
        private boolean allowRetry;
        private int timeout;
        private int ttl;
        private boolean sendLangHeader = true;

        public QueryBuilder id(int id) {
            this.id = id;
            return this;
        }

        public QueryBuilder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Appends a segment; segments are joined with exactly one '/', nothing is encoded.
         */
        public QueryBuilder path(String path) {
            paths.add(path);
            return this;
        }

        public QueryBuilder method(int method) {
            this.method = method;
            return this;
        }

        public QueryBuilder bodyParam(String name, Object value) {
            params.put(name, value);
            return this;
        }

        /**
         * A null value is skipped.
         */
        public QueryBuilder urlParam(String name, String value) {
            if (value != null) {
                urlParams.put(name, value);
            }
            return this;
        }

        /**
         * An already encoded query string ("a=1&b=2"), put before the urlParam pairs.
         */
        public QueryBuilder rawUrlParams(String query) {
            this.rawUrlParams = query;
            return this;
        }

        /**
         * Sends params as a JSON body instead of a form.
         */
        public QueryBuilder jsonBody() {
            // build() keys on the value 1: with it, body values keep their types and nulls;
            // otherwise they are turned into strings.
            this.bodyParams = 1;
            return this;
        }

        public QueryBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public QueryBuilder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public QueryBuilder allowRetry(boolean allowRetry) {
            this.allowRetry = allowRetry;
            return this;
        }

        public QueryBuilder ttl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public QueryBuilder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public QueryBuilder responseClass(Class<?> responseClass) {
            this.responseClass = responseClass;
            return this;
        }

        /**
         * Fills responseClass only when none is set, so an explicit responseClass() wins whichever
         * is called first.
         */
        public QueryBuilder setupResponseIfNotExist(Class<?> responseClass) {
            if (this.responseClass == null) {
                this.responseClass = responseClass;
            }
            return this;
        }

        public QueryBuilder headerXAuth(String token) {
            // Replaces any earlier token under the same header name.
            headers.put("X-Auth-Token", token);
            return this;
        }

        public QueryBuilder headerLangIfNotExists(String lang) {
            // The first language set stays; later calls do not override it.
            if (!headers.containsKey("Accept-Language")) {
                headers.put("Accept-Language", lang);
            }
            return this;
        }

        public boolean isSendLangHeader() {
            return sendLangHeader;
        }

        /**
         * Builds a new Query each call; the builder is left as it was.
         */
        public Query build() {
            Query q = new Query();
            q.id = id;
            q.tag = tag;
            q.method = method;
            q.bodyParams = bodyParams;
            q.responseClass = responseClass;
            q.isSilent = silent;
            q.allowRetry = allowRetry;
            q.timeout = timeout;
            q.ttl = ttl;
            // Copies the headers so later builder calls do not change this Query; with no headers
            // the field is null rather than an empty map.
            q.headers = headers.isEmpty() ? null : new LinkedHashMap<String, String>(headers);

            // With a null url, the first non-empty segment starts the result as it is, leading
            // slashes kept.
            String full = url == null ? "" : url;
            for (String p : paths) {
                if (p == null || p.isEmpty()) {
                    continue;
                }
                if (full.isEmpty()) {
                    full = p;
                } else {
                    full = stripEnd(full) + "/" + stripStart(p);
                }
            }
            StringBuilder query = new StringBuilder();
            // Raw parameters come first and are not encoded; each urlParam value is UTF-8 form
            // encoded, keys are not. Example: raw "a=1" and q="x y" give "a=1&q=x+y".
            if (rawUrlParams != null && !rawUrlParams.isEmpty()) {
                query.append(rawUrlParams);
            }
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(e.getKey()).append('=').append(encode(e.getValue()));
            }
            if (query.length() > 0) {
                // Uses '&' when the url or a path segment already holds a '?', else '?'; an empty
                // query string adds nothing.
                full += (full.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            q.url = full;

            // With no body params, q.params stays null.
            if (!params.isEmpty()) {
                Map<String, Object> p = new LinkedHashMap<String, Object>();
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    // For JSON bodies, values and nulls pass through; for forms, null values are
                    // dropped and the others become String.valueOf, so 5 becomes "5".
                    if (bodyParams == 1) {
                        p.put(e.getKey(), e.getValue());
                    } else if (e.getValue() != null) {
                        // Volley form encoding takes strings only.
                        p.put(e.getKey(), String.valueOf(e.getValue()));
                    }
                }
                q.params = p;
            }
            return q;
        }

        /**
         * Drops every trailing '/': "a//" gives "a" and "/" gives "".
         */
        private static String stripEnd(String s) {
            int end = s.length();
            while (end > 0 && s.charAt(end - 1) == '/') {
                end--;
            }
            return s.substring(0, end);
        }

        /**
         * Drops every leading '/': "//v1" gives "v1".
         */
        private static String stripStart(String s) {
            int start = 0;
            while (start < s.length() && s.charAt(start) == '/') {
                start++;
            }
            return s.substring(start);
        }

        private static String encode(String value) {
            // UTF-8 is a charset every Java platform must support, so the wrapped exception is not
            // expected to occur.
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
