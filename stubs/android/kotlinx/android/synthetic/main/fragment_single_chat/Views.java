// Stand-in helper for the Kotlin Android Extensions synthetic accessors of layout
// fragment_single_chat: a view of the fragment's view by id, or null while there is no view.
package kotlinx.android.synthetic.main.fragment_single_chat;

import android.view.View;

import androidx.fragment.app.Fragment;

class Views {
    static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.findViewById(id);
    }
}
