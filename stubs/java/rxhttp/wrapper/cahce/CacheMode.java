// Stand-in for rxhttp (not served): the cache mode RxHttpPlugins.setCache takes.
package rxhttp.wrapper.cahce;

/**
 * rxhttp's CacheMode has further values, such as ONLY_CACHE.
 */
public enum CacheMode {
    /** Ask the network first; when the request fails, answer from the cached body of the same request. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
