/*
 * Builds a new OkHttpClient and Retrofit on every getClient call, using one timeout for connect,
 * read and write, and Gson for bodies.
 */
package in.selriren.base.services;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBuilder {

    // the main server setting; a test points it at its stub server
    public static String serverUrl = "http://localhost:8080/";

    /**
     * serverUrl is read at each call, so changing it affects only clients built afterwards;
     * getClient(30, true) waits up to 30 s per phase and retries failed connections.
     */
    public static Retrofit getClient(int timeoutSeconds, boolean retryOnConnectionFailure) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .build();
        // Retrofit throws IllegalArgumentException unless the base URL ends in "/".
        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
