/*
 * Base activity for the presenter and view-controller screens. Its one shared behaviour is
 * onDataInvalid, which sets the preference stored under PrefKeys.DATA_UPDATE_FLAG to true, so
 * whatever reads that key next finds it set.
 */
package com.tellenix.mvp.presenter.base;

import com.tellenix.ui.activity.base.BaseActivity;
import com.tellenix.util.PreferenceHelper;
import com.tellenix.util.constant.PrefKeys;

/**
 * Base of the screens built from a presenter (P) and a view controller (V). The subclass creates
 * both in its onCreate; the view controller sets the content view.
 */
public class BasePresenterActivity<P, V> extends BaseActivity {

    /**
     * The local data is unusable: flags that it must be updated. Touches no views, so it may run
     * on any thread.
     */
    protected void onDataInvalid() {
        PreferenceHelper.put(PrefKeys.DATA_UPDATE_FLAG, true);
    }
}
