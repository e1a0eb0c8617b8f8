/*
 * Dagger members-injector that sets NotificationService's two @Inject fields. injectMembers
 * resolves each provider and assigns the result, GetTilesUseCase first. The static inject methods
 * let a component set one field from a value it already holds.
 */
package com.prirara.chat.domain.services;

import com.prirara.chat.domain.usecase.chat.GetTilesUseCase;
import com.prirara.chat.domain.usecase.receivers.InsertMessageUseCase;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the package-private injected fields of NotificationService.
 */
public final class NotificationService_MembersInjector implements MembersInjector<NotificationService> {
    /**
     * Held unresolved; get() is called only inside injectMembers, once for each service instance
     * injected.
     */
    private final Provider<GetTilesUseCase> mGetTilesUseCaseProvider;

    private final Provider<InsertMessageUseCase> insertMessageUseCaseProvider;

    public NotificationService_MembersInjector(Provider<GetTilesUseCase> mGetTilesUseCaseProvider,
                                               Provider<InsertMessageUseCase> insertMessageUseCaseProvider) {
        this.mGetTilesUseCaseProvider = mGetTilesUseCaseProvider;
        this.insertMessageUseCaseProvider = insertMessageUseCaseProvider;
    }

    public static MembersInjector<NotificationService> create(Provider<GetTilesUseCase> mGetTilesUseCaseProvider,
                                                              Provider<InsertMessageUseCase> insertMessageUseCaseProvider) {
        return new NotificationService_MembersInjector(mGetTilesUseCaseProvider, insertMessageUseCaseProvider);
    }

    @Override
    public void injectMembers(NotificationService instance) {
        // If the second provider throws, the first field is already set, so the service is left
        // half-injected.
        injectMGetTilesUseCase(instance, mGetTilesUseCaseProvider.get());
        injectInsertMessageUseCase(instance, insertMessageUseCaseProvider.get());
    }

    public static void injectMGetTilesUseCase(NotificationService instance, GetTilesUseCase mGetTilesUseCase) {
        instance.mGetTilesUseCase = mGetTilesUseCase;
    }

    public static void injectInsertMessageUseCase(NotificationService instance, InsertMessageUseCase insertMessageUseCase) {
        instance.mInsertMessageUseCase = insertMessageUseCase;
    }
}
