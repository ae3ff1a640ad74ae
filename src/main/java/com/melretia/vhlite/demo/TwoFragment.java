/*
 * A demo tab that inflates fragment_two and returns the binding's root; it keeps no state and
 * binds no data.
 */
package com.melretia.vhlite.demo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melretia.vhlite.R;
import com.melretia.vhlite.databinding.FragmentTwoBinding;

/**
 * The second tab of the demo screen (TestActivity).
 */
public class TwoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attach set to false leaves attaching to the fragment manager, which adds
        // the returned view to the container itself.
        return FragmentTwoBinding.bind(inflater.inflate(R.layout.fragment_two, container, false)).getRoot();
    }
}
