/*
 * Declares the Retrofit HTTP endpoints the order screens call, each returning a Call that the
 * caller runs with enqueue. GET methods put the id in the URL path or a bbox query parameter. POST
 * methods serialize their argument as the JSON request body. OrderFragment gets its instance from
 * Controller.getApi().
 */
package ru.norvilio.norvilio.order;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NorvilioApi {
    @GET("shop/appmenu/{id}")
    Call<ArrayList<CafeMenu>> getMenu(@Path("id") String id);

    @GET("shop/app/{id}")
    Call<Cafe> getCafe(@Path("id") String id);

    @GET("shop/app/")
    Call<ArrayList<MapPoint>> getCafeList(@Query("bbox") String bbox);

    @POST("order/in/")
    Call<OrderAnswer> sendOrder(@Body OrderSend post);

    @POST("order/codesms/")
    Call<RegAnswer> sendSms(@Body CodeSend post);

    @POST("order/reg/")
    Call<RegAnswer> regUser(@Body User post);

    @POST("order/vote/")
    Call<Chut> sendVote(@Body Chut post);

    @POST("order/chut/")
    Call<ChutAnswer> sendPost(@Body Chut post);

    @POST("hook/code/")
    Call<RegAnswer> sendCode(@Body CodeSend post);

    @POST("order/del/")
    Call<DeleteOrder> delOrder(@Body DeleteOrder post);
}
