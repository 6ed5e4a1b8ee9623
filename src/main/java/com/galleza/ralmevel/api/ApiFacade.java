/*
 * Process-wide singleton that builds queries and hands them to a pluggable ApiInterface
 * implementation. Before dispatch it adds the auth token and, when requested, a language header.
 * The token, implementation, websocket factory, load observable and logger are all set through
 * setters and shared by every caller. setImpl must be called before any request, cache or observer
 * method, because these delegate to impl without a null check.
 */
package com.galleza.ralmevel.api;

import com.galleza.localization.LF;
import com.galleza.localization.LocalizationFacade;
import com.galleza.ralmevel.api.impl.ApiInterface;
import com.galleza.ralmevel.api.impl.LoadObservable;
import com.galleza.ralmevel.api.query.Query;
import com.galleza.ralmevel.api.websocket.IWebSocket;
import com.galleza.ralmevel.api.websocket.IWebSocketFactory;
import com.badlogic.gdx.Gdx;

import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class ApiFacade {
    private static final String TAG = ApiFacade.class.getSimpleName();

    private final LocalizationFacade localizationFacade = LocalizationFacade.defaultLocalizationFacade();

    private Logger logger;
    private String token;
    private ApiInterface impl;
    private IWebSocketFactory webSocketFactory;
    private LoadObservable loadObservable;

    /**
     * Shortcut for a request whose response class is String.
     */
    public Query lighthouseRequest(Query.QueryBuilder query) {
        return lighthouseRequest(query, String.class);
    }

    public boolean isAuth() {
        // A null or empty token counts as not authenticated, so no auth header is added.
        return !StringUtils.isEmpty(token);
    }

    public void resetRequestCache() {
        impl.clearCache();
    }

    public IWebSocketFactory getWebSocketFactory() {
        return webSocketFactory;
    }

    public void setWebSocketFactory(IWebSocketFactory webSocketFactory) {
        this.webSocketFactory = webSocketFactory;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Created lazily and only on the lighthouseRequest2 path, so a logger passed to setLogger
     * beforehand takes precedence.
     */
    private void ensureLogger(){
        if (logger == null) {
            logger = new GdxLogger();
        }
    }


    /**
     * Returns null when no factory is set. Otherwise the token header is added before build(), so
     * it becomes part of the query given to the socket.
     */
    public IWebSocket createWebSocket(Query.QueryBuilder queryBuilder) {
        if (webSocketFactory == null) {
            return null;
        }
        if (!StringUtils.isEmpty(token)) {
            queryBuilder.headerXAuth(token);
        }
        Query finalQuery = queryBuilder.build();
        IWebSocket webSocket = webSocketFactory.createWebSocket();
        webSocket.setQuery(finalQuery);
        return webSocket;
    }


    /**
     * Set implementation for api facade.
     *
     * @param impl api implementation
     */
    public void setImpl(ApiInterface impl) {
        this.impl = impl;
    }

    public ApiInterface getImpl() {
        return impl;
    }

    public void setLoadObservable(LoadObservable loadObservable) {
        this.loadObservable = loadObservable;
    }

    public LoadObservable getLoadObservable() {
        return loadObservable;
    }

    public void register(Observer observer) {
        impl.register(observer);
    }

    public void registerLoadObservable(Observer observer) {
        // Requires setLoadObservable to have been called first.
        loadObservable.register(observer);
    }

    public void unregister(Observer observer) {
        impl.unregister(observer);
    }

    public void unregisterAll() {
        impl.unregisterAll();
    }

    public void cancelAllRequest() {
        impl.cancelAllRequest();
    }

    /**
     * Holder idiom: the instance is created on first access to instance() or api(), and class
     * loading makes that creation thread-safe.
     */
    private static class ApiFacadeHolder {
        static ApiFacade instance = new ApiFacade();
    }

    public static ApiFacade instance() {
        return ApiFacadeHolder.instance;
    }

    public static ApiFacade api() {
        return ApiFacadeHolder.instance;
    }

    /**
     * The steps run in order: auth header, then the language header from LF.header() only if the
     * builder asks for it and none is present, then String as the default response class. The
     * built query is logged before it is dispatched and is returned so callers can match responses
     * to it.
     */
    public Query lighthouseRequest2(Query.QueryBuilder queryBuilder) {
        if (!StringUtils.isEmpty(token)) {
            queryBuilder.headerXAuth(token);
        }
        if (queryBuilder.isSendLangHeader()) {
            queryBuilder.headerLangIfNotExists(LF.header());
        }
        Query finalQuery = queryBuilder.setupResponseIfNotExist(String.class).build();
        ensureLogger();
        logger.log(finalQuery);
        impl.request(finalQuery);
        return finalQuery;
    }

    public Query lighthouseRequest(Query.QueryBuilder queryBuilder, Class<?> clazz) {
        // The explicit class is set first, so setupResponseIfNotExist in lighthouseRequest2 leaves
        // it unchanged.
        return lighthouseRequest2(queryBuilder.responseClass(clazz));
    }

    /**
     * Unlike lighthouseRequest2, this adds no language header, skips logging, and marks the built
     * query silent before dispatch.
     */
    public Query lighthouseRequestSilent(Query.QueryBuilder queryBuilder, Class<?> clazz) {
        if (!StringUtils.isEmpty(token)) {
            queryBuilder.headerXAuth(token);
        }
        Query finalQuery = queryBuilder.responseClass(clazz).build();
        finalQuery.isSilent = true;
        impl.request(finalQuery);
        return finalQuery;
    }


    /**
     * Creates external request.
     * Request without token
     *
     * @param queryBuilder
     * @return query object
     */
    public Query externalRequest(Query.QueryBuilder queryBuilder) {
        Query finalQuery = queryBuilder.build();
        if (finalQuery.responseClass == null) {
            finalQuery.responseClass = String.class;
        }

        impl.request(finalQuery);

        return finalQuery;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Identity check against the singleton's current implementation, so observers can tell which
     * notifications come from it.
     */
    public static boolean isSender(Object sender) {
        return sender == instance().impl;
    }

    public interface Logger {
        void log(Query query);
    }

    private static class GdxLogger implements Logger {

        @Override
        public void log(Query query) {
            // Logging is skipped when no libGDX application is running, since Gdx.app is then
            // null.
            if (Gdx.app != null) {
                Gdx.app.log(TAG, query.toString());
            }
        }
    }

}
