package com.dorvaren.asked.network;

import com.google.gson.annotations.SerializedName;

/**
 * 서버 응답 공통 봉투. 본문 {"result": ...} 의 result 값을 Gson 변환기가 T 로 읽는다.
 *
 * @param <T> result 의 타입
 */
public class RetroResponse<T> {

    /**
     * Null when the body has no "result" key or sends null.
     */
    @SerializedName("result")
    private T result;

    public T getResult() {
        return result;
    }
}
