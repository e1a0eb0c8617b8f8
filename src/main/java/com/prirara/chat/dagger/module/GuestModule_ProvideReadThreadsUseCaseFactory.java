/*
 * Dagger factory for ReadThreadsUseCase. Each get() resolves the scheduler and MessageRepository
 * providers, then hands both to GuestModule.provideReadThreadsUseCase. Because no result is kept
 * here, repeated get() calls build repeated use cases unless a scoped provider wraps this factory.
 * The static proxy takes resolved values for callers that inject without providers.
 */
package com.prirara.chat.dagger.module;

import com.prirara.chat.data.MessageRepository;
import com.prirara.chat.domain.usecase.messenger.ReadThreadsUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class GuestModule_ProvideReadThreadsUseCaseFactory implements Factory<ReadThreadsUseCase> {
  /**
   * Supplies provideReadThreadsUseCase, which receives the resolved scheduler and repository.
   */
  private final GuestModule module;

  /**
   * The scheduler handed over becomes the post-execution thread on which the use case delivers
   * results.
   */
  private final Provider<Scheduler> postExecutionThreadProvider;

  /**
   * Called once per get(), after the scheduler provider, so the repository is resolved only when a
   * use case is actually built.
   */
  private final Provider<MessageRepository> messageRepositoryProvider;

  public GuestModule_ProvideReadThreadsUseCaseFactory(GuestModule module,
      Provider<Scheduler> postExecutionThreadProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    this.module = module;
    this.postExecutionThreadProvider = postExecutionThreadProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  @Override
  public ReadThreadsUseCase get() {
    // Both providers are read on each call, the scheduler first and then MessageRepository. A null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideReadThreadsUseCase(postExecutionThreadProvider.get(), messageRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The providers are only stored, so nothing is resolved until get().
   */
  public static GuestModule_ProvideReadThreadsUseCaseFactory create(GuestModule module,
      Provider<Scheduler> postExecutionThreadProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    return new GuestModule_ProvideReadThreadsUseCaseFactory(module, postExecutionThreadProvider, messageRepositoryProvider);
  }

  /**
   * Takes resolved values instead of providers and applies the same null check.
   */
  public static ReadThreadsUseCase proxyProvideReadThreadsUseCase(GuestModule instance,
      Scheduler postExecutionThread, MessageRepository messageRepository) {
    return Preconditions.checkNotNull(instance.provideReadThreadsUseCase(postExecutionThread, messageRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
