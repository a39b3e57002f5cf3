/*
 * Declares each server endpoint as a Retrofit call that returns the raw ResponseBody, which
 * callers parse themselves. Url.getService builds the implementation from these annotations. Each
 * returned Call sends one request and may be run only once, with execute or enqueue. The relative
 * paths have no leading slash, so they resolve under the base URL's path instead of replacing it.
 */
package com.ixtarex.bknews.web;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Server calls. The relative path is the method name. Calls without arguments are GET, the others
 * form-encoded POST, and those that carry files multipart. A null part is left out of the request.
 * getAppVersion and getEPaper are made through Url.getEPaperWebService().
 */
public interface WebService {

    /**
     * This path resolves under the e-paper base, not AppConstant.URL_BASE, so the call only works
     * through getEPaperWebService. A null String field is left out of the form.
     */
    @FormUrlEncoded @POST("getAppVersion")
    Call<ResponseBody> getAppVersion(@Field("type") String type);

    /**
     * An int field is sent as its decimal text, so page 0 is sent as "0" and is never left out.
     */
    @FormUrlEncoded @POST("getEPaper")
    Call<ResponseBody> getEPaper(@Field("page") int page);

    /**
     * The argument-free GETs send no query and no body; only the path differs, and each caller
     * handles the shape of the answer.
     */
    @GET("getAdvertisements")
    Call<ResponseBody> getAdvertisements();

    @GET("getCategories")
    Call<ResponseBody> getCategories();

    @GET("getAboutUs")
    Call<ResponseBody> getAboutUs();

    @GET("getContactUs")
    Call<ResponseBody> getContactUs();

    @GET("getAstrology")
    Call<ResponseBody> getAstrology();

    @GET("getBreakingNews")
    Call<ResponseBody> getBreakingNews();

    @GET("getLatestNews")
    Call<ResponseBody> getLatestNews();

    @GET("getStripNews")
    Call<ResponseBody> getStripNews();

    @GET("getHomePrograms")
    Call<ResponseBody> getHomePrograms();

    @GET("getAttributeList")
    Call<ResponseBody> getAttributeList();

    @GET("getCatgoryWithNews")
    Call<ResponseBody> getCatgoryWithNews();

    @GET("getAllPrograms")
    Call<ResponseBody> getAllPrograms();

    @GET("getVideoCategory")
    Call<ResponseBody> getVideoCategory();

    @GET("getImageGallery")
    Call<ResponseBody> getImageGallery();

    /**
     * category_id is an int here, while getCategoryNews takes it as a String; both are sent as
     * plain text in the form.
     */
    @FormUrlEncoded @POST("getVideoGallery")
    Call<ResponseBody> getVideoGallery(@Field("category_id") int id);

    @GET("getPoll")
    Call<ResponseBody> getPoll();

    /**
     * Four form fields go in one request; a null comment or other null String is dropped from the
     * form, not sent empty.
     */
    @FormUrlEncoded @POST("setPollResult")
    Call<ResponseBody> setPollResult(@Field("ip_address") String ip, @Field("poll_id") String pollId,
                                     @Field("result") String result, @Field("comment") String comment);

    /**
     * Paged list: the caller chooses the page number and sends it with each request.
     * getAttributeNews and newsSearch follow the same pattern.
     */
    @FormUrlEncoded @POST("getCategoryNews")
    Call<ResponseBody> getCategoryNews(@Field("category_id") String id, @Field("page") int page);

    @FormUrlEncoded @POST("getAttributeNews")
    Call<ResponseBody> getAttributeNews(@Field("attribute_id") String id, @Field("page") int page);

    @FormUrlEncoded @POST("newsSearch")
    Call<ResponseBody> newsSearch(@Field("search") String text, @Field("page") int page);

    @FormUrlEncoded @POST("getNewsDetailById")
    Call<ResponseBody> getNewsDetailById(@Field("news_id") String newsId);

