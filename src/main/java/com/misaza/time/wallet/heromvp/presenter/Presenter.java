package com.misaza.time.wallet.heromvp.presenter;

import android.os.Bundle;

/**
 * Base presenter: created once for its view host, it holds the view between takeView and dropView
 * and is destroyed with the host.
 */
public class Presenter<View> {

    private View view;

    /**
     * Called once after the presenter is created by its host.
     */
    protected void onCreate(Bundle savedState) {
    }

    protected void onTakeView(View view) {
    }

    protected void onDropView() {
    }

    protected void onDestroy() {
    }

    public final void create(Bundle savedState) {
        onCreate(savedState);
    }

    public final void takeView(View view) {
        this.view = view;
        onTakeView(view);
    }

    public final void dropView() {
        onDropView();
        view = null;
    }

    public final void destroy() {
        onDestroy();
    }

    /**
     * The attached view, or null between dropView and the next takeView.
     */
    public View getView() {
        return view;
    }
}
