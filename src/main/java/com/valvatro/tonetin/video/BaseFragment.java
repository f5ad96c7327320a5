/*
 * A Fragment base class that adds a toast helper; onCreate only calls the superclass.
 */
package com.valvatro.tonetin.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showToast(String message) {
        // TextUtils.isEmpty is true for both null and "", so neither shows a toast.
        if (TextUtils.isEmpty(message))
            return;
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