    /**
     * Sends only the news id. A body is still returned, and the caller must close it to release
     * the connection.
     */
    @FormUrlEncoded @POST("setNewsCount")
    Call<ResponseBody> setNewsCount(@Field("news_id") String newsId);

    @FormUrlEncoded @POST("setNewsShareCount")
    Call<ResponseBody> setNewsShareCount(@Field("news_id") String newsId);

    /**
     * The favourite and bookmark calls take the same two fields in the same order. Both are
     * Strings, so swapped news and user ids would still compile.
     */
    @FormUrlEncoded @POST("setFavourite")
    Call<ResponseBody> setFavourite(@Field("news_id") String newsId, @Field("user_id") String userId);

    @FormUrlEncoded @POST("removeFavourite")
    Call<ResponseBody> removeFavourite(@Field("news_id") String newsId, @Field("user_id") String userId);

    @FormUrlEncoded @POST("setBookMark")
    Call<ResponseBody> setBookMark(@Field("news_id") String newsId, @Field("user_id") String userId);

    @FormUrlEncoded @POST("removeBookMark")
    Call<ResponseBody> removeBookMark(@Field("news_id") String newsId, @Field("user_id") String userId);

    @FormUrlEncoded @POST("getFavouriteList")
    Call<ResponseBody> getFavouriteList(@Field("user_id") String userId);

    @FormUrlEncoded @POST("getBookMarkList")
    Call<ResponseBody> getBookMarkList(@Field("user_id") String userId);

    @Multipart @POST("register")
    Call<ResponseBody> register(@Part("Name") RequestBody name, @Part("Email") RequestBody email,
                                @Part("SignBY") RequestBody signBy, @Part("Phone") RequestBody mobile,
                                @Part("Address") RequestBody address, @Part("HdConfig") RequestBody hdConfig,
                                @Part("IPAddress") RequestBody ip, @Part("ProfileImage") RequestBody profileImageUrl,
                                @Part MultipartBody.Part image);

    @FormUrlEncoded @POST("sendRegisterOTP")
    Call<ResponseBody> sendRegisterOTP(@Field("mobile") String mobile);

    /**
     * Like register, but with an OTP and password. The parts go into the request in parameter
     * order, with the profile image last.
     */
    @Multipart @POST("reporterRegister")
    Call<ResponseBody> reporterRegister(@Part("OTP") RequestBody otp, @Part("Email") RequestBody email,
                                        @Part("Phone") RequestBody mobile, @Part("Name") RequestBody name,
                                        @Part("Address") RequestBody address, @Part("UserType") RequestBody userType,
                                        @Part("Password") RequestBody password, @Part MultipartBody.Part profileImage);

    /**
     * type is an int here, but a String in getAppVersion and deleteAttachmentById.
     */
    @FormUrlEncoded @POST("reporterLogin")
    Call<ResponseBody> reporterLogin(@Field("email") String email, @Field("password") String password, @Field("type") int type);

    @FormUrlEncoded @POST("forgotPassword")
    Call<ResponseBody> forgotPassword(@Field("email") String email);

    @FormUrlEncoded @POST("changePassword")
    Call<ResponseBody> changePassword(@Field("password") String newPass, @Field("user_id") String userId);

    /**
     * UserId says which account to change; the image may be null to keep only the text parts.
     */
    @Multipart @POST("reporterUpdate")
    Call<ResponseBody> reporterUpdate(@Part("UserId") RequestBody userId, @Part("Name") RequestBody name,
                                      @Part("Email") RequestBody email, @Part("Phone") RequestBody mobile,
                                      @Part("Address") RequestBody address, @Part MultipartBody.Part profileImage);

    @FormUrlEncoded @POST("getDataUsgae")
    Call<ResponseBody> getDataUsgae(@Field("user_id") String userId);

    @FormUrlEncoded @POST("getRepoCategory")
    Call<ResponseBody> getRepoCategory(@Field("user_id") String userId);

