package com.elradex.baseutil.base.http;

import java.util.Map;

/**
 * The query parameters of a request.
 */
public interface IReqParam {
    Map<String, Object> getParams();
}
