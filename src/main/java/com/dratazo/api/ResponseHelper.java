/*
 * Reads the ApiResponse inside an HttpResult and treats a null result or a body of any other type
 * as a failure. In those cases isSuccess gives false, getResultCode gives 1, getHttpCode gives 0
 * for null, and message and data are null.
 */
package com.dratazo.api;

import com.dratazo.common.net.http.HttpResult;

public class ResponseHelper {
    /**
     * Only an ApiResponse body whose status is exactly 0 counts as success.
     */
    public static boolean isSuccess(HttpResult response) {
        if (response != null && response.body instanceof com.dratazo.model.ApiResponse) {
            return ((com.dratazo.model.ApiResponse) response.body).status == 0;
        }
        return false;
    }

    public static String getMessage(HttpResult response) {
        if (response != null && response.body instanceof com.dratazo.model.ApiResponse) {
            return ((com.dratazo.model.ApiResponse) response.body).msg;
        }
        return null;
    }

    public static Object getData(HttpResult response) {
        if (response == null) {
            return null;
        }
        if (response.body instanceof com.dratazo.model.ApiResponse) {
            return ((com.dratazo.model.ApiResponse) response.body).data;
        }
        return null;
    }

    public static int getHttpCode(HttpResult response) {
        int code = 0;
        if (response != null) {
            code = response.code;
        }
        return code;
    }

    public static int getResultCode(HttpResult response) {
        if (response != null && response.body instanceof com.dratazo.model.ApiResponse) {
            return ((com.dratazo.model.ApiResponse) response.body).status;
        }
        // 1 means no readable status, so a caller comparing the result with 0 sees a failure.
        return 1;

    }

}
