// Stands in for the maker's base library (com.baseproject.network): an asynchronous HTTP request.
package com.baseproject.network;

public interface IHttpRequest<T> {

    /** Answers through callBack on the main thread; the body is parsed into clazz (null or String: the raw text). */
    void request(HttpIntent intent, IHttpRequestCallBack<T> callBack, Class<T> clazz);

    /** useCache asks for a stored answer; no stored answers are kept, so the request always goes out. */
    void request(HttpIntent intent, IHttpRequestCallBack<T> callBack, boolean useCache, Class<T> clazz);

    /** The body is kept as text only. */
    void request(HttpIntent intent, IHttpRequestCallBack<T> callBack);

    /** On by default: a GET sends the last ETag of its URL and a 304 reuses the body kept with it. */
    void setUseEtagCache(boolean useEtagCache);

    /** No callback comes after this. */
    void cancel();

    interface IHttpRequestCallBack<T> {
        void onSuccess(HttpRequestManager<T> httpRequestManager);

        void onFailed(String msg);
    }
}
