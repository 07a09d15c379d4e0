/*
 * Declares the app's HTTP endpoints as a Retrofit interface, and each method returns a Call that
 * sends nothing until it is executed or enqueued. Paths are relative to the base URL of whichever
 * Retrofit instance creates this interface, and the Gson-annotated model classes are the decoded
 * bodies. Listing endpoints take page, rand and sort as strings and return VideoListResponse. Form
 * posts send @Field values, and multipart posts take a map from part name to RequestBody.
 */
package com.teltelin.lyricalsadvideostatus.api;

import com.teltelin.lyricalsadvideostatus.model.AppConfig;
import com.teltelin.lyricalsadvideostatus.model.Category;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.model.VideoListResponse;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

public interface ApiService {

    @GET("ask")
    Call<VideoListResponse> getAsk(
            @Query("token") String token
    );

    /**
     * The "." path posts to the base URL itself, form-encoded with a single target field, and the
     * reply is decoded as a JSON array of AppConfig.
     */
    @FormUrlEncoded
    @POST(".")
    Call<List<AppConfig>> postTarget(@Field("target") String target);

    @GET("category")
    Call<List<Category>> getCategories();

    @GET("category/{cat}")
    Call<VideoListResponse> getCategoryVideos(@Path("cat") String sortId,
                                              @Query("page") String page,
                                              @Query("rand") String rand,
                                              @Query("sort") String sort);

    /**
     * Path values are URL-encoded, so a slash inside an id becomes %2F instead of an extra path
     * segment.
     */
    @GET("category/{cid}/{vid}")
    Call<List<Video>> getCategoryItem(@Path("cid") String categoryId,
                                                @Path("vid") String videoId);

    @FormUrlEncoded
    @POST("request")
    Call<AppConfig> postRequest(@Field("username") String username,
                                @Field("name") String name,
                                @Field("category") String category);

    @GET("videos")
    Call<VideoListResponse> getVideos(@Query("page") String page,
                                      @Query("rand") String rand,
                                      @Query("sort") String sort);

    @GET("videos/search")
    Call<VideoListResponse> searchVideos(@Query("q") String query);

    /**
     * The caller supplies the whole first segment, so getEventVideos("videos", p, r, s) sends
     * exactly the same request as getVideos(p, r, s).
     */
    @GET("{event}")
    Call<VideoListResponse> getEventVideos(@Path("event") String type,
                                           @Query("page") String page,
                                           @Query("rand") String rand,
                                           @Query("sort") String sort);

    /**
     * The action is a free path segment sent as a GET, whereas reportVideo posts form fields to
     * videos/{id}/report.
     */
    @GET("videos/{id}/{action}")
    Call<Video> performVideoAction(@Path("id") String id,
                                   @Path("action") String action);

    @GET("category/{cat}/search")
    Call<VideoListResponse> searchCategory(@Path("cat") String category,
                                           @Query("q") String query);

    @GET("daily")
    Call<Video> getDaily(@Query("category") String category,
                         @Query("userId") String userId);

    /**
     * Each map key names one multipart part, so a ProgressRequestBody can be placed in the map as
     * a part to report upload progress.
     */
    @Multipart
    @POST("video")
    Call<Video> uploadVideo(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("user/login")
    Call<UserProfile> loginUser(@Field("username") String username,
                                @Field("password") String password);

    @FormUrlEncoded
    @POST("user/register")
    Call<UserProfile> registerUser(@Field("name") String name,
                                   @Field("username") String username,
                                   @Field("password") String password,
                                   @Field("type") String type,
                                   @Field("image") String image,
                                   @Field("yt_link") String ytLink,
                                   @Field("insta_link") String instaLink,
                                   @Field("sc_link") String scLink);

    @FormUrlEncoded
    @POST("videos/{id}/report")
    Call<Video> reportVideo(@Path("id") String videoId,
                            @Field("type") String type,
                            @Field("reason") String reason);

    /**
     * Same path as registerUser, but the values go as multipart parts instead of url-encoded
     * fields.
     */
    @Multipart
    @POST("user/register")
    Call<UserProfile> registerUserMultipart(@PartMap Map<String, RequestBody> params);

    @GET("user/{uid}/post")
    Call<VideoListResponse> getUserPosts(@Path("uid") String userId,
                                         @Query("page") String page,
                                         @Query("rand") String rand,
                                         @Query("sort") String sort);

    @Multipart
    @POST("user/{uid}")
    Call<UserProfile> updateUser(@Path("uid") String userId,
                                 @PartMap Map<String, RequestBody> params);
}
