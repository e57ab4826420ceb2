/*
 * Holds the team creation layout's root, its name field and its create button, each looked up once
 * by id. inflate builds the layout without a parent or attaching it; bind wraps a view that
 * already exists.
 */
package cn.valbevel.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cn.valbevel.im.R;

/** Binding of layout activity_team_create. */
public final class ActivityTeamCreateBinding implements ViewBinding {
    private final View rootView;
    public final EditText etName;
    /**
     * Typed as a plain View, so callers get click listeners and visibility but no Button methods
     * without a cast.
     */
    public final View btCreate;

    private ActivityTeamCreateBinding(View rootView) {
        this.rootView = rootView;
        etName = rootView.findViewById(R.id.etName);
        btCreate = rootView.findViewById(R.id.btCreate);
    }

    public static ActivityTeamCreateBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_team_create, null, false));
    }

    public static ActivityTeamCreateBinding bind(@NonNull View rootView) {
        return new ActivityTeamCreateBinding(rootView);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
