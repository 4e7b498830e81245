/*
 * Builds a Retrofit implementation of any service interface. Every request carries HTTP Basic
 * credentials, and Gson parses dates as yyyy-MM-dd HH:mm:ss. Each call makes a fresh OkHttpClient
 * and Retrofit and reads Constants.BASE_URL at that moment, so the base URL must be set before the
 * service is created.
 */
package app.riz.anterin.d.utils.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.riz.anterin.d.constants.Constants;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    public static <S> S createService(Class<S> serviceClass, String username, String password) {
        // Credentials.basic Base64-encodes username:password once, and the interceptor reuses that
        // header value on every request.
        final String authorization = Credentials.basic(username, password);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", authorization)
                        .build()))
                .build();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // the screens touch their views in the callbacks: deliver them on the main thread
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(serviceClass);
    }

}