    /**
     * Up to four single attachments; any of them may be null, so the request can carry only the
     * text parts.
     */
    @Multipart @POST("uploadNews")
    Call<ResponseBody> uploadNews(@Part("user_id") RequestBody userId, @Part("news_title") RequestBody title,
                                  @Part("news_content") RequestBody content, @Part("category") RequestBody category,
                                  @Part MultipartBody.Part image, @Part MultipartBody.Part doc,
                                  @Part MultipartBody.Part video, @Part MultipartBody.Part audio);

    @FormUrlEncoded @POST("getUploadedNews")
    Call<ResponseBody> getUploadedNews(@Field("user_id") String userId);

    @FormUrlEncoded @POST("getPublishPermission")
    Call<ResponseBody> getPublishPermission(@Field("user_id") String userId);

    @FormUrlEncoded @POST("getUploadedNewsDetail")
    Call<ResponseBody> getUploadedNewsDetail(@Field("news_id") String newsId);

    /**
     * Takes the same parts as uploadNews plus news_id, which names the item to change.
     */
    @Multipart @POST("updateNews")
    Call<ResponseBody> updateNews(@Part("user_id") RequestBody userId, @Part("news_id") RequestBody newsId,
                                  @Part("news_title") RequestBody title, @Part("news_content") RequestBody content,
                                  @Part("category") RequestBody category, @Part MultipartBody.Part image,
                                  @Part MultipartBody.Part doc, @Part MultipartBody.Part video,
                                  @Part MultipartBody.Part audio);

    @FormUrlEncoded @POST("deleteNews")
    Call<ResponseBody> deleteNews(@Field("news_id") String newsId);

    @FormUrlEncoded @POST("deleteAttachmentById")
    Call<ResponseBody> deleteAttachmentById(@Field("news_id") String newsId, @Field("type") String type);

    /**
     * Each array adds one part per element, each with the name it was built with; an empty array
     * adds no part.
     */
    @Multipart @POST("uploadBKNews")
    Call<ResponseBody> uploadBKNews(@Part("news_title") RequestBody title, @Part("news_content") RequestBody content,
                                    @Part("slug") RequestBody slug, @Part("user_id") RequestBody userId,
                                    @Part("category") RequestBody category, @Part MultipartBody.Part[] image,
                                    @Part MultipartBody.Part[] video, @Part MultipartBody.Part[] audio,
                                    @Part MultipartBody.Part[] doc);

    /**
     * These BK news calls address an item by key; updateBKNews sends both key and news_id.
     */
    @FormUrlEncoded @POST("getBKNewsDetail")
    Call<ResponseBody> getBKNewsDetail(@Field("key") String key);

    @Multipart @POST("updateBKNews")
    Call<ResponseBody> updateBKNews(@Part("user_id") RequestBody userId, @Part("news_id") RequestBody newsId,
                                    @Part("key") RequestBody key, @Part("slug") RequestBody slug,
                                    @Part("news_title") RequestBody title, @Part("news_content") RequestBody content,
                                    @Part("category") RequestBody category, @Part MultipartBody.Part[] image,
                                    @Part MultipartBody.Part[] video, @Part MultipartBody.Part[] audio,
                                    @Part MultipartBody.Part[] doc);

    @FormUrlEncoded @POST("deleteBKNews")
    Call<ResponseBody> deleteBKNews(@Field("key") String key);

    /**
     * Removes a single attachment, named by attachment_id and type, from the item with this key,
     * sending the user id with it.
     */
    @FormUrlEncoded @POST("deleteBKAttachmentById")
    Call<ResponseBody> deleteBKAttachmentById(@Field("key") String key, @Field("user_id") String userId,
                                              @Field("attachment_id") String attachmentId, @Field("type") String type);

    /**
     * status is sent as text; this code does not limit which values it may take.
     */
    @FormUrlEncoded @POST("changeBKNewsStatus")
    Call<ResponseBody> changeBKNewsStatus(@Field("key") String key, @Field("status") String status);
}
