/*
 * Dagger factory that builds a ManageSmsUseCase on each get() by resolving its two providers and
 * passing the results to GuestModule.provideManageSmsUseCase. Nothing is cached in this class, so
 * any scoping comes from whatever wraps the factory. create() only wires the providers, while the
 * static proxy serves callers that already hold a scheduler and a repository and need the same
 * null rule.
 */
package com.prirara.chat.dagger.module;

import com.prirara.chat.data.ChatRepository;
import com.prirara.chat.domain.usecase.ManageSmsUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class GuestModule_ProvideManageSmsUseCaseFactory implements Factory<ManageSmsUseCase> {
  /**
   * The module whose provide method does the actual construction; the factory only supplies its
   * arguments.
   */
  private final GuestModule module;

  /**
   * Its scheduler is passed as the use case's post-execution thread, the thread results are
   * delivered on.
   */
  private final Provider<Scheduler> postExecutionThreadProvider;

  /**
   * Resolved anew on every get(), so the use case receives whatever instance this provider hands
   * out at that moment.
   */
  private final Provider<ChatRepository> chatRepositoryProvider;

  public GuestModule_ProvideManageSmsUseCaseFactory(GuestModule module,
      Provider<Scheduler> postExecutionThreadProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    this.module = module;
    this.postExecutionThreadProvider = postExecutionThreadProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public ManageSmsUseCase get() {
    // Both providers are read on each call, the scheduler first and then ChatRepository. A null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideManageSmsUseCase(postExecutionThreadProvider.get(), chatRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The providers are stored without being called, so nothing is resolved here.
   */
  public static GuestModule_ProvideManageSmsUseCaseFactory create(GuestModule module,
      Provider<Scheduler> postExecutionThreadProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    return new GuestModule_ProvideManageSmsUseCaseFactory(module, postExecutionThreadProvider, chatRepositoryProvider);
  }

  /**
   * Passes ready values to the module and applies the same null check.
   */
  public static ManageSmsUseCase proxyProvideManageSmsUseCase(GuestModule instance,
      Scheduler postExecutionThread, ChatRepository chatRepository) {
    return Preconditions.checkNotNull(instance.provideManageSmsUseCase(postExecutionThread, chatRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
