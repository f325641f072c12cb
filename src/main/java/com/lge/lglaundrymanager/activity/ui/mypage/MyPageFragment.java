/*
 * Builds the "my page" screen, a toolbar plus three tappable rows: send feedback, terms and
 * policies, and app settings. onCreateView logs a manual screen-view analytics event, inflates the
 * layout, and calls initToolbar. That call also fills the context field that the click handlers
 * read later. Each row then gets a spoken accessibility description of the form "label, list
 * position, button" and a click handler. The feedback handler opens an email composer. The other
 * two handlers start activities with a "func_type" extra.
 */
package com.lge.lglaundrymanager.activity.ui.mypage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.SettingActivity;
import com.lge.lglaundrymanager.activity.TermsAndPrivacyPolicyActivity;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;

import com.lge.lglaundrymanager.utils.ToastUtils;

public class MyPageFragment extends Fragment {
    View rootView;
    Context context;
    Toolbar toolbar;

    /**
     * Logs a feedback analytics event, then asks for an email composer. ACTION_SEND carries the
     * recipient, and its selector, an ACTION_SENDTO with a bare mailto: URI, limits the offered
     * apps to those that handle mailto: links. If no app matches, startActivity throws and the
     * catch shows a long toast instead of crashing.
     */
    private void sendFeedbackEmail(View view) {
        Bundle bundle = new Bundle();

        AnalyticsHelper.AnalyticsLogger.logEvent("my_feedback", bundle);

        String emailAddress = "support@mail.example";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        Intent selectorIntent = new Intent(Intent.ACTION_SEND);
        selectorIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
        selectorIntent.setSelector(emailIntent);

        try {
            startActivity(selectorIntent);
        } catch (Exception e) {
            // context is only non-null after initToolbar has run in onCreateView, which always
            // happens before any row can be tapped.
            ToastUtils.showToast(context, getString(R.string.no_email_app_available), Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    private void openTermsAndPolicy(View view) {
        // SINGLE_TOP with CLEAR_TOP reuses an instance already on the back stack and drops the
        // activities above it, rather than stacking a second copy.
        Intent Intent = new Intent(context.getApplicationContext(),
                TermsAndPrivacyPolicyActivity.class);
        Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

         Bundle bundle = new Bundle();
         bundle.putString("func_type", "term_license");
         Intent.putExtras(bundle);

        startActivity(Intent);
    }

    /**
     * Same launch pattern as the terms row, with the settings activity and a "Settings" func_type
     * extra.
     */
    private void openSettings(View view) {
        Intent intent = new Intent(context.getApplicationContext(), SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("func_type","Settings");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Must run after rootView is inflated, since the toolbar is looked up inside it.
     */
    private void initToolbar() {
        context = getActivity();
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(context.getString(R.string.my_page));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "마이페이지");

        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", bundle);

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_mypage_new, container, false);
        initToolbar();

        LinearLayout tvFeedback = rootView.findViewById(R.id.tvFeedback);
        String content = getString(R.string.feedback_write);
        // Rows are announced as positions 1 to 3 of 3 by the two format arguments: settings is 1,
        // terms 2, feedback 3.
        tvFeedback.setContentDescription(content + ", "
                                                 + getString(R.string.accessibility_count_list,
                                                             3,
                                                             3)
                                                 + ", " + getString(R.string.accessibility_button));
        tvFeedback.setOnClickListener(this::sendFeedbackEmail);

        LinearLayout tvTermsPolicies = rootView.findViewById(R.id.license);
        tvTermsPolicies.setContentDescription(getString(R.string.terms_policies) + ", "
                                                      + getString(R.string.accessibility_count_list,
                                                                     2,
                                                                  3)
                                                      + ", " + getString(R.string.accessibility_button));
        tvTermsPolicies.setOnClickListener(this::openTermsAndPolicy);

        LinearLayout tvSettings = rootView.findViewById(R.id.settings);
        tvSettings.setContentDescription(getString(R.string.app_setting) + ", "
                                                 + getString(R.string.accessibility_count_list, 1, 3)
                                                 + ", " + getString(R.string.accessibility_button));
        tvSettings.setOnClickListener(this::openSettings);
         return rootView;
    }
}
