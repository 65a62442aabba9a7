/*
 * Builds and caches the Retrofit services for ObdeVanService: one client for signed-in calls and
 * one without user identity. Both clients stamp each request with platform, app, version, locale,
 * Accept and JSON headers and set FORCE_NETWORK cache control. The signed-in client also adds a
 * uid or token header and, in demo, staging and integration environments, Basic credentials. When
 * no uid is set it installs an authenticator that refreshes the token on a 401 and rebuilds the
 * service. The services stay in static fields until reset clears them, while uid and Globals.token
 * are read on each request.
 */
package com.obdevan.android.library.utilities.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.obdevan.android.library.media.retrofit.ProgressConverterFactory;
import com.obdevan.android.library.media.retrofit.ProgressInterceptor;
import com.obdevan.android.library.media.retrofit.ProgressListenerPool;
import com.obdevan.android.library.model.Token;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.VersionHelper;
import com.obdevan.android.library.utilities.environment.Environment;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.locale.LocaleHelper;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

	/**
	 * Byte limit for the signed-in client's disk cache: 10 × 1024 × 1024 = 10,485,760.
	 */
	private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
	/**
	 * The interceptor reads this on every request rather than capturing it, but whether the
	 * authenticator is installed depends on its value when the client is built.
	 */
	private static String uid;
	/**
	 * Reassigned by each createService call; the authenticator sends its refresh request through
	 * whichever instance this holds at that moment.
	 */
	private static Retrofit retrofit;
	private static Retrofit retrofitUnauthenticated;
	private static ObdeVanService obdeVanService;
	private static ObdeVanService obdeVanServiceUnAuthenticated;
	private static ObdeVanService obdeVanCachedService;
	/**
	 * A per-thread flag that is set while the refresh call runs. A 401 on that call reaches the
	 * authenticator on the same thread, so the flag lets it be recognised and not refreshed again.
	 */
	private static final ThreadLocal<Boolean> refreshing = new ThreadLocal<Boolean>();

	/**
	 * Built on first use and reused until reset clears it.
	 */
	public static ObdeVanService getObdeVanServiceUnAuthenticated(Context context) {
		if ( obdeVanServiceUnAuthenticated == null ) {
			obdeVanServiceUnAuthenticated = createUnauthenticatedService( context.getApplicationContext(), ObdeVanService.class );
		}
		return obdeVanServiceUnAuthenticated;
	}

	/**
	 * Clears the cached services first so the next lines build a fresh client that sends this uid;
	 * a non-empty uid means that client gets no token-refresh authenticator.
	 */
	public static ObdeVanService getObdeVanService( Context context, String uid ) {
		reset();
		ServiceGenerator.uid = uid;

		return getObdeVanService( context );
	}
	
	public static ObdeVanService getObdeVanService( Context context ) {
		if ( obdeVanService == null ) {
            // Runs before createService because that method reads the base URL and environment
            // credentials from EnvironmentHelper.
            EnvironmentHelper.configureEnvironment( context.getApplicationContext(), null );
            obdeVanService = createService(context.getApplicationContext(), ObdeVanService.class );
		}
		return obdeVanService;
	}

	private static <S> S createUnauthenticatedService( final Context context, Class<S> serviceClass ) {

	    // The progress interceptor and the progress converter factory below receive this same pool
	    // instance.
	    final ProgressListenerPool pool = new ProgressListenerPool();
		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

		httpClient.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request original = chain.request();

				String version = VersionHelper.getVersionName(context);

				Request.Builder requestBuilder = original.newBuilder()
						.header( "User-Agent", "Mozilla/5.0 ( compatible )" )
						.header("Accept", "*/*")
						.header("examtime-platform", "android")
                        .header("obdevan-platform", "android")
                        .header("obdevan-app", context.getPackageName())
						.header("examtime-app", context.getPackageName())
						.header("examtime-version", version)
						.header("obdevan-version", version)
						.header("Content-Type", "application/json")
						.header("i18n-locale", LocaleHelper.getCurrentLocale())
						.method(original.method(), original.body());

				// FORCE_NETWORK tells OkHttp not to answer from a cache; this client is given no
				// cache anyway.
				requestBuilder.cacheControl( CacheControl.FORCE_NETWORK );

				Request request = requestBuilder.build();
				return chain.proceed(request);
			}
		});

		// Network interceptors see each request as it goes over the connection, after OkHttp's own
		// header handling.
		httpClient.networkInterceptors().add(new StethoInterceptor());

		// Add logging interceptor if this is not a production environment
		if ( !Environment.PRODUCTION.name().equals( EnvironmentHelper.getEnvironmentPreferences( context ) ) ) {
			HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
			logging.setLevel(HttpLoggingInterceptor.Level.BODY);
			httpClient.addInterceptor(logging);
		}

		httpClient.addInterceptor( new ProgressInterceptor( pool ) );

		// OkHttp treats zero as no timeout, so connects, reads and writes, such as long uploads,
		// wait without limit.
		httpClient.connectTimeout( 0, TimeUnit.SECONDS );
		httpClient.readTimeout( 0, TimeUnit.SECONDS );
		httpClient.writeTimeout( 0, TimeUnit.SECONDS );

		retrofitUnauthenticated = new Retrofit.Builder()
				                .baseUrl( EnvironmentHelper.getBaseUrl() + "/" )
				                .addConverterFactory( GsonConverterFactory.create() )
				                .addConverterFactory( new ProgressConverterFactory( pool ) )
				                .client( httpClient.build() )
				                .build();

		return retrofitUnauthenticated.create( serviceClass );
	}
	
	private static <S> S createService( final Context context, Class<S> serviceClass ) {

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

		httpClient.addInterceptor(new Interceptor() {

			@Override
			public Response intercept(Chain chain) throws IOException {

				String username = null;
				String password = null;
				String usernameAndPasswordString =  null;

				/*
				 * Only needed if this is a demo, integration or staging environment
				 */
				if ( EnvironmentHelper.ENVIRONMENT == Environment.DEMO ) {
					username = EnvironmentHelper.getDemoUsername();
					password = EnvironmentHelper.getDemoPassword();
				} else if ( EnvironmentHelper.ENVIRONMENT == Environment.STAGING ) {
					username = EnvironmentHelper.getStagingUsername();
					password = EnvironmentHelper.getStagingPassword();
				} else if ( EnvironmentHelper.ENVIRONMENT == Environment.INTEGRATION ) {
					username = EnvironmentHelper.getIntegrationUsername();
					password = EnvironmentHelper.getIntegrationPassword();
				}

				// Both parts must be non-empty. For username a and password b the value becomes
				// the Base64 of a:b, and NO_WRAP keeps it free of line breaks so it fits in one
				// header line.
				if (  !TextUtils.isEmpty( username ) && !TextUtils.isEmpty( password ) ) {
					byte[] usernameAndPassword = String.format( "%s:%s", username, password ).getBytes();
					usernameAndPasswordString = Base64.encodeToString( usernameAndPassword, Base64.NO_WRAP );
				}

				Request original = chain.request();

				String version = VersionHelper.getVersionName(context);

				Request.Builder requestBuilder = original.newBuilder()
						.header( "User-Agent", "Mozilla/5.0 ( compatible )" )
						.header("Accept", "*/*")
						.header("examtime-platform", "android")
                        .header("obdevan-platform", "android")
                        .header("obdevan-app", context.getPackageName())
						.header("examtime-app", context.getPackageName())
						.header("examtime-version", version)
						.header("obdevan-version", version)
						.header("Content-Type", "application/json")
						.header("i18n-locale", LocaleHelper.getCurrentLocale())
						.method(original.method(), original.body());

				requestBuilder.cacheControl( CacheControl.FORCE_NETWORK );

				// A uid takes precedence: when it is set, the authentication token is not sent at
				// all.
				if (!TextUtils.isEmpty( uid ) ) {
					requestBuilder.header("uid", uid);
				} else if ( !TextUtils.isEmpty( Globals.token ) ) {
					requestBuilder.header("authentication-token", Globals.token);
				}

				// header() replaces any Authorization value the caller set on the request.
				if ( !TextUtils.isEmpty( usernameAndPasswordString ) ) {
					requestBuilder.header( "Authorization", "Basic " + usernameAndPasswordString );
				}

				Request request = requestBuilder.build();
				return chain.proceed( request );
			}
		});
		
		// Add logging interceptor if this is not a production environment
		if ( !Environment.PRODUCTION.name().equals( EnvironmentHelper.getEnvironmentPreferences( context ) ) ) {
			HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
			logging.setLevel(HttpLoggingInterceptor.Level.BODY);
			httpClient.addInterceptor(logging);
		}

		// Decided once, when the client is built: a client built with a uid has no authenticator,
		// so its 401 responses go back to the caller unchanged.
		if ( TextUtils.isEmpty( uid )) {
			httpClient.authenticator( new Authenticator() {
				@Override
				public Request authenticate( Route route, Response response ) throws IOException {
					// The refresh call itself was rejected, so there is nothing more to try.
					if ( Boolean.TRUE.equals( refreshing.get() ) ) {
						return null;
					}
					JsonObject params = CredentialStore.getCredentialsJson( context );
					// The refresh call goes through the current signed-in client, so it passes
					// through the same interceptors and this authenticator; the flag set below is
					// what stops the recursion.
					Call<Token> call = retrofit.create( ObdeVanService.class ).refreshToken( params );
					retrofit2.Response<Token> tokenResponse;
					// The flag is set just before the call and removed in finally, so it is
					// cleared even when execute throws.
					refreshing.set( Boolean.TRUE );
					try {
						tokenResponse = call.execute();
					} finally {
						refreshing.remove();
					}

					// Retrofit returns a null body for a non-2xx reply, which falls to the else
					// branch and clears the token.
					Token token = tokenResponse.body();

					if ( token != null ) {
						// The server returned the same token that was just rejected, so a retry
						// would fail the same way; returning null gives up.
						if ( token.getAuthenticationToken().equals( Globals.token ) ) {
							return null;
						}
						Globals.token = token.getAuthenticationToken();
						Globals.ttl = token.getTtl();

						EnvironmentHelper.configureEnvironment( context, null );
						CredentialStore.saveCredentials( context, token );

						// Rebuilding also reassigns retrofit. Existing service references keep
						// their old client, but they still send the new token because the
						// interceptor reads Globals.token on every request.
						obdeVanService = createService( context, ObdeVanService.class );
					} else {
						Globals.token = null;
					}

					// Returning null makes OkHttp stop and hand back the 401. Otherwise the
					// original request is sent again carrying the new token header.
					return Globals.token  != null ? response.request().newBuilder()
							.header( "authentication-token", Globals.token ).build()
							: null;
				}
			});
		}

		httpClient.networkInterceptors().add(new StethoInterceptor());
		httpClient.cache( new Cache( context.getCacheDir(), DISK_CACHE_SIZE ) );
		// Added after the header interceptor, so it runs later in the chain and sees the request
		// with its headers and FORCE_NETWORK already set.
		httpClient.addInterceptor( new ForceCacheInterceptor( context ) );

		// Retrofit requires the base URL to end in a slash for relative endpoint paths to be
		// appended to it.
		retrofit = new Retrofit.Builder()
				                .baseUrl(EnvironmentHelper.getBaseUrl() + "/")
				                .addConverterFactory( GsonConverterFactory.create() )
				                .client(httpClient.build())
				                .build();

		return retrofit.create( serviceClass );
	}

	/**
	 * Clears the three cached services but not the Retrofit instances or uid, so the next getter
	 * call rebuilds a client with the current uid and environment.
	 */
	public static void reset() {
		obdeVanService = null;
		obdeVanServiceUnAuthenticated = null;
		obdeVanCachedService = null;
	}


}
