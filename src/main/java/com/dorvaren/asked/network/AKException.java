package com.dorvaren.asked.network;

/**
 * 서버가 오류 본문 {"exception": {"message", "statusCode"}} 으로 내려준 오류.
 */
public class AKException extends Exception {

    private static final long serialVersionUID = 6155436226712093613L;

    /** 서버가 정의한 오류 코드 */
    private final int statusCode;

    /** 응답의 HTTP 상태 코드 */
    private final int httpCode;

    public AKException(String message, int statusCode, int httpCode) {
        super(message);
        this.statusCode = statusCode;
        this.httpCode = httpCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    /**
     * True when the server raised the error with its own code (a positive statusCode), so the
     * message is meant to be shown to the user.
     */
    public boolean isAskedError() {
        return statusCode > 0;
    }
}
