/*
 * Callback that maps a DispatchRequest to a ResolvedUrl when a dispatch URL must be re-resolved.
 */
package com.renvozo.chaos.dispatch;

import com.renvozo.chaos.dispatch.model.DispatchRequest;

/**
 * 服务器的重定向
 */

public interface UrlResolver {
    ResolvedUrl resolve(DispatchRequest request);
}
