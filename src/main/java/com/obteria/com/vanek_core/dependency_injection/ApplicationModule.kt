/*
 * Builds the app's shared objects and HTTP stack for Dagger. One OkHttpClient combines the shared
 * CustomInterceptor, a disk cache and a read timeout. It feeds a single Retrofit.Builder, and
 * every service provider builds that into its interface proxy. The interceptor replaces the
 * builder's base URL on each request, so the services reach whatever server was last given to
 * CustomInterceptor.setInterceptor. The Application, Context, lifecycle subject and worker
 * executor are also supplied here as shared instances.
 */
package com.obteria.com.vanek_core.dependency_injection

import android.app.Application
import android.content.Context
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.obteria.com.vanek_core.infrastructure.ActionsService
import com.obteria.com.vanek_core.infrastructure.AuthorizationService
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.EpgEntriesService
import com.obteria.com.vanek_core.infrastructure.ImagesService
import com.obteria.com.vanek_core.infrastructure.MessagesService
import com.obteria.com.vanek_core.infrastructure.MovieService
import com.obteria.com.vanek_core.infrastructure.ProgramService
import com.obteria.com.vanek_core.infrastructure.ProviderService
import com.obteria.com.vanek_core.infrastructure.RecordingsService
import com.obteria.com.vanek_core.infrastructure.RemoteService
import com.obteria.com.vanek_core.infrastructure.RightsService
import com.obteria.com.vanek_core.infrastructure.SearchService
import com.obteria.com.vanek_core.infrastructure.SettingsService
import com.obteria.com.vanek_core.infrastructure.StreamingService
import com.obteria.com.vanek_core.infrastructure.UtilService
import dagger.Module
import dagger.Provides
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The constructor's Application is the only source of Application and Context in the graph;
 * provideContext receives it back through provideApplication.
 */
@Module
class ApplicationModule(private val application: Application) {

    /**
     * Context is the Application object itself, so it lives as long as the process and is safe to
     * hold in singletons.
     */
    @Provides
    @Singleton
    fun provideContext(application: Application): Context = application

    @Provides
    internal fun provideApplication(): Application {
        return application
    }

    /**
     * Created without an initial value, so subscribers receive nothing until the first onNext;
     * after that each new subscriber gets the latest value at once.
     */
    @Provides
    @Singleton
    fun provideLifeCycleSubject(): BehaviorSubject<Boolean> {
        return BehaviorSubject.create<Boolean>()
    }

    /**
     * Returns the process-wide instance from CustomInterceptor.get instead of letting Dagger
     * construct one, so code that configures the interceptor directly changes the same object the
     * HTTP client uses.
     */
    @Provides
    @Singleton
    fun provideInterceptor(): CustomInterceptor {
        return CustomInterceptor.get()
    }

    @Provides
    @Singleton
    fun provideCache(): Cache {
        // The cache lives under the app's cache directory and holds at most 10 * 1024 * 1024 =
        // 10485760 bytes.
        return Cache(application.cacheDir, 10 * 1024 * 1024) // 10 MB
    }

    @Provides
    @Singleton
    fun provideHttpClient(interceptor: CustomInterceptor, cache: Cache): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // Added as an application interceptor, so it sees each call once, with the rewritten URL
        // and headers, before OkHttp's cache and network layers.
        builder.addInterceptor(interceptor)
        builder.cache(cache)
        // The default read timeout for every call; CustomInterceptor can override it per request
        // through its READ_TIMEOUT header.
        builder.readTimeout(30, TimeUnit.SECONDS)

        return builder.build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit.Builder {
        // Placeholder base URL; the interceptor rewrites scheme, host, port and path
        return Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(jacksonObjectMapper()))
                .baseUrl("http://127.1.2.3:80/")
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
    }

    @Provides
    @Singleton
    fun provideActionsService(retrofit: Retrofit.Builder): ActionsService {
        // Every service provider below follows this pattern: build() makes a new Retrofit object,
        // but all of them share the one OkHttpClient, so cache, connections and interceptor are
        // common. @Singleton keeps one proxy per interface.
        return retrofit.build().create(ActionsService::class.java)
    }

    @Provides
    @Singleton
    fun provideAuthorizationService(retrofit: Retrofit.Builder): AuthorizationService {
        return retrofit.build().create(AuthorizationService::class.java)
    }

    @Provides
    @Singleton
    fun provideProviderServiceService(retrofit: Retrofit.Builder): ProviderService {
        return retrofit.build().create(ProviderService::class.java)
    }

    @Provides
    @Singleton
    fun provideRightsService(retrofit: Retrofit.Builder): RightsService {
        return retrofit.build().create(RightsService::class.java)
    }

    @Provides
    @Singleton
    fun provideStreamingService(retrofit: Retrofit.Builder): StreamingService {
        return retrofit.build().create(StreamingService::class.java)
    }

    @Provides
    @Singleton
    fun provideChannelService(retrofit: Retrofit.Builder): ChannelService {
        return retrofit.build().create(ChannelService::class.java)
    }

    @Provides
    @Singleton
    fun provideMessagesService(retrofit: Retrofit.Builder): MessagesService {
        return retrofit.build().create(MessagesService::class.java)
    }

    @Provides
    @Singleton
    fun provideEpgEntriesService(retrofit: Retrofit.Builder): EpgEntriesService {
        return retrofit.build().create(EpgEntriesService::class.java)
    }

    @Provides
    @Singleton
    fun provideProgramService(retrofit: Retrofit.Builder): ProgramService {
        return retrofit.build().create(ProgramService::class.java)
    }

    @Provides
    @Singleton
    fun provideRecordingService(retrofit: Retrofit.Builder): RecordingsService {
        return retrofit.build().create(RecordingsService::class.java)
    }

    @Provides
    @Singleton
    fun provideMovieService(retrofit: Retrofit.Builder): MovieService {
        return retrofit.build().create(MovieService::class.java)
    }

    @Provides
    @Singleton
    fun provideSearchService(retrofit: Retrofit.Builder): SearchService {
        return retrofit.build().create(SearchService::class.java)
    }

    @Provides
    @Singleton
    fun provideRemoteService(retrofit: Retrofit.Builder): RemoteService {
        return retrofit.build().create(RemoteService::class.java)
    }

    @Provides
    @Singleton
    fun provideSettingsService(retrofit: Retrofit.Builder): SettingsService {
        return retrofit.build().create(SettingsService::class.java)
    }

    @Provides
    @Singleton
    fun provideUtilService(retrofit: Retrofit.Builder): UtilService {
        return retrofit.build().create(UtilService::class.java)
    }

    @Provides
    @Singleton
    fun provideImagesService(retrofit: Retrofit.Builder): ImagesService {
        return retrofit.build().create(ImagesService::class.java)
    }

    @Provides
    @Singleton
    fun provideExecutor(): Executor {
        // Six threads are created; tasks submitted while all six are busy wait in the pool's
        // queue.
        return Executors.newFixedThreadPool(6)
    }

}
