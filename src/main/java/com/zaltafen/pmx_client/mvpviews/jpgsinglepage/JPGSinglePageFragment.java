/*
 * Builds the fragment that shows one JPG page. The factory stores the Page in the fragment's
 * arguments, and createPresenter reads it back to build the presenter. Arguments are kept by the
 * platform when it re-creates a fragment, so the page is still there after re-creation.
 */
package com.zaltafen.pmx_client.mvpviews.jpgsinglepage;

import android.content.Context;
import android.os.Bundle;

import com.zaltafen.pmx_client.models.edition.Page;
import com.zaltafen.pmx_client.mvpviews.basejpgpage.JPGBasePageFragment;
import com.zaltafen.pmx_client.mvpviews.basepage.BasePagePresenter;
import com.zaltafen.pmx_client.mvpviews.basepage.ErrorPagePresenter;

public class JPGSinglePageFragment extends JPGBasePageFragment implements JPGSinglePageView {

    private static final String BUNDLE_KEY_PAGE = "bundle_key_page";

    /**
     * Fragment.instantiate creates the class by name with its no-argument constructor, and the
     * page then goes in through the arguments Bundle.
     */
    public static JPGSinglePageFragment instantiateWithArgs(Context context, Page page) {
        final JPGSinglePageFragment jpgSinglePageFragment =
            (JPGSinglePageFragment) JPGSinglePageFragment.instantiate(context, JPGSinglePageFragment.class.getName());
        final Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_PAGE, page);
        jpgSinglePageFragment.setArguments(args);

        return jpgSinglePageFragment;
    }

    @Override
    public BasePagePresenter createPresenter() {
        // If the arguments or the page are missing, an ErrorPagePresenter is returned instead of
        // throwing, so a fragment created without this factory still gets a presenter.
        final Bundle args = getArguments();
        if (args != null) {
            final Page page = args.getParcelable(BUNDLE_KEY_PAGE);
            if (page != null) {
                return new JPGSinglePagePresenter(page);
            }
        }
        return new ErrorPagePresenter();
    }

}
