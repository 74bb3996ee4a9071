/*
 * Declares the HTTP calls to the offer, survey and claim service as a Retrofit interface, so a
 * Retrofit instance generates the implementation. Annotated relative paths resolve against that
 * instance's base URL. Most calls pass the api_key and api_secret credentials as query parameters,
 * plus a sub_id where a user is involved. Each method returns a Call that sends nothing until it
 * is executed or enqueued, and the instance's converter turns the response body into the declared
 * entity type.
 */
package com.ixtarel.sdk.network;

import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimResponse;
import com.ixtarel.sdk.entities.ExternalIpResponse;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.sdk.entities.IxtarelPendingClaim;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.sdk.entities.IxtarelSurveysProvider;
import com.ixtarel.sdk.entities.IxtarelUser;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IxtarelApiClient {

    /**
     * The device's operating system is sent under the query name og. Retrofit leaves out any query
     * parameter whose value is null, so optional filters such as age or category can be passed as
     * null.
     */
    @GET("offers")
    Call<IxtarelOffer[]> getOffers(@Query("api_key") String apiKey,
                                  @Query("api_secret") String apiSecret,
                                  @Query("sub_id") String subId,
                                  @Query("age") String age,
                                  @Query("category") String category,
                                  @Query("ip") String ip,
                                  @Query("device") String device,
                                  @Query("og") String os);

    @GET
    Call<ExternalIpResponse> getExternalIp(@Url String baseUrl);

    /**
     * Sends each map entry as a form field in a POST to the given full address, and Retrofit
     * rejects null keys or values in the map. A String return needs a converter that can produce
     * plain strings.
     */
    @POST
    @FormUrlEncoded
    Call<String> sendSurveyProfileAnswers(@Url String baseUrl,
                                                  @FieldMap Map<String, String> answers);

    // Surveys

    @GET("surveys/users")
    Call<IxtarelUser> getUserInfo(@Query("api_key") String apiKey,
                                  @Query("api_secret") String apiSecret,
                                  @Query("sub_id") String subId);

    /**
     * Needs only the credentials, and no sub_id is sent.
     */
    @GET("surveys/prv/list")
    Call<IxtarelSurveysProvider[]> getSurveysProviders(@Query("api_key") String apiKey,
                                                       @Query("api_secret") String apiSecret);

    /**
     * Uses the same query as getSurveys plus provider_key, which narrows the list to one provider.
     * The boolean is_mobile is sent as true or false.
     */
    @GET("surveys/prv")
    Call<IxtarelSurvey[]> getSurveysByProvider(@Query("api_key") String apiKey,
                                               @Query("api_secret") String apiSecret,
                                               @Query("provider_key") String providerKey,
                                               @Query("sub_id") String subId,
                                               @Query("ip") String ip,
                                               @Query("is_mobile") boolean mobile,
                                               @Query("og") String os);

    @GET("surveys")
    Call<IxtarelSurvey[]> getSurveys(@Query("api_key") String apiKey,
                                     @Query("api_secret") String apiSecret,
                                     @Query("sub_id") String subId,
                                     @Query("ip") String ip,
                                     @Query("is_mobile") boolean mobile,
                                     @Query("og") String os);

    /**
     * The three claims lookups take identical parameters and differ only in path: clicks, pending
     * and credited.
     */
    @GET("claims/clicks")
    Call<IxtarelClick[]> getClicks(@Query("api_key") String apiKey,
                                   @Query("api_secret") String apiSecret,
                                   @Query("sub_id") String subId);

    @GET("claims/pending")
    Call<IxtarelPendingClaim[]> getPendingClaims(@Query("api_key") String apiKey,
                                                 @Query("api_secret") String apiSecret,
                                                 @Query("sub_id") String subId);

    @GET("claims/credited")
    Call<IxtarelClaim[]> getClaims(@Query("api_key") String apiKey,
                                   @Query("api_secret") String apiSecret,
                                   @Query("sub_id") String subId);

    /**
     * Credentials and sub_id travel in the query string, while the converter serializes the
     * ClaimForm into the request body.
     */
    @POST("claims")
    Call<ClaimResponse> sendClaim(@Query("api_key") String apiKey,
                                  @Query("api_secret") String apiSecret,
                                  @Query("sub_id") String subId,
                                  @Body ClaimForm claimForm);
}
