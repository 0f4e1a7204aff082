package com.dorvaren.asked.stub;

/**
 * An error that the stand-in server answers as a non-2xx status with the body
 * {"exception": {"message": ..., "statusCode": ...}}, the form RetryableCallback reads.
 */
public class ApiException extends RuntimeException {

    public static final String ACCESS_DENIED = "AccessDenied";

    final int statusCode;
    final int httpCode;

    public ApiException(String message, int statusCode, int httpCode) {
        super(message);
        this.statusCode = statusCode;
        this.httpCode = httpCode;
    }

    /** A refused request of the app's own rules (HTTP 400). */
    public ApiException(String message, int statusCode) {
        this(message, statusCode, 400);
    }

    public static ApiException accessDenied() {
        return new ApiException(ACCESS_DENIED, 401, 403);
    }

    public static ApiException notFound(String what) {
        return new ApiException(what + " not found", 404, 404);
    }
}
