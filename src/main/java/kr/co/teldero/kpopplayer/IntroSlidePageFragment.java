/*
 * Shows one intro page as a full background image. create() stores the page index in the
 * fragment's arguments, onCreate reads it back, and onCreateView picks the image from that index
 * and the same CommonAPI flags the hosting activity uses. Each image comes in a Korean or an
 * English version, chosen by the default locale's language. What's-new pages 0 to 2 use the same
 * images as first-run pages 5 to 7. If neither flag is set or the index has no case, the image
 * view keeps whatever the layout gives it.
 */
package kr.co.teldero.kpopplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Locale;

public class IntroSlidePageFragment extends Fragment {
    private static final String TAG = "IntroSlidePageFragment";

    public static final String ARG_PAGE = "page";

    private int mPageNumber;
    private ViewGroup mRootView;
    private ImageView mImageView;
    private CommonAPI mCommonAPICls;

    /**
     * The index goes into the argument Bundle rather than a field so it survives when the
     * FragmentManager recreates the fragment through its no-argument constructor.
     */
    public static IntroSlidePageFragment create(int pageNumber) {
        IntroSlidePageFragment fragment = new IntroSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is available here because onCreate runs after the fragment is attached.
        mCommonAPICls = new CommonAPI(getActivity());
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to its container itself.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_intro, container, false);
        mImageView = (ImageView) mRootView.findViewById(R.id.iv_bg);

        if (mCommonAPICls.getIsFirstRun()) {
            switch (mPageNumber) {
                case 0:
                    // Only the language code is compared, ignoring country, so any Korean locale
                    // gets the Korean image and every other language gets the English one.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.intro1);
                    } else {
                        mImageView.setImageResource(R.mipmap.intro1_eng);
                    }
                    break;
                case 1:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.intro2);
                    } else {
                        mImageView.setImageResource(R.mipmap.intro2_eng);
                    }
                    break;
                case 2:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.intro3);
                    } else {
                        mImageView.setImageResource(R.mipmap.intro3_eng);
                    }
                    break;
                case 3:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.intro4);
                    } else {
                        mImageView.setImageResource(R.mipmap.intro4_eng);
                    }
                    break;
                case 4:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.intro5);
                    } else {
                        mImageView.setImageResource(R.mipmap.intro5_eng);
                    }
                    break;
                case 5:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.new_intro1);
                    } else {
                        mImageView.setImageResource(R.mipmap.new_intro1_eng);
                    }
                    break;
                case 6:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.new_intro2);
                    } else {
                        mImageView.setImageResource(R.mipmap.new_intro2_eng);
                    }
                    break;
                case 7:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.new_intro3);
                    } else {
                        mImageView.setImageResource(R.mipmap.new_intro3_eng);
                    }
                    break;
            }
        } else if (mCommonAPICls.getIsFirstWhatsNew()) {
            switch (mPageNumber) {
                case 0:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.new_intro1);
                    } else {
                        mImageView.setImageResource(R.mipmap.new_intro1_eng);
                    }
                    break;
                case 1:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.new_intro2);
                    } else {
                        mImageView.setImageResource(R.mipmap.new_intro2_eng);
                    }
                    break;
                case 2:
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                        mImageView.setImageResource(R.mipmap.new_intro3);
                    } else {
                        mImageView.setImageResource(R.mipmap.new_intro3_eng);
                    }
                    break;
            }
        }

        return mRootView;
    }

    /**
     * Returns the index given to create(), which is the pager position of this page.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
