/* Stand-in for the memory cache under its short name: Universal Image Loader's LruMemoryCache. */
package com.a.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class c extends LruMemoryCache {
    public c(int maxSizeBytes) {
        super(maxSizeBytes);
    }
}
