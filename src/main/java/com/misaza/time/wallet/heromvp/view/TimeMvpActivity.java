package com.misaza.time.wallet.heromvp.view;

import android.app.Activity;
import android.os.Bundle;

import com.misaza.time.wallet.heromvp.factory.PresenterFactory;
import com.misaza.time.wallet.heromvp.presenter.Presenter;

/**
 * Activity that creates its presenter from {@code @RequiresPresenter} in onCreate, gives it the
 * activity as view while resumed, and destroys it when the activity is destroyed.
 */
public abstract class TimeMvpActivity<P extends Presenter> extends Activity {

    private P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter();
    }

    /**
     * Created on first use, so it is available from onCreate on.
     */
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenter == null) {
            presenter = PresenterFactory.createPresenter(getClass());
            if (presenter != null) {
                presenter.create(null);
                presenter.takeView(this);
            }
        }
        return presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null && presenter.getView() == null) {
            presenter.takeView(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.dropView();
            presenter.destroy();
            presenter = null;
        }
    }
}
