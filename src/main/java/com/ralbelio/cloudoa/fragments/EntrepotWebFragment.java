/*
 * Reuses URLFragment's page but hides the header after the parent has set it up.
 */
package com.ralbelio.cloudoa.fragments;

import android.view.View;

public class EntrepotWebFragment extends URLFragment {

    @Override
    public void initHeader() {
        super.initHeader();
        header.setVisibility(View.GONE);
    }

}
