/*
 * Declares the HTTP calls that Retrofit builds on RetrofitBuilder's client: the mock list, a
 * test's questions or metadata, question content, the start log, the issue report and the app
 * version. Paths are relative to serverUrl, and Gson turns each reply into its bean type.
 */
package in.selriren.base.services;

import java.util.List;

import in.selriren.base.beans.MasterTestListResponse;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.SplashResponse;
import in.selriren.base.beans.TestQuestionsResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetrofitServices {

    /**
     * Every call except the report and the version check sends the caller's Authorization header.
     */
    @GET("mock/list")
    Call<List<MasterTestListResponse>> getMockList(@Header("Authorization") String auth);

    @GET("mock/questions")
    Call<TestQuestionsResponse> getMockTestQuestions(@Header("Authorization") String auth, @Query("testId") int testId,
                                                     @Query("width") int width, @Query("height") int height);

    @GET("mock/metadata")
    Call<TestQuestionsResponse> preDownloadTest(@Header("Authorization") String auth, @Query("testId") int testId,
                                                @Query("width") int width, @Query("height") int height);

    /**
     * Retrofit repeats the query once per array element, so ids {3, 7} gives ids=3&ids=7; the
     * download test counts these.
     */
    @GET("mock/content")
    Call<List<QuestionMobileVo>> getQuestionImage(@Header("Authorization") String auth, @Query("testId") int testId,
                                                  @Query("width") int width, @Query("height") int height,
                                                  @Query("ids") Integer[] ids);

    /**
     * Each file goes in its own part beside the mailLogs text, and no Authorization header is
     * sent.
     */
    @Multipart
    @POST("issue/report")
    Call<ResponseBody> sendTrunkMultiPart(@Part List<MultipartBody.Part> files, @Part("mailLogs") String mailLogs);

    @POST("mock/start")
    Call<ResponseBody> testStartLog(@Header("Authorization") String auth, @Query("testId") int testId);

    @GET("version")
    Call<SplashResponse> getVersion(@Query("org") int org);
}
