/*
 * Checks how RetryableCallback turns Retrofit responses into results without any network.
 * Hand-built responses are passed straight to onResponse, and anonymous subclasses capture what
 * reaches onAKFailure or onFinalResponse in one-element arrays. An error response whose JSON holds
 * an "exception" object becomes an AKException carrying its message, its status code and the HTTP
 * code. A success body parsed by Gson's converter reaches onFinalResponse with its "result" list
 * intact.
 */
package com.dorvaren.asked.network;

import com.dorvaren.asked.dto.common.ImageDTO;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RetryableCallbackTest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Test
    public void errorBodyBecomesAKException() {
        // The array lets the anonymous subclass hand the exception back, since it can only capture
        // effectively final locals.
        final AKException[] received = new AKException[1];
        // Both constructor arguments are null, and onResponse is later called with a null Call.
        RetryableCallback<RetroResponse<Boolean>> callback = new RetryableCallback<RetroResponse<Boolean>>(null, null) {
            @Override
            public void onAKFailure(AKException exception) {
                received[0] = exception;
            }
        };

        // An HTTP 409 body with message "x" and statusCode 5 is expected to yield exactly those
        // three values on the exception.
        callback.onResponse(null, Response.<RetroResponse<Boolean>>error(409,
                ResponseBody.create(JSON, "{\"exception\": {\"message\":\"x\",\"statusCode\":5}}")));

        assertNotNull(received[0]);
        assertEquals("x", received[0].getMessage());
        assertEquals(5, received[0].getStatusCode());
        assertEquals(409, received[0].getHttpCode());
        assertTrue(received[0].isAskedError());
        // An exception built with status code 0 and HTTP 500 reports isAskedError false, in
        // contrast to the 5/409 one above.
        assertFalse(new AKException("y", 0, 500).isAskedError());
    }

    @Test
    public void successBodyIsUnwrappedFromResult() throws Exception {
        // Retrofit is built only to obtain the Gson response converter; no call is made, so the
        // base URL is never contacted.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson builds
        // a list of ImageDTO inside the RetroResponse rather than untyped maps.
        Converter<ResponseBody, RetroResponse<List<ImageDTO>>> converter = retrofit.responseBodyConverter(
                new TypeToken<RetroResponse<List<ImageDTO>>>() {}.getType(), new Annotation[0]);
        RetroResponse<List<ImageDTO>> body = converter.convert(
                ResponseBody.create(JSON, "{\"result\": [{\"id\": 3, \"imageURL\": \"a/b.jpg\"}]}"));

        final List<?>[] received = new List<?>[1];
        RetryableCallback<RetroResponse<List<ImageDTO>>> callback = new RetryableCallback<RetroResponse<List<ImageDTO>>>(null, null) {
            @Override
            public void onFinalResponse(Call<RetroResponse<List<ImageDTO>>> call, Response<RetroResponse<List<ImageDTO>>> response) {
                received[0] = response.body().getResult();
            }
        };
        callback.onResponse(null, Response.success(body));

        List<?> images = received[0];
        assertEquals(1, images.size());
        // The parsed element equals an ImageDTO made from id 3 alone, and its imageURL is checked
        // separately.
        assertEquals(new ImageDTO(3L), images.get(0));
        assertEquals("a/b.jpg", ((ImageDTO) images.get(0)).getImageURL());
    }
}
