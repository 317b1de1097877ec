package com.netease.epay.sdk.base.ui;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the SDK's pages and dialogs.
 */
public class SdkFragment extends DialogFragment {
}
