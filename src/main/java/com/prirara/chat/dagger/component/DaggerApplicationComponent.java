/*
 * Implements ApplicationComponent by turning each binding into a lazily created, cached provider
 * in initialize, using the modules held by the Builder. The providers form chains: context and
 * Gson feed ChatRepository, and context feeds the OkHttp cache, which feeds the client builder,
 * which with Gson feeds Retrofit, which with Gson and context feeds TileRepository. Nothing is
 * constructed until an accessor or inject first calls get, and every later call returns the same
 * object. The only way in is Builder.build, which requires an ApplicationModule.
 */
package com.prirara.chat.dagger.component;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.prirara.chat.Navigator;
import com.prirara.chat.dagger.module.ApplicationModule;
import com.prirara.chat.dagger.module.ApplicationModule_ProvideGlideRequestManagerFactory;
import com.prirara.chat.dagger.module.NetModule;
import com.prirara.chat.dagger.module.NetModule_ProvideOkHttpCacheFactory;
import com.prirara.chat.dagger.module.NetModule_ProvideOkHttpClientFactory;
import com.prirara.chat.dagger.module.NetModule_ProvideRetrofitFactory;
import com.prirara.chat.data.ChatRepository;
import com.prirara.chat.data.ChatRepository_Factory;
import com.prirara.chat.data.TileRepository;
import com.prirara.chat.presentation.core.BaseActivity;
import com.prirara.chat.presentation.core.BaseActivity_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The application graph. Every binding is a singleton of this component, so all screens and
 * services share one ChatRepository, TileRepository and Glide RequestManager.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> provideContextProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<Scheduler> provideSchedulerProvider;

  private Provider<Navigator> provideNavigatorProvider;

  private Provider<RequestManager> provideGlideRequestManagerProvider;

  private Provider<ChatRepository> chatRepositoryProvider;

  private Provider<Cache> provideOkHttpCacheProvider;

  /**
   * Supplies an OkHttpClient.Builder rather than a built client; the Retrofit factory receives the
   * builder.
   */
  private Provider<OkHttpClient.Builder> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<TileRepository> tileRepositoryProvider;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: a provider handed to a factory's create must already be assigned, because the
   * factory keeps the reference it is given. The anonymous TileRepository provider instead reads
   * its fields only when get runs.
   */
  private void initialize(final Builder builder) {
    final ApplicationModule module = builder.applicationModule;
    // DoubleCheck makes the first get build the value under a lock, and every later get, from any
    // thread, returns that one instance.
    this.provideContextProvider = DoubleCheck.provider(new Provider<Context>() {
      @Override
      public Context get() {
        // A null from the module method fails here with a NullPointerException carrying this
        // message, so it is never injected.
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
      }
    });
    this.provideGsonProvider = DoubleCheck.provider(new Provider<Gson>() {
      @Override
      public Gson get() {
        return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
      }
    });
    this.provideSchedulerProvider = DoubleCheck.provider(new Provider<Scheduler>() {
      @Override
      public Scheduler get() {
        return Preconditions.checkNotNull(module.provideScheduler(), "Cannot return null from a non-@Nullable @Provides method");
      }
    });
    this.provideNavigatorProvider = DoubleCheck.provider(new Provider<Navigator>() {
      @Override
      public Navigator get() {
        return Preconditions.checkNotNull(module.provideNavigator(), "Cannot return null from a non-@Nullable @Provides method");
      }
    });
    this.provideGlideRequestManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideGlideRequestManagerFactory.create(module));
    // ChatRepository is built through its generated factory and receives the Gson and context
    // providers.
    this.chatRepositoryProvider = DoubleCheck.provider(ChatRepository_Factory.create(provideGsonProvider, provideContextProvider));
    this.provideOkHttpCacheProvider = DoubleCheck.provider(NetModule_ProvideOkHttpCacheFactory.create(builder.netModule, provideContextProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetModule_ProvideOkHttpClientFactory.create(builder.netModule, provideOkHttpCacheProvider));
    this.provideRetrofitProvider = DoubleCheck.provider(NetModule_ProvideRetrofitFactory.create(builder.netModule, provideGsonProvider, provideOkHttpClientProvider));
    // The first get also builds the whole cache, client and Retrofit chain if nothing has built it
    // yet.
    this.tileRepositoryProvider = DoubleCheck.provider(new Provider<TileRepository>() {
      @Override
      public TileRepository get() {
        return new TileRepository(provideRetrofitProvider.get(), provideGsonProvider.get(), provideContextProvider.get());
      }
    });
  }

  /**
   * Both values are singletons of this component, so every activity injected here shares one
   * Navigator and one RequestManager.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
    BaseActivity_MembersInjector.injectMNavigator(baseActivity, provideNavigatorProvider.get());
    BaseActivity_MembersInjector.injectMRequestManager(baseActivity, provideGlideRequestManagerProvider.get());
  }

  @Override
  public Context applicationContext() {
    return provideContextProvider.get();
  }

  @Override
  public Navigator navigator() {
    return provideNavigatorProvider.get();
  }

  @Override
  public RequestManager glideRequestManager() {
    return provideGlideRequestManagerProvider.get();
  }

  @Override
  public Scheduler scheduler() {
    return provideSchedulerProvider.get();
  }

  @Override
  public ChatRepository chatRepository() {
    return chatRepositoryProvider.get();
  }

  @Override
  public TileRepository tileRepository() {
    return tileRepositoryProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private NetModule netModule;

    private Builder() {
    }

    /**
     * The application module has no default; the net module defaults to a new NetModule.
     */
    public ApplicationComponent build() {
      // A missing ApplicationModule fails at build time, because the context and most bindings
      // come from it.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (netModule == null) {
        this.netModule = new NetModule();
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    /**
     * The setters reject null with a NullPointerException, while leaving netModule unset is
     * allowed.
     */
    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }
  }
}
