package com.vellelix.cleanmyphone.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Keeps the context the fragment is attached to, for the fragments and their loaders.
 */
public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
