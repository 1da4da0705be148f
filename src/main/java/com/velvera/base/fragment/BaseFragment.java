/*
 * Fragment base: onCreateView inflates getContentLayout() without attaching it, then onViewCreated
 * passes the new view to the onContentViewCreated hook.
 */
package com.velvera.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates getContentLayout() as the fragment's view and then calls onContentViewCreated.
 */
public abstract class BaseFragment<VM> extends Fragment {

    public abstract int getContentLayout();

    /**
     * Empty by default; subclasses find and set up their views here.
     */
    public void onContentViewCreated(@Nullable View view) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, once the view exists but before it is shown.
        onContentViewCreated(view);
    }
}
