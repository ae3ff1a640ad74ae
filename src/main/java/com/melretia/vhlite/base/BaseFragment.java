package com.melretia.vhlite.base;

import androidx.fragment.app.Fragment;

/**
 * Empty subclass of the AndroidX Fragment; it adds no behaviour of its own.
 */
public class BaseFragment extends Fragment {
}
