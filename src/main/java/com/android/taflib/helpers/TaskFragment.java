package com.android.taflib.helpers;

import androidx.fragment.app.Fragment;

/**
 * Headless fragment that carries a running task; subclasses keep it retained across
 * configuration changes.
 */
public class TaskFragment extends Fragment {
}
