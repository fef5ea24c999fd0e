package com.misaza.time.wallet.heromvp.factory;

import com.misaza.time.wallet.heromvp.presenter.Presenter;

/**
 * Creates the presenter named by a view class's {@link RequiresPresenter} annotation.
 */
public final class PresenterFactory {

    private PresenterFactory() {
    }

    /**
     * Returns null when the view class carries no annotation.
     */
    @SuppressWarnings("unchecked")
    public static <P extends Presenter> P createPresenter(Class<?> viewClass) {
        RequiresPresenter annotation = viewClass.getAnnotation(RequiresPresenter.class);
        if (annotation == null) {
            return null;
        }
        try {
            return (P) annotation.value().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create presenter " + annotation.value().getName(), e);
        }
    }
}
