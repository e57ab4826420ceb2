/*
 * Inflates the binding named by the subclass's type argument in onCreateView, then runs the three
 * init hooks once the view exists. Subclasses override only the hooks they need; every hook
 * defaults to doing nothing.
 */
package com.valbevel.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A page whose layout (getLayoutId) is inflated by its binding VB, the type argument (its static
 * inflate(LayoutInflater, ViewGroup, boolean)); then initView(), initData() and initListener() run.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment {
    protected VB binding;

    public abstract int getLayoutId();

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Class<?> type = getClass();
        // Walks up to the direct subclass of BaseFragment, whose declared superclass names VB;
        // that argument must be a concrete binding class, because it is cast to Class.
        while (type.getSuperclass() != BaseFragment.class) {
            type = type.getSuperclass();
        }
        Type bindingType = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // Passing the container with attach false gives the root layout params from the parent
            // without adding it; the fragment manager adds the returned view. A binding without
            // this three-argument static inflate surfaces as IllegalStateException.
            binding = (VB) ((Class<?>) bindingType).getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, container, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot inflate " + bindingType, e);
        }
        // binding keeps pointing at this view after onDestroyView until the next onCreateView
        // replaces it.
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up first, then data is loaded, and listeners come last, so setup finishes
        // before any listener is attached.
        initView();
        initData();
        initListener();
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    public void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /**
     * Same as getString; like it, this throws when the fragment is not attached to a context.
     */
    public String getResString(@StringRes int resId) {
        return getString(resId);
    }
}
