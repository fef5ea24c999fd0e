package com.misaza.time.wallet.heromvp.view;

import android.app.Fragment;
import android.os.Bundle;

import com.misaza.time.wallet.heromvp.factory.PresenterFactory;
import com.misaza.time.wallet.heromvp.presenter.Presenter;

/**
 * Fragment counterpart of {@link TimeMvpActivity}: the presenter lives from onCreate to onDestroy
 * and holds the fragment as view while it is resumed.
 */
public abstract class TimeMvpFragment<P extends Presenter> extends Fragment {

    private P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter();
    }

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenter == null) {
            presenter = PresenterFactory.createPresenter(getClass());
            if (presenter != null) {
                presenter.create(null);
            }
        }
        return presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.takeView(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.dropView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }
}
